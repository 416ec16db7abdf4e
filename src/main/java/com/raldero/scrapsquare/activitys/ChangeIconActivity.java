package com.raldero.scrapsquare.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.crop.Crop;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.BitmapCompressor;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.view.ViewUtils;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wangjie.shadowviewhelper.ShadowProperty;
import com.wangjie.shadowviewhelper.ShadowViewHelper;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * ClassName: ChangeIconActivity <br/> 
 * Function: 修改头像 
 */
@ContentView(R.layout.activity_change_icon)
public class ChangeIconActivity extends BaseActivity
{
    /**
     * Path of the file the camera was told to write to; set just before the camera starts and read
     * back in onActivityResult.
     */
    private String       mCurrentPhotoPath      = "";
    private DisplayImageOptions options;
    /**
     * Directory named Temp under external storage, created in initView; camera shots and crop
     * outputs are written here.
     */
    private File                 mTempDir;
    /**
     * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
     */
    public static final int      REQUEST_PICK     = 9162;
    private String               iconUrl;
    private String               upPicUrl         = "";
    private static final int     REQUEST_CODE_CAPTURE_CAMEIA = 1458;
    private DbManager dbManager;
    @ViewInject(R.id.img_change_icon_icon)
    private CircleImageView      circleImageView;              // 自定义圆形头像       
    
    /**阴影层*/
    @ViewInject(R.id.rl_change_icon_source) private RelativeLayout rl_shadow;
    /**返回*/
    @ViewInject(R.id.rl_change_icon_back) private RelativeLayout rl_back;
    /**相册*/
    @ViewInject(R.id.rl_change_icon_photos) private RelativeLayout rl_photos;
    /**拍照*/
    @ViewInject(R.id.rl_change_icon_takephoto) private RelativeLayout rl_takePhoto;
    /* (non-Javadoc)
     * @see com.raldero.scrapsquare.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The preference value is only a fallback; a User row found below overrides it.
        iconUrl = (String) SharedPreferenceUtils.get(getApplicationContext(), "HEAD_ICON", "");
        dbManager=x.getDb(DBFactory.getDaoConfigInstance());
        try
        {
            User user=dbManager.findFirst(User.class);
            if(user!=null)
                iconUrl=user.getUserIcon();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        initImageLoaderConfig();
        initView();
    }
    /**
     * initImageLoaderConfig: 初始化图片获取库 
     */
    public void initImageLoaderConfig()
    {
        // The same default avatar is used while loading, for an empty URI and on failure, so the
        // view always shows something.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_defaultavatar_54dp) // 加载中图片
                .showImageForEmptyUri(R.drawable.icon_defaultavatar_54dp) // 空uri图片
                .showImageOnFail(R.drawable.icon_defaultavatar_54dp) // 错误图片
                .resetViewBeforeLoading(false) // 加载前不重置
                .cacheInMemory(true) // 内存缓存
                .cacheOnDisk(true) // 磁盘缓存
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

    }

    @Override
    public void initView()
    {
        initShadow();
        ImageLoader.getInstance().displayImage(iconUrl, circleImageView, options);
        // Created before any picture action is possible, because both getImageFromCamera and
        // beginCrop build files inside it.
        mTempDir = new File(Environment.getExternalStorageDirectory(), "Temp");
        if (!mTempDir.exists())
        {
            mTempDir.mkdirs();
        }
    }
    
    @SuppressWarnings("deprecation")
    public void initShadow()
    {
        int color=0x051d4800;
        int roundRadius= ViewUtils.dip2px(this, 5);
        int roundPadding=ViewUtils.dip2px(this, 0);
        ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                .setShadowColor(color).setShadowRadius(roundPadding), rl_shadow, roundRadius, roundRadius);
    }
    @Event(type=View.OnClickListener.class,value={
            R.id.rl_change_icon_back,
            R.id.rl_change_icon_photos,
            R.id.rl_change_icon_takephoto})
    private void onButtonClick(View view)
    {
        switch (view.getId())
        {
            case R.id.rl_change_icon_back:
                finish();
                break;
            case R.id.rl_change_icon_photos:
                pickImage(this);
                break;
            case R.id.rl_change_icon_takephoto:
                getImageFromCamera();
                break;
            default: 
                    break;
        }
    }
    
    /**
     * getImageFromCamera: 点击拍照按钮 获取拍照图片
     */
    protected void getImageFromCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The millisecond timestamp gives each shot its own file name, for example
        // Temp_camera<millis>.
        String name = "Temp_camera" + String.valueOf(System.currentTimeMillis());
        File outputFile = new File(mTempDir, name);
        Uri cameraFileUri = Uri.fromFile(outputFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri); // set the output uri
        mCurrentPhotoPath = cameraFileUri.getPath();
        // Also saved to preferences so onActivityResult can restore the path when the field is
        // empty at that point.
        SharedPreferenceUtils.put(getApplicationContext(), "PIC_CURRENT_PATH", mCurrentPhotoPath);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
    }

    /**
     * pickImage: 选择照片
     * @param activity 需要复用的activity
     */
    public void pickImage(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try
        {
            // ActivityNotFoundException is caught when no app can handle ACTION_GET_CONTENT for
            // images, and a toast is shown instead.
            activity.startActivityForResult(intent, REQUEST_PICK);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(activity, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled or failed results from any of the three requests are ignored entirely.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_PICK)
            {
                // The gallery result's data URI is cropped directly.
                beginCrop(result.getData());
            }
            else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA)
            {
                System.out.println(" REQUEST_CODE_CAPTURE_CAMEIA " + mCurrentPhotoPath);
                if (mCurrentPhotoPath != null)
                {
                    // An empty path is replaced by the value saved in getImageFromCamera before
                    // the crop starts.
                    if (mCurrentPhotoPath.equals(""))
                    {
                        mCurrentPhotoPath = (String) SharedPreferenceUtils.get(getApplicationContext(),
                                "PIC_CURRENT_PATH", "");
                    }
                    beginCrop(Uri.fromFile(new File(mCurrentPhotoPath)));
                }
            }
            else if (requestCode == Crop.REQUEST_CROP)
            {
                // Crop results reach handleCrop only when resultCode is RESULT_OK.
                handleCrop(resultCode, result);
            }
        }
    }
    private void handleCrop(int resultCode, Intent result)
    {
        if (resultCode == RESULT_OK)
        {
            // Crop.getOutput gives the URI passed to output() in beginCrop. Compression runs
            // through BitmapCompressor, and its completion arrives in mhandler as COMPRESS_FINISH.
            BitmapCompressor.compressBitmap(ImageLoader.getInstance(), Crop.getOutput(result).toString(), 100, mhandler);
        }
        else if (resultCode == Crop.RESULT_ERROR)
        {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case BitmapCompressor.COMPRESS_FINISH:
                    String current_pic = "file://" + (String) msg.obj;
                    ImageLoader.getInstance().displayImage(current_pic, circleImageView, options);
                    SharedPreferenceUtils.put(ChangeIconActivity.this, "HEAD_ICON", current_pic);
                    // changeUserInfo and changeUserIcon are set to true so other screens can tell
                    // the user data and avatar changed.
                    SharedPreferenceUtils.put(ChangeIconActivity.this, "changeUserInfo", true);
                    SharedPreferenceUtils.put(ChangeIconActivity.this, "changeUserIcon", true);
                    UpdateUserInof(current_pic);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * UpdateUserInof: 更新数据库中用户的头像
     * @param userIcon 头像地址
     */
    private void UpdateUserInof(String userIcon)
    {
        try
        {
            // The row is read again rather than kept from onCreate. If no User row exists, only
            // the preferences above record the new icon.
            User user=dbManager.findFirst(User.class);
            if (user != null)
            {
                user.setUserIcon(userIcon);
                dbManager.saveOrUpdate(user);
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    private void beginCrop(Uri source)
    {
        // A new timestamped name such as Temp_<millis>.jpg is used for every crop, so each run
        // writes its own output file in mTempDir.
        String name = "Temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File outputFile = new File(mTempDir, name);
        Uri outputUri = Uri.fromFile(outputFile);
        // The crop result comes back to this activity as Crop.REQUEST_CROP and is handled in
        // onActivityResult.
        new Crop(source).output(outputUri).setCropType(true).start(this);
    }
}

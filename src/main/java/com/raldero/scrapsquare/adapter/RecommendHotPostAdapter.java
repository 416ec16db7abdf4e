/*
 * Feeds a list of PostsBean posts into list rows that show the author's avatar and name, a
 * formatted time, type, content, comment and like counts, and up to three thumbnails. getView
 * reuses rows through ViewHolder and re-binds every field on each call. It tags each clickable
 * view with the row position, and the adapter's single onClick reads that tag back to find the
 * post. A like updates the in-memory bean and the isZan map, redraws the list, then posts to the
 * server. A share opens the share panel and posts a share record. Both requests carry the user
 * read once from the local database in the constructor, if there is one.
 */
package com.raldero.scrapsquare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.activitys.ImagePagerActivity;
import com.raldero.scrapsquare.activitys.OtherPersonCenter;
import com.raldero.scrapsquare.bean.PostsBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.db.DBFactory;
import com.raldero.scrapsquare.utils.DensityUtils;
import com.raldero.scrapsquare.utils.LogUtils;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.ShareLogin;
import com.raldero.scrapsquare.utils.StringUtils;
import com.raldero.scrapsquare.view.ViewUtils;
import com.raldero.scrapsquare.view.iconview.CircleImageView;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.wangjie.shadowviewhelper.ShadowProperty;
import com.wangjie.shadowviewhelper.ShadowViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The adapter itself is the click listener for every clickable view in a row, and it tells them
 * apart by view id.
 */
public class RecommendHotPostAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = RecommendHotPostAdapter.class
            .getSimpleName();

    private List<PostsBean> beans;
    private LayoutInflater mInflater;
    private Animation animation;
    private Activity mContext;
    /**
     * Positions the user has liked while this adapter lives, keyed by list position rather than
     * post id, so an entry follows whatever post sits at that index.
     */
    private SparseArray<Boolean> isZan = new SparseArray<Boolean>();
    private DbManager dbManager;
    /**
     * The first User row found in the local database; it stays null when there is none or the
     * query throws, and then requests go out without userId and authcode.
     */
    private User user;
    /**
     * Built by initImageLoaderConfig and shared by every thumbnail and avatar load.
     */
    private DisplayImageOptions options;

    public RecommendHotPostAdapter(final Activity context, List<PostsBean> beans) {
        this.beans = beans;
        mInflater = LayoutInflater.from(context);
        animation = AnimationUtils.loadAnimation(context, R.anim.zan_hand);
        this.mContext = context;
        // Must run before any getView, because setParam and the avatar load both pass options.
        this.initImageLoaderConfig();
        dbManager = x.getDb(DBFactory.getDaoConfigInstance());
        // Only the first stored User is read; a DbException is printed and leaves user null.
        try {
            user = dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void initImageLoaderConfig() {
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory
        // but dropping alpha.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片质量
                .cacheInMemory(true)//设置使用内存缓存
                .cacheOnDisk(true)//设置使用本地缓存
                .build();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0, so the list never asks for a row.
        return beans == null || beans.isEmpty() ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes straight into beans; the list only passes positions below getCount.
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with a post if the list changes order.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Child views are looked up only for a freshly inflated row; a recycled row brings its
        // ViewHolder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_recommend, null);

            // The shadow is bound once per inflated view, not on every bind.
            initShadow(convertView);

            holder.cimg_icon = convertView
                    .findViewById(R.id.img_recommend_icon);
            // Set again further down on every bind, because a recycled row can come back at a
            // different position.
            holder.cimg_icon.setTag(position);
            holder.tv_name = convertView
                    .findViewById(R.id.tv_recommend_nickname);
            holder.tv_time = convertView
                    .findViewById(R.id.tv_recommend_time);
            holder.tv_type = convertView
                    .findViewById(R.id.tv_recommend_type);
            holder.tv_content = convertView
                    .findViewById(R.id.tv_recommend_content);
            holder.tv_recommendCount = convertView
                    .findViewById(R.id.tv_recommend_count);
            holder.tv_zanCount = convertView
                    .findViewById(R.id.tv_recommend_zancount);

            holder.rl_recommend = convertView
                    .findViewById(R.id.rl_recommend_reply);
            holder.rl_zan = convertView
                    .findViewById(R.id.rl_recommend_zan);

            holder.img_zan = convertView
                    .findViewById(R.id.img_recommend_zan);
            holder.img_zan.setTag(position);
            // onClick forwards this heart to its grandparent, so tapping the icon acts like
            // tapping the like cell.
            holder.img_zan.setOnClickListener(this);

            holder.rl_share = convertView
                    .findViewById(R.id.rl_recommend_share);
            holder.rl_share.setTag(position);

            holder.ll_imgs = convertView
                    .findViewById(R.id.ll_recommend_imgs);

            holder.img_01 = convertView
                    .findViewById(R.id.img_recommend_item_01);

            holder.img_02 = convertView
                    .findViewById(R.id.img_recommend_item_02);

            holder.img_03 = convertView
                    .findViewById(R.id.img_recommend_item_03);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each thumbnail is a third of the screen width after 6dp is taken off; if 6dp converts to
        // 18px on a 1080px-wide screen, the height is (1080 - 18) / 3 = 354.
        int img_hight = (ScreenUtils.getScreenWidth(mContext) - DensityUtils
                .dp2px(mContext, 6f)) / 3;
        // Only the height is changed; the width stays as the layout defines it.
        ViewGroup.LayoutParams layoutParams = holder.img_01.getLayoutParams();
        layoutParams.height = img_hight;
        holder.img_01.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = holder.img_02.getLayoutParams();
        layoutParams2.height = img_hight;
        holder.img_02.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams3 = holder.img_03.getLayoutParams();
        layoutParams3.height = img_hight;
        holder.img_03.setLayoutParams(layoutParams);

        // Rows with images show the strip; rows without images hide it with GONE so it takes no
        // space.
        if (beans.get(position).getImglist() != null
                && !beans.get(position).getImglist().isEmpty()) {
            holder.ll_imgs.setVisibility(View.VISIBLE);

            int imgshowCount;

            // At most three thumbnails are shown: a post with 5 images shows images 0 to 2, but
            // tapping one still opens all 5 in the pager.
            if (beans.get(position).getImglist().size() > 3) {
                imgshowCount = 3;
            } else {
                imgshowCount = beans.get(position).getImglist().size();
            }
            // 复用的条目可能留着上一条的图片：用不到的格子先藏起来
            holder.img_02.setVisibility(View.INVISIBLE);
            holder.img_03.setVisibility(View.INVISIBLE);

            // Index i fills slot img_01, img_02 or img_03, and setParam makes that slot visible,
            // so only the first imgshowCount slots come back.
            for (int i = 0; i < imgshowCount; i++) {
                switch (i) {
                    case 0:

                        if (holder.img_01.getTag().equals(position + "")) {

                        }
                        // Thumbnails load getIconUrl, while jumpImgsBrowser passes getUrl of the
                        // same images to the pager.
                        setParam(holder.img_01, position,
                                beans.get(position).getImglist().get(i).getIconUrl());

                        break;
                    case 1:
                        if (holder.img_03.getTag().equals(position + "")) {

                        }
                        setParam(holder.img_02, position,
                                beans.get(position).getImglist().get(i).getIconUrl());

                        break;
                    case 2:
                        if (holder.img_03.getTag().equals(position + "")) {

                        }
                        setParam(holder.img_03, position,
                                beans.get(position).getImglist().get(i).getIconUrl());
                        break;

                    default:
                        break;
                }
            }
        } else {
            // With no images all three slots are hidden as well as the strip.
            holder.img_01.setVisibility(View.INVISIBLE);
            holder.img_02.setVisibility(View.INVISIBLE);
            holder.img_03.setVisibility(View.INVISIBLE);
            holder.ll_imgs.setVisibility(View.GONE);
        }

        /** 判断本条目是否被点过赞*/
        if (isZan.size() > 0) {
            // SparseArray returns null for positions never liked, so the null check comes before
            // unboxing; any position not liked gets the grey heart, which also resets a recycled
            // row.
            if (isZan.get(position) != null && isZan.get(position)) {
                holder.img_zan.setImageResource(R.drawable.icon_home_like_red);
            } else {
                holder.img_zan.setImageResource(R.drawable.icon_home_like);
            }
        } else {
            holder.img_zan.setImageResource(R.drawable.icon_home_like);
        }

        // Refreshed on every bind so a click on a recycled row resolves to the post it now shows.
        holder.cimg_icon.setTag(position);
        holder.rl_recommend.setTag(position);
        holder.rl_zan.setTag(position);
        holder.rl_share.setTag(position);

        holder.rl_zan.setOnClickListener(this);
        holder.rl_share.setOnClickListener(this);
        holder.cimg_icon.setOnClickListener(this);
        // The default avatar goes in before the async load so a recycled row does not keep the
        // previous author's picture while loading.
        holder.cimg_icon.setImageResource(R.drawable.icon_defaultavatar_54dp);

        ImageAware imageAware = new ImageViewAware(holder.cimg_icon, false);
        ImageLoader.getInstance().displayImage(beans.get(position).getUserIcon(),
                imageAware, options);

        holder.tv_name.setText(beans.get(position).getUserName());

        String cTime = beans.get(position).getcTime();
        // With an empty cTime the text view is left as it was.
        if (!TextUtils.isEmpty(cTime)) {
            holder.tv_time.setText(StringUtils.flushTime(beans.get(position).getcTime()) + "");
        }

        holder.tv_type.setText(beans.get(position).getTypeName());

        holder.tv_content.setText(beans.get(position).getContent());

        holder.tv_recommendCount.setText(beans.get(position).getCommentNum());

        // getPraiseNum returns an object, so toString gives the text; the like handler raises this
        // same value.
        holder.tv_zanCount.setText(beans.get(position).getPraiseNum().toString());

        return convertView;
    }

    /**
     * Shows a slot, tags it with the row position for jumpImgsBrowser, puts in the placeholder,
     * starts the async load of url with the shared options and makes the adapter handle its click.
     */
    private void setParam(ImageView img, int position, String url) {
        img.setVisibility(View.VISIBLE);
        img.setTag(position);
        img.setImageResource(R.drawable.pic_chaifuwu_default);
        ImageAware imageAware = new ImageViewAware(img, false);
        ImageLoader.getInstance().displayImage(url, imageAware, options);
        img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; each branch other than the heart reads the row position from the
        // view's tag.
        switch (v.getId()) {
            case R.id.img_recommend_zan:// 点心形图标同点其所在的格
                // The code takes the heart's grandparent to be the like cell and re-dispatches it,
                // so both run the same like steps.
                onClick((View) v.getParent().getParent());
                break;
            case R.id.rl_recommend_zan:

                ImageView img_zan = v
                        .findViewById(R.id.img_recommend_zan);
                // The heart turns red and animates at once, before the server hears of it.
                img_zan.setImageResource(R.drawable.icon_home_like_red);
                img_zan.startAnimation(animation);
                // item点击标志
                int zanPosition = Integer.parseInt(v.getTag().toString());
                isZan.put(zanPosition, true);
                // The count is raised locally by one, for example 7 to 8, and notifyDataSetChanged
                // redraws rows from the beans and isZan; another tap adds one more and sends
                // another request.
                beans.get(zanPosition).setPraiseNum(beans.get(zanPosition).getPraiseNum() + 1);
                notifyDataSetChanged();//刷新ui
                // The request follows the UI update and its reply is only logged, so the raised
                // count stays even if the call fails.
                commitZanData(beans.get(zanPosition).getId());
                break;

            case R.id.rl_recommend_share:
                int pos = Integer.parseInt(v.getTag().toString());
                PostsBean shareBean = beans.get(pos);
                // The share content is set on ShareLogin first, then its static mController opens
                // the panel.
                ShareLogin instance = ShareLogin.getInstance(mContext);
                instance.setShareContent(shareBean.getTitle(),
                        shareBean.getContent(),
                        shareBean.getShareUrl(),
                        mContext);
                ShareLogin.mController.openShare(mContext, false);

                // The share record is posted right after openShare is called, without waiting for
                // any share result.
                commitShareData(beans.get(pos).getId());
                break;
            case R.id.img_recommend_item_01:
                // pageNum is the image the pager opens first; the slot's tag gives the post.
                jumpImgsBrowser(v, 0);
                break;

            case R.id.img_recommend_item_02:
                jumpImgsBrowser(v, 1);
                break;

            case R.id.img_recommend_item_03:
                jumpImgsBrowser(v, 2);
                break;

            case R.id.img_recommend_icon:
                // The avatar's tag gives the post, whose author id is passed to OtherPersonCenter
                // as USER_ID.
                int iconPosition = Integer.parseInt(v.getTag().toString());
                Intent intent = new Intent(mContext, OtherPersonCenter.class);
                String userId = beans.get(iconPosition).getUserId();
                intent.putExtra("USER_ID", userId);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Both commit methods send the same body: objectId, type "1", and the stored user's userId and
     * authcode when a user was found.
     */
    private void commitShareData(String objectId) {
        RequestParams params = new RequestParams(UrlHelper.URL_SHARE_ADD);
        params.addBodyParameter("objectId", objectId);
        params.addBodyParameter("type", 1 + "");

        if (user != null) {
            params.addBodyParameter("userId", user.getUserId());
            params.addBodyParameter("authcode", user.getAuthcode());
        }
        requestNetWork(params);
    }

    private void commitZanData(String objectId) {
        RequestParams params = new RequestParams(UrlHelper.URL_PRAISE_ADD);
        params.addBodyParameter("objectId", objectId);
        params.addBodyParameter("type", 1 + "");

        if (user != null) {
            params.addBodyParameter("userId", user.getUserId());
            params.addBodyParameter("authcode", user.getAuthcode());
        }
        requestNetWork(params);
    }

    /**
     * A one-shot POST: a non-empty reply is logged at error level, and errors, cancels and finish
     * are ignored, so nothing is retried or rolled back.
     */
    private void requestNetWork(RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e(TAG, result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Child views of one row, found once at inflation and kept in that row's tag.
     */
    static class ViewHolder {
        public CircleImageView cimg_icon;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_type;
        public TextView tv_content;

        public LinearLayout ll_imgs;
        public ImageView img_01;
        public ImageView img_02;
        public ImageView img_03;

        public TextView tv_recommendCount;
        public TextView tv_zanCount;

        public RelativeLayout rl_recommend;
        public RelativeLayout rl_zan;
        public ImageView img_zan;
        public RelativeLayout rl_share;
    }

    /**
     * Takes the post from the tapped slot's tag and passes getUrl of every image in the post as a
     * String array with the start index; with 4 images, tapping img_03 opens index 2 of 4.
     */
    public void jumpImgsBrowser(View v, int pageNum) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < beans.get(Integer.parseInt(v.getTag().toString())).getImglist().size(); i++) {
            list.add(beans.get(Integer.parseInt(v.getTag().toString())).getImglist().get(i).getUrl());
        }

        Intent imgBrowers = new Intent(mContext, ImagePagerActivity.class);
        imgBrowers.putExtra("image_urls",
                list.toArray(new String[list.size()]));
        imgBrowers.putExtra("image_index", pageNum);
        mContext.startActivity(imgBrowers);

    }

    /**
     * The corner radius r is 5dp converted by ViewUtils.dip2px, and the shadow radius is 0dp.
     */
    public void initShadow(View v) {
        int r = ViewUtils.dip2px(mContext, 5f);
        ShadowViewHelper.bindShadowHelper(
                new ShadowProperty().setShadowColor(0x051D4800).setShadowRadius(
                        ViewUtils.dip2px(mContext, 0)), v, r, r);
    }
}

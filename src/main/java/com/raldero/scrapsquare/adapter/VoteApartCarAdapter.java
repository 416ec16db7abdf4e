/*
 * Shows a ranked list of car models with rank, name, vote count and a vote button. Each position's
 * row view is built once and kept in sparseArray, so getView ignores convertView and always
 * returns the stored view for that position. A vote marks the bean and the button locally and
 * hands the rest to the caller's Handler: a message with what 11 and the position when the
 * LOGIN_STATE preference is true, and one with what 13 otherwise.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.VoteApartCarBean;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class VoteApartCarAdapter extends BaseAdapter {
    // 打印
    private static final String TAG = VoteApartCarAdapter.class.getName();
    private List<VoteApartCarBean.VoteCarBean> mList; // 要显示的内容
    private Context mContext; // 上下文
    private LayoutInflater mLayoutInflater; // 渲染器
    private Handler handler; // 线程交互
    private ImageLoader imageLoader;// 图片加载器
    private DisplayImageOptions options;// 显示图片的设置
    /**
     * One view per position and never cleared, so it grows to the number of positions shown and a
     * position keeps its view even after the list changes.
     */
    private SparseArray<View> sparseArray = new SparseArray<View>();// 按位置缓存条目视图

    // 构造方法
    public VoteApartCarAdapter(Context context,
                               List<VoteApartCarBean.VoteCarBean> List, Handler mhandler) {
        mContext = context;
        mList = List;
        handler = mhandler;
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // The same 44dp avatar shows for an empty URL, a failure and while loading; IN_SAMPLE_INT
        // decodes at a power-of-two downscale, and the fade-in lasts 200 ms.
        options = new DisplayImageOptions.Builder()
                // image连接地址为空时
                .showImageForEmptyUri(R.drawable.icon_defaultavatar_44dp)
                // 加载图片时发生异常
                .showImageOnFail(R.drawable.icon_defaultavatar_44dp)
                // 加载时显示加载图片
                .showImageOnLoading(R.drawable.icon_defaultavatar_44dp)
                .cacheInMemory(true)// 启动内存加载
                .cacheOnDisk(true)    // 启动Sdcard加载
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片缩放方式：以2的整数次幂缩放
                .displayer(new FadeInBitmapDisplayer(200))// 淡入显示
                .build();
    }


    // item总数
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();// 如果mList为空则返回0，否则返回mList.size()
    }

    // item 中的数据源对象
    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    // 父类中的数据集合中的行的索引
    @Override
    public long getItemId(int position) {
        return position;
    }

    // 返回一个item的view对象
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        // A position seen before reuses its stored view; the convertView passed in is replaced or
        // ignored.
        if (sparseArray.get(position) == null) {// 如果没找到
            itemView = new ItemView();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.vote_apart_car_listview_item, null);
            itemView.rank_text = convertView.findViewById(R.id.rank_text);
            itemView.car_name_text = convertView.findViewById(R.id.car_name_text);
            itemView.vote_num_text = convertView.findViewById(R.id.vote_num_text);
            itemView.rank_background = convertView.findViewById(R.id.rank_background);
            itemView.car_lick = convertView.findViewById(R.id.car_lick);
            convertView.setTag(itemView);// 存放一个Object对象到view中，必须有。否则重新查找
            sparseArray.put(position, convertView);

        } else {
            // Only the holder is fetched; the binding below writes into the stored view.
            itemView = (ItemView) sparseArray.get(position).getTag();
        }
        final VoteApartCarBean.VoteCarBean datas = mList.get(position);

        // Null fields still write empty text or "0票", so stale text never stays in the stored
        // view.
        if (datas.getRanking() != null) {
            itemView.rank_text.setText(datas.getRanking());//设置排名
        } else {
            itemView.rank_text.setText("");//设置排名
        }

        if (datas.getModelName() != null) {
            itemView.car_name_text.setText(datas.getModelName());//设置车名称
        } else {
            itemView.car_name_text.setText("");//设置车名称
        }

        if (datas.getScore() != null) {
            // The score is followed by 票, so 35 shows "35票".
            itemView.vote_num_text.setText(datas.getScore() + "票");
        } else {
            itemView.vote_num_text.setText("0票");
        }

        // The first three positions get the highlighted background whatever getRanking says.
        if (position == 0 || position == 1 || position == 2) {//通过position确定排名
            itemView.rank_background.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_numberbg));//排名背景
        } else {
            itemView.rank_background.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_numberbg_gray));//排名背景
        }


        if (datas.isIfVote()) {
            itemView.car_lick.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_chaiche_like_selected));//车库中某辆车的点赞状态
        } else {
            itemView.car_lick.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.like_car_selector));//车库中某辆车的点赞状态
        }


        // A new listener is set on every bind and captures this bind's datas and position.
        itemView.car_lick.setOnClickListener(new View.OnClickListener() {  // 投票点击事件

            @Override
            public void onClick(View v) {
                // An item that was already voted only shows a toast; no message is sent.
                if (datas.isIfVote()) {
                    Toast.makeText(mContext, "已经投过", Toast.LENGTH_SHORT).show();
                } else {
                    // LOGIN_STATE is read at click time and defaults to false when unset.
                    boolean is_Login = (Boolean) SharedPreferenceUtils.get(mContext, "LOGIN_STATE", false);// 登录状态
                    if (is_Login) {
                        // Updates the stored view for this position and marks the bean, so later
                        // binds keep the selected icon.
                        ItemView itemView = (ItemView) sparseArray.get(position).getTag();
                        itemView.car_lick.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_chaiche_like_selected));//车库中某辆车的点赞状态
                        mList.get(position).setIfVote(true);
                        // The position travels in obj so the handler knows which item was voted.
                        Message msg = new Message();
                        msg.obj = position;
                        msg.what = 11;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 13;
                        handler.sendMessage(msg);
                    }
                }
            }
        });

        // Always the cached view for this position, whether it was just built or found.
        return sparseArray.get(position);

    }


    /**
     * Views of one row, found once and kept in its tag.
     */
    class ItemView {
        TextView rank_text; //排名文字
        TextView car_name_text; //车型文字
        TextView vote_num_text; //车型票数文字
        ImageView rank_background; //排名背景
        ImageView car_lick; //车库点赞状态
    }

}

/*
 * Shows search results as list rows holding a title, or the content when there is no title, and a
 * reply count. Rows are recycled through an ItemView kept in the view's tag.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.IndexSearchBean;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    // 打印
    private static final String TAG = SearchResultAdapter.class.getName();
    private List<IndexSearchBean.SearchResultIndexBean> mResultList; // 要显示的内容
    private Context mContext; // 上下文
    private LayoutInflater mLayoutInflater; // 渲染器
    private Handler handler; // 线程交互

    // 构造方法
    public SearchResultAdapter(Context context,
                               List<IndexSearchBean.SearchResultIndexBean> resultList) {
        mContext = context;
        mResultList = resultList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    // 填入数据
    public void setData(List<IndexSearchBean.SearchResultIndexBean> resultList) {
        // Only swaps the reference; the list shows the new data after notifyDataSetChanged is
        // called.
        mResultList = resultList;
    }

    // item总数
    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();// 如果mResultList为空则返回0，否则返回mResultList.size()
    }

    // item 中的数据源对象
    @Override
    public Object getItem(int position) {
        // Gives null instead of throwing when there is no list.
        return mResultList == null ? null : mResultList.get(position);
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
        if (convertView == null) {
            itemView = new ItemView();//实例化
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.search_result_listview_item, null);
            itemView.content_name = convertView.findViewById(R.id.content_name);//内容名称
            itemView.reply_num = convertView.findViewById(R.id.reply_num);//回复数
            convertView.setTag(itemView);// 存放一个Object对象到view中，必须有。否则重新查找
        } else {
            itemView = (ItemView) convertView
                    .getTag();
        }
        // Unlike getItem, this reads the list without a null check; it relies on getCount being 0
        // when the list is null.
        final IndexSearchBean.SearchResultIndexBean datas = mResultList.get(position);

        // Title wins over content; when both are null the recycled row keeps its old text.
        if (datas.getTitle() != null) {
            itemView.content_name.setText(datas.getTitle());//设置内容名称
        } else if (datas.getContent() != null) {
            itemView.content_name.setText(datas.getContent());
        }

        // The count is followed by 人回复, so 12 shows "12人回复"; when it is null the old text stays.
        if (datas.getCommentNum() != null) {
            itemView.reply_num.setText(datas.getCommentNum() + "人回复");
        }
        return convertView;
    }

    // item 中的控件
    class ItemView {
        TextView reply_num; //回复数
        TextView content_name; //内容名称
    }

}

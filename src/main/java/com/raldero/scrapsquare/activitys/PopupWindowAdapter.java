/*
 * Turns one DismantlePics object into single-line text rows for a popup list. The type passed to
 * the constructor picks the list: 1 for the image sets and 2 for the type list. getCount, getItem
 * and getView each switch on that type, and any other type value gives no rows. Row views are
 * recycled through a ViewHolder held in each view's tag.
 */
package com.raldero.scrapsquare.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.DismantlePics;
import com.raldero.scrapsquare.utils.LogUtils;

public class PopupWindowAdapter extends BaseAdapter {


    private DismantlePics dismantlePics;
    private int type;
    private LayoutInflater mInflater;


    public PopupWindowAdapter(Context mContext, DismantlePics dismantlePics, int type) {
        mInflater = LayoutInflater.from(mContext);
        this.dismantlePics = dismantlePics;
        this.type = type;

    }

    @Override
    public int getCount() {
        // Stays 0 for any type other than 1 or 2, and when the chosen list is empty. Example: type
        // 1 with 0 image sets and 3 types gives 3 rows; with both lists empty it gives 0.
        int count = 0;
        switch (type) {
            case 1:
                if (!dismantlePics.getImgSetList().isEmpty()) {
                    count = dismantlePics.getImgSetList().size();
                    break;
                }
                // an empty image set falls through to the type list
            case 2:
                if (!dismantlePics.getTypeList().isEmpty()) {
                    count = dismantlePics.getTypeList().size();
                    break;
                }
        }
        return count;
    }


    @Override
    public Object getItem(int position) {
        // Returns null for any type other than 1 or 2.
        Object object = null;
        switch (type) {
            case 1:
                object = dismantlePics.getImgSetList().get(position);
                break;
            case 2:
                object = dismantlePics.getTypeList().get(position);
                break;

        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are stable only while the lists do not
        // change.
        return position;
    }


    static class ViewHolder {
        public TextView tv_context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its TextView looked up only when there is no recycled view.
        // A recycled view already carries its holder in the tag, which saves a findViewById on
        // every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root layout params in item_popup are not applied.
            // The lint warning for this is suppressed above.
            convertView = mInflater.inflate(R.layout.item_popup, null);
            holder.tv_context = convertView.findViewById(R.id.tv_item_popup_context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case 1:
                if (position >= dismantlePics.getImgSetList().size()) {
                    // past the image sets only when getCount fell through to the type list
                    holder.tv_context.setText(dismantlePics.getTypeList().get(position).getName());
                } else {
                    holder.tv_context.setText(dismantlePics.getImgSetList().get(position).getName());
                }
                // Logs the position of every type 1 row that is bound.
                LogUtils.e("11111111", position + "");
                break;
            case 2:
                holder.tv_context.setText(dismantlePics.getTypeList().get(position).getName());
                break;

        }
        return convertView;
    }


}

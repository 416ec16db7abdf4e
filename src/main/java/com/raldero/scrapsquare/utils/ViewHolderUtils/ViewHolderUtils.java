/*
 * Caches a list row's child views by id in a SparseArray kept as the row view's tag, so a reused
 * row runs findViewById once per child; the tag must be empty or that array.
 */
package com.raldero.scrapsquare.utils.ViewHolderUtils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项控件缓存，保存在 convertView 的 tag 中
 */
public class ViewHolderUtils {

	@SuppressWarnings("unchecked")
	public static View get(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return childView;
	}
}

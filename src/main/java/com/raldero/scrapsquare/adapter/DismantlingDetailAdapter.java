/*
 * Expandable-list adapter over dismantling scores. Each DismantlingDetail.Score is a group row
 * showing its item name and score, and its subScoreList supplies the child rows, each with a name,
 * score text and a progress bar. Groups and children reuse views through holder objects stored in
 * the view tag. Ids are plain positions and are declared unstable, and children are not
 * selectable, so a tap on a child row triggers no child-click callback.
 */
package com.raldero.scrapsquare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.DismantleChildItemScore;
import com.raldero.scrapsquare.bean.DismantlingDetail;

import java.util.List;

/**
 * 拆解车型详情的评分：每组一项评分，展开后是它的各项子评分
 */
public class DismantlingDetailAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private List<DismantlingDetail.Score> scoreList;

	static class GroupHolder {
		public TextView tv_name;
		public TextView tv_score;
	}

	static class ChildHolder {
		public TextView tv_name;
		public TextView tv_score;
		public ProgressBar pb_score;
	}

	public DismantlingDetailAdapter(Context mContext, List<DismantlingDetail.Score> scoreList) {
		mInflater = LayoutInflater.from(mContext);
		this.scoreList = scoreList;
	}

	@Override
	public int getGroupCount() {
		return scoreList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose subScoreList is empty has no children and expands to nothing; the list
		// itself must not be null because size() is called on it.
		return scoreList.get(groupPosition).getSubScoreList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return scoreList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return scoreList.get(groupPosition).getSubScoreList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = mInflater.inflate(R.layout.item_dismantling_group, parent, false);
			holder.tv_name = convertView.findViewById(R.id.tv_group_name);
			holder.tv_score = convertView.findViewById(R.id.tv_group_score);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		DismantlingDetail.Score score = scoreList.get(groupPosition);
		holder.tv_name.setText(score.getItemName());
		// The score string is shown as is with the 分 suffix, e.g. "8.5" becomes "8.5分".
		holder.tv_score.setText(score.getScore() + "分");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = mInflater.inflate(R.layout.item_child, parent, false);
			holder.tv_name = convertView.findViewById(R.id.tv_child_name);
			holder.tv_score = convertView.findViewById(R.id.tv_child_score);
			holder.pb_score = convertView.findViewById(R.id.pb_child);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		DismantleChildItemScore child = scoreList.get(groupPosition).getSubScoreList().get(childPosition);
		holder.tv_name.setText(child.getItemName());
		holder.tv_score.setText(child.getScore() + "分");
		// 满分10分，进度条最大值为100
		if (TextUtils.isEmpty(child.getScore())) {
			// An empty or null score leaves the bar at 0 without reaching parseFloat.
			holder.pb_score.setProgress(0);
		} else {
			// Scales a score out of ten to the bar's range, e.g. "7.5" gives 75 and "10" gives
			// 100. The text must parse as a float, and the int cast drops any fraction, so "7.25"
			// gives 72.5 and then 72.
			holder.pb_score.setProgress((int) (Float.parseFloat(child.getScore()) * 10));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}

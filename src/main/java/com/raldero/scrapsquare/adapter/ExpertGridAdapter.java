/*
 * Shows the sub-item scores of a dismantling entry as rows holding a name, a score label ending in
 * 分 and a progress bar. The same score string drives both the label and the bar, and an empty or
 * null score shows as 0 on both.
 */
package com.raldero.scrapsquare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.bean.DismantleChildItemScore;

import java.util.List;

public class ExpertGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<DismantleChildItemScore> subScoreList;
	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_score;
		public ProgressBar pb_score;
	}
	
	public ExpertGridAdapter(final Context mContext, List<DismantleChildItemScore> subScoreList) {
		mInflater = LayoutInflater.from(mContext);
		this.subScoreList = subScoreList;
	}

	@Override
	public int getCount() {
		return !subScoreList.isEmpty() ? subScoreList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return subScoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_child, null);
			holder.tv_name = convertView.findViewById(R.id.tv_child_name);
			holder.tv_score = convertView.findViewById(R.id.tv_child_score);
			holder.pb_score = convertView.findViewById(R.id.pb_child);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(subScoreList.get(position).getItemName());
		// An empty or null score shows as "0分" rather than the bare unit.
		String textScore = subScoreList.get(position).getScore();
		if (TextUtils.isEmpty(textScore)) {
			holder.tv_score.setText("0分");
		} else {
			holder.tv_score.setText(textScore + "分");
		}
		String score = subScoreList.get(position).getScore();
		if (!TextUtils.isEmpty(score)) {
			// The score is scaled by 10 and truncated for the bar, so "7.5" gives 75 and "7.55"
			// also gives 75; a non-numeric string makes parseFloat throw NumberFormatException.
			float scoreValue = Float.parseFloat(score);
			int scoreNum = (int) (scoreValue * 10);
			holder.pb_score.setProgress(scoreNum);
		} else {
			holder.pb_score.setProgress(0);
		}
		// Secondary progress is fixed at 100 on every bind, whatever the score.
		holder.pb_score.setSecondaryProgress(100);
		return convertView;
	}


}

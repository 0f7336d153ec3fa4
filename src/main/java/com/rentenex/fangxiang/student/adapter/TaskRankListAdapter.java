/*
 * Binds TaskRankBean entries to the rows of a task ranking list. Each row shows the rank, a
 * display name, level, task count and amount. The name is the real name, or a masked mobile number
 * when the real name is empty. The signed-in user's row, found by comparing ids with
 * BaseApplication's mUser, is tinted. Ranks 1 to 3 show a medal image instead of the number. Every
 * branch resets colours, background and visibility, so recycled rows keep no earlier state.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.TaskRankBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;

import java.util.List;

public class TaskRankListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<TaskRankBean> mData;

	public TaskRankListAdapter(Context context, List<TaskRankBean> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.fragment_task_rank_list_item, null);
			holder.tvRank = (TextView) convertView.findViewById(R.id.rank_tv);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.tvLevel = (TextView) convertView.findViewById(R.id.level_tv);
			holder.tvCount = (TextView) convertView.findViewById(R.id.count_tv);
			holder.tvAmount = (TextView) convertView
					.findViewById(R.id.amount_tv);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaskRankBean rank = mData.get(position);
		// Adding "" turns the rank into text, so setText does not treat the number as a string
		// resource id.
		holder.tvRank.setText(rank.getRank() + "");
		// Without a real name, the mobile number is masked. Characters 0–2 and everything from
		// index 7 are kept, and indices 3–6 become four asterisks. For example, an 11-character
		// number abcdefghijk shows as abc****hijk.
		if (CheckUtil.isEmpty(rank.getRealName())) {
			holder.tvName.setText(rank.getMobile().substring(0, 3) + "****"
					+ rank.getMobile().substring(7));
		} else {
			holder.tvName.setText(rank.getRealName());
		}
		holder.tvLevel.setText(rank.getLevelName());
		holder.tvCount.setText(rank.getTaskCount() + "件");
		holder.tvAmount.setText(rank.getAmount() + "元");
		// A null mUser means no one is signed in, so no row is tinted. Otherwise only the row
		// whose id matches the user's id gets a red rank and a tinted background.
		if (BaseApplication.getApp().mUser != null
				&& BaseApplication.getApp().mUser.getId() == rank.getId()) {
			holder.tvRank.setTextColor(ContextCompat.getColor(mContext,R.color.base_red));
			holder.layout.setBackgroundResource(R.color.task_rank_my_color);
		} else {
			holder.tvRank.setTextColor(ContextCompat.getColor(mContext,R.color.font_color_3));
			holder.layout.setBackgroundResource(android.R.color.transparent);
		}
		// The top three ranks swap the rank text for a medal image. Every other rank hides the
		// image and shows the number again, undoing a recycled medal row.
		if (rank.getRank() == 1) {
			holder.iv.setImageResource(R.mipmap.ranking_take_first);
			holder.iv.setVisibility(View.VISIBLE);
			holder.tvRank.setVisibility(View.GONE);
		} else if (rank.getRank() == 2) {
			holder.iv.setImageResource(R.mipmap.ranking_take_second);
			holder.iv.setVisibility(View.VISIBLE);
			holder.tvRank.setVisibility(View.GONE);
		} else if (rank.getRank() == 3) {
			holder.iv.setImageResource(R.mipmap.ranking_take_third);
			holder.iv.setVisibility(View.VISIBLE);
			holder.tvRank.setVisibility(View.GONE);
		} else {
			holder.iv.setVisibility(View.GONE);
			holder.tvRank.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView tvRank;
		public TextView tvName;
		public TextView tvLevel;
		public TextView tvCount;
		public TextView tvAmount;
		public ImageView iv;
		public LinearLayout layout;
	}

}

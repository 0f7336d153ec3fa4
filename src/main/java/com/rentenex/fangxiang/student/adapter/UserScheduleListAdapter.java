/*
 * Binds study schedule entries to ListView rows, reusing rows through a ViewHolder. Entries with
 * studyType above 0 are progress rows that show a label and alternate their background. Other
 * entries are shown as plain headers: the padding view is shown, the label is hidden and the
 * background is fixed. For progress rows, isFinish and whether the label is "button" choose the
 * label's text, colour and background.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.UserScheduleBean;

import java.util.List;

public class UserScheduleListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<UserScheduleBean> mData;

	public UserScheduleListAdapter(Context context, List<UserScheduleBean> data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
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
			convertView = mInflater.inflate(R.layout.activity_user_schedule_item, null);

			holder.viewPadding = convertView.findViewById(R.id.padding_view);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title_tv);
			holder.tvLabel = (TextView) convertView.findViewById(R.id.label_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserScheduleBean schedule = mData.get(position);
		holder.tvTitle.setText(schedule.getName());

		// The padding view and the label are both set in each branch, because a recycled row may
		// have been the other kind.
		if (schedule.getStudyType() > 0) {// 有学习进度的,显示
			holder.viewPadding.setVisibility(View.GONE);
			holder.tvLabel.setVisibility(View.VISIBLE);
			if (schedule.getIsFinish() == 1) {// 已完成

				holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.base_green));
				// The transparent background clears the shape set by the unfinished branch when a
				// row is recycled.
				holder.tvLabel.setBackgroundResource(android.R.color.transparent);
				// A "button" label always shows the finish text. Other labels show the value when
				// finished and labelName when not.
				if ("button".equals(schedule.getLabel())) {
					holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.base_green));
					holder.tvLabel.setText(R.string.finish);
				} else {
					holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.activity_title_font_color));
					holder.tvLabel.setText(schedule.getValue());
				}
			} else {
				holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_3));
				if ("button".equals(schedule.getLabel())) {
					holder.tvLabel.setBackgroundResource(R.drawable.school_label_shape);
					holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.base_red));
					holder.tvLabel.setText(R.string.finish);
				} else {
					holder.tvLabel.setBackgroundResource(R.drawable.my_schedule_input_shape);
					holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.count_font_color));
					holder.tvLabel.setText(schedule.getLabelName());
				}
			}

			// Example: position 2 gets the selector colour, while positions 3 and 4 both get
			// white. Position 5 gets the selector colour again, so two white rows meet where the
			// parity flips.
			if (position > 3) {// 前4行与之后的行交替背景色的奇偶相反
				holder.layout.setBackgroundResource(position % 2 == 0 ? R.color.base_white : R.color.base_selector);
			} else {
				holder.layout.setBackgroundResource(position % 2 == 1 ? R.color.base_white : R.color.base_selector);
			}
		} else {// 没有学习进度的,隐藏
			// Header rows always use the selector background and a black title, regardless of
			// position.
			holder.viewPadding.setVisibility(View.VISIBLE);
			holder.layout.setBackgroundResource(R.color.base_selector);
			holder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_black));
			holder.tvLabel.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		private View viewPadding;
		private LinearLayout layout;
		private TextView tvTitle;
		private TextView tvLabel;
	}

}

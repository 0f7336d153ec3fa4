/*
 * Binds a list of CoachBean to the coach rows of a school detail screen. Each row shows the
 * coach's name, whether booking is open, training grounds, score and photo. Each row's child views
 * are looked up once and kept in a ViewHolder stored in the view's tag. Both branches of every
 * condition set the same properties, so a recycled row never keeps the previous coach's styling.
 * The adapter reads the caller's list directly, and edits to it appear once the caller notifies
 * the adapter.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.CoachBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;

import java.util.List;

public class SchoolDetailCoachListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CoachBean> mData;

	public SchoolDetailCoachListAdapter(Context context, List<CoachBean> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		// The row count comes straight from the shared list, so it must not change between a data
		// change and notifyDataSetChanged.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Otherwise the holder comes back
		// from the tag, and findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.fragment_school_detail_coach_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.tvOrder = (TextView) convertView.findViewById(R.id.order_tv);
			holder.tvPlace = (TextView) convertView.findViewById(R.id.place_tv);
			holder.tvServerCore = (TextView) convertView
					.findViewById(R.id.server_core_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CoachBean coach = mData.get(position);
		holder.tvName.setText(coach.getCoachName());
		// An isAssign value of 1 shows the red "order allowed" label. Any other value, including
		// 0, shows the grey "order stopped" label.
		if (coach.getIsAssign() == 1) {
			holder.tvOrder.setBackgroundResource(R.drawable.school_label_shape);
			holder.tvOrder.setTextColor(ContextCompat.getColor(mContext, R.color.base_red));
			holder.tvOrder.setText(R.string.order_allow);
		} else {
			holder.tvOrder
					.setBackgroundResource(R.drawable.school_stop_order_shape);
			holder.tvOrder.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_9));
			holder.tvOrder.setText(R.string.order_stop);
		}
		// Empty grounds put "无" into the same format string, so the label still reads as a
		// complete sentence.
		if (CheckUtil.isEmpty(coach.getGrounds())) {
			holder.tvPlace.setText(mContext.getString(R.string.server_train_place,
					"无"));
		} else {
			holder.tvPlace.setText(mContext.getString(R.string.server_train_place, coach
					.getGrounds()));
		}
		// The score is passed as a format argument of the total_core string rather than shown
		// bare.
		holder.tvServerCore.setText(mContext.getString(R.string.total_core, coach
				.getScore()));
		// The image is requested only when the URL is non-empty; otherwise a recycled row's photo
		// is cleared.
		if (!TextUtils.isEmpty(coach.getImg())) {
			ImageLoader.getInstance().displayImage(coach.getImg(), holder.iv);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.iv);
			holder.iv.setImageDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv;
		private TextView tvName;
		private TextView tvOrder;
		private TextView tvPlace;
		private TextView tvServerCore;
	}

}

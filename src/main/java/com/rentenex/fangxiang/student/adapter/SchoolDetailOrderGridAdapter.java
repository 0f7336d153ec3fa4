/*
 * Shows training time slots as grid cells and tracks one selected slot by its position. Each cell
 * is drawn in one of three states, checked in order: disabled, full, or open. Only an open cell
 * can show the red selected highlight. setCheck and clearCheck change mPosition and redraw the
 * grid through notifyDataSetChanged. getCheck lets the caller read the choice back, with -1
 * meaning nothing is selected.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.bean.TrainBean;

import java.util.List;

public class SchoolDetailOrderGridAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<TrainBean> mData;
	/**
	 * -1 never equals a real position, so no cell is highlighted until setCheck is called.
	 */
	private int mPosition = -1;

	public SchoolDetailOrderGridAdapter(Context context, List<TrainBean> data) {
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
					R.layout.fragment_school_detail_order_grid_item, null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.price_tv);
			holder.tvFull = (TextView) convertView.findViewById(R.id.full_tv);
			holder.tvCount = (TextView) convertView.findViewById(R.id.count_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TrainBean train = mData.get(position);
		holder.tvTime.setText(train.getStartStr() + "-" + train.getEndStr());
		// Disabled is tested before fullness, so a disabled slot with free places still reads as
		// disabled, not full.
		if (train.isDisabled()) {
			holder.layout.setBackgroundResource(R.color.base_selector);
			holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_c));
			holder.tvPrice.setVisibility(View.GONE);
			holder.tvCount.setVisibility(View.GONE);
			holder.tvFull.setVisibility(View.VISIBLE);
			holder.tvFull.setText(mContext.getString(R.string.booking_disable));
		} else if (train.getCount() >= train.getLimit()) {
			holder.layout.setBackgroundResource(R.color.base_selector);
			holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_c));
			holder.tvPrice.setVisibility(View.GONE);
			holder.tvCount.setVisibility(View.GONE);
			holder.tvFull.setVisibility(View.VISIBLE);
			holder.tvFull.setText(mContext.getString(R.string.booking_full));
		} else {
			// Only open cells check mPosition. The selected cell gets a red background with white
			// text, and every other open cell is reset to white with dark text, which clears a
			// recycled cell's old highlight.
			if (mPosition == position) {
				holder.layout.setBackgroundResource(R.color.base_red);
				holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.base_white));
				holder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.base_white));
				holder.tvCount.setTextColor(ContextCompat.getColor(mContext, R.color.base_white));
			} else {
				holder.layout.setBackgroundResource(R.color.base_white);
				holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_3));
				holder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_3));
				holder.tvCount.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_3));
			}
			// Price and count are made visible again because a recycled view may come from a
			// disabled or full cell that hid them. For example, count 3 with limit 8 reads "3/8人".
			holder.tvPrice.setVisibility(View.VISIBLE);
			holder.tvPrice.setText("￥" + train.getTrainFee());
			holder.tvCount.setVisibility(View.VISIBLE);
			holder.tvCount.setText(train.getCount() + "/" + train.getLimit()
					+ "人");
			holder.tvFull.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * 设置当前选中项
	 */
	public void setCheck(int position) {
		// The position is stored without checking the slot's state. If it points at a disabled or
		// full cell, that cell is drawn without a highlight, because those branches ignore
		// mPosition.
		this.mPosition = position;
		notifyDataSetChanged();
	}
	/**
	 * 清除当前选中项
	 */
	public void clearCheck() {
		this.mPosition = -1;
		notifyDataSetChanged();
	}

	public int getCheck() {
		return mPosition;
	}

	private class ViewHolder {
		public RelativeLayout layout;
		public TextView tvTime;
		public TextView tvPrice;
		public TextView tvFull;
		public TextView tvCount;
	}

}

/*
 * Binds a list of SchoolBean to rows that show either a coach offer or a school offer, chosen by
 * isOther. The two kinds differ in the icon beside the name, the label colours and whether the
 * manifesto lines appear. Both kinds then share the name, stage tag, logo, price, exam and
 * training addresses, exam period and average score. Each row's child views are held in a
 * ViewHolder kept in the view's tag. Every visibility is set on each bind, so a recycled row of
 * the other kind shows correctly.
 */
package com.rentenex.fangxiang.student.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.rentenex.fangxiang.student.bean.SchoolBean;

import java.util.List;

public class SchoolListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<SchoolBean> mData;

	public SchoolListAdapter(Context context, List<SchoolBean> data) {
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
			convertView = mInflater.inflate(R.layout.activity_school_list_item,
					null);
			holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.tvLabel = (TextView) convertView.findViewById(R.id.label_tv);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.price_tv);
			holder.tvStage = (TextView) convertView.findViewById(R.id.stage_tv);
			holder.tvScore = (TextView) convertView.findViewById(R.id.score_tv);
			holder.tvCity = (TextView) convertView.findViewById(R.id.city_tv);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.address_tv);
			holder.tvPeriod = (TextView) convertView
					.findViewById(R.id.period_tv);
			holder.tvManifeshTitle = (TextView) convertView
					.findViewById(R.id.manifesh_title_tv);
			holder.tvManifesh = (TextView) convertView
					.findViewById(R.id.manifesh_tv);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SchoolBean school = mData.get(position);
		// isOther equal to 2 selects the coach styling: coach icon, yellow label and visible
		// manifesto. Any other value selects the school styling.
		if (school.getIsOther() == 2) {
			Drawable draw = ContextCompat.getDrawable(mContext,R.mipmap.shop_coach);
			// setCompoundDrawables draws with the bounds the drawable already has, so they are set
			// to its minimum size first, or the icon would not appear.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			holder.tvName.setCompoundDrawables(draw,null,null,null);
			// An empty alliance makes the label INVISIBLE, not GONE, so the space it takes is kept
			// and the row layout does not shift.
			if (TextUtils.isEmpty(school.getAlliance())) {
				holder.tvLabel.setVisibility(View.INVISIBLE);
			} else {
				holder.tvLabel.setVisibility(View.VISIBLE);
				holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.base_yellow));
				holder.tvLabel.setBackgroundResource(R.drawable.coach_label_shape);
				holder.tvLabel.setText(school.getAlliance());
			}
			holder.tvManifeshTitle.setVisibility(View.VISIBLE);
			holder.tvManifesh.setVisibility(View.VISIBLE);
			holder.tvManifesh.setText(school.getManifesto());
		} else {
			Drawable draw = ContextCompat.getDrawable(mContext,R.mipmap.shop_school);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			holder.tvName.setCompoundDrawables(draw,null,null,null);
			if (TextUtils.isEmpty(school.getAlliance())) {
				holder.tvLabel.setVisibility(View.INVISIBLE);
			} else {
				holder.tvLabel.setVisibility(View.VISIBLE);
				holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.base_red));
				holder.tvLabel.setBackgroundResource(R.drawable.school_label_shape);
				holder.tvLabel.setText(school.getAlliance());
			}
			// School rows hide the manifesto title and text as INVISIBLE, keeping the row the same
			// height as a coach row.
			holder.tvManifeshTitle.setVisibility(View.INVISIBLE);
			holder.tvManifesh.setVisibility(View.INVISIBLE);
		}
		holder.tvName.setText(school.getMealName());
		// An isStag value of 1 shows the stage tag. Any other value removes it with GONE, so the
		// neighbouring views close the gap.
		if (school.getIsStag() == 1) {
			holder.tvStage.setVisibility(View.VISIBLE);
		} else {
			holder.tvStage.setVisibility(View.GONE);
		}
		// The logo is requested on every bind, so a recycled ImageView is given the new row's
		// image.
		ImageLoader.getInstance().displayImage(school.getMealLogo(), holder.iv);
		holder.tvPrice.setText("￥" + school.getMealFee());
		holder.tvCity.setText(school.getExamAddr());
		holder.tvAddress.setText(school.getTrainAddr());
		holder.tvPeriod.setText(school.getExamCycle());
		// The average score is joined with "分" as plain text.
		holder.tvScore.setText(school.getAvgScore() + "分");
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv;
		public TextView tvName;
		public TextView tvLabel;
		public TextView tvPrice;
		public TextView tvStage;
		public TextView tvScore;
		public TextView tvCity;
		public TextView tvAddress;
		public TextView tvPeriod;
		public TextView tvManifeshTitle;
		public TextView tvManifesh;
	}
}

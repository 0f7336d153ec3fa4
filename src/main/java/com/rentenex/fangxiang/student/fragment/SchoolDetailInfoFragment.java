/*
 * Fills a scrolling page with the fee, training, installment, exam-step and address details of the
 * school held by the hosting SchoolDetailActivity, without any network request. onCreateView binds
 * all views, and onActivityCreated reads the host's school once. Optional sections are only made
 * visible when their data is present; otherwise they keep whatever visibility the layout gives
 * them. The installment row and the enrolment row share mClickListener. Without a logged-in user
 * both open LoginActivity; with one, the first opens a web page in WebViewActivity and the second
 * passes the school to SchoolPayActivity.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.SchoolDetailActivity;
import com.rentenex.fangxiang.student.activity.SchoolPayActivity;
import com.rentenex.fangxiang.student.activity.WebViewActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.NotifyingScrollView;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.ScrollViewFragment;

public class SchoolDetailInfoFragment extends ScrollViewFragment {

	private View view;
	private TextView tvTrainCost;
	private TextView tvTrainWay;
	private TextView tvAddBusiness;
	private TextView tvSchoolInfo;
	private TextView tvExamCost;
	private TextView tvCostInclude;
	private TextView tvStudentSelftCost;
	private LinearLayout layoutInstallTitle;
	private TableLayout layoutInstall;
	private TextView tvCreditLine;
	private TextView tvInstallNum;
	private TextView tvInterest;
	private LinearLayout layoutStepTitle;
	private TextView tvStep;
	private TextView tvPhotoProvide;
	private TextView tvHospitalProvide;
	private LinearLayout layoutAddressTitle;
	private TextView tvCompanyAddress;
	private TextView tvApplyInstallment;
	private TextView tvNowApply;
	private RelativeLayout layoutApplyInstallment;
	private RelativeLayout layoutNowApply;
	
	/**
	 * Stores the page index in the arguments so onCreateView can restore it into the inherited
	 * mPosition after recreation.
	 */
	public static Fragment newInstance(int position) {
		SchoolDetailInfoFragment f = new SchoolDetailInfoFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mPosition = getArguments().getInt("position");
		view = inflater.inflate(R.layout.fragment_school_detail_info, container, false);
		mScrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);
		setScrollViewOnScrollListener();
		initWidget();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because the host activity is cast and its school
		// is read, which needs the activity to have finished onCreate.
		initData();
	}

	@Override
	public void onDestroyView() {
		// Drops the view reference so the destroyed layout is not held; initWidget must run again
		// on a new view before any widget is touched.
		view = null;
		super.onDestroyView();
	}

	/**
	 * Both apply rows send clicks to the one listener, which tells them apart by view id.
	 */
	private void initWidget() {
		tvTrainCost = (TextView) view.findViewById(R.id.train_cost_tv);
		tvTrainWay = (TextView) view.findViewById(R.id.train_way_tv);
		tvAddBusiness = (TextView) view.findViewById(R.id.add_business_tv);
		tvSchoolInfo = (TextView) view.findViewById(R.id.school_info_tv);
		tvExamCost = (TextView) view.findViewById(R.id.exam_cost_tv);
		tvCostInclude = (TextView) view.findViewById(R.id.cost_include_tv);
		tvStudentSelftCost = (TextView) view.findViewById(R.id.student_selft_cost_tv);
		layoutInstallTitle = (LinearLayout) view.findViewById(R.id.install_title_layout);
		layoutInstall = (TableLayout) view.findViewById(R.id.install_layout);
		tvCreditLine = (TextView) view.findViewById(R.id.credit_line_tv);
		tvInstallNum = (TextView) view.findViewById(R.id.install_num_tv);
		tvInterest = (TextView) view.findViewById(R.id.interest_tv);
		layoutStepTitle = (LinearLayout) view.findViewById(R.id.step_title_layout);
		tvStep = (TextView) view.findViewById(R.id.step_tv);
		tvPhotoProvide = (TextView) view.findViewById(R.id.photo_provide_tv);
		tvHospitalProvide = (TextView) view.findViewById(R.id.hospital_provide_tv);
		layoutAddressTitle = (LinearLayout) view.findViewById(R.id.address_title_layout);
		tvCompanyAddress = (TextView) view.findViewById(R.id.company_address_tv);
		tvApplyInstallment = (TextView) view.findViewById(R.id.apply_installment_tv);
		tvNowApply = (TextView) view.findViewById(R.id.now_apply_tv);
		layoutApplyInstallment = (RelativeLayout) view.findViewById(R.id.apply_installment_layout);
		layoutApplyInstallment.setOnClickListener(mClickListener);
		layoutNowApply = (RelativeLayout) view.findViewById(R.id.now_apply_layout);
		layoutNowApply.setOnClickListener(mClickListener);
	}
	
	private void initData() {
		SchoolDetailActivity schoolDetailActivity = (SchoolDetailActivity) getActivity();
		SchoolBean schoolBean = schoolDetailActivity.school;
		// With no school on the host, every field keeps its layout text.
		if (schoolBean != null) {
			// A training fee of zero or less shows the word for none instead of a price; a fee of
			// 3000 shows as the yuan sign followed by 3000.
			tvTrainCost.setText(schoolBean.getTrainFee() > 0 ? "￥" + schoolBean.getTrainFee() : "无");
			tvTrainWay.setText(schoolBean.getTrainWay());
			// 附加业务
			tvAddBusiness.setText(schoolBean.getTrainGive());
			tvSchoolInfo.setText(schoolBean.getMealDesc());
			// Unlike the training fee, the package fee always gets the currency sign, even when it
			// is zero.
			tvExamCost.setText("￥" + schoolBean.getMealFee());
			// 费用含
			tvCostInclude.setText(schoolBean.getFeeContain());
			// 学员自费
			tvStudentSelftCost.setText(schoolBean.getSelfFee());
			// Installment details appear only when isStag is 1; otherwise the installment title,
			// the table and the apply row keep their layout visibility.
			if (schoolBean.getIsStag() == 1) {
				layoutInstallTitle.setVisibility(View.VISIBLE);
				layoutInstall.setVisibility(View.VISIBLE);
				tvCreditLine.setText(schoolBean.getLineCredit());
				tvInstallNum.setText(schoolBean.getStag());
				tvInterest.setText(schoolBean.getInterest());
				layoutApplyInstallment.setVisibility(View.VISIBLE);
				// The apply row's caption uses full-width brackets. With stag A and interest B it
				// reads （A，B）; with only A it reads （A）; with no stag it stays empty even if
				// interest is set.
				StringBuilder stringBuilder = new StringBuilder();
				if (!CheckUtil.isEmpty(schoolBean.getStag())) {
					stringBuilder.append("（");
					stringBuilder.append(schoolBean.getStag());
					if (!CheckUtil.isEmpty(schoolBean.getInterest())) {
						stringBuilder.append("，");
						stringBuilder.append(schoolBean.getInterest());
					}
					stringBuilder.append("）");
				}
				tvApplyInstallment.setText(stringBuilder.toString());
			}
			if (!CheckUtil.isEmpty(schoolBean.getExamFlow())) {
				layoutStepTitle.setVisibility(View.VISIBLE);
				tvStep.setVisibility(View.VISIBLE);
				// The exam flow is treated as HTML markup and rendered through Html.fromHtml, so
				// tags in it format the text rather than showing as text.
				tvStep.setText(Html.fromHtml(schoolBean.getExamFlow()));
			}
			tvPhotoProvide.setText(schoolBean.getPhotoData());
			tvHospitalProvide.setText(schoolBean.getHospitalData());
			// The address title and text appear only for a non-empty company address.
			if (!CheckUtil.isEmpty(schoolBean.getCompanyAddr())) {
				layoutAddressTitle.setVisibility(View.VISIBLE);
				tvCompanyAddress.setVisibility(View.VISIBLE);
				tvCompanyAddress.setText(schoolBean.getCompanyAddr());
			}
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Both rows require a logged-in user. Without one they only open LoginActivity, so the
			// user has to tap again after logging in.
			if (BaseApplication.getApp().mUser == null) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				switch (view.getId()) {
					case R.id.apply_installment_layout:
						// Opens the installment loan page in WebViewActivity, passing its address
						// under the url extra.
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						String url = "http://www.edianjucai.com/wap/index.php?ctl=loan_show" +
								"&tuiguang=4lunzi&from2=app";
						intent.putExtra("url", url);
						startActivity(intent);
						break;
					case R.id.now_apply_layout:
						// Passes the host's school under the school extra for SchoolPayActivity to
						// read.
						Intent intent2 = new Intent(getActivity(), SchoolPayActivity.class);
						intent2.putExtra("school",
								((SchoolDetailActivity) getActivity()).school);
						startActivity(intent2);
						break;
				}
			}
		}
	};

}

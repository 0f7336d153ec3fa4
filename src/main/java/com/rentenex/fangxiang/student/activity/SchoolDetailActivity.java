/*
 * Shows the detail page for one school meal, passed in as a serialized SchoolBean under the
 * "school" intent extra, with a header that slides up as the user scrolls a three-page tabbed
 * pager. onCreate reads the bean, sets the header sizes, finds the views and restores the header
 * offsets. It then builds the pager and only after that fills the header views from the bean. The
 * bean's isOther value decides the header styling and which fragments and titles fill tabs 1 and
 * 2. The base class drives header movement through scrollHeader, and onSaveInstanceState keeps the
 * offsets when the activity is recreated.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.fragment.SchoolDetailCoachFragment;
import com.rentenex.fangxiang.student.fragment.SchoolDetailInfoFragment;
import com.rentenex.fangxiang.student.fragment.SchoolDetailPlaceFragment;
import com.rentenex.fangxiang.student.fragment.SchoolDetailTaskFragment;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.ParallaxFragmentPagerAdapter;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.ParallaxViewPagerBaseActivity;
import com.rentenex.fangxiang.student.widget.parallaxviewpager.SlidingTabLayout;

public class SchoolDetailActivity extends ParallaxViewPagerBaseActivity {
    private LinearLayout mLayoutSchool;
    private TextView tvTitle;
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
    public ImageView ivComment;
    public ImageView ivLogo;
    // 数据初始化参数
    public SchoolBean school;
    private SlidingTabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_detail);
        // Callers must supply this extra: initData, getItem, getPageTitle and the click listener
        // all dereference school, so it is read before any of them can run.
        school = (SchoolBean) getIntent().getSerializableExtra("school");

        // Must run before setupAdapter, which sizes the adapter and the offscreen limit from
        // mNumFragments.
        initValues();

        mLayoutSchool = (LinearLayout) findViewById(R.id.school_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        mHeader = findViewById(R.id.header);

        // Only set on recreation; the two keys match those written in onSaveInstanceState, so the
        // school block and header reappear at their saved offsets instead of snapping back to
        // zero.
        if (savedInstanceState != null) {
            mLayoutSchool.setTranslationY(savedInstanceState.getFloat("image_translation_y"));
            mHeader.setTranslationY(savedInstanceState.getFloat("header_translation_y"));
        }

        setupAdapter();
        // initWidget must come before initData, which writes into the view fields it looks up.
        initWidget();
        initData();
    }

    /**
     * 初始化数据.
     */
    @Override
    protected void initValues() {
        final int tabHeight = getResources().getDimensionPixelSize(R.dimen.school_detail_tab_height);
        // The minimum and full header heights read the same dimension, so the minimum translation
        // below is measured from the full header height.
        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.school_detail_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.school_detail_header_height);
        // The header may rise by its height minus the tab strip so the tabs stay on screen; for
        // example, a 200 px header with a 48 px tab strip gives -152.
        mMinHeaderTranslation = -mMinHeaderHeight + tabHeight;
        // Must equal the number of positions getItem and getPageTitle handle (0 to 2); any other
        // position makes them throw.
        mNumFragments = 3;
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvName = (TextView) findViewById(R.id.name_tv);
        tvLabel = (TextView) findViewById(R.id.label_tv);
        tvPrice = (TextView) findViewById(R.id.price_tv);
        tvStage = (TextView) findViewById(R.id.stage_tv);
        tvScore = (TextView) findViewById(R.id.score_tv);
        tvScore.setOnClickListener(mClickListener);
        tvCity = (TextView) findViewById(R.id.city_tv);
        tvAddress = (TextView) findViewById(R.id.address_tv);
        tvPeriod = (TextView) findViewById(R.id.period_tv);
        tvManifeshTitle = (TextView) findViewById(R.id.manifesh_title_tv);
        tvManifesh = (TextView) findViewById(R.id.manifesh_tv);
        ivComment = (ImageView) findViewById(R.id.comment_iv);
        ivComment.setVisibility(View.VISIBLE);
        ivComment.setOnClickListener(mClickListener);
        ivLogo = (ImageView) findViewById(R.id.iv);

    }

    /**
     * The coach branch and the alliance branch exclude each other, so a coach never shows an
     * alliance label even when one is set.
     */
    private void initData() {
        // 判断是否是教练
        if(school.getIsOther() == 2) {
            // setBounds is needed because setCompoundDrawables draws nothing for a drawable
            // without bounds; the drawable's minimum size is used.
            Drawable draw =  ContextCompat.getDrawable(this, R.mipmap.shop_coach);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            tvName.setCompoundDrawables(draw, null, null, null);
            // With no level name, the label keeps the text and style the layout gives it.
            if(!TextUtils.isEmpty(school.getCoachLevelName())) {
                tvLabel.setTextColor(ContextCompat.getColor(this, R.color.base_yellow));
                tvLabel.setBackgroundResource(R.drawable.coach_label_shape);
                tvLabel.setText(school.getCoachLevelName());
            }
            tvManifeshTitle.setVisibility(View.VISIBLE);
            tvManifesh.setVisibility(View.VISIBLE);
            tvManifesh.setText(school.getManifesto());

        }
        // 判断是否是联盟驾校
        else if(!TextUtils.isEmpty(school.getAlliance())) {
            tvLabel.setTextColor(ContextCompat.getColor(this, R.color.base_red));
            tvLabel.setBackgroundResource(R.drawable.coach_label_shape);
            tvLabel.setText(school.getAlliance());
        }

        tvTitle.setText(school.getMealName());
        tvName.setText(school.getMealName());
        // The stage marker stays visible only when isStag is exactly 1.
        if(school.getIsStag() != 1) {
            tvStage.setVisibility(View.GONE);
        }
        // The logo loads asynchronously through the shared ImageLoader instance, so it can appear
        // after the text is filled.
        ImageLoader.getInstance().displayImage(school.getMealLogo(), ivLogo);
        // The fee gets a yuan sign in front and the score gets a points suffix, each built by
        // string concatenation of the bean's values.
        tvPrice.setText("￥" + school.getMealFee());
        tvCity.setText(school.getExamAddr());
        tvAddress.setText(school.getTrainAddr());
        tvPeriod.setText(school.getExamCycle());
        tvScore.setText(school.getAvgScore() + "分");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putFloat("image_translation_y", mLayoutSchool.getTranslationY());
        outState.putFloat("header_translation_y", mHeader.getTranslationY());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupAdapter() {
        // The adapter is created once and reused if setupAdapter runs again, so its page count is
        // fixed by the first call.
        if (mAdapter == null)
            mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mNumFragments);

        mViewPager.setAdapter(mAdapter);
        // A limit equal to the page count keeps every page's fragment attached rather than
        // destroyed when the user switches tabs.
        mViewPager.setOffscreenPageLimit(mNumFragments);
        mTabLayout.setOnPageChangeListener(getViewPagerChangeListener());
        mTabLayout.setViewPager(mViewPager);
    }

    @Override
    protected void scrollHeader(int scrollY) {
        // Example with a minimum of -152: scrollY 100 gives -100, while scrollY 300 gives
        // max(-300, -152) = -152, so the header stops once only the tab strip is left.
        float translationY = Math.max(-scrollY, mMinHeaderTranslation);
        mHeader.setTranslationY(translationY);
    }

    private class ViewPagerAdapter extends ParallaxFragmentPagerAdapter {
        public ViewPagerAdapter(final FragmentManager fm, final int numFragments) {
            super(fm, numFragments);
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = SchoolDetailInfoFragment.newInstance(position);
                    break;
                case 1:
                    if(school.getIsOther() == 2) {
                        fragment = SchoolDetailPlaceFragment.newInstance(position);
                    } else {
                        fragment = SchoolDetailCoachFragment.newInstance(position);
                    }
                    break;
                case 2:
                    if(school.getIsOther() == 2) {
                        fragment = SchoolDetailTaskFragment.newInstance(position);
                    } else {
                        fragment = SchoolDetailPlaceFragment.newInstance(position);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Wrong page given " + position);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            CharSequence charSequence = null;
            switch (position) {
                case 0:
                    charSequence = "报考详情";
                    break;
                case 1:
                    // The titles follow the same isOther branches as getItem; changing one without
                    // the other would put the wrong title on a page.
                    charSequence = school.getIsOther() == 2 ? "训练场" : "预约教练";
                    break;
                case 2:
                    charSequence = school.getIsOther() == 2 ? "推荐奖励" : "训练场";
                    break;
                default:
                    throw new IllegalArgumentException(
                            "wrong position for the fragment in vehicle page");
            }
            return charSequence;
        }
    }

    /**
     * Both targets receive schoolId, mealId and mealName as their extras.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.score_tv: {
                    Intent scoreIntent = new Intent(SchoolDetailActivity.this, SchoolCommentActivity.class);
                    scoreIntent.putExtra("schoolId", school.getSchoolId());
                    scoreIntent.putExtra("mealId", school.getMealId());
                    scoreIntent.putExtra("mealName", school.getMealName());
                    startActivity(scoreIntent);
                }
                break;
                case R.id.comment_iv: {
                    // 用户是否登录
                    if (BaseApplication.getApp().mUser == null) {
                        // With no user, only the login screen opens and the add-comment screen is
                        // not started; the user has to tap again after logging in.
                        Intent loginIntent = new Intent(SchoolDetailActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        return;
                    }

                    Intent commentIntent = new Intent(SchoolDetailActivity.this, SchoolAddCommentActivity.class);
                    commentIntent.putExtra("schoolId", school.getSchoolId());
                    commentIntent.putExtra("mealId", school.getMealId());
                    commentIntent.putExtra("mealName", school.getMealName());
                    startActivity(commentIntent);
                }
                break;
                default:
                    break;
            }
        }
    };
}

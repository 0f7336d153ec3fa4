/*
 * Shows one coach's profile and lets the user book one of that coach's training slots on one of
 * the next four days. onCreate builds the views and shows the loading dialog, then getCoach loads
 * the coach; only a successful answer with a positive coach id reaches initData, which labels the
 * day buttons and checks the first one. That check fires mCheckedListener, so refreshOrderTime and
 * getOrderTime load the chosen day's slots into listData, which the grid adapter shares. Tapping a
 * free slot selects it in the adapter, and the submit button books the selected slot through
 * submit. Each request here stores its handle in the inherited httpCancel, which the dialog's
 * cancel listener aborts.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.SchoolDetailOrderGridAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.CoachBean;
import com.rentenex.fangxiang.student.bean.TrainBean;
import com.rentenex.fangxiang.student.bean.WeekEnum;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 预约教练
 */
public class UserCoachActivity extends BaseActivity {

    /**
     * The yyyy-MM-dd form is the day sent with a slot request; MONTH_FORMAT gives the shorter
     * label on the day buttons.
     */
    private static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MM-dd");

    /**
     * Only its time zone is read; each date computation starts a fresh Calendar at the current
     * time, so the days follow the clock when the call runs, not when the activity was created.
     */
    private final Calendar CAL = Calendar.getInstance();

    private TextView tvTitle;
    private TextView tvName, tvPlace, tvScore, tvAmount, tvPhone;
    private ImageView ivHead;
    private ImageButton btnInfo, btnCall;

    private Button btnSubmit;
    private RadioGroup radioGroup;
    private RadioButton rbOne, rbTwo, rbThree, rbFour;

    private GridView gridView;
    private SchoolDetailOrderGridAdapter gridAdapter;
    private ProgressBar pbLoad;
    private LinearLayout layoutError;
    private TextView tvError;
    private Button btnError;

    private CoachBean mCoach;

    /**
     * Shared with gridAdapter, which indexes the same list; the positions from getCheck refer to
     * it, so it is cleared and refilled in place rather than replaced.
     */
    private List<TrainBean> listData = new ArrayList<>();
    // Counts the slot requests; only the answer to the latest one is shown.
    private int mTimeRequest;

    /**
     * Aborts the pending request when the loading dialog is cancelled. While the coach is loading
     * no slot is selected, so the screen also closes; during a booking a slot is selected, so
     * cancelling only abandons the booking.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
            if (gridAdapter.getCheck() < 0) {
                finish();
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button, including retry, does nothing until a coach with a nonzero id has
            // loaded, since each branch reads mCoach.
            if (mCoach == null || mCoach.getCoachId() == 0) {
                return;
            }
            switch (v.getId()) {
                case R.id.info_btn:
                    Intent intent = new Intent(UserCoachActivity.this, SchoolQuestionActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("content", mCoach.getOrderRule());
                    startActivity(intent);
                    break;
                case R.id.call_btn:
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + mCoach.getMobile()));
                    startActivity(dialIntent);
                    break;
                case R.id.submit_btn:
                    // getCheck is negative when no slot is selected, so the user is asked to pick
                    // one first.
                    int index = gridAdapter.getCheck();
                    if (index < 0) {
                        Toast.makeText(UserCoachActivity.this, R.string.please_select_booking_time, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    TrainBean info = listData.get(index);
                    // The booking is sent with the selected slot's own start and end strings as
                    // loaded, not with the date from the day buttons.
                    int userId = BaseApplication.getApp().mUser.getId();
                    submit(userId, mCoach.getCoachId(), info.getStartDate(), info.getEndDate());
                    break;
                case R.id.error_btn:
                    refreshOrderTime();
                    break;
                default:
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any change of day reloads the slot list, including the first check made by initData.
            refreshOrderTime();
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TrainBean info = listData.get(position);
            // Tapping the slot that is already selected, or a disabled one, changes nothing.
            if (gridAdapter.getCheck() == position || info.isDisabled()) {
                return;
            }
            // A slot whose bookings have reached its limit cannot be selected, e.g. count 5 with
            // limit 5; this is the same count that submit raises after a booking.
            if (info.getCount() >= info.getLimit()) {
                // 满额
                return;
            }
            gridAdapter.setCheck(position);
            // The price shown is that of the selected slot; initData sets it to 0.0 before any
            // selection.
            tvAmount.setText(getString(R.string.booking_price, info.getTrainFee()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_coach);

        initWidget();

        // The coach is looked up by the signed-in user's id.
        int userId = BaseApplication.getApp().mUser.getId();
        getCoach(userId);
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.booking_coach);

        tvName = (TextView) findViewById(R.id.name_tv);
        tvPlace = (TextView) findViewById(R.id.place_tv);
        tvScore = (TextView) findViewById(R.id.score_tv);
        tvAmount = (TextView) findViewById(R.id.amount_tv);
        tvPhone = (TextView) findViewById(R.id.phone_tv);
        ivHead = (ImageView) findViewById(R.id.head_iv);

        btnInfo = (ImageButton) findViewById(R.id.info_btn);
        btnInfo.setOnClickListener(mClickListener);

        btnCall = (ImageButton) findViewById(R.id.call_btn);
        btnCall.setOnClickListener(mClickListener);

        btnSubmit = (Button) findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(mClickListener);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(mCheckedListener);
        rbOne = (RadioButton) findViewById(R.id.one_rb);
        rbTwo = (RadioButton) findViewById(R.id.two_rb);
        rbThree = (RadioButton) findViewById(R.id.three_rb);
        rbFour = (RadioButton) findViewById(R.id.four_rb);

        gridView = (GridView) findViewById(R.id.gridview);
        gridAdapter = new SchoolDetailOrderGridAdapter(this, listData);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(mItemClickListener);

        pbLoad = (ProgressBar) findViewById(R.id.load_pb);
        layoutError = (LinearLayout) findViewById(R.id.error_layout);
        tvError = (TextView) findViewById(R.id.error_tv);
        btnError = (Button) findViewById(R.id.error_btn);
        btnError.setOnClickListener(mClickListener);

        // The dialog is created once and reused by submit; showing it here makes the coach load
        // run under it.
        pDialog = DialogUtil.getLoadingDialog(this, R.string.please_wait, mCancelListener);
        pDialog.show();
    }

    private void initData() {
        tvName.setText(mCoach.getCoachName());
        // With no grounds the place line shows a fixed placeholder instead.
        if (CheckUtil.isEmpty(mCoach.getGrounds())) {
            tvPlace.setText(getString(R.string.server_train_place, "无"));
        } else {
            tvPlace.setText(getString(R.string.server_train_place, mCoach.getGrounds()));
        }
        tvScore.setText(getString(R.string.total_core, mCoach.getScore()));
        tvAmount.setText(getString(R.string.booking_price, 0.0f));
        tvPhone.setText(getString(R.string.booking_call, mCoach.getMobile()));

        if (!TextUtils.isEmpty(mCoach.getImg())) {
            ImageLoader.getInstance().displayImage(mCoach.getImg(), ivHead);
        }

        // The four day buttons cover tomorrow through four days ahead; each add moves cal one more
        // day, and refreshOrderTime maps the buttons back to the same offsets 1 to 4.
        Calendar cal = Calendar.getInstance(CAL.getTimeZone());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        rbOne.setText(MONTH_FORMAT.format(cal.getTime()) + "\n" + WeekEnum.getValue(cal.get(Calendar.DAY_OF_WEEK)));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        rbTwo.setText(MONTH_FORMAT.format(cal.getTime()) + "\n" + WeekEnum.getValue(cal.get(Calendar.DAY_OF_WEEK)));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        rbThree.setText(MONTH_FORMAT.format(cal.getTime()) + "\n" + WeekEnum.getValue(cal.get(Calendar.DAY_OF_WEEK)));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        rbFour.setText(MONTH_FORMAT.format(cal.getTime()) + "\n" + WeekEnum.getValue(cal.get(Calendar.DAY_OF_WEEK)));
        // Checking the first button fires mCheckedListener, which loads tomorrow's slots; this is
        // what starts the first slot request.
        rbOne.setChecked(true);
    }

    /**
     * 获取教练信息
     */
    private void getCoach(int userId) {
        String params = CommandUtil.getUserCoachParam(userId);
        httpCancel = HttpUtil.post(this, params, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String cause) {
                // A failed coach load closes the screen, since none of its buttons work without a
                // coach.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                finish();
            }

            @Override
            public void onSuccess(String jsonData) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Gson gson = new Gson();
                mCoach = gson.fromJson(jsonData, CoachBean.class);
                // A null answer or a coach id of 0 or less leaves the screen unfilled with the
                // dialog dismissed and no slot request made.
                if (mCoach != null && mCoach.getCoachId() > 0) {
                    initData();
                }
            }
        });
    }

    /**
     * 刷新时间数据
     */
    private void refreshOrderTime() {
        // The grid is hidden and the spinner shown before the checks below, so slots of the
        // previous day are not on screen while another day loads.
        gridView.setVisibility(View.GONE);
        pbLoad.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);

        // The checked button decides how many days ahead to ask for; with none checked the offset
        // stays 0 and nothing is requested.
        int id = radioGroup.getCheckedRadioButtonId();
        int offset = 0;

        switch (id) {
            case R.id.one_rb:
                offset = 1;
                break;
            case R.id.two_rb:
                offset = 2;
                break;
            case R.id.three_rb:
                offset = 3;
                break;
            case R.id.four_rb:
                offset = 4;
                break;
            default:break;
        }

        if (mCoach == null || mCoach.getCoachId() == 0 || offset == 0) {
            return;
        }

        // E.g. with the third button checked, offset is 3 and the date sent is three days after
        // today as yyyy-MM-dd, the same day that button's label shows.
        Calendar cal = Calendar.getInstance(CAL.getTimeZone());
        cal.add(Calendar.DAY_OF_MONTH, offset);

        int coachId = mCoach.getCoachId();
        String date = YEAR_FORMAT.format(cal.getTime());

        getOrderTime(coachId, date);
    }

    /**
     * 获取列表数据
     * @param coachId 教练ID
     * @param date 日期
     */
    private void getOrderTime(int coachId, String date) {
        String params = CommandUtil.getOrderTime(coachId, date);
        final int request = ++mTimeRequest;
        // Progress here is shown by pbLoad. On failure the cause is shown with a retry button that
        // reruns refreshOrderTime. An answer for an earlier day's request is dropped.
        httpCancel = HttpUtil.post(this, params, false, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String cause) {
                if (request != mTimeRequest) {
                    return;
                }
                pbLoad.setVisibility(View.GONE);
                layoutError.setVisibility(View.VISIBLE);
                btnError.setVisibility(View.VISIBLE);
                btnError.setText(R.string.click_retry);
                tvError.setText(cause);
            }

            @Override
            public void onSuccess(String jsonData) {
                if (request != mTimeRequest) {
                    return;
                }
                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<TrainBean>>(){}.getType();
                List<TrainBean> temps = gson.fromJson(jsonData, type);
                // The old slots are dropped in both branches, so an empty answer leaves the grid
                // empty under the no-data message, with the retry button hidden.
                listData.clear();
                if (!CheckUtil.isEmpty(temps)) {
                    pbLoad.setVisibility(View.GONE);
                    listData.addAll(temps);
                } else {
                    pbLoad.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    btnError.setVisibility(View.GONE);
                    tvError.setText(R.string.none_data);
                }
                gridView.setVisibility(View.VISIBLE);
                // The selection is cleared because its position referred to the old list.
                gridAdapter.clearCheck();
            }
        });
    }

    /***
     * 提交预约
     * @param userId 用户ID
     * @param coachId 教练ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    private void submit(int userId, int coachId, String startTime, String endTime) {
        // The shared loading dialog covers the booking request.
        pDialog.show();
        String params = CommandUtil.getOrderCoach(userId, coachId, startTime, endTime);
        httpCancel = HttpUtil.post(this, params, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String cause) {
                // A failed booking only closes the dialog; the selection stays, so the user can
                // submit again.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String jsonData) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // The slot is taken from the selection as it stands when the answer arrives, and
                // its count is raised locally so the limit check in mItemClickListener sees the
                // new booking without reloading the day.
                int index = gridAdapter.getCheck();
                TrainBean info = listData.get(index);
                info.setCount(info.getCount() + 1);
                // Clearing the selection means another booking needs a new pick.
                gridAdapter.clearCheck();
                Toast.makeText(UserCoachActivity.this, R.string.booking_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

}

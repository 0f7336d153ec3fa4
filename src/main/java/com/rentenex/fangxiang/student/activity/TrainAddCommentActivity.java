/*
 * Shows one booked training order and either collects a new evaluation or displays the one already
 * given, depending on the "type" extra. onCreate reads the order, fills the header through
 * initData, then requests one of two things. For any type but 4 it requests the selectable grade
 * options and turns them into checkboxes. For type 4 it requests the user's saved comment and
 * fills the score and option views. Submitting posts the ids of the checked boxes; on success it
 * posts an empty OrderBean on the EventBus and closes. All three requests share httpCancel and the
 * one loading dialog, whose cancel listener aborts the pending request.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.GradeOptionBean;
import com.rentenex.fangxiang.student.bean.OrderBean;
import com.rentenex.fangxiang.student.bean.TrainCommentBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：添加训练评价页面
 */
public class TrainAddCommentActivity extends BaseActivity {

    /**
     * Format of the order's start and end time strings; initData parses both with it before
     * reformatting them for display.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Together with sdfEnd builds the time line, e.g. a 09:00 to 10:30 order shows the full start
     * date and 09:00, then "-10:30", since the end date is dropped.
     */
    private static final SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy年MM月dd日   HH:mm");
    private static final SimpleDateFormat sdfEnd = new SimpleDateFormat("HH:mm");

    private TextView tvTitle,tvSerial,tvStatus,tvCoach,tvTime,tvPhone,tvGround,tvOptions,tvScore,tvCommentTime;
    private ImageView ivLocation;
    private LinearLayout layoutOption,layoutScore;
    private Button btnSubmit;

    private OrderBean mOrder;
    private int mType;

    /**
     * Filled in server order, and initCheckBox adds one checkbox per entry in that order, so
     * checkbox child i always stands for options.get(i).
     */
    private List<GradeOptionBean> options = new ArrayList<>();

    /**
     * Aborts the pending request; if no options have loaded yet the screen closes. Options are
     * never filled in type 4, so cancelling there always closes, while cancelling during a submit
     * keeps the screen open.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
            if (CheckUtil.isEmpty(options)) {
                finish();
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Collects ids of the checked boxes in layout order, relying on child index i matching
            // options index i.
            JsonArray array = new JsonArray();
            int count = layoutOption.getChildCount();
            for (int i = 0; i < count; i++) {
                CheckBox cb = (CheckBox)layoutOption.getChildAt(i);
                if (cb.isChecked()) {
                    array.add(options.get(i).getId());
                }
            }
            // At least one option must be checked; otherwise only a toast is shown and nothing is
            // sent.
            if (array.size() > 0) {
                int userId = BaseApplication.getApp().mUser.getId();
                submit(userId, mOrder.getTrainId(), array);
            } else {
                Toast.makeText(TrainAddCommentActivity.this,R.string.please_select_comment_options, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_add_comment);

        mOrder = (OrderBean) getIntent().getSerializableExtra("order");
        // 3 is the default when the extra is absent; only 4 switches the screen to read-only
        // display of an existing comment.
        mType = getIntent().getIntExtra("type",3);

        initWidget();
        // Without an order the header stays blank and no request is made.
        if (mOrder != null) {
            initData();
            if (mType == 4) {
                int userId = BaseApplication.getApp().mUser.getId();
                getUserOption(userId, mOrder.getTrainId());
            } else {
                getOption(mOrder.getTrainId());
            }
        }
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.my_booking);
        tvSerial = (TextView) findViewById(R.id.serial_tv);
        tvStatus = (TextView) findViewById(R.id.status_tv);
        tvStatus.setVisibility(View.INVISIBLE);
        tvCoach = (TextView) findViewById(R.id.coach_tv);
        tvTime = (TextView) findViewById(R.id.time_tv);
        tvPhone = (TextView) findViewById(R.id.phone_tv);
        tvGround = (TextView) findViewById(R.id.ground_tv);
        ivLocation = (ImageView) findViewById(R.id.location_iv);
        ivLocation.setVisibility(View.INVISIBLE);
        layoutOption = (LinearLayout) findViewById(R.id.option_layout);
        btnSubmit = (Button) findViewById(R.id.submit_btn);

        tvOptions = (TextView) findViewById(R.id.options_tv);
        tvScore = (TextView) findViewById(R.id.score_tv);
        tvCommentTime = (TextView)findViewById(R.id.comment_time_tv);
        layoutScore = (LinearLayout) findViewById(R.id.score_layout);

        // mType is read before initWidget runs, so this check sees the intent value; type 4 hides
        // the checkbox area and the submit button.
        if (mType == 4) {
            layoutOption.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
        } else {
            btnSubmit.setOnClickListener(mClickListener);
        }

        // Built here, before any request, because getOption, getUserOption and submit all call
        // pDialog.show().
        pDialog = DialogUtil.getLoadingDialog(this,R.string.please_wait,mCancelListener);
    }

    private void initData() {
        tvSerial.setText(getString(R.string.booking_serial,mOrder.getTrainSerial()));
        tvCoach.setText(getString(R.string.coach_name,mOrder.getCoachName()));
        tvPhone.setText(getString(R.string.coach_phone,mOrder.getCoachPhone()));
        String groundName;
        // An empty ground name is shown as "无" instead.
        if (CheckUtil.isEmpty(mOrder.getGroundName())) {
            groundName = "无";
        } else {
            groundName = mOrder.getGroundName();
        }
        tvGround.setText(getString(R.string.train_ground,groundName));

        // If either time string fails to parse, the time line is left empty.
        try {
            Date startTime  = sdf.parse(mOrder.getStartTime());
            Date endTime = sdf.parse(mOrder.getEndTime());

            String startStr = sdfStart.format(startTime);
            String endStr = sdfEnd.format(endTime);

            tvTime.setText(startStr+"-"+endStr);

        } catch (ParseException e) {
            tvTime.setText("");
        }
    }

    private void getOption(int trainId) {
        String command = CommandUtil.getTrainOption(trainId);
        pDialog.show();
        httpCancel = HttpUtil.post(this,command,true,new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Gson gson = new Gson();
                Type type = new TypeToken<LinkedList<GradeOptionBean>>() {}.getType();
                List<GradeOptionBean> list = gson.fromJson(data,type);
                // A null or empty reply adds nothing, so the option area stays empty and options
                // stays empty.
                if (!CheckUtil.isEmpty(list)) {
                    options.addAll(list);
                    initCheckBox();
                }
            }
        });
    }

    private void getUserOption(int userId, int trainId) {
        String command = CommandUtil.getUserTraiComment(userId,trainId);
        pDialog.show();
        httpCancel = HttpUtil.post(this,command,true,new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Gson gson = new Gson();
                TrainCommentBean comment = gson.fromJson(data,TrainCommentBean.class);
                // The comment is shown only when scoreId is above zero; otherwise initCommentView
                // is not called.
                if (comment != null && comment.getScoreId() > 0) {
                    initCommentView(comment);
                }
            }
        });
    }

    private void submit(int userId, int trainId, JsonArray ids) {
        String command = CommandUtil.getAddTrainComment(userId,trainId,ids);
        pDialog.show();
        httpCancel = HttpUtil.post(this,command,true,new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // Any EventBus subscriber for OrderBean receives this empty instance after a
                // successful submit.
                EventBus.getDefault().post(new OrderBean());
                Toast.makeText(TrainAddCommentActivity.this,R.string.submit_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void initCheckBox() {
        // Clearing first keeps the child count equal to options.size(), which the click listener's
        // index lookup depends on.
        layoutOption.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i=0;i<options.size();i++) {
            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_train_add_comment_option, null);
            // Each box's id is its option index.
            checkBox.setId(i);
            checkBox.setText(options.get(i).getName());
            layoutOption.addView(checkBox,params);
        }
    }

    private void initCommentView(TrainCommentBean comment) {
        layoutScore.setVisibility(View.VISIBLE);
        tvOptions.setVisibility(View.VISIBLE);
        // The score number is followed by the score string, e.g. score 5 gives "5" plus that text.
        tvScore.setText(comment.getScore()+getString(R.string.score));
        tvCommentTime.setText(getString(R.string.train_comment_time, comment.getCreateDate()));

        StringBuilder builder = new StringBuilder();
        if (!CheckUtil.isEmpty(comment.getOptions())) {
            for (int i=0;i<comment.getOptions().size();i++) {
                // Separates option names by a blank line, e.g. names A and B give "A\n\nB"; no
                // options leave the text empty.
                if (i > 0) {
                    builder.append("\n\n");
                }
                builder.append(comment.getOptions().get(i).getName());
            }
        }
        tvOptions.setText(builder.toString());
    }
}

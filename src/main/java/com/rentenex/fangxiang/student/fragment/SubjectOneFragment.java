/*
 * Shows one subject's practice menu and brings the local question database up to date while a
 * loading dialog covers the screen. Loading runs as a chain. initData asks the server for
 * questions changed since the cached last update time, writes them with
 * JktkDbHelper.updateQuestion and saves the current time. getNewQuestion then asks by the highest
 * local id and inserts what comes back. Each request's handle goes into the shared httpCancel, so
 * cancelling the dialog cancels whichever request is in flight. The four menu rows open practice
 * screens carrying mSubject, two of them only for a logged-in user.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.SubjectImitateActivity;
import com.rentenex.fangxiang.student.activity.SubjectTestActivity;
import com.rentenex.fangxiang.student.activity.SubjectTestRecordActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.bean.QuestionBean;
import com.rentenex.fangxiang.student.db.JktkDbHelper;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SubjectOneFragment extends BaseFragment {

    private View view;
    private int mSubject;
    private RelativeLayout layoutOrder;
    private RelativeLayout layoutWrong;
    private RelativeLayout layoutImitate;
    private RelativeLayout layoutRecord;
    private TextView tvDesc;

    public List<QuestionBean> questions = new ArrayList<>();
    /**
     * Formats the time saved after each update; the next initData call reads it back from
     * CacheUtil and sends it with updateSub.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Read before initWidget, which checks it to pick the description text.
        mSubject = getArguments().getInt("subject");
        view = inflater.inflate(R.layout.fragment_subject_one, null);
        initWidget();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The order and wrong rows open SubjectTestActivity without a login and differ only by
            // the type extra. The imitate and record rows send a user who is not logged in to
            // LoginActivity instead.
            switch (v.getId()) {
                case R.id.order_layout:
                    Intent intent = new Intent(getActivity(), SubjectTestActivity.class);
                    intent.putExtra("subject", mSubject);
                    intent.putExtra("type", Constants.SUBJECT_TYPE_ORDER);
                    startActivity(intent);
                    break;
                case R.id.wrong_layout:
                    Intent intent1 = new Intent(getActivity(), SubjectTestActivity.class);
                    intent1.putExtra("subject", mSubject);
                    intent1.putExtra("type", Constants.SUBJECT_TYPE_WRONG);
                    startActivity(intent1);
                    break;
                case R.id.imitate_layout:
                    if (BaseApplication.getApp().mUser == null) {
                        Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent2);
                    } else {
                        Intent intent3 = new Intent(getActivity(), SubjectImitateActivity.class);
                        intent3.putExtra("subject", mSubject);
                        startActivity(intent3);
                    }
                    break;
                case R.id.record_layout:
                    if (BaseApplication.getApp().mUser == null) {
                        Intent intent4 = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent4);
                    } else {
                        Intent intent5 = new Intent(getActivity(), SubjectTestRecordActivity.class);
                        intent5.putExtra("subject", mSubject);
                        startActivity(intent5);
                    }
                    break;
            }
        }
    };

    private void initWidget() {
        layoutOrder = (RelativeLayout) view.findViewById(R.id.order_layout);
        layoutWrong = (RelativeLayout) view.findViewById(R.id.wrong_layout);
        layoutImitate = (RelativeLayout) view.findViewById(R.id.imitate_layout);
        layoutRecord = (RelativeLayout) view.findViewById(R.id.record_layout);

        layoutOrder.setOnClickListener(mClickListener);
        layoutWrong.setOnClickListener(mClickListener);
        layoutImitate.setOnClickListener(mClickListener);
        layoutRecord.setOnClickListener(mClickListener);

        tvDesc = (TextView) view.findViewById(R.id.desc_tv);
        // Only subject four replaces the description; other subjects keep the text from the
        // layout.
        if (mSubject == Constants.SUBJECT_FOUR) {
            tvDesc.setText(R.string.subject_four_desc);
        }

        // pDialog is inherited. It is shown here, before onActivityCreated starts the first
        // request, and stays up through both requests. mCancelListener ties cancelling it to the
        // network call.
        pDialog = DialogUtil.getLoadingDialog(getContext(), R.string.please_wait, mCancelListener);
        pDialog.show();
    }

    private void initData() {
        String strLastTime = CacheUtil.getSubLastUpdatTime(getContext());
        String param = CommandUtil.updateSub(strLastTime);
        httpCancel = HttpUtil.post(getContext(), param, true, new HttpUtil.HttpCallBack() {
            // On failure the dialog closes and the chain stops. The time is not saved and
            // getNewQuestion is not called, so the next load asks again from the same saved time.
            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) {
                JsonParser jsonParser = new JsonParser();
                JsonArray jsonElements = jsonParser.parse(data).getAsJsonArray();
                Gson gson = new Gson();
                Type questionListType = new TypeToken<LinkedList<QuestionBean>>() {
                }.getType();
                List<QuestionBean> questions = gson.fromJson(jsonElements, questionListType);
                // An empty list skips the database write, but the time below is still saved, so an
                // empty answer still moves the since-time forward.
                if(!CheckUtil.isEmpty(questions)) {
                    JktkDbHelper.updateQuestion(getContext(), questions);
                }
                // The saved time is the device clock at the moment the response is handled.
                CacheUtil.saveSubLastUpdatTime(getContext(), sdf.format(new Date()));

                // Chained here, so the insert request starts only after the update request has
                // succeeded.
                getNewQuestion();
            }
        });
    }

    private void getNewQuestion() {
        // The request is built from the highest id already stored, and the rows it returns are
        // inserted rather than updated.
        Integer maxId = JktkDbHelper.getMaxId(getContext());
        String param = CommandUtil.insertSub(maxId);
        httpCancel = HttpUtil.post(getContext(), param, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) {

                // The dialog closes before parsing, because this is the last step of the chain.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                JsonParser jsonParser = new JsonParser();
                JsonArray jsonElements = jsonParser.parse(data).getAsJsonArray();
                Gson gson = new Gson();
                Type questionListType = new TypeToken<LinkedList<QuestionBean>>() {
                }.getType();
                List<QuestionBean> questions = gson.fromJson(jsonElements, questionListType);
                if(!CheckUtil.isEmpty(questions)) {
                    JktkDbHelper.insertQuestion(getContext(), questions);
                }

            }
        });
    }

    /**
     * Both requests write httpCancel, so this cancels the latest one; the isCancelled check skips
     * a handle that is already cancelled.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
        }
    };
}

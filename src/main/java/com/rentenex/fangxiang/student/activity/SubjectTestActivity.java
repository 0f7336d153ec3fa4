/*
 * Runs a question session in one of three modes, chosen by the "type" extra, for the subject in
 * the "subject" extra. onCreate reads both extras, then a background thread loads questions and
 * counts from the local database and posts message 1. That message makes initData attach the
 * ViewPager and the answer grid to the shared questions list and set up the chosen mode. In mock
 * mode a Timer posts message 0 every second to count down. Running out of time, answering every
 * question, pressing submit or leaving all lead to showSubmitDialog, whose confirm sends the score
 * to the server and opens SubjectResultActivity.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.adapter.SubjectTestGridAdapter;
import com.rentenex.fangxiang.student.adapter.SubjectTestViewPagerAdapter;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.bean.QuestionBean;
import com.rentenex.fangxiang.student.bean.QuestionPackage;
import com.rentenex.fangxiang.student.db.JktkDbHelper;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.widget.CustomDialog;
import com.rentenex.fangxiang.student.widget.SlidingDrawerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 考试页面
 */
public class SubjectTestActivity extends BaseActivity {

    private TextView tvTitle;
    private RelativeLayout layoutCount;
    private TextView tvRight;
    private TextView tvWrong;
    private TextView tvCount;
    private SlidingDrawerLayout drawer;
    private ViewPager viewPager;
    private GridView gridView;
    private TextView tvRemove;
    /**
     * Mock exam limit in minutes, set in initData before startTimer; submitScore uses it again to
     * work out the elapsed time.
     */
    private int minute;
    /**
     * Seconds left in the mock exam; startTimer sets it to minute * 60 and each timer tick lowers
     * it by one.
     */
    private int second;

    // 考试类型：1顺序考试，2错题考试，3模拟考试
    public int mType;
    // 科目：1科目一，4科目四
    public int mSubject;
    // 正确题目数
    public int mRightCount;
    // 错误题目数
    public int mWrongCount;
    /**
     * The pager and grid adapters are both built on this same list, so any change to it must be
     * followed by notifying both.
     */
    public List<QuestionBean> questions = new ArrayList<>();
    private SubjectTestGridAdapter gridAdapter;
    private SubjectTestViewPagerAdapter vpAdapter;
    /**
     * Only created in mock mode and null otherwise, hence the null checks before cancelling it.
     */
    private Timer timer;

    /**
     * Created without a looper argument while the activity is built on the main thread, so
     * messages from the loading thread and the timer thread are handled on the UI thread: 0 is a
     * timer tick, 1 means loading has finished.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 更新计时器数据
                    int munite = second / 60;
                    int second2 = second % 60;
                    String muniteStr;
                    if (munite < 10) {
                        muniteStr = "0" + munite;
                    } else {
                        muniteStr = String.valueOf(munite);
                    }
                    String secondStr;
                    if (second2 < 10) {
                        secondStr = "0" + second2;
                    } else {
                        secondStr = String.valueOf(second2);
                    }

                    String title = getString(R.string.timer_count, muniteStr, secondStr);
                    tvTitle.setText(title);
                    // At zero the timer is cancelled so no further ticks arrive; the dialog shown
                    // on timeout cannot be dismissed, so the user must submit.
                    if (second == 0 && timer != null) {
                        timer.cancel();
                        if (mRightCount + mWrongCount == 0) {
                            // 如果一题都没做就删除计时器并退出
                            Toast.makeText(SubjectTestActivity.this, R.string.imitate_time_over, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // 时间到，显示提交页
                            showSubmitDialog(false, "考试时间结束");
                        }
                    }
                    break;
                case 1:
                    // 更新题目数据
                    if (questions.size() > 0) {
                        // initData runs only once questions exist, so this path never starts the
                        // adapters on an empty list.
                        initData();
                    } else {
                        // 题库没有题时提示用户
                        showNoneDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles two views: the progress counter opens the answer-grid drawer, and the bottom button
     * removes a question in wrong-question mode or submits in mock mode; in other modes the button
     * does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.count_layout:
                    drawer.showDrawer();
                    break;
                case R.id.remove_tv:
                    if (mType == Constants.SUBJECT_TYPE_WRONG) {
                        // 删除错题
                        QuestionBean question = questions.get(viewPager.getCurrentItem());
                        // Persists choice 0 for this question in the database before it is taken
                        // out of the session's list.
                        JktkDbHelper.saveQuestionChoice(SubjectTestActivity.this, question.getId(), 0);

                        // 减1
                        if (question.getChoice() > 0) {
                            if (question.getChoice() == question.getAnswer()) {
                                mRightCount--;
                            } else {
                                mWrongCount--;
                            }
                        }

                        // Removes the item at the current index, then refreshes the pager, the
                        // grid and the counters; the counter text is rebuilt from the pager's
                        // resulting position.
                        questions.remove(viewPager.getCurrentItem());
                        vpAdapter.notifyDataSetChanged();
                        notifyDataSetChanged();
                        if (questions.size() > 0) {
                            tvCount.setText((viewPager.getCurrentItem() + 1) + "/" + String.valueOf(questions.size()));
                        } else {
                            // Removing the last question leaves nothing to show, so the
                            // no-questions dialog closes the page.
                            showNoneDialog();
                        }
                    } else if (mType == Constants.SUBJECT_TYPE_IMITATE) {
                        // 考试完成，提交数据
                        if (mRightCount + mWrongCount == 0) {
                            finish();
                        } else {
                            showSubmitDialog(true, null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Grid positions match pager pages because both adapters share the questions list, so a tapped
     * cell index maps directly to a page.
     */
    public AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (position != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(position, false);
            }

            // 隐藏侧滑菜单
            drawer.hideDrawer();
        }
    };

    public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // 更新序号
            int number = position + 1;
            // Pages are 0-based, so page 0 shows as "1/N".
            tvCount.setText(number + "/" + String.valueOf(questions.size()));

            // In sequential mode the 1-based number is saved per subject, so initData can reopen
            // at the same question next time.
            if (mType == Constants.SUBJECT_TYPE_ORDER) {
                if (mSubject == Constants.SUBJECT_ONE) {
                    CacheUtil.saveSubjectOneLast(SubjectTestActivity.this, number);
                } else if (mSubject == Constants.SUBJECT_FOUR) {
                    CacheUtil.saveSubjectFourLast(SubjectTestActivity.this, number);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_test);
        mSubject = getIntent().getIntExtra("subject", 0);
        mType = getIntent().getIntExtra("type", 0);

        initWidget();
        // Loading runs off the UI thread and reads mSubject and mType, so both extras must be read
        // before this call.
        mThread.start();
    }

    private void initWidget() {
        layoutCount = (RelativeLayout) findViewById(R.id.count_layout);
        layoutCount.setOnClickListener(mClickListener);

        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvRight = (TextView) findViewById(R.id.right_tv);
        tvWrong = (TextView) findViewById(R.id.wrong_tv);
        tvCount = (TextView) findViewById(R.id.count_tv);

        drawer = (SlidingDrawerLayout) findViewById(R.id.drawer);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        gridView = (GridView) findViewById(R.id.gridview);

        tvRemove = (TextView) findViewById(R.id.remove_tv);
        tvRemove.setOnClickListener(mClickListener);
    }

    private void initData() {
        // 初始化ViewPager
        vpAdapter = new SubjectTestViewPagerAdapter(getSupportFragmentManager(), questions);
        viewPager.setAdapter(vpAdapter);
        viewPager.addOnPageChangeListener(mPageChangeListener);

        // 初始化GridView
        gridAdapter = new SubjectTestGridAdapter(this, questions);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(mItemClickListener);

        // 1-based number of the question shown first; it stays 1 in every mode except sequential.
        int current = 1;

        if (mType == Constants.SUBJECT_TYPE_ORDER) {
            // 顺序考试时，需要显示上次训练到的位置
            String title = "";
            if (mSubject == Constants.SUBJECT_ONE) {
                title = getString(R.string.subject_one) + "-" + getString(R.string.order_exam);
                current = CacheUtil.getSubjectOneLast(this);
            } else if (mSubject == Constants.SUBJECT_FOUR) {
                title = getString(R.string.subject_four) + "-" + getString(R.string.order_exam);
                current = CacheUtil.getSubjectFourLast(this);
            }
            // The saved number is 1-based, so it is turned into a page index: a saved 12 opens
            // page 11.
            viewPager.setCurrentItem(current - 1, false);
            tvTitle.setText(title);
        } else if (mType == Constants.SUBJECT_TYPE_WRONG) {
            // 错题练习时，显示删除按钮
            String title = "";
            if (mSubject == Constants.SUBJECT_ONE) {
                title = getString(R.string.subject_one) + "-" + getString(R.string.my_wrong_question);
            } else if (mSubject == Constants.SUBJECT_FOUR) {
                title = getString(R.string.subject_four) + "-" + getString(R.string.my_wrong_question);
            }
            tvTitle.setText(title);
            tvRemove.setVisibility(View.VISIBLE);
        } else if (mType == Constants.SUBJECT_TYPE_IMITATE) {
            // 模拟考试时，需要加载计时器
            if (mSubject == Constants.SUBJECT_ONE) {
                minute = Constants.SUBJECT_ONE_MINUTE;
            } else {
                minute = Constants.SUBJECT_FOUR_MINUTE;
            }
            // minute must already be set here, since startTimer derives the countdown from it.
            startTimer();
            tvRemove.setVisibility(View.VISIBLE);
            tvRemove.setText(R.string.submit_question);
            Drawable draw = ContextCompat.getDrawable(this, R.mipmap.test_finish);
            // setCompoundDrawables uses the drawable's bounds as given, so the icon is sized to
            // its minimum dimensions before it is placed left of the text.
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            tvRemove.setCompoundDrawables(draw, null, null, null);
        }
        // 显示做题数量
        tvRight.setText(String.valueOf(mRightCount));
        tvWrong.setText(String.valueOf(mWrongCount));
        // For example, sequential mode resuming at question 12 of 100 shows "12/100".
        tvCount.setText(current + "/" + String.valueOf(questions.size()));
    }

    private Thread mThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // 加载本地数据库数据
            QuestionPackage pack = JktkDbHelper.getQuestions(SubjectTestActivity.this, mSubject, mType);
            // An empty result leaves questions empty, which message 1 turns into the no-questions
            // dialog.
            if (!CheckUtil.isEmpty(pack.questions)) {
                questions.addAll(pack.questions);
            }
            mWrongCount = pack.wrongCount;
            mRightCount = pack.rightCount;

            // Skips the message once the activity is closing, so initData never touches the views
            // of a finished page.
            if (!isFinishing() && !isDestroyed()) {
                mHandler.sendEmptyMessage(1);
            }
        }
    });

    private void startTimer() {
        second = minute * 60;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; the display is only updated through the handler.
                second--;

                // 更新计时器数据
                mHandler.sendEmptyMessage(0);
            }
        };
        // true makes the timer thread a daemon, so it does not keep the process alive by itself.
        timer = new Timer(true);
        // No initial delay and a one-second period, so the first tick fires at once: with minute
        // 45 the countdown starts at 2700 and the first display is 44:59.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 下一题
     */
    public void nextQuestion() {
        // Advances only while a later page exists; on the last page the pager stays put.
        if (viewPager.getCurrentItem() < vpAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }

        if (mType == Constants.SUBJECT_TYPE_IMITATE) {
            // Mock exam size is 100 for subject one and 50 otherwise; once that many are answered,
            // a submission that cannot be dismissed is shown.
            int examSize = mSubject == Constants.SUBJECT_ONE ? 100 : 50;
            if (mWrongCount + mRightCount >= examSize) {
                // 模拟考试时，如果所有题目全部做完，直接提示用户提交
                showSubmitDialog(false, "试题已全部做完");
            }
        }
    }

    /**
     * Refreshes the grid and the right and wrong counters after the counts or the list change.
     */
    public void notifyDataSetChanged() {
        gridAdapter.notifyDataSetChanged();
        tvRight.setText(String.valueOf(mRightCount));
        tvWrong.setText(String.valueOf(mWrongCount));
    }

    /**
     * 没有题目时，显示提示
     */
    private void showNoneDialog() {
        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.none_question);
        dialog.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Cancelling the dialog also closes the page, so the user never stays in an empty session.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    private void showSubmitDialog(boolean cancelable, String title) {
        // The score is the right count for subject one and double it otherwise, so 40 right on
        // subject four gives 80. The message shows the answered count, the total loaded and the
        // score.
        int alreadyCount = mRightCount + mWrongCount;
        int score;
        if (mSubject == Constants.SUBJECT_ONE) {
            score = mRightCount;
        } else {
            score = mRightCount * 2;
        }
        String message = getString(R.string.submit_question_alert, alreadyCount, questions.size(), score);

        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        // A caller's title, such as the timeout or all-answered text, replaces the default.
        if (!CheckUtil.isEmpty(title)) {
            dialog.setTitle(title);
        } else {
            dialog.setTitle(R.string.dialog_title);
        }
        dialog.setMessage(message);
        // When forced by timeout or completion the dialog is not cancelable, and the continue
        // button is added only when it is, so submitting is the only way out.
        dialog.setCancelable(cancelable);
        dialog.setPositiveButton(R.string.submit_question, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitScore();
            }
        });
        if (cancelable) {
            dialog.setNegativeButton(R.string.continue_answer, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * 提交模拟考试数据到服务器
     */
    private void submitScore() {
        // Without a logged-in user nothing is sent; the dialog has already closed, so the session
        // stays open.
        if (BaseApplication.getApp().mUser != null) {
            // 显示等待框
            pDialog = DialogUtil.getSubmitDialog(this, R.string.submit_question_wait);
            pDialog.show();

            int score;
            if (mSubject == Constants.SUBJECT_ONE) {
                score = mRightCount;
            } else {
                score = mRightCount * 2;
            }
            // Elapsed seconds: with minute 45 and 600 seconds left, times is 2700 - 600 = 2100.
            final int times = minute * 60 - second;
            String command = CommandUtil.getSaveExamParam(BaseApplication.getApp().mUser.getId(), mSubject,
                    score, times);
            httpCancel = HttpUtil.post(this, command, false, new HttpUtil.HttpCallBack() {
                @Override
                public void onFail(String error) {
                    // On failure the error text is shown and the page closes without opening the
                    // result screen.
                    pDialog.dismiss();
                    Toast.makeText(SubjectTestActivity.this, error, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onSuccess(String data) {
                    pDialog.dismiss();
                    // Hands the same score and elapsed time computed above to the result page,
                    // which formats them.
                    Intent intent = new Intent(SubjectTestActivity.this, SubjectResultActivity.class);
                    intent.putExtra("score", score);
                    intent.putExtra("times", times);
                    startActivity(intent);
                    finish();
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // Once any question is answered in mock mode, back asks for submission instead of leaving.
        if (mType == Constants.SUBJECT_TYPE_IMITATE && mRightCount + mWrongCount > 0) {
            showSubmitDialog(true, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and drops pending handler messages, so no tick or load message
        // reaches a destroyed page.
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void goBack(View view) {
        // Applies the same rule as onBackPressed to the back action routed through goBack.
        if (mType == Constants.SUBJECT_TYPE_IMITATE && mRightCount + mWrongCount > 0) {
            showSubmitDialog(true, null);
        } else {
            super.goBack(view);
        }
    }
}

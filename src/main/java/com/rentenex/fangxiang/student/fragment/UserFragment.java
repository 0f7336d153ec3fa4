/*
 * Shows the signed-in user's profile header and a menu of account screens, switching between a
 * logged-out and a logged-in layout based on BaseApplication.getApp().mUser. onCreateView inflates
 * the layout, and initWidget binds the widgets and attaches the shared mClickListener to the
 * clickable ones. onResume calls refreshStatus, so the header is redrawn from mUser each time the
 * fragment comes back to the front. mClickListener sends any click to LoginActivity while mUser is
 * null, and otherwise opens the screen that matches the clicked view's id. The logout row goes
 * through a confirmation dialog that clears mUser and the user cache, redraws the header and posts
 * an empty UserBean on the default EventBus.
 */
package com.rentenex.fangxiang.student.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.PasswordActivity;
import com.rentenex.fangxiang.student.activity.UserBookingActivity;
import com.rentenex.fangxiang.student.activity.UserCoachActivity;
import com.rentenex.fangxiang.student.activity.UserCommentActivity;
import com.rentenex.fangxiang.student.activity.UserOrderActivity;
import com.rentenex.fangxiang.student.activity.UserPerfectActivity;
import com.rentenex.fangxiang.student.activity.UserRankActivity;
import com.rentenex.fangxiang.student.activity.UserScheduleActivity;
import com.rentenex.fangxiang.student.activity.UserTaskActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.bean.UserBean;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.widget.CustomDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户中心
 */
public class UserFragment extends BaseFragment {
    // UI
    private View view;
    /**
     * Header texts. While logged out, refreshStatus hides every one of these except tvPhone and
     * tvLogin; while logged in, it shows or hides each one according to its profile field.
     */
    private TextView tvPhone, tvName, tvSex, tvEdit, tvLogin, tvSchedule, tvComment, tvRank;
    /**
     * Clickable menu rows; the id of the clicked row chooses the target screen in mClickListener.
     */
    private LinearLayout layoutBookind, layoutCoach, layoutOrder, layoutSchedule, layoutTask,
            layoutComment, layoutRank, layoutPassword, layoutLogin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view must be assigned before initWidget runs, because initWidget looks up each widget
        // through this field.
        view = inflater.inflate(R.layout.fragment_user, null);
        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the header follows any change to mUser made
        // while another activity was in front.
        refreshStatus();
    }

    @Override
    public void onDestroyView() {
        // Drops the fragment's reference to the inflated root when its view hierarchy is torn
        // down.
        view = null;
        super.onDestroyView();
    }

    private void initWidget() {
        tvPhone = (TextView) view.findViewById(R.id.phone_tv);
        // The phone text is clickable but has no case in mClickListener's switch, so it only does
        // something while logged out, when it opens LoginActivity.
        tvPhone.setOnClickListener(mClickListener);
        tvName = (TextView) view.findViewById(R.id.name_tv);
        tvSex = (TextView) view.findViewById(R.id.sex_tv);
        tvEdit = (TextView) view.findViewById(R.id.edit_tv);
        tvEdit.setOnClickListener(mClickListener);
        // tvLogin gets no listener of its own; logging in or out is handled through layoutLogin.
        tvLogin = (TextView) view.findViewById(R.id.login_tv);

        layoutBookind = (LinearLayout) view.findViewById(R.id.booking_layout);
        layoutBookind.setOnClickListener(mClickListener);
        layoutCoach = (LinearLayout) view.findViewById(R.id.coach_layout);
        layoutCoach.setOnClickListener(mClickListener);
        layoutOrder = (LinearLayout) view.findViewById(R.id.order_layout);
        layoutOrder.setOnClickListener(mClickListener);
        layoutSchedule = (LinearLayout) view.findViewById(R.id.schedule_layout);
        layoutSchedule.setOnClickListener(mClickListener);
        layoutTask = (LinearLayout) view.findViewById(R.id.task_layout);
        layoutTask.setOnClickListener(mClickListener);
        layoutComment = (LinearLayout) view.findViewById(R.id.comment_layout);
        layoutComment.setOnClickListener(mClickListener);
        layoutRank = (LinearLayout) view.findViewById(R.id.rank_layout);
        layoutRank.setOnClickListener(mClickListener);
        layoutPassword = (LinearLayout) view.findViewById(R.id.password_layout);
        layoutPassword.setOnClickListener(mClickListener);
        layoutLogin = (LinearLayout) view.findViewById(R.id.login_layout);
        layoutLogin.setOnClickListener(mClickListener);

        // These three texts are only looked up, not made clickable; refreshStatus fills them in or
        // hides them.
        tvSchedule = (TextView) view.findViewById(R.id.schedule_tv);
        tvComment = (TextView) view.findViewById(R.id.comment_tv);
        tvRank = (TextView) view.findViewById(R.id.rank_tv);
    }

    private void refreshStatus() {
        // A null mUser is the only test for the logged-out state in this class.
        if (BaseApplication.getApp().mUser == null) {
            // 未登录
            tvPhone.setText(R.string.unlogin);
            tvLogin.setText(R.string.login);

            // These views are hidden, not cleared: their old text stays and is overwritten on the
            // next logged-in refresh, except tvRank when levelName is empty.
            tvName.setVisibility(View.GONE);
            tvSex.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
            tvSchedule.setVisibility(View.GONE);
            tvComment.setVisibility(View.GONE);
            tvRank.setVisibility(View.GONE);
        } else {
            String phone = BaseApplication.getApp().mUser.getMobile();
            String name = BaseApplication.getApp().mUser.getRealName();
            int sex = BaseApplication.getApp().mUser.getSex();
            String schedule = BaseApplication.getApp().mUser.getSchedule();
            int score = BaseApplication.getApp().mUser.getScoreAvg();
            int isExpert = BaseApplication.getApp().mUser.getIsExpert();
            String levelName = BaseApplication.getApp().mUser.getLevelName();

            // Masks the middle of the number by keeping indexes 0–2, inserting four asterisks and
            // keeping everything from index 7 on, so 13800001111 becomes 138****1111; mobile must
            // have at least 7 characters or substring throws.
            tvPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
            tvLogin.setText(R.string.logout);

            if (!CheckUtil.isEmpty(name)) {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(getString(R.string.my_fullname, name));
            } else {
                tvName.setVisibility(View.GONE);
            }
            tvSex.setVisibility(View.VISIBLE);
            // Sex code 0 shows 男 (male); every other value, not only 1, shows 女 (female).
            tvSex.setText(getString(R.string.my_sex, sex == 0 ? "男" : "女"));
            tvEdit.setVisibility(View.VISIBLE);

            if (!CheckUtil.isEmpty(schedule)) {
                tvSchedule.setVisibility(View.VISIBLE);
                tvSchedule.setText(schedule);
            } else {
                tvSchedule.setVisibility(View.GONE);
            }
            tvComment.setVisibility(View.VISIBLE);
            // The average score is shown as a plain integer followed by the R.string.score text,
            // e.g. 4 becomes "4" plus that suffix.
            tvComment.setText(score + getString(R.string.score));

            // The rank text appears only when isExpert is above zero; if levelName is empty, the
            // view becomes visible but keeps whatever text it already had.
            if (isExpert > 0) {
                tvRank.setVisibility(View.VISIBLE);
                if (!CheckUtil.isEmpty(levelName)) {
                    tvRank.setText(levelName);
                }
            } else {
                tvRank.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every clickable view is gated on login: while mUser is null, the clicked id is
            // ignored and LoginActivity opens.
            if (BaseApplication.getApp().mUser == null) {
                // 如果未登录，跳转到登录界面
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
            } else {
                // 如果已登录，跳转到相应的页面
                switch (v.getId()) {
                    case R.id.edit_tv:
                        // 完善个人资料
                        Intent editIntent = new Intent(getActivity(), UserPerfectActivity.class);
                        startActivity(editIntent);
                        break;
                    case R.id.booking_layout:
                        // 我的预约
                        Intent bookingIntent = new Intent(getActivity(), UserBookingActivity.class);
                        startActivity(bookingIntent);
                        break;
                    case R.id.coach_layout:
                        // 我的教练
                        Intent coachIntent = new Intent(getActivity(), UserCoachActivity.class);
                        startActivity(coachIntent);
                        break;
                    case R.id.order_layout:
                        // 我的订单
                        Intent orderIntent = new Intent(getActivity(), UserOrderActivity.class);
                        startActivity(orderIntent);
                        break;
                    case R.id.schedule_layout:
                        // 排班表
                        Intent scheduleIntent = new Intent(getActivity(), UserScheduleActivity.class);
                        startActivity(scheduleIntent);
                        break;
                    case R.id.task_layout:
                        // 我的任务
                        Intent taskIntent = new Intent(getActivity(), UserTaskActivity.class);
                        startActivity(taskIntent);
                        break;
                    case R.id.comment_layout:
                        // 学员点评
                        Intent commentIntent = new Intent(getActivity(), UserCommentActivity.class);
                        startActivity(commentIntent);
                        break;
                    case R.id.rank_layout:
                        // 排行榜
                        Intent rankIntent = new Intent(getActivity(), UserRankActivity.class);
                        startActivity(rankIntent);
                        break;
                    case R.id.password_layout:
                        // 修改密码
                        Intent pwdIntent = new Intent(getActivity(), PasswordActivity.class);
                        // Only this entry passes an extra: the key "type" with the value 3.
                        pwdIntent.putExtra("type", 3);
                        startActivity(pwdIntent);
                        break;
                    case R.id.login_layout:
                        // 退出登录
                        showLogoutDialog();
                        break;
                    // phone_tv ends up here when logged in, so clicking it does nothing then.
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Only the positive button logs the user out; the negative button just closes the dialog and
     * leaves mUser and the cache as they are.
     */
    private void showLogoutDialog() {
        // 退出登录确认框
        CustomDialog.Builder dialog = new CustomDialog.Builder(getActivity());
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.dialog_ask_logout);
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 清除全局变量
                BaseApplication.getApp().mUser = null;
                // 清除用户缓存数据
                CacheUtil.delUserCache(getActivity());
                // mUser is cleared before this call so the redraw takes the logged-out branch;
                // redrawing first would show the old profile again.
                refreshStatus();
                // 发布退出登录事件
                EventBus.getDefault().post(new UserBean());
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

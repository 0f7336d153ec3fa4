/*
 * Checks the user centre and the screens it opens (schedule, my tasks, comments on me, expert
 * levels) under Robolectric, against the in-process backend whose data sits in server.store. Each
 * test seeds the store, logs in as MOBILE (user 1) or EXPERT (user 2) and starts a screen. It then
 * compares the screen's views and toasts with the store and with the user kept both in
 * BaseApplication.mUser and in CacheUtil's user cache.
 */
package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.PasswordActivity;
import com.rentenex.fangxiang.student.activity.TaskRecommendActivity;
import com.rentenex.fangxiang.student.activity.TaskSignActivity;
import com.rentenex.fangxiang.student.activity.TaskVipActivity;
import com.rentenex.fangxiang.student.activity.UserBookingActivity;
import com.rentenex.fangxiang.student.activity.UserCoachActivity;
import com.rentenex.fangxiang.student.activity.UserCommentActivity;
import com.rentenex.fangxiang.student.activity.UserOrderActivity;
import com.rentenex.fangxiang.student.activity.UserPerfectActivity;
import com.rentenex.fangxiang.student.activity.UserRankActivity;
import com.rentenex.fangxiang.student.activity.UserScheduleActivity;
import com.rentenex.fangxiang.student.activity.UserTaskActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.UserTaskBean;
import com.rentenex.fangxiang.student.fragment.UserFragment;
import com.rentenex.fangxiang.student.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

public class UserCenterTest extends AppTestBase {

    /**
     * ROWS is matched by index with the targets array in userRowsGateAndTargets, so both must
     * change together.
     */
    private static final int[] ROWS = {R.id.edit_tv, R.id.booking_layout, R.id.coach_layout, R.id.order_layout,
            R.id.schedule_layout, R.id.task_layout, R.id.comment_layout, R.id.rank_layout, R.id.password_layout};

    /** Logged in, the user centre shows the masked mobile, name, sex, schedule and score. */
    @Test
    public void userCentreShowsSummary() {
        login(MOBILE);
        View v = show(new UserFragment()).getView();
        // The mobile is masked to its first three and last four digits.
        assertEquals("138****8000", text(v, R.id.phone_tv));
        assertEquals("姓名：张三", text(v, R.id.name_tv));
        assertEquals("性别：男", text(v, R.id.sex_tv));
        assertEquals("待科目一考试", text(v, R.id.schedule_tv));
        // This is MOBILE's score average; commentsOnMeUpdateMyScore adds a grade and expects 4分
        // here.
        assertEquals("3分", text(v, R.id.comment_tv));
        // MOBILE is not an expert, so the level badge is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.rank_tv).getVisibility());
        assertEquals(string(R.string.logout), text(v, R.id.login_tv));
    }

    /** Logged out every row opens login; logged in each row opens its screen; an expert shows the level badge. */
    @Test
    public void userRowsGateAndTargets() {
        UserFragment out = show(new UserFragment());
        assertEquals(string(R.string.unlogin), text(out.getView(), R.id.phone_tv));
        // Logged out, every row, the edit row included, opens LoginActivity.
        for (int id : ROWS) {
            click(out.getView().findViewById(id));
            assertEquals(LoginActivity.class.getName(), started(out.getActivity()).getComponent().getClassName());
        }
        login(EXPERT);
        // A fresh fragment is shown after login, so it reads the new user.
        UserFragment in = show(new UserFragment());
        assertEquals(View.VISIBLE, in.getView().findViewById(R.id.rank_tv).getVisibility());
        assertEquals("草根达人", text(in.getView(), R.id.rank_tv));
        Class<?>[] targets = {UserPerfectActivity.class, UserBookingActivity.class, UserCoachActivity.class,
                UserOrderActivity.class, UserScheduleActivity.class, UserTaskActivity.class, UserCommentActivity.class,
                UserRankActivity.class, PasswordActivity.class};
        Intent next = null;
        for (int i = 0; i < ROWS.length; i++) {
            click(in.getView().findViewById(ROWS[i]));
            next = started(in.getActivity());
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
        }
        // next is the last row's Intent, for PasswordActivity, which carries type 3.
        assertEquals(3, next.getIntExtra("type", 0));
    }

    /** A number step of the schedule is submitted; the backend holds it and the user's schedule moves on. */
    @Test
    public void scheduleStepIsHeldByBackend() {
        login(MOBILE);
        UserScheduleActivity a = start(UserScheduleActivity.class);
        ListView list = a.findViewById(R.id.listview);
        // Seven rows, one per step in the store. Row i holds studyType i + 1, as the later checks
        // on steps 3 and 7 show.
        waitFor(() -> list.getCount() == 7);
        // Row 2 is studyType 3, the first step MOBILE has not done. It is therefore the only
        // enabled row, since schedule in Actions enables just that one.
        tap(list, 2);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("95");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "95".equals(server.store.user(1).steps.get(3)));
        settle();
        // The new schedule text must reach both the in-memory user and the cache.
        assertEquals("待科目二考试", BaseApplication.getApp().mUser.getSchedule());
        assertEquals("待科目二考试", CacheUtil.getUserCache(BaseApplication.getApp()).getSchedule());
        assertEquals("95", text(row(list, 2), R.id.label_tv));
        assertEquals(string(R.string.submit_success), toast());
    }

    /** Disabled rows and blank input send nothing; the last, confirm-only step clears the schedule and shows the finish toast for 3 s. */
    @Test
    public void scheduleBlankDisabledAndLastStep() {
        login(MOBILE);
        UserScheduleActivity a = start(UserScheduleActivity.class);
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 7);
        Dialog before = ShadowDialog.getLatestDialog();
        // Row 3 is a later step and is disabled, so tapping it opens no dialog and the latest
        // dialog stays the same.
        tap(list, 3);
        assertSame(before, ShadowDialog.getLatestDialog());
        tap(list, 2);
        // Confirming with the box empty is caught on the device, and only the toast follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(string(R.string.please_input_submit), toast());

        // Steps 3 to 6 are marked done with "90", leaving only step 7, the last row, which is
        // confirm-only.
        for (int t = 3; t <= 6; t++) {
            server.store.user(1).steps.put(t, "90");
        }
        UserScheduleActivity b = start(UserScheduleActivity.class);
        ListView last = b.findViewById(R.id.listview);
        waitFor(() -> last.getCount() == 7);
        tap(last, 6);
        dialogButton(R.id.dialog_positive_btn);
        // submitSchedule stores an empty value for a confirm-only step, so only the key's presence
        // is checked.
        waitFor(() -> server.store.user(1).steps.containsKey(7));
        settle();
        // With every step done, the schedule text is empty.
        assertEquals("", BaseApplication.getApp().mUser.getSchedule());
        Dialog finished = ShadowDialog.getLatestDialog();
        assertTrue(finished.isShowing());
        // The finish dialog is expected to close itself after 3000 ms of idle time.
        idleFor(3000);
        assertFalse(finished.isShowing());
    }

    /** My tasks show the level, rank and income, and the finished tab opens a held task read-only. */
    @Test
    public void myTasksShowRankAndFinishedTasks() {
        login(EXPERT);
        UserTaskActivity a = start(UserTaskActivity.class);
        assertEquals("等级：草根达人", text(a, R.id.grade_tv));
        // Rank 1 is expected because EXPERT is the only stored expert.
        assertEquals("排名：1", text(a, R.id.rank_tv));
        assertEquals(string(R.string.task_income, 105.0), text(a, R.id.income_tv));
        ListView finished = tab(a, R.string.aleady_finish);
        // The finished tab lists user tasks with status 2, and EXPERT holds two.
        waitFor(() -> finished.getCount() == 2);
        // get.user.task.list returns newest first, so row 0 is the last stored done task, 502.
        assertEquals("推荐好友学车", text(row(finished, 0), R.id.title_tv));
        assertEquals(View.GONE, row(finished, 0).findViewById(R.id.time_layout).getVisibility());
        tap(finished, 0);
        Intent next = started(a);
        assertEquals(TaskRecommendActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("done", false));
        assertEquals(502, ((UserTaskBean) next.getSerializableExtra("task")).getTaskUserId());
    }

    /** In-progress rows show the receive time and, when unclaimed, the claim mark; taps route by VIP/type; an empty tab says so. */
    @Test
    public void taskStatusTabs() {
        // Both tasks are in progress for user 1. Newest first puts 602 (task 3, status 1) in row 0
        // and 601 (task 1, status 0) in row 1.
        userTask(601, 1, 1, 0);
        userTask(602, 1, 3, 1);
        login(MOBILE);
        UserTaskActivity a = start(UserTaskActivity.class);
        ListView doing = tab(a, R.string.doing_now);
        waitFor(() -> doing.getCount() == 2);
        View vip = row(doing, 0);
        assertEquals("领取时间：2024-07-01 09:00:00", text(vip, R.id.time_tv));
        // Status 1 shows the status mark, and task 3 shows the VIP icon; row 1, with status 0,
        // hides the mark.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.status_tv).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_iv).getVisibility());
        assertEquals(View.GONE, row(doing, 1).findViewById(R.id.status_tv).getVisibility());
        tap(doing, 0);
        assertEquals(TaskVipActivity.class.getName(), started(a).getComponent().getClassName());
        tap(doing, 1);
        assertEquals(TaskSignActivity.class.getName(), started(a).getComponent().getClassName());
        // MOBILE holds no finished task, so that page shows the empty-data panel.
        View page = page(a, R.string.aleady_finish);
        waitFor(() -> page.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.none_data), text(page, R.id.error_tv));
    }

    /** Comments on me show the coach's options, my average and count; the average is kept for the user centre. */
    @Test
    public void commentsOnMeUpdateMyScore() {
        // A grade of 5 from coach 101 for user 1, the MOBILE account.
        Store.StudentGrade g = new Store.StudentGrade();
        g.userId = 1;
        g.coachId = 101;
        g.score = 5;
        g.comment = "很好";
        server.store.studentGrades.add(g);
        login(MOBILE);
        UserCommentActivity a = start(UserCommentActivity.class);
        ListView list = a.findViewById(R.id.listview);
        // One header row plus three comments: the two stored and this new one.
        waitFor(() -> list.getCount() == 4);
        View header = row(list, 0);
        assertEquals("守时", text(header, R.id.tv1));
        assertEquals("4", text(header, R.id.score_tv));
        assertEquals("评价（3）", text(header, R.id.count_tv));
        // Comments come newest first, so the grade added above is row 1, right under the header.
        assertEquals("很好", text(row(list, 1), R.id.comment_tv));
        // The new average must be cached, and a user centre shown afterwards reads it.
        assertEquals(4, CacheUtil.getUserCache(BaseApplication.getApp()).getScoreAvg());
        assertEquals("4分", text(show(new UserFragment()).getView(), R.id.comment_tv));
    }

    /** Expert levels list each level; the header shows my task count and amount and keeps my new level. */
    @Test
    public void expertLevelsAndMyStatistics() {
        // Adds three done tasks, 603 to 605, for user 2, the EXPERT account. Its count goes from 2
        // to 5 and its amount from 105.0 to 395.0.
        for (int t = 3; t <= 5; t++) {
            userTask(600 + t, 2, t, 2);
        }
        login(EXPERT);
        UserRankActivity a = start(UserRankActivity.class);
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 4);
        View header = row(list, 0);
        assertEquals("5", text(header, R.id.count_tv));
        assertEquals("395.0", text(header, R.id.amount_tv));
        View bronze = row(list, 2);
        assertEquals("铜牌达人", text(bronze, R.id.name_tv));
        assertEquals(string(R.string.rank_monthly, "100"), text(bronze, R.id.monthly_tv));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.award_tv).getVisibility());
        // The new level replaces 草根达人 both in memory and in the cache.
        assertEquals("铜牌达人", BaseApplication.getApp().mUser.getLevelName());
        assertEquals("铜牌达人", CacheUtil.getUserCache(BaseApplication.getApp()).getLevelName());
    }

    private void userTask(int id, int userId, int taskId, int status) {
        Store.UserTask ut = new Store.UserTask();
        ut.taskUserId = id;
        ut.userId = userId;
        ut.taskId = taskId;
        ut.userTaskStatus = status;
        // The submit date is fixed so that the receive time on screen is known; taskStatusTabs
        // expects it.
        ut.submitDate = "2024-07-01 09:00:00";
        server.store.userTasks.add(ut);
    }
}

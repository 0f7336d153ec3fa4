/*
 * Drives the task tab, the expert ranking, the sign-in, VIP, recommend and share screens and the
 * car-life web tab under Robolectric, against the in-process backend whose data sits in
 * server.store. Each test seeds or reads server.store directly and logs in. It then either adds a
 * fragment to a bare FragmentActivity or starts an activity with an Intent carrying a task. It
 * asserts on views, toasts, dialogs and started Intents. Writes are checked both on screen and in
 * what the store holds afterwards. The private helpers at the end build the hosts and the task
 * Intents from the store's own records, so the screens see the stored fields.
 */
package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rentenex.fangxiang.student.activity.TaskJoinActivity;
import com.rentenex.fangxiang.student.activity.TaskRecommendActivity;
import com.rentenex.fangxiang.student.activity.TaskSignActivity;
import com.rentenex.fangxiang.student.activity.TaskVipActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.TaskBean;
import com.rentenex.fangxiang.student.bean.UserBean;
import com.rentenex.fangxiang.student.bean.UserTaskBean;
import com.rentenex.fangxiang.student.fragment.ActivityFragment;
import com.rentenex.fangxiang.student.fragment.TaskEmptyFragment;
import com.rentenex.fangxiang.student.fragment.TaskRankFragment;
import com.rentenex.fangxiang.student.fragment.UserFragment;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.widget.CustomDialog;
import com.rentenex.fangxiang.student.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import backend.Store;

public class TaskTest extends AppTestBase {

    /** Logged out the task tab asks to log in; after logging in it shows the daily tasks. */
    @Test
    public void taskTabShowsDailyTasksAfterLogin() {
        // The host is only the bare support FragmentActivity brought up by setup(), so the tab
        // runs without the app's own activities around it.
        ActivityController<FragmentActivity> host = host();
        TaskEmptyFragment tab = add(host, new TaskEmptyFragment());
        // No one is logged in yet, so the login panel is expected.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.login_layout).getVisibility());
        EventBus.getDefault().post(new UserBean());
        settle();
        click(tab.getView().findViewById(R.id.login_btn));
        // loginOn gets the Intent that the login button just started; the daily list is looked for
        // only after that login and a pause/resume of the host.
        loginOn(started(host.get()));
        host.pause().resume();
        settle();
        ListView daily = daily(tab);
        // Three rows are expected because get.task.list in Actions returns only tasks with mealId
        // 0 that the user has not yet taken up.
        waitFor(() -> daily.getCount() == 3);
        assertEquals("连续签到5天", text(row(daily, 0), R.id.title_tv));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.apply_layout).getVisibility());
        // The child page in R.id.frame has its view rebuilt; daily(tab) then finds the new
        // ListView, which must again hold the three rows.
        recreateView(tab.getChildFragmentManager().findFragmentById(R.id.frame));
        assertEquals(3, daily(tab).getCount());
    }

    /** A daily row opens the screen of its kind (VIP first, then type 1, 2, 4); apply opens TaskJoinActivity. */
    @Test
    public void dailyRowsOpenTheScreenOfTheirKind() {
        // Task 6 has type 4 and no meal, so get.task.list adds it as a fourth daily row; it sits
        // at store index 5.
        Store.Task plain4 = new Store.Task();
        plain4.taskId = 6;
        plain4.taskType = 4;
        plain4.taskName = "t4";
        server.store.tasks.add(plain4);
        login(MOBILE);
        ActivityController<FragmentActivity> host = host();
        TaskEmptyFragment tab = add(host, new TaskEmptyFragment());
        ListView daily = daily(tab);
        waitFor(() -> daily.getCount() == 4);
        // Index i is the daily row. Row 0 is a type-1 task and goes to sign-in, row 1 is type 2
        // and goes to recommend, and row 2 is a VIP task. Row 3 is the added type-4 task, which
        // also lands on the VIP screen.
        Class<?>[] expected = {TaskSignActivity.class, TaskRecommendActivity.class, TaskVipActivity.class,
                TaskVipActivity.class};
        for (int i = 0; i < 4; i++) {
            tap(daily, i);
            Intent next = started(host.get());
            assertEquals(expected[i].getName(), next.getComponent().getClassName());
            // Store indices 3 and 4 are filtered out of the daily list, so row 3 is checked
            // against index 5: i = 3 gives tasks.get(5), whose taskId is 6.
            assertEquals(server.store.tasks.get(i == 3 ? 5 : i).taskId, ((TaskBean) next.getSerializableExtra("task")).getTaskId());
        }
        click(tab.getView().findViewById(R.id.apply_btn));
        assertEquals(TaskJoinActivity.class.getName(), started(host.get()).getComponent().getClassName());
    }

    /** An expert sees no apply area; a logout event drops the pages, the next login event brings them back. */
    @Test
    public void logoutDropsTaskPagesAndLoginRestoresThem() {
        login(EXPERT);
        ActivityController<FragmentActivity> host = host();
        TaskEmptyFragment tab = add(host, new TaskEmptyFragment());
        UserFragment user = add(host, new UserFragment());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.apply_layout).getVisibility());
        // The user centre's login row logs out once the dialog is confirmed; the task tab must
        // then drop its child page in R.id.frame at once.
        click(user.getView().findViewById(R.id.login_layout));
        dialogButton(R.id.dialog_positive_btn);
        assertNull(tab.getChildFragmentManager().findFragmentById(R.id.frame));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.login_layout).getVisibility());
        // login returns the event that is posted here, which brings the pages back.
        EventBus.getDefault().post(login(MOBILE));
        host.pause().resume();
        settle();
        ListView daily = daily(tab);
        waitFor(() -> daily.getCount() == 3);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.apply_layout).getVisibility());

        // Here the host is stopped first, mUser is cleared by hand and an empty UserBean is
        // posted. A logout that skips the dialog must also drop the pages while the tab is
        // stopped.
        host.pause().stop();
        BaseApplication.getApp().mUser = null;
        EventBus.getDefault().post(new UserBean());
        settle();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.login_layout).getVisibility());
        assertNull(tab.getChildFragmentManager().findFragmentById(R.id.frame));
    }

    /** The ranking puts the user's own row first, then the experts; the top rank gets a medal. */
    @Test
    public void rankingShowsOwnRowFirst() {
        login(EXPERT);
        TaskRankFragment rank = show(new TaskRankFragment());
        ListView list = rank.getView().findViewById(R.id.listview);
        // The one stored expert is the logged-in EXPERT. The list therefore has that user's own
        // row plus the same user in the ranking, two rows in all.
        waitFor(() -> list.getCount() == 2);
        View mine = row(list, 0);
        assertEquals("李四", text(mine, R.id.name_tv));
        assertEquals("草根达人", text(mine, R.id.level_tv));
        // 2 tasks and 105.0 are the stored totals for EXPERT; UserCenterTest's my-tasks screen
        // expects the same income.
        assertEquals("2件", text(mine, R.id.count_tv));
        assertEquals("105.0元", text(mine, R.id.amount_tv));
        // Rank 1 shows the medal image and hides the number.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rank_tv).getVisibility());
        recreateView(rank);
        assertEquals(2, ((ListView) rank.getView().findViewById(R.id.listview)).getCount());
    }

    /** Logged out there is no own row; ranks past 3 show the number; a nameless expert shows the masked mobile. */
    @Test
    public void rankRowsBeyondTopThreeAndNameless() {
        // Adds four nameless experts with ids 20 to 23, mobiles ending in 0 to 3 and no tasks.
        for (int i = 0; i < 4; i++) {
            Store.User u = new Store.User();
            u.id = 20 + i;
            u.mobile = "1370000000" + i;
            u.isExpert = 1;
            server.store.users.add(u);
        }
        ListView list = show(new TaskRankFragment()).getView().findViewById(R.id.listview);
        // Nobody is logged in, so there is no own row; the stored expert plus the four added ones
        // make five.
        waitFor(() -> list.getCount() == 5);
        // expertRank sorts by amount, then task count (both descending), then id. The stored
        // expert with 105.0 comes first, then ids 20, 21, 22, 23. Row 3 is therefore id 22 at rank
        // 4, whose mobile 13700000002 shows masked as 137****0002.
        View fourth = row(list, 3);
        assertEquals("4", text(fourth, R.id.rank_tv));
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.rank_tv).getVisibility());
        assertEquals(View.GONE, fourth.findViewById(R.id.iv).getVisibility());
        assertEquals("137****0002", text(fourth, R.id.name_tv));
    }

    /** Tapping today's slot signs in; the backend holds the sign. */
    @Test
    public void signInIsHeldByBackend() {
        login(MOBILE);
        TaskSignActivity sign = start(TaskSignActivity.class, taskIntent(1));
        // With no signs yet, today's slot is one_tv and it takes clicks.
        assertTrue(sign.findViewById(R.id.one_tv).hasOnClickListeners());
        click(sign, R.id.one_tv);
        waitFor(() -> server.store.signs.size() == 1);
        // User 1 is the MOBILE account.
        assertEquals(1, server.store.signs.get(0).userId);
        assertEquals(string(R.string.task_sign_success), toast());
        // The reward needs five signs, and submitTask in Actions refuses fewer, so one sign leaves
        // the submit button disabled.
        assertFalse(sign.findViewById(R.id.submit_btn).isEnabled());
    }

    /** A refused sign-in gives the slot back; the fifth sign unlocks the reward, which the backend then holds. */
    @Test
    public void refusedSignGivesSlotBackAndFifthDayUnlocksReward() {
        login(MOBILE);
        TaskSignActivity first = start(TaskSignActivity.class, taskIntent(1));
        // Today's sign is stored after the screen has loaded. The screen still offers the slot,
        // but sign.in refuses it, and the toast carries the backend's message.
        server.store.signs.add(sign(0));
        click(first, R.id.one_tv);
        assertEquals("今天已经签到过了", toast());
        assertTrue(first.findViewById(R.id.one_tv).hasOnClickListeners());

        server.store.signs.clear();
        // Signs 1 to 4 days ago give signDays 4 and none today, so the fifth slot, five_tv, is
        // today's.
        for (int d = 1; d <= 4; d++) {
            server.store.signs.add(sign(d));
        }
        TaskSignActivity sign = start(TaskSignActivity.class, taskIntent(1));
        assertTrue(sign.findViewById(R.id.five_tv).hasOnClickListeners());
        click(sign, R.id.five_tv);
        assertTrue(sign.findViewById(R.id.submit_btn).isEnabled());
        click(sign, R.id.submit_btn);
        waitFor(sign::isFinishing);
        // The store starts with two user tasks, the size recommendChecksRowsAndDoneIsReadOnly
        // expects, so index 2 is the new one. Status 2 is what submitTask sets for a claimed
        // sign-in reward.
        assertEquals(2, server.store.userTasks.get(2).userTaskStatus);
        assertEquals(1, server.store.userTasks.get(2).taskId);
    }

    /** The VIP task is taken up; the backend holds it and the success dialog closes the screen. */
    @Test
    public void vipTaskIsHeldByBackend() {
        login(MOBILE);
        TaskVipActivity vip = start(TaskVipActivity.class, taskIntent(3));
        // Task 3 is not a sign-in task, so the sign panel is hidden but still keeps its layout
        // space.
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.sign_layout).getVisibility());
        click(vip, R.id.submit_btn);
        waitFor(() -> server.store.userTasks.size() == 3);
        assertEquals(3, server.store.userTasks.get(2).taskId);
        dialogButton(R.id.dialog_positive_btn);
        assertTrue(vip.isFinishing());
    }

    /** A refused submit shows the server's message and no dialog; a done task shows its status, disabled. */
    @Test
    public void vipRefusedAndDone() {
        login(EXPERT);
        // EXPERT already holds task 1, so submit.task fails with "您已参与过该任务". That message is shown
        // as a toast instead of the success dialog.
        TaskVipActivity vip = start(TaskVipActivity.class, taskIntent(1));
        click(vip, R.id.submit_btn);
        assertEquals("您已参与过该任务", toast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // 501 is a held task in the store; the done extra makes the screen read-only.
        TaskVipActivity done = start(TaskVipActivity.class, doneIntent(501));
        assertFalse(done.findViewById(R.id.submit_btn).isEnabled());
        assertEquals("已完成", text(done, R.id.submit_btn));
    }

    /** The friends' names and phones are sent; the backend holds them. */
    @Test
    public void recommendedFriendsAreHeldByBackend() {
        login(MOBILE);
        TaskRecommendActivity rec = start(TaskRecommendActivity.class, taskIntent(2));
        ListView list = rec.findViewById(R.id.listview);
        // Two rows are shown, and the submit below is accepted; submitTask only accepts as many
        // friends as the task's needNum.
        assertEquals(2, list.getCount());
        fill(list, 0, "王五", "13600136001");
        fill(list, 1, "赵六", "13600136002");
        click(rec, R.id.submit_btn);
        waitFor(() -> server.store.userTasks.size() == 3);
        Store.UserTask held = server.store.userTasks.get(2);
        assertEquals(2, held.taskId);
        // referrers keep the row order, so index 1 is the second row.
        assertEquals("赵六", held.referrers.get(1).name);
        assertEquals("13600136002", held.referrers.get(1).phone);
        dialogButton(R.id.dialog_positive_btn);
        assertTrue(rec.isFinishing());
    }

    /** A missing name or a bad phone stops the submit with a toast; a done task lists the friends read-only. */
    @Test
    public void recommendChecksRowsAndDoneIsReadOnly() {
        login(MOBILE);
        TaskRecommendActivity rec = start(TaskRecommendActivity.class, taskIntent(2));
        ListView list = rec.findViewById(R.id.listview);
        // With both rows empty, the name check fires first.
        click(rec, R.id.submit_btn);
        assertEquals(string(R.string.please_input_recommend_name), toast());
        fill(list, 0, "王五", "13600136001");
        // "1360013" has only 7 digits, so the phone check fails.
        fill(list, 1, "赵六", "1360013");
        click(rec, R.id.submit_btn);
        assertEquals(string(R.string.please_input_correct_phone), toast());
        // Both refusals happen before any request, so the store still holds only its two user
        // tasks.
        assertEquals(2, server.store.userTasks.size());

        // 502 is the stored recommend task that UserCenterTest opens from the finished tab.
        TaskRecommendActivity done = start(TaskRecommendActivity.class, doneIntent(502));
        ListView rows = done.findViewById(R.id.listview);
        assertEquals(2, rows.getCount());
        View first = row(rows, 0);
        assertEquals("王五", text(first, R.id.name_et));
        assertFalse(first.findViewById(R.id.phone_et).isEnabled());
        assertFalse(done.findViewById(R.id.submit_btn).isEnabled());
    }

    /** Sharing on WeChat (the stand-in answers sent) makes the user an expert; the backend holds it. */
    @Test
    public void sharingMakesTheUserAnExpert() {
        login(MOBILE);
        TaskJoinActivity join = start(TaskJoinActivity.class);
        assertEquals("我在用学车App报名学车，快来一起学车吧！", text(join, R.id.share_tv));
        click(join, R.id.share_btn);
        Intent[] wx = new Intent[1];
        // wx is an array so the lambda can store the Intent that share_btn started, because a
        // captured local must be effectively final.
        waitFor(() -> (wx[0] = started(join)) != null);
        // Starting WXEntryActivity with that Intent runs the share callback; the three asserts
        // below expect the expert upgrade to follow from it.
        Robolectric.buildActivity(WXEntryActivity.class, wx[0]).setup();
        settle();
        // The upgrade must reach the backend, the in-memory user and the cached user.
        assertEquals(1, server.store.user(1).isExpert);
        assertEquals(1, BaseApplication.getApp().mUser.getIsExpert());
        assertEquals("草根达人", CacheUtil.getUserCache(BaseApplication.getApp()).getLevelName());
        dialogButton(R.id.dialog_positive_btn);
        assertTrue(join.isFinishing());
    }

    /** The car-life tab loads the server's page; on failure the error panel with retry shows, and retry loads it. */
    @Test
    public void carLifeLoadsPageAndRetriesAfterFailure() throws Exception {
        // The first load fails while offline, so the error panel shows instead of the page.
        offline(true);
        View tab = show(new ActivityFragment()).getView();
        waitFor(() -> tab.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.network_error), text(tab, R.id.error_tv));
        assertEquals(View.GONE, tab.findViewById(R.id.load_pb).getVisibility());
        offline(false);
        click(tab.findViewById(R.id.error_btn));
        WebView web = tab.findViewById(R.id.web_car_life);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.store.config.get("carLifeUrl").getAsString(), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, tab.findViewById(R.id.error_layout).getVisibility());
        shadowOf(web).setCanGoBack(true);
        // View keeps its key listener in the private ListenerInfo, so it is read by reflection in
        // order to press Back on the WebView.
        View.OnKeyListener back = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // DOWN and UP are both sent, yet exactly one goBack is expected.
        back.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }


    private ActivityController<FragmentActivity> host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    /**
     * commitNow and settle leave the fragment's view built when this returns. Several fragments
     * can share android.R.id.content, as logoutDropsTaskPagesAndLoginRestoresThem adds two.
     */
    private <T extends Fragment> T add(ActivityController<FragmentActivity> host, T fragment) {
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return fragment;
    }

    /** The list of the daily-task page inside the task tab. */
    private ListView daily(TaskEmptyFragment tab) {
        ViewPager pager = tab.getChildFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.viewpager);
        // Page 0 of the pager is the daily-task page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.listview);
    }

    private TaskBean taskBean(int id) {
        // The Gson round trip copies the fields whose names Store.Task and TaskBean share and
        // drops the rest.
        return new Gson().fromJson(new Gson().toJson(server.store.task(id)), TaskBean.class);
    }

    private Intent taskIntent(int id) {
        return new Intent().putExtra("task", taskBean(id));
    }

    /** As UserTaskFragment opens a held task: a UserTaskBean with done=true. */
    private Intent doneIntent(int taskUserId) {
        // Built like a row of get.user.task.list in Actions: the task's fields plus taskUserId and
        // userTaskStatus, without submitDate.
        Store.UserTask ut = server.store.userTask(taskUserId);
        JsonObject o = new Gson().toJsonTree(server.store.task(ut.taskId)).getAsJsonObject();
        o.addProperty("taskUserId", ut.taskUserId);
        o.addProperty("userTaskStatus", ut.userTaskStatus);
        return new Intent().putExtra("task", new Gson().fromJson(o, UserTaskBean.class)).putExtra("done", true);
    }

    private Store.SignRecord sign(int daysAgo) {
        Store.SignRecord s = new Store.SignRecord();
        s.userId = 1;
        s.taskId = 1;
        // LocalDate.toString gives yyyy-MM-dd, the form that signedToday in Actions compares with
        // today; daysAgo 0 means today.
        s.date = LocalDate.now().minusDays(daysAgo).toString();
        return s;
    }

    private void fill(ListView list, int i, String name, String phone) {
        View row = row(list, i);
        ((TextView) row.findViewById(R.id.name_et)).setText(name);
        ((TextView) row.findViewById(R.id.phone_et)).setText(phone);
    }
}

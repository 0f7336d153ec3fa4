package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.SchoolActivity;
import com.rentenex.fangxiang.student.activity.SchoolAddCommentActivity;
import com.rentenex.fangxiang.student.activity.SchoolCommentActivity;
import com.rentenex.fangxiang.student.activity.SchoolDetailActivity;
import com.rentenex.fangxiang.student.activity.TaskRecommendActivity;
import com.rentenex.fangxiang.student.activity.TaskVipActivity;
import com.rentenex.fangxiang.student.activity.UserCoachActivity;
import com.rentenex.fangxiang.student.activity.WebViewActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.bean.TaskBean;
import com.rentenex.fangxiang.student.fragment.SchoolDetailCoachFragment;
import com.rentenex.fangxiang.student.fragment.SchoolDetailInfoFragment;
import com.rentenex.fangxiang.student.fragment.SchoolDetailPlaceFragment;
import com.rentenex.fangxiang.student.fragment.SchoolDetailTaskFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

public class SchoolDetailTest extends AppTestBase {

    static final String EXPERT = "13900139000";

    /** J16: the header and the info tab show the package picked from the list. */
    @Test
    public void detailShowsPackage() {
        SchoolDetailActivity detail = detail(this, 1001);
        assertEquals("顺通C1普通班", detail.tvName.getText().toString());
        assertEquals("联盟驾校", detail.tvLabel.getText().toString());
        assertEquals("￥3980.0", detail.tvPrice.getText().toString());
        assertEquals("4分", detail.tvScore.getText().toString());
        assertEquals("3-4个月", detail.tvPeriod.getText().toString());
        assertEquals(View.VISIBLE, detail.tvStage.getVisibility());
        View info = tab(detail, SchoolDetailInfoFragment.class).getView();
        assertEquals("无", text(info, R.id.train_cost_tv));
        assertEquals("￥3980.0", text(info, R.id.exam_cost_tv));
        assertEquals("（12期，月息0.5%）", text(info, R.id.apply_installment_tv));
        assertEquals(View.VISIBLE, info.findViewById(R.id.apply_installment_layout).getVisibility());
        assertEquals("广州市天河区中山大道西88号", text(info, R.id.company_address_tv));
    }

    /** J17: the school's coaches; only the user's own coach row opens booking. */
    @Test
    public void coachTabListsCoachesAndOpensBooking() {
        login(MOBILE);
        SchoolDetailActivity detail = detail(this, 1001);
        ListView list = tab(detail, SchoolDetailCoachFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("王建国", text(row, R.id.name_tv));
        assertEquals(string(R.string.order_allow), text(row, R.id.order_tv));
        assertEquals(string(R.string.order_stop), text(list.getAdapter().getView(2, null, list), R.id.order_tv));
        assertNull(HomeTest.tap(list, 2, detail));
        assertEquals(UserCoachActivity.class.getName(), HomeTest.tap(list, 1, detail).getComponent().getClassName());
    }

    /** J18: the training grounds of the package's school. */
    @Test
    public void placeTabListsGrounds() {
        SchoolDetailActivity detail = detail(this, 1001);
        ListView list = tab(detail, SchoolDetailPlaceFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("天河训练场", text(row, R.id.name_tv));
        assertEquals("广州市天河区中山大道西88号", text(row, R.id.address_tv));
    }

    /** J19: a coach package shows its manifesto and reward tasks; a task row opens its task screen. */
    @Test
    public void taskTabListsCoachPackageTasks() {
        login(MOBILE);
        SchoolDetailActivity detail = detail(this, 1003);
        assertEquals("耐心教学，一次通过！", detail.tvManifesh.getText().toString());
        assertEquals("金牌教练", detail.tvLabel.getText().toString());
        ListView list = tab(detail, SchoolDetailTaskFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 2);
        assertEquals("推荐好友报王教练计时班", text(list.getAdapter().getView(1, null, list), R.id.title_tv));
        Intent task = HomeTest.tap(list, 1, detail);
        assertEquals(TaskRecommendActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(4, ((TaskBean) task.getSerializableExtra("task")).getTaskId());
    }

    /** J19 (F12): a non-VIP type-4 task opens the VIP task screen, as in the other task lists. */
    @Test
    public void typeFourTaskOpensVipScreen() {
        Store.Task vip = new Store.Task();
        vip.taskId = 9;
        vip.mealId = 1003;
        vip.taskType = 4;
        vip.taskName = "科目一一次通过";
        server.store.tasks.add(vip);
        login(MOBILE);
        SchoolDetailActivity detail = detail(this, 1003);
        ListView list = tab(detail, SchoolDetailTaskFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 3);
        Intent task = HomeTest.tap(list, 2, detail);
        assertEquals(TaskVipActivity.class.getName(), task == null ? null : task.getComponent().getClassName());
    }

    /** J20: the score opens the package's ratings: option columns, average, count and comments. */
    @Test
    public void ratingsShowOptionsAverageAndComments() {
        SchoolDetailActivity detail = detail(this, 1001);
        click(detail.tvScore);
        SchoolCommentActivity ratings = start(SchoolCommentActivity.class, started(detail));
        ListView list = ratings.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 3 && ratings.findViewById(R.id.tv6).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.school_evaluate) + "（2）", text(ratings, R.id.count_tv));
        assertEquals("4", text(ratings, R.id.score_tv));
        assertEquals("顺通C1普通班", text(ratings, R.id.name_tv));
        assertEquals("拿证快", text(ratings, R.id.tv6));
        assertEquals("张三", text(list.getAdapter().getView(1, null, list), R.id.name_tv));
    }

    /** J21: rating a package sends the comment and ticked options; the backend holds it. */
    @Test
    public void ratePackage() {
        login(EXPERT);
        SchoolDetailActivity detail = detail(this, 1002);
        click(detail.ivComment);
        SchoolAddCommentActivity rate = start(SchoolAddCommentActivity.class, started(detail));
        waitFor(() -> rate.findViewById(R.id.cb3).getVisibility() == View.VISIBLE);
        ((CheckBox) rate.findViewById(R.id.cb1)).setChecked(true);
        ((CheckBox) rate.findViewById(R.id.cb3)).setChecked(true);
        assertEquals("2", text(rate, R.id.score_tv));
        type(rate, R.id.content_et, "场地很近");
        click(rate, R.id.submit_btn);
        waitFor(rate::isFinishing);
        assertEquals(string(R.string.submit_success), toast());
        Store.MealComment saved = server.store.mealComments.get(server.store.mealComments.size() - 1);
        assertEquals(1002, saved.mealId);
        assertEquals(2, saved.userId);
        assertEquals("场地很近", saved.comment);
        assertEquals(2, saved.score);
    }

    /** J21 rules: a rating needs a comment and at least one option before anything is sent. */
    @Test
    public void ratingNeedsCommentAndOption() {
        login(EXPERT);
        Intent intent = new Intent().putExtra("schoolId", 1).putExtra("mealId", 1002).putExtra("mealName", "x");
        SchoolAddCommentActivity rate = start(SchoolAddCommentActivity.class, intent);
        waitFor(() -> rate.findViewById(R.id.cb1).getVisibility() == View.VISIBLE);
        click(rate, R.id.submit_btn);
        assertEquals(string(R.string.please_input_comment), toast());
        type(rate, R.id.content_et, "好");
        click(rate, R.id.submit_btn);
        assertEquals(string(R.string.please_select_comment_options), toast());
        assertEquals(3, server.store.mealComments.size());
        assertFalse(rate.isFinishing());
    }

    /** J23: the instalment row opens the loan page in WebViewActivity. */
    @Test
    public void instalmentRowOpensLoanPage() {
        login(MOBILE);
        SchoolDetailActivity detail = detail(this, 1001);
        click(tab(detail, SchoolDetailInfoFragment.class).getView().findViewById(R.id.apply_installment_layout));
        Intent web = started(detail);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url.contains("ctl=loan_show"));
        WebViewActivity page = start(WebViewActivity.class, web);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Login gates: logged out, the comment icon, apply rows, coach tab and task rows open login; after login the coach tab loads. */
    @Test
    public void detailScreensAskForLogin() {
        ActivityController<SchoolDetailActivity> controller =
                Robolectric.buildActivity(SchoolDetailActivity.class, detailIntent(this, 1001)).setup();
        SchoolDetailActivity detail = controller.get();
        settle();
        click(detail.ivComment);
        assertLogin(started(detail));
        View info = tab(detail, SchoolDetailInfoFragment.class).getView();
        click(info.findViewById(R.id.apply_installment_layout));
        assertLogin(started(detail));
        click(info.findViewById(R.id.now_apply_layout));
        assertLogin(started(detail));
        View coach = tab(detail, SchoolDetailCoachFragment.class).getView();
        assertEquals(string(R.string.user_unlogin), text(coach, R.id.error_tv));
        assertEquals(string(R.string.login), text(coach, R.id.error_btn));
        click(coach.findViewById(R.id.error_btn));
        Intent gate = started(detail);
        assertLogin(gate);

        controller.pause();
        LoginActivity login = start(LoginActivity.class, gate);
        type(login, R.id.phone_et, MOBILE);
        type(login, R.id.password_et, PASSWORD);
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        controller.resume();
        ListView coaches = coach.findViewById(R.id.listview);
        waitFor(() -> coaches.getCount() == 3);
        assertEquals(View.GONE, coach.findViewById(R.id.error_layout).getVisibility());

        BaseApplication.getApp().mUser = null;
        SchoolDetailActivity coachMeal = detail(this, 1003);
        ListView tasks = tab(coachMeal, SchoolDetailTaskFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> tasks.getCount() == 2);
        assertLogin(HomeTest.tap(tasks, 1, coachMeal));
    }

    private static void assertLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** Opens the list holding the package and taps its row; returns the intent the row starts. */
    static Intent detailIntent(AppTestBase test, int mealId) {
        int type = test.server.store.meal(mealId).isOther == 2 ? 2 : 1;
        SchoolActivity schools = test.start(SchoolActivity.class, new Intent().putExtra("type", type));
        ListView list = schools.findViewById(R.id.listview);
        test.waitFor(() -> list.getCount() > 1);
        for (int i = 1; i < list.getCount(); i++) {
            if (((SchoolBean) list.getItemAtPosition(i)).getMealId() == mealId) {
                return HomeTest.tap(list, i, schools);
            }
        }
        throw new AssertionError("no row for meal " + mealId);
    }

    static SchoolDetailActivity detail(AppTestBase test, int mealId) {
        return test.start(SchoolDetailActivity.class, detailIntent(test, mealId));
    }

    static <T extends Fragment> T tab(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }
}

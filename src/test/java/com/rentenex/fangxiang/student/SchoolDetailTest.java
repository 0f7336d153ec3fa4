/*
 * Drives the school package detail screen and the screens it opens against the seeded test
 * backend. Meals 1001 and 1002 are school packages and 1003 is a coach package. Each test opens
 * the detail for one meal and waits for its tab lists to load. It then checks the shown text, or
 * the intent captured when a row, icon or button is tapped. Login state is set per test with
 * login(...) or by clearing mUser, because the comment icon, apply rows, coach tab and task rows
 * go to LoginActivity when no one is logged in.
 */
package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.SchoolAddCommentActivity;
import com.rentenex.fangxiang.student.activity.SchoolCommentActivity;
import com.rentenex.fangxiang.student.activity.SchoolDetailActivity;
import com.rentenex.fangxiang.student.activity.TaskRecommendActivity;
import com.rentenex.fangxiang.student.activity.TaskVipActivity;
import com.rentenex.fangxiang.student.activity.UserCoachActivity;
import com.rentenex.fangxiang.student.activity.WebViewActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.TaskBean;
import com.rentenex.fangxiang.student.fragment.SchoolDetailCoachFragment;
import com.rentenex.fangxiang.student.fragment.SchoolDetailInfoFragment;
import com.rentenex.fangxiang.student.fragment.SchoolDetailPlaceFragment;
import com.rentenex.fangxiang.student.fragment.SchoolDetailTaskFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

public class SchoolDetailTest extends AppTestBase {

    /** The header and the info tab show the package picked from the list. */
    @Test
    public void detailShowsPackage() {
        SchoolDetailActivity detail = detail(1001);
        assertEquals("顺通C1普通班", detail.tvName.getText().toString());
        assertEquals("联盟驾校", detail.tvLabel.getText().toString());
        // The price comes out with a yuan sign and one decimal, so 3980 reads "￥3980.0".
        assertEquals("￥3980.0", detail.tvPrice.getText().toString());
        assertEquals("4分", detail.tvScore.getText().toString());
        assertEquals("3-4个月", detail.tvPeriod.getText().toString());
        assertEquals(View.VISIBLE, detail.tvStage.getVisibility());
        View info = fragment(detail, SchoolDetailInfoFragment.class).getView();
        assertEquals("无", text(info, R.id.train_cost_tv));
        assertEquals("￥3980.0", text(info, R.id.exam_cost_tv));
        // The instalment text puts the term count and the monthly rate in brackets.
        assertEquals("（12期，月息0.5%）", text(info, R.id.apply_installment_tv));
        assertEquals(View.VISIBLE, info.findViewById(R.id.apply_installment_layout).getVisibility());
        assertEquals("广州市天河区中山大道西88号", text(info, R.id.company_address_tv));
    }

    /** The school's coaches; only the user's own coach row opens booking. */
    @Test
    public void coachTabListsCoachesAndOpensBooking() {
        login(MOBILE);
        // With coach 102's image removed, a row rebound to that coach must clear the photo it
        // showed before.
        server.store.coach(102).img = null;
        SchoolDetailActivity detail = detail(1001);
        ListView list = fragment(detail, SchoolDetailCoachFragment.class).getView().findViewById(R.id.listview);
        // Coaches are read at positions 1 and 2, so a count of 3 means both have loaded.
        waitFor(() -> list.getCount() == 3);
        View row = row(list, 1);
        assertEquals("王建国", text(row, R.id.name_tv));
        assertEquals(string(R.string.order_allow), text(row, R.id.order_tv));
        ImageView photo = row.findViewById(R.id.iv);
        // The photo loads after the row is bound, so the test waits for it before reusing the row.
        waitFor(() -> photo.getDrawable() != null);
        // The same row view is rebound to position 2, whose coach has no image, and the old
        // drawable must be gone afterwards; otherwise a recycled row would keep the first coach's
        // photo.
        list.getAdapter().getView(2, row, list);
        assertNull(photo.getDrawable());
        assertEquals(string(R.string.order_stop), text(row(list, 2), R.id.order_tv));
        tap(list, 2);
        // A row showing order_stop starts nothing, so the captured intent is null.
        assertNull(started(detail));
        tap(list, 1);
        assertEquals(UserCoachActivity.class.getName(), started(detail).getComponent().getClassName());
    }

    /** The training grounds of the package's school. */
    @Test
    public void placeTabListsGrounds() {
        SchoolDetailActivity detail = detail(1001);
        ListView list = fragment(detail, SchoolDetailPlaceFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 3);
        View row = row(list, 1);
        assertEquals("天河训练场", text(row, R.id.name_tv));
        assertEquals("广州市天河区中山大道西88号", text(row, R.id.address_tv));
        SchoolDetailPlaceFragment place = fragment(detail, SchoolDetailPlaceFragment.class);
        // There is no waitFor after the view is rebuilt, so the new list must be filled at once
        // from data the fragment already holds.
        recreateView(place);
        assertEquals(3, ((ListView) place.getView().findViewById(R.id.listview)).getCount());
    }

    /** A coach package shows its manifesto and reward tasks; a task row opens its task screen (type 4: the VIP one, F12). */
    @Test
    public void taskTabListsCoachPackageTasks() {
        // Adds a second task of type 4 to meal 1003, which gives a row at position 2 that leads to
        // TaskVipActivity.
        Store.Task vip = new Store.Task();
        vip.taskId = 9;
        vip.mealId = 1003;
        vip.taskType = 4;
        server.store.tasks.add(vip);
        login(MOBILE);
        SchoolDetailActivity detail = detail(1003);
        assertEquals("耐心教学，一次通过！", detail.tvManifesh.getText().toString());
        assertEquals("金牌教练", detail.tvLabel.getText().toString());
        ListView list = fragment(detail, SchoolDetailTaskFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 3);
        assertEquals("推荐好友报王教练计时班", text(row(list, 1), R.id.title_tv));
        tap(list, 1);
        Intent task = started(detail);
        assertEquals(TaskRecommendActivity.class.getName(), task.getComponent().getClassName());
        // The seeded task at row 1 has id 4; the added VIP task has id 9.
        assertEquals(4, ((TaskBean) task.getSerializableExtra("task")).getTaskId());
        tap(list, 2);
        assertEquals(TaskVipActivity.class.getName(), started(detail).getComponent().getClassName());
        SchoolDetailTaskFragment tasks = fragment(detail, SchoolDetailTaskFragment.class);
        // As with the place tab, the rebuilt view must show all three entries without a new load.
        recreateView(tasks);
        assertEquals(3, ((ListView) tasks.getView().findViewById(R.id.listview)).getCount());
    }

    /** The score opens the package's ratings: option columns, average, count and comments. */
    @Test
    public void ratingsShowOptionsAverageAndComments() {
        SchoolDetailActivity detail = detail(1001);
        click(detail.tvScore);
        // The intent captured from the score tap starts the ratings screen, so it gets the same
        // extras the detail screen sent.
        SchoolCommentActivity ratings = start(SchoolCommentActivity.class, started(detail));
        ListView list = ratings.findViewById(R.id.listview);
        // Waits for both the comment list and the sixth option label before any checks.
        waitFor(() -> list.getCount() == 3 && ratings.findViewById(R.id.tv6).getVisibility() == View.VISIBLE);
        // "（2）" matches the two comment rows at positions 1 and 2.
        assertEquals(string(R.string.school_evaluate) + "（2）", text(ratings, R.id.count_tv));
        assertEquals("4", text(ratings, R.id.score_tv));
        assertEquals("顺通C1普通班", text(ratings, R.id.name_tv));
        assertEquals("拿证快", text(ratings, R.id.tv6));
        assertEquals("张三", text(row(list, 1), R.id.name_tv));
    }

    /** Rating a package sends the comment and ticked options; the backend holds it. */
    @Test
    public void ratePackage() {
        login(EXPERT);
        SchoolDetailActivity detail = detail(1002);
        click(detail.ivComment);
        SchoolAddCommentActivity rate = start(SchoolAddCommentActivity.class, started(detail));
        waitFor(() -> rate.findViewById(R.id.cb3).getVisibility() == View.VISIBLE);
        ((CheckBox) rate.findViewById(R.id.cb1)).setChecked(true);
        ((CheckBox) rate.findViewById(R.id.cb3)).setChecked(true);
        // With cb1 and cb3 ticked the score reads 2, and the saved comment below also has score 2.
        assertEquals("2", text(rate, R.id.score_tv));
        type(rate, R.id.content_et, "场地很近");
        click(rate, R.id.submit_btn);
        // The screen finishing is the sign that the submit went through.
        waitFor(rate::isFinishing);
        assertEquals(string(R.string.submit_success), toast());
        // The new comment is appended, so it is the last one in the store.
        Store.MealComment saved = server.store.mealComments.get(server.store.mealComments.size() - 1);
        assertEquals(1002, saved.mealId);
        // 2 is the user id of the EXPERT login.
        assertEquals(2, saved.userId);
        assertEquals("场地很近", saved.comment);
        assertEquals(2, saved.score);
    }

    /** A rating needs a comment and at least one option before anything is sent. */
    @Test
    public void ratingNeedsCommentAndOption() {
        login(EXPERT);
        // Starts the rating screen directly with the extras it reads, without going through the
        // detail screen.
        Intent intent = new Intent().putExtra("schoolId", 1).putExtra("mealId", 1002).putExtra("mealName", "x");
        SchoolAddCommentActivity rate = start(SchoolAddCommentActivity.class, intent);
        waitFor(() -> rate.findViewById(R.id.cb1).getVisibility() == View.VISIBLE);
        // Submitting with no comment is refused first. With text but no ticked option it is
        // refused next, so the checks run comment first, then options.
        click(rate, R.id.submit_btn);
        assertEquals(string(R.string.please_input_comment), toast());
        type(rate, R.id.content_et, "好");
        click(rate, R.id.submit_btn);
        assertEquals(string(R.string.please_select_comment_options), toast());
        // The store still holds 3 comments, so neither refused submit reached the backend.
        assertEquals(3, server.store.mealComments.size());
        assertFalse(rate.isFinishing());
    }

    /** The instalment row opens the loan page in WebViewActivity. */
    @Test
    public void instalmentRowOpensLoanPage() {
        login(MOBILE);
        SchoolDetailActivity detail = detail(1001);
        click(fragment(detail, SchoolDetailInfoFragment.class).getView().findViewById(R.id.apply_installment_layout));
        Intent web = started(detail);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The url must point at the loan page, and the web screen must load exactly that url.
        assertTrue(url.contains("ctl=loan_show"));
        WebViewActivity page = start(WebViewActivity.class, web);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Login gates: logged out, the comment icon, apply rows, coach tab and task rows open login; after login the coach tab loads. */
    @Test
    public void detailScreensAskForLogin() {
        // Keeps the controller so the test can pause and resume the screen around logging in, the
        // way returning from the login screen would.
        ActivityController<SchoolDetailActivity> controller =
                Robolectric.buildActivity(SchoolDetailActivity.class, detailIntent(1001)).setup();
        SchoolDetailActivity detail = controller.get();
        settle();
        click(detail.ivComment);
        assertLogin(started(detail));
        View info = fragment(detail, SchoolDetailInfoFragment.class).getView();
        click(info.findViewById(R.id.apply_installment_layout));
        assertLogin(started(detail));
        click(info.findViewById(R.id.now_apply_layout));
        assertLogin(started(detail));
        View coach = fragment(detail, SchoolDetailCoachFragment.class).getView();
        // Logged out, the coach tab shows an error layout with a login button instead of the list.
        assertEquals(string(R.string.user_unlogin), text(coach, R.id.error_tv));
        assertEquals(string(R.string.login), text(coach, R.id.error_btn));
        click(coach.findViewById(R.id.error_btn));
        Intent gate = started(detail);
        assertLogin(gate);

        controller.pause();
        // Logs in on the intent opened by the coach tab's button; after resume the coach list
        // loads by itself and the error layout is hidden.
        loginOn(gate);
        controller.resume();
        ListView coaches = coach.findViewById(R.id.listview);
        waitFor(() -> coaches.getCount() == 3);
        assertEquals(View.GONE, coach.findViewById(R.id.error_layout).getVisibility());
        // Posting the user again and cycling pause and resume must not add rows; the count stays
        // 3.
        EventBus.getDefault().post(BaseApplication.getApp().mUser);
        controller.pause().resume();
        settle();
        assertEquals(3, coaches.getCount());

        // Clearing mUser logs the user out. Meal 1003 then shows only its seeded task (count 2),
        // and tapping it goes to login.
        BaseApplication.getApp().mUser = null;
        SchoolDetailActivity coachMeal = detail(1003);
        ListView tasks = fragment(coachMeal, SchoolDetailTaskFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> tasks.getCount() == 2);
        tap(tasks, 1);
        assertLogin(started(coachMeal));
    }

    /**
     * Passes when the intent targets LoginActivity.
     */
    private static void assertLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }
}

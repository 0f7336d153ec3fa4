package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.SchoolActivity;
import com.rentenex.fangxiang.student.activity.SchoolDetailActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.QuestionBean;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.bean.UserBean;
import com.rentenex.fangxiang.student.db.JktkDbHelper;
import com.rentenex.fangxiang.student.fragment.SubjectOneFragment;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.MD5Util;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs each test against a fresh backend replacement on a free port of 127.0.0.1, with the app
 * pointed at it. Helpers drive screens as a user would and wait for the backend's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** A seeded user: enrolled in meal 1001 with coach 101. */
    protected static final String MOBILE = "13800138000";
    protected static final String PASSWORD = "123456";
    /** A seeded expert, not enrolled. */
    protected static final String EXPERT = "13900139000";

    protected BackendServer server;

    @Before
    public void startBackend() {
        server = BackendServer.start(0);
        System.setProperty("fangxiang.server", server.url());
        shadowOf(BaseApplication.getApp()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
        // EventBus keeps its subscribers in a static instance: start each test with a new one.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Logs the user in on the backend and keeps the answer as the app's login does. */
    protected UserBean login(String mobile) {
        String body = "{\"command\":{\"action\":\"user.login\",\"args\":{\"schoolId\":37,\"mobile\":\"" + mobile
                + "\",\"pwd\":\"" + MD5Util.encrypt(PASSWORD) + "\"}}}";
        String data = JsonParser.parseString(server.answer(body)).getAsJsonObject().get("data").toString();
        BaseApplication.getApp().mUser = new Gson().fromJson(data, UserBean.class);
        CacheUtil.saveUserCache(BaseApplication.getApp(), data);
        return BaseApplication.getApp().mUser;
    }

    /** Logs the seeded user in through the login screen this intent opens. */
    protected void loginOn(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, intent);
        type(login, R.id.phone_et, MOBILE);
        type(login, R.id.password_et, PASSWORD);
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(BaseApplication.getApp(), type);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Shows a fragment in a plain activity, as its pager would. */
    protected <T extends Fragment> T show(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return fragment;
    }

    /** Destroys the fragment's view and makes it again, as a pager does with a page it lets go. */
    protected void recreateView(Fragment fragment) {
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        settle();
    }

    /** Points the app at a closed port (off) or back at the backend. */
    protected void offline(boolean off) throws IOException {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("fangxiang.server", off ? "http://127.0.0.1:" + closed + "/" : server.url());
    }

    /** Runs the main looper until the condition holds (the backend answers on another thread). */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper until the requests under way have been answered. */
    protected void settle() {
        for (int i = 0; i < 20; i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected void click(View view) {
        view.performClick();
        settle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id, Object... args) {
        return BaseApplication.getApp().getString(id, args);
    }

    /** The activity that the given one started last, or null. */
    protected Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    protected void tap(AdapterView<?> list, int i) {
        list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void dialogButton(int id) {
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The page under the tab with this title, after tapping that tab. */
    protected View page(FragmentActivity a, int title) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_layout)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(string(title))) {
                click(strip.getChildAt(i));
            }
        }
        ViewPager pager = a.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    protected ListView tab(FragmentActivity a, int title) {
        return page(a, title).findViewById(R.id.listview);
    }

    protected <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the list holding the package and taps its row; returns the intent the row starts. */
    protected Intent detailIntent(int mealId) {
        int type = server.store.meal(mealId).isOther == 2 ? 2 : 1;
        SchoolActivity schools = start(SchoolActivity.class, new Intent().putExtra("type", type));
        ListView list = schools.findViewById(R.id.listview);
        waitFor(() -> list.getCount() > 1);
        for (int i = 1; i < list.getCount(); i++) {
            if (((SchoolBean) list.getItemAtPosition(i)).getMealId() == mealId) {
                tap(list, i);
                return started(schools);
            }
        }
        throw new AssertionError("no row for meal " + mealId);
    }

    protected SchoolDetailActivity detail(int mealId) {
        return start(SchoolDetailActivity.class, detailIntent(mealId));
    }

    /** The subject-1 or subject-4 practice page, once its question sync has ended. */
    protected SubjectOneFragment subjectOne(int subject) {
        SubjectOneFragment one = new SubjectOneFragment();
        Bundle args = new Bundle();
        args.putInt("subject", subject);
        one.setArguments(args);
        show(one);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return one;
    }

    /** A question of the local bank as the order practice reads it. */
    protected QuestionBean question(int subject, int id) {
        for (QuestionBean q : JktkDbHelper.getQuestions(BaseApplication.getApp(), subject, 1).questions) {
            if (q.getId() == id) {
                return q;
            }
        }
        throw new AssertionError("no question " + id);
    }

    private static void sleep() {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

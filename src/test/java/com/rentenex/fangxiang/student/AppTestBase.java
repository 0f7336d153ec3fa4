package com.rentenex.fangxiang.student;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.UserBean;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.MD5Util;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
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

    private static void sleep() {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

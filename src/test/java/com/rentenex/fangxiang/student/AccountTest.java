/*
 * Tests account screens in Robolectric against the backend replacement set up in AppTestBase.
 * Screens are chained by clicking a view and then starting whatever intent the Robolectric shadow
 * recorded, using the follow helpers, which check the target class. Results are checked on screen,
 * through toasts and texts, and in server.store, which holds users, MD5 password hashes and SMS
 * codes. Tests that use a logged-in user call login before opening the user tab.
 */
package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.rentenex.fangxiang.student.activity.CoachJoinActivity;
import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.PasswordActivity;
import com.rentenex.fangxiang.student.activity.RegisterActivity;
import com.rentenex.fangxiang.student.activity.SchoolActivity;
import com.rentenex.fangxiang.student.activity.SchoolJoinActivity;
import com.rentenex.fangxiang.student.activity.SchoolQuestionActivity;
import com.rentenex.fangxiang.student.activity.UserPerfectActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.UserBean;
import com.rentenex.fangxiang.student.fragment.UserFragment;
import com.rentenex.fangxiang.student.utils.CacheUtil;
import com.rentenex.fangxiang.student.utils.MD5Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

public class AccountTest extends AppTestBase {

    /**
     * A number used as one with no account yet. passwordInputChecks relies on no user being held
     * for it after its failed attempts.
     */
    private static final String NEW_MOBILE = "13700137000";

    /** A new number gets a code, sets a password and is held as a user by the backend. */
    @Test
    public void registerCreatesUser() {
        RegisterActivity reg = follow(start(LoginActivity.class), R.id.register_tv, RegisterActivity.class);
        // Passing true makes codeStep expect type 1 in the next intent, which is the registration
        // flow.
        PasswordActivity pwd = codeStep(reg, NEW_MOBILE, true);
        type(pwd, R.id.new_et, "abcdef");
        type(pwd, R.id.renew_et, "abcdef");
        ((CheckBox) pwd.findViewById(R.id.agree_cb)).setChecked(true);
        click(pwd, R.id.submit_btn);
        // The activity finishes only after the backend has answered.
        waitFor(pwd::isFinishing);
        assertEquals(string(R.string.register_success), toast());
        // The store keeps the MD5 hash; it is lower-cased so that the hex case does not matter.
        assertEquals(MD5Util.encrypt("abcdef"), server.store.userByMobile(NEW_MOBILE).pwd.toLowerCase());
    }

    /** A forgotten password is reset with the SMS code. */
    @Test
    public void resetForgottenPassword() {
        RegisterActivity reg = follow(start(LoginActivity.class), R.id.forget_tv, RegisterActivity.class);
        // Passing false makes codeStep expect type 2, which is the forgotten-password flow.
        PasswordActivity pwd = codeStep(reg, MOBILE, false);
        type(pwd, R.id.new_et, "654321");
        type(pwd, R.id.renew_et, "654321");
        click(pwd, R.id.submit_btn);
        waitFor(pwd::isFinishing);
        assertEquals(MD5Util.encrypt("654321"), server.store.userByMobile(MOBILE).pwd.toLowerCase());
    }

    /** A logged-in user changes the password from the user tab. */
    @Test
    public void changePassword() {
        login(MOBILE);
        UserFragment user = show(new UserFragment());
        // show hosts the fragment in a plain FragmentActivity, so the started intent is recorded
        // on that activity.
        PasswordActivity pwd = follow(user.getActivity(), user.getView().findViewById(R.id.password_layout), PasswordActivity.class);
        type(pwd, R.id.old_et, PASSWORD);
        type(pwd, R.id.new_et, "999999");
        type(pwd, R.id.renew_et, "999999");
        click(pwd, R.id.submit_btn);
        waitFor(pwd::isFinishing);
        assertEquals(string(R.string.update_success), toast());
        assertEquals(MD5Util.encrypt("999999"), server.store.userByMobile(MOBILE).pwd.toLowerCase());
    }

    /** The profile form is pre-filled, and its new name and sex reach the backend and mUser. */
    @Test
    public void completeProfile() {
        login(MOBILE);
        UserFragment user = show(new UserFragment());
        UserPerfectActivity perfect = follow(user.getActivity(), user.getView().findViewById(R.id.edit_tv), UserPerfectActivity.class);
        // The form is filled from the seeded user's name.
        assertEquals("张三", text(perfect, R.id.name_et));
        type(perfect, R.id.name_et, "王五");
        ((RadioGroup) perfect.findViewById(R.id.sex_rg)).check(R.id.female_rb);
        click(perfect, R.id.submit_btn);
        waitFor(perfect::isFinishing);
        Store.User held = server.store.userByMobile(MOBILE);
        assertEquals("王五", held.realName);
        assertEquals(1, held.sex);
        // Both the in-memory user and the saved cache must carry the new name.
        assertEquals("王五", BaseApplication.getApp().mUser.getRealName());
        assertEquals("王五", CacheUtil.getUserCache(BaseApplication.getApp()).getRealName());
    }

    /** Confirming log-out drops the user and its cache and posts an empty UserBean. */
    @Test
    public void logOut() {
        login(MOBILE);
        // Registered before the click so that the posted UserBean is caught. AppTestBase resets
        // the default EventBus after each test.
        Events events = new Events();
        EventBus.getDefault().register(events);
        UserFragment user = show(new UserFragment());
        click(user.getView().findViewById(R.id.login_layout));
        // Confirms the log-out dialog; without this click nothing is dropped.
        dialogButton(R.id.dialog_positive_btn);
        assertNull(BaseApplication.getApp().mUser);
        assertNull(CacheUtil.getUserCache(BaseApplication.getApp()));
        // Exactly one UserBean is posted, and its null mobile marks it as empty.
        assertEquals(1, events.users.size());
        assertNull(events.users.get(0).getMobile());
        assertEquals(string(R.string.unlogin), text(user.getView(), R.id.phone_tv));
    }

    /** The help screen shows the school FAQ, the coach FAQ or the given booking rule by type. */
    @Test
    public void helpTexts() {
        SchoolQuestionActivity school = follow(start(SchoolJoinActivity.class), R.id.title_right_btn, SchoolQuestionActivity.class);
        assertEquals(string(R.string.caption_school_question_content), text(school, R.id.content_tv));
        // Type 2 shows the coach FAQ. Type 3 shows the booking rule with the content extra as its
        // text. The title button of SchoolJoinActivity opens the school FAQ.
        SchoolQuestionActivity coach = start(SchoolQuestionActivity.class, new Intent().putExtra("type", 2));
        assertEquals(string(R.string.coach_question_title), text(coach, R.id.title_tv));
        assertEquals(string(R.string.coach_question_content), text(coach, R.id.content_tv));
        SchoolQuestionActivity rule = start(SchoolQuestionActivity.class, new Intent().putExtra("type", 3).putExtra("content", "提前一天预约"));
        assertEquals(string(R.string.booking_rule), text(rule, R.id.title_tv));
        assertEquals("提前一天预约", text(rule, R.id.content_tv));
    }

    /** The school join page, reached from the school list, dials a contact. */
    @Test
    public void schoolJoinDials() {
        // The type 1 list leads to SchoolJoinActivity; the type 2 list in the next test leads to
        // CoachJoinActivity.
        SchoolActivity list = start(SchoolActivity.class, new Intent().putExtra("type", 1));
        SchoolJoinActivity join = follow(list, R.id.apply_btn, SchoolJoinActivity.class);
        click(join, R.id.hewenjian_btn);
        // ACTION_DIAL only opens the dialler with the number; it places no call.
        Intent dial = started(join);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + string(R.string.hewenjian_phone), dial.getDataString());
    }

    /** The coach join page, reached from the coach list, shows the server's QR image. */
    @Test
    public void coachJoinShowsQrCode() {
        SchoolActivity list = start(SchoolActivity.class, new Intent().putExtra("type", 2));
        ImageView qr = follow(list, R.id.apply_btn, CoachJoinActivity.class).findViewById(R.id.qr_iv);
        // If the image never loads, waitFor fails with "timed out" after 400 rounds.
        waitFor(() -> qr.getDrawable() != null);
    }

    /** Each bad input gets its own toast and no request. */
    @Test
    public void loginInputChecks() {
        LoginActivity login = start(LoginActivity.class);
        // Each row holds a phone, a password and the expected toast. "1380013800" has only 10
        // digits. "12345" is one character shorter than the six-character PASSWORD.
        String[][] cases = {{"", PASSWORD, string(R.string.please_input_phone)},
                {"1380013800", PASSWORD, string(R.string.please_input_correct_phone)},
                {MOBILE, "", string(R.string.please_input_password)},
                {MOBILE, "12345", string(R.string.please_input_corrent_password)}};
        // All cases run in one activity; each case overwrites both fields.
        for (String[] c : cases) {
            type(login, R.id.phone_et, c[0]);
            type(login, R.id.password_et, c[1]);
            click(login, R.id.login_btn);
            assertEquals(c[2], toast());
        }
        // Staying open shows that no case logged in.
        assertFalse(login.isFinishing());
    }

    /** No code for a bad phone; next is enabled only at exactly 6 code characters. */
    @Test
    public void registerInputChecks() {
        RegisterActivity reg = start(RegisterActivity.class, new Intent().putExtra("type", 1));
        // Eleven digits, but starting with 2, so the number is rejected.
        type(reg, R.id.phone_et, "23700137000");
        click(reg, R.id.code_btn);
        assertEquals(string(R.string.please_input_correct_phone), toast());
        // No code was requested from the backend.
        assertTrue(server.store.codes.isEmpty());
        View next = reg.findViewById(R.id.next_btn);
        // Going from 5 to 6 and back to 5 characters checks that the button is disabled again when
        // the code shrinks.
        String[] codes = {"12345", "123456", "12345"};
        boolean[] enabled = {false, true, false};
        for (int i = 0; i < codes.length; i++) {
            type(reg, R.id.code_et, codes[i]);
            // codes[i] is the failure message of this assertEquals overload.
            assertEquals(codes[i], enabled[i], next.isEnabled());
        }
    }

    /** Short or differing passwords and an unticked agreement stop the registration. */
    @Test
    public void passwordInputChecks() {
        // Opens the password step directly with type 1, a phone and a code, skipping the SMS step.
        PasswordActivity pwd = start(PasswordActivity.class,
                new Intent().putExtra("type", 1).putExtra("phone", NEW_MOBILE).putExtra("code", "000000"));
        String[][] cases = {{"12345", "12345", string(R.string.please_input_corrent_password)},
                {"123456", "123457", string(R.string.differ_new_password)},
                {"123456", "123456", string(R.string.please_agree_protocol)}};
        for (String[] c : cases) {
            type(pwd, R.id.new_et, c[0]);
            type(pwd, R.id.renew_et, c[1]);
            click(pwd, R.id.submit_btn);
            assertEquals(c[2], toast());
        }
        // No user was created by any of the rejected attempts.
        assertNull(server.store.userByMobile(NEW_MOBILE));
        assertFalse(pwd.isFinishing());
    }

    /** Enters the phone, asks for the code, types the code the backend sent and goes on. */
    private PasswordActivity codeStep(RegisterActivity reg, String mobile, boolean register) {
        type(reg, R.id.phone_et, mobile);
        click(reg, R.id.code_btn);
        // The backend answers on another thread, so the test waits until the store has recorded a
        // code for this number.
        waitFor(() -> server.store.lastCode(mobile) != null);
        type(reg, R.id.code_et, server.store.lastCode(mobile));
        click(reg, R.id.next_btn);
        waitFor(reg::isFinishing);
        Intent next = started(reg);
        // Registration expects type 1 and password reset expects type 2.
        assertEquals(register ? 1 : 2, next.getIntExtra("type", 0));
        return follow(next, PasswordActivity.class);
    }

    /**
     * Clicks the view with this id and starts the activity that the click launched, which must be
     * of the given type.
     */
    private <T extends Activity> T follow(Activity from, int id, Class<T> type) {
        return follow(from, from.findViewById(id), type);
    }

    /**
     * The click settles the looper, so the started intent is already recorded when started reads
     * it.
     */
    private <T extends Activity> T follow(Activity from, View view, Class<T> type) {
        click(view);
        return follow(started(from), type);
    }

    private <T extends Activity> T follow(Intent intent, Class<T> type) {
        // The intent must name a component; the assertion fails if it targets a different class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Collects every UserBean posted while it is registered. onUser must be public for EventBus to
     * find it.
     */
    public static class Events {
        final List<UserBean> users = new ArrayList<>();

        @Subscribe
        public void onUser(UserBean user) {
            users.add(user);
        }
    }
}

package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.MainActivity;
import com.rentenex.fangxiang.student.activity.WelcomeActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;

import org.junit.Test;

public class StartUpTest extends AppTestBase {

    /** J1: the splash loads the hot cities, then opens MainActivity a second later. */
    @Test
    public void splashLoadsHotCitiesThenOpensMain() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitFor(() -> BaseApplication.getApp().mListCity.size() == 3);
        assertNull(started(welcome));
        idleFor(1000);
        Intent next = started(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** J4: logging in keeps the user and closes the screen. */
    @Test
    public void loginKeepsTheUser() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone_et, MOBILE);
        type(login, R.id.password_et, PASSWORD);
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals(MOBILE, BaseApplication.getApp().mUser.getMobile());
    }
}

/*
 * Covers app start against the test backend. It checks the splash screen's hot-city load and its
 * delayed hand-off to MainActivity, login from the user tab, and picking a city first from a
 * location and then from the city popup, with the home list reloading. It also checks the delayed
 * update check that offers a newer server version in a dialog. Delays are run with idleFor, and
 * async results are polled with waitFor.
 */
package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rentenex.fangxiang.student.activity.MainActivity;
import com.rentenex.fangxiang.student.activity.WelcomeActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.fragment.HomeFragment;
import com.rentenex.fangxiang.student.fragment.UserFragment;
import com.rentenex.fangxiang.student.widget.CustomDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

public class StartUpTest extends AppTestBase {

    /** The splash loads the hot cities, then opens MainActivity a second later. */
    @Test
    public void splashLoadsHotCitiesThenOpensMain() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // Three hot cities come from the server, and nothing has been started yet.
        waitFor(() -> BaseApplication.getApp().mListCity.size() == 3);
        assertNull(started(welcome));
        // Moves the clock one second, after which the splash has started MainActivity and is
        // finishing.
        idleFor(1000);
        Intent next = started(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** The user tab's login row opens login; logging in keeps the user. */
    @Test
    public void loginKeepsTheUser() {
        UserFragment user = show(new UserFragment());
        click(user.getView().findViewById(R.id.login_layout));
        // loginOn finishes login through the intent the login row opened, and the app then keeps
        // that user in mUser.
        loginOn(started(user.getActivity()));
        assertEquals(MOBILE, BaseApplication.getApp().mUser.getMobile());
    }

    /** The located city is chosen at start; another city from the popup reloads the home list. */
    @Test
    public void cityFromLocationThenFromPopup() {
        // The location is passed in through a system property that onCreate reads; the finally
        // block clears it even if onCreate throws, so no other test sees it.
        System.setProperty("fangxiang.location", "深圳市,22.54,114.06");
        try {
            BaseApplication.getApp().onCreate();
        } finally {
            System.clearProperty("fangxiang.location");
        }
        start(WelcomeActivity.class);
        waitFor(() -> BaseApplication.getApp().mListCity.size() == 3);
        MainActivity main = start(MainActivity.class);
        assertEquals("深圳市", text(main, R.id.city_tv));
        waitFor(() -> "鹏程C1快速班".equals(firstHomeRow(main)));
        click(main, R.id.city_tv);
        PopupWindow popup = shadowOf(BaseApplication.getApp()).getLatestPopupWindow();
        ListView cities = (ListView) popup.getContentView();
        // Position 2 in the popup is Beijing, and the home list's first row changes to a Beijing
        // meal.
        cities.performItemClick(null, 2, 2);
        assertEquals("北京市", text(main, R.id.city_tv));
        waitFor(() -> "京通C1周末班".equals(firstHomeRow(main)));
    }

    /** 15 s after start a newer version on the server is offered in a dialog that opens its url. */
    @Test
    public void updateCheckOffersNewerVersion() {
        JsonObject version = server.store.config.getAsJsonObject("appVersion");
        // Setting versionCode 35 and versionName 3.0.5 in the served config makes the server
        // report the newer release the test expects to be offered.
        version.addProperty("versionCode", 35);
        version.addProperty("versionName", "3.0.5");
        MainActivity main = start(MainActivity.class);
        // No update dialog appears before the 15-second delay.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        idleFor(15000);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals(string(R.string.update_found, "3.0.5"),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title_tv));
        // The positive button opens the version's url with ACTION_VIEW.
        dialogButton(R.id.dialog_positive_btn);
        Intent open = started(main);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(version.get("url").getAsString(), open.getDataString());
    }

    /**
     * Finds the HomeFragment that has a view and returns the meal name at position 1. It returns
     * null while that list has one entry or fewer, or when no such fragment exists, so waitFor can
     * keep polling until the list loads.
     */
    private static String firstHomeRow(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getView() != null) {
                ListView list = (ListView) f.getView().findViewById(R.id.listview);
                return list.getCount() > 1 ? ((SchoolBean) list.getItemAtPosition(1)).getMealName() : null;
            }
        }
        return null;
    }
}

package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.fangxiang.student.activity.SchoolActivity;
import com.rentenex.fangxiang.student.activity.SchoolDetailActivity;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.fragment.HomeFragment;

import org.junit.Test;

import backend.BackendServer;
import backend.Store;

public class HomeTest extends AppTestBase {

    /** J10: the praise-ranked list of the default city; a row opens its details, the header the two lists. */
    @Test
    public void homeListsPraiseRankAndOpensScreens() {
        HomeFragment home = show(new HomeFragment());
        ListView list = home.getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 4);
        assertEquals("顺通C1普通班", rowName(list, 1));
        Activity host = home.getActivity();
        assertEquals(1001, ((SchoolBean) tap(list, 1, host).getSerializableExtra("school")).getMealId());
        click(home.getView().findViewById(R.id.school_layout));
        assertEquals(1, started(host).getIntExtra("type", 0));
        click(home.getView().findViewById(R.id.coach_layout));
        Intent coach = started(host);
        assertEquals(SchoolActivity.class.getName(), coach.getComponent().getClassName());
        assertEquals(2, coach.getIntExtra("type", 0));
    }

    /** J11: direct-sale schools list the city's school packages; a row opens its details. */
    @Test
    public void directSaleSchoolsListSchoolPackages() {
        SchoolActivity schools = start(SchoolActivity.class, new Intent().putExtra("type", 1));
        ListView list = schools.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 3);
        assertEquals(string(R.string.school_direct), text(schools, R.id.title_tv));
        assertEquals("顺通C2自动挡VIP班", rowName(list, 2));
        Intent detail = tap(list, 2, schools);
        assertEquals(SchoolDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, ((SchoolBean) detail.getSerializableExtra("school")).getMealId());
    }

    /** J12: trump coaches list the city's coach packages only. */
    @Test
    public void trumpCoachesListCoachPackages() {
        SchoolActivity coaches = start(SchoolActivity.class, new Intent().putExtra("type", 2));
        ListView list = coaches.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 2);
        assertEquals(string(R.string.trump_coach), text(coaches, R.id.title_tv));
        assertEquals("王教练C1计时班", rowName(list, 1));
        assertEquals(1003, ((SchoolBean) tap(list, 1, coaches).getSerializableExtra("school")).getMealId());
    }

    /** Paging: scrolling to the end loads the next page; a failed page 1 shows the error panel whose retry reloads. */
    @Test
    public void listsPageOnScrollAndRetryAfterFailure() {
        addMeals(22);
        HomeFragment home = show(new HomeFragment());
        ListView list = home.getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 11);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 21);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 26);
        scrollToEnd(list);
        assertEquals(26, list.getCount());

        SchoolActivity schools = start(SchoolActivity.class, new Intent().putExtra("type", 1));
        ListView schoolList = schools.findViewById(R.id.listview);
        waitFor(() -> schoolList.getCount() == 11);
        scrollToEnd(schoolList);
        waitFor(() -> schoolList.getCount() == 21);

        server.stop();
        HomeFragment failed = show(new HomeFragment());
        waitFor(() -> failed.getView().findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.network_error), text(failed.getView(), R.id.error_tv));
        server = BackendServer.start(0);
        System.setProperty("fangxiang.server", server.url());
        click(failed.getView().findViewById(R.id.error_btn));
        ListView reloaded = failed.getView().findViewById(R.id.listview);
        waitFor(() -> reloaded.getCount() == 4);
        assertEquals(View.GONE, failed.getView().findViewById(R.id.error_layout).getVisibility());
    }

    private void addMeals(int count) {
        for (int i = 0; i < count; i++) {
            Store.Meal m = new Store.Meal();
            m.mealId = 5000 + i;
            m.schoolId = 1;
            m.areano = "440100";
            m.isOther = 1;
            m.mealName = "套餐" + i;
            server.store.meals.add(m);
        }
    }

    private void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        idleFor(100);
        settle();
    }

    static String rowName(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name_tv)).getText().toString();
    }

    /** Taps a list row and returns the activity it started. */
    static Intent tap(ListView list, int position, Activity host) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }
}


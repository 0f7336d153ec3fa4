/*
 * Tests the home fragment's praise-ranked list and the two package lists that SchoolActivity shows
 * for type 1 and type 2, all loaded from the seeded backend. Each test shows a fragment or starts
 * the activity, waits for the list count, and then checks the row text and the extras of the
 * intent a tap fires. The last test adds packages to force paging and checks that scrolling to the
 * end appends pages. It also checks that a refresh does not append, and that a failed first load
 * shows an error panel whose retry reloads.
 */
package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rentenex.fangxiang.student.activity.SchoolActivity;
import com.rentenex.fangxiang.student.activity.SchoolDetailActivity;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.fragment.HomeFragment;

import org.junit.Test;

import backend.Store;

public class HomeTest extends AppTestBase {

    /** The praise-ranked list of the default city; a row opens its details, the header the two lists. */
    @Test
    public void homeListsPraiseRankAndOpensScreens() {
        HomeFragment home = show(new HomeFragment());
        ListView list = home.getView().findViewById(R.id.listview);
        // The count covers every list row; row 1 is the one whose tap opens package 1001.
        waitFor(() -> list.getCount() == 4);
        assertEquals("顺通C1普通班", text(row(list, 1), R.id.name_tv));
        Activity host = home.getActivity();
        tap(list, 1);
        // The detail screen receives the whole package as the serializable extra school.
        assertEquals(1001, ((SchoolBean) started(host).getSerializableExtra("school")).getMealId());
        click(home.getView().findViewById(R.id.school_layout));
        // The two header entries both open SchoolActivity and differ only in the type extra: 1 for
        // direct-sale schools, 2 for trump coaches.
        assertEquals(1, started(host).getIntExtra("type", 0));
        click(home.getView().findViewById(R.id.coach_layout));
        Intent coach = started(host);
        assertEquals(SchoolActivity.class.getName(), coach.getComponent().getClassName());
        assertEquals(2, coach.getIntExtra("type", 0));
    }

    /** Direct-sale schools list the city's school packages; a row opens its details. */
    @Test
    public void directSaleSchoolsListSchoolPackages() {
        // The type extra chooses both the title and which packages load; type 1 lists three rows
        // here.
        SchoolActivity schools = start(SchoolActivity.class, new Intent().putExtra("type", 1));
        ListView list = schools.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 3);
        assertEquals(string(R.string.school_direct), text(schools, R.id.title_tv));
        assertEquals("顺通C2自动挡VIP班", text(row(list, 2), R.id.name_tv));
        tap(list, 2);
        Intent detail = started(schools);
        assertEquals(SchoolDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, ((SchoolBean) detail.getSerializableExtra("school")).getMealId());
    }

    /** Trump coaches list the city's coach packages only. */
    @Test
    public void trumpCoachesListCoachPackages() {
        SchoolActivity coaches = start(SchoolActivity.class, new Intent().putExtra("type", 2));
        ListView list = coaches.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 2);
        assertEquals(string(R.string.trump_coach), text(coaches, R.id.title_tv));
        assertEquals("王教练C1计时班", text(row(list, 1), R.id.name_tv));
        tap(list, 1);
        assertEquals(1003, ((SchoolBean) started(coaches).getSerializableExtra("school")).getMealId());
    }

    /** Paging: scrolling to the end loads the next page; a failed page 1 shows the error panel whose retry reloads. */
    @Test
    public void listsPageOnScrollAndRetryAfterFailure() throws Exception {
        // Twenty-two extra packages in area 440100 bring the home list to 26 rows. These arrive in
        // steps of ten after the first page: 11, then 21, then 26.
        for (int i = 0; i < 22; i++) {
            Store.Meal m = new Store.Meal();
            m.mealId = 5000 + i;
            m.areano = "440100";
            m.isOther = 1;
            m.mealName = "套餐" + i;
            server.store.meals.add(m);
        }
        HomeFragment home = show(new HomeFragment());
        ListView list = home.getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 11);
        // A refresh reloads page one in place, so the count must stay at 11 rather than grow.
        home.refresh();
        idleFor(100);
        settle();
        assertEquals(11, list.getCount());
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 21);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 26);
        // With every package loaded, a further scroll must not add rows.
        scrollToEnd(list);
        assertEquals(26, list.getCount());

        SchoolActivity schools = start(SchoolActivity.class, new Intent().putExtra("type", 1));
        ListView schoolList = schools.findViewById(R.id.listview);
        waitFor(() -> schoolList.getCount() == 11);
        scrollToEnd(schoolList);
        waitFor(() -> schoolList.getCount() == 21);

        // A fragment shown while offline fails its first page and shows network_error. Its retry,
        // run back online, loads the first 11 rows and hides the panel.
        offline(true);
        View failed = show(new HomeFragment()).getView();
        waitFor(() -> failed.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.network_error), text(failed, R.id.error_tv));
        offline(false);
        click(failed.findViewById(R.id.error_btn));
        ListView reloaded = failed.findViewById(R.id.listview);
        waitFor(() -> reloaded.getCount() == 11);
        assertEquals(View.GONE, failed.findViewById(R.id.error_layout).getVisibility());
    }

    /**
     * Selecting the last row is what starts the next page load in these lists. The idle and settle
     * calls give that load time to run before the caller counts.
     */
    private void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        idleFor(100);
        settle();
    }
}

/*
 * Tests the booking, order and coach-booking screens under Robolectric against an in-process
 * backend that each test seeds through server.store and reads back after the UI acts. A typical
 * test logs in, adds bookings with the booking helper, starts an activity, and polls with waitFor
 * until the asynchronous loads have filled the lists. It then asserts both the rows shown and the
 * store's state after clicks and dialog answers. The helper sets each booking's day relative to
 * today. The assertions show that future days land in the untrained tab, past days in the trained
 * tab, and past days carrying a score in the commented tab.
 */
package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.rentenex.fangxiang.student.activity.TrainAddCommentActivity;
import com.rentenex.fangxiang.student.activity.UserBookingActivity;
import com.rentenex.fangxiang.student.activity.UserBookingBreachActivity;
import com.rentenex.fangxiang.student.activity.UserCoachActivity;
import com.rentenex.fangxiang.student.activity.UserOrderActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import backend.Store;

/**
 * Relies on the AppTestBase helpers (login, start, tab, row, text, click, waitFor, toast, offline
 * and server). These tests only combine them.
 */
public class BookingTest extends AppTestBase {

    /** A booking not yet trained is cancelled after confirming; the backend holds it and the tabs reload. */
    @Test
    public void cancelBookingIsHeldByBackend() {
        login(MOBILE);
        // Two days ahead and unpaid, so the booking is still cancellable and its status text
        // offers the cancel action.
        booking(901, 2, 0);
        UserBookingActivity a = start(UserBookingActivity.class);
        ListView untrained = tab(a, R.string.untrain);
        // Lists fill asynchronously, so every count check polls; reading the count at once would
        // race the load.
        waitFor(() -> untrained.getCount() == 1);
        View r = row(untrained, 0);
        assertEquals("预约编号：T901", text(r, R.id.serial_tv));
        assertEquals(string(R.string.booking_cancel), text(r, R.id.status_tv));
        // Tapping the status text opens a confirmation dialog, and the cancel request goes out
        // only through its positive button.
        click(r.findViewById(R.id.status_tv));
        dialogButton(R.id.dialog_positive_btn);
        // State 5 is what the backend holds once the cancel request has reached it.
        waitFor(() -> server.store.booking(901).state == 5);
        // After a successful cancel the tabs reload, so the booking leaves the untrained list and
        // turns up in the cancelled one.
        waitFor(() -> untrained.getCount() == 0);
        assertEquals(string(R.string.cancel_success), toast());
        ListView cancelled = tab(a, R.string.already_cancel);
        waitFor(() -> cancelled.getCount() == 1);
        assertEquals(string(R.string.already_cancel), text(row(cancelled, 0), R.id.status_tv));
    }

    /** The tabs sort bookings by state; declining the confirmation cancels nothing; empty and failed loads. */
    @Test
    public void bookingTabsByStateDeclineAndLoadErrors() throws Exception {
        login(MOBILE);
        booking(901, 2, 0);
        booking(902, -1, 0);
        Store.Booking graded = booking(903, -2, 0);
        // A scoreId and score on a past booking move it from the trained tab to the commented tab,
        // where its status reads the score (3 here).
        graded.scoreId = 1;
        graded.score = 3;
        UserBookingActivity a = start(UserBookingActivity.class);
        ListView untrained = tab(a, R.string.untrain);
        waitFor(() -> untrained.getCount() == 1);
        click(row(untrained, 0).findViewById(R.id.status_tv));
        // The negative button dismisses the dialog without a request, so the booking keeps state 2
        // rather than the 5 a cancel sets.
        dialogButton(R.id.dialog_negative_btn);
        assertEquals(2, server.store.booking(901).state);
        ListView trained = tab(a, R.string.already_train);
        waitFor(() -> trained.getCount() == 1);
        assertEquals("预约编号：T902", text(row(trained, 0), R.id.serial_tv));
        assertEquals(string(R.string.booking_go_comment), text(row(trained, 0), R.id.status_tv));
        ListView commented = tab(a, R.string.already_comment);
        waitFor(() -> commented.getCount() == 1);
        assertEquals("已评3分", text(row(commented, 0), R.id.status_tv));
        // page returns the whole tab page, not its list, so the error panel can be inspected. An
        // empty tab shows none_data with the retry button hidden.
        View cancelledTab = page(a, R.string.already_cancel);
        waitFor(() -> cancelledTab.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.none_data), text(cancelledTab, R.id.error_tv));
        assertEquals(View.GONE, cancelledTab.findViewById(R.id.error_btn).getVisibility());

        // Going offline before the activity starts makes the first load of the untrained tab fail.
        // Its panel then shows network_error and keeps the retry button.
        offline(true);
        View failed = page(start(UserBookingActivity.class), R.string.untrain);
        waitFor(() -> failed.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.network_error), text(failed, R.id.error_tv));
        offline(false);
        // Retry runs once the network is back, so it reloads the same page in place and hides the
        // error panel.
        click(failed.findViewById(R.id.error_btn));
        ListView retried = failed.findViewById(R.id.listview);
        waitFor(() -> retried.getCount() == 1);
        assertEquals(View.GONE, failed.findViewById(R.id.error_layout).getVisibility());
    }

    /** Ten bookings come a page at a time; scrolling to the end loads the rest. */
    @Test
    public void bookingListPagesOnScroll() {
        login(MOBILE);
        // Twelve bookings on days 2 to 13 ahead, while the first load shows only ten.
        for (int i = 0; i < 12; i++) {
            booking(920 + i, 2 + i, 0);
        }
        ListView untrained = tab(start(UserBookingActivity.class), R.string.untrain);
        waitFor(() -> untrained.getCount() == 10);
        // Selecting the last loaded row (index 9) is what triggers the next page.
        untrained.setSelection(9);
        waitFor(() -> untrained.getCount() == 12);
        // T920 has the earliest day yet is the last row. The list therefore runs latest start
        // first, so T931 (day 13) is row 0 and T920 (day 2) is row 11.
        assertEquals("预约编号：T920", text(row(untrained, 11), R.id.serial_tv));
    }

    /** The ground icon hands the route to the map app; without one the adapter shows its toast. */
    @Test
    public void routeToGroundUsesTheMapApp() {
        login(MOBILE);
        booking(901, 2, 0);
        UserBookingActivity a = start(UserBookingActivity.class);
        ListView untrained = tab(a, R.string.untrain);
        waitFor(() -> untrained.getCount() == 1);
        // With no activity able to take the map intent, the adapter only toasts and starts
        // nothing.
        click(row(untrained, 0).findViewById(R.id.location_iv));
        assertEquals("未安装百度地图客户端或版本过低！", toast());
        assertNull(started(a));

        // Registers an activity with a VIEW filter for the baidumap scheme, so the second tap
        // resolves to it and an intent is started.
        ComponentName map = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Route");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("baidumap");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(map);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(map, filter);
        BDLocation here = new BDLocation();
        here.setLatitude(23.1);
        here.setLongitude(113.2);
        // The app's stored location becomes the route origin; the destination comes from ground
        // 11, which the booking helper assigns.
        BaseApplication.getApp().mLocation = here;
        click(row(untrained, 0).findViewById(R.id.location_iv));
        Uri route = started(a).getData();
        assertEquals("latlng:23.1,113.2|name:我的位置", route.getQueryParameter("origin"));
        assertEquals("latlng:23.1291,113.3644|name:天河训练场", route.getQueryParameter("destination"));
    }

    /** A trained session is graded with the ticked options; the backend holds the grade. */
    @Test
    public void trainCommentIsHeldByBackend() {
        login(MOBILE);
        booking(902, -1, 0);
        UserBookingActivity a = start(UserBookingActivity.class);
        ListView trained = tab(a, R.string.already_train);
        waitFor(() -> trained.getCount() == 1);
        // On the trained tab the status text opens the comment screen. started(a) returns the
        // intent the activity fired, which start then uses to build that screen.
        click(row(trained, 0).findViewById(R.id.status_tv));
        TrainAddCommentActivity c = start(TrainAddCommentActivity.class, started(a));
        LinearLayout options = c.findViewById(R.id.option_layout);
        // The grading options load asynchronously; five check boxes are expected.
        waitFor(() -> options.getChildCount() == 5);
        assertEquals("准时到场", ((CheckBox) options.getChildAt(0)).getText().toString());
        ((CheckBox) options.getChildAt(0)).setChecked(true);
        ((CheckBox) options.getChildAt(2)).setChecked(true);
        click(c, R.id.submit_btn);
        waitFor(c::isFinishing);
        // Ticking the boxes at positions 0 and 2 sends option ids 11 and 13, and the backend
        // records them in that order.
        assertEquals(Arrays.asList(11, 13), server.store.trainGrades.get(0).options);
        assertEquals(2, server.store.booking(902).score);
        assertEquals(string(R.string.submit_success), toast());
        // A graded booking leaves the trained tab when the list reloads.
        waitFor(() -> trained.getCount() == 0);
    }

    /** Grading needs a ticked option; a graded session shows its score, date and options read-only. */
    @Test
    public void trainCommentNeedsAnOptionAndCanBeViewed() {
        login(MOBILE);
        booking(902, -1, 0);
        Store.Booking graded = booking(903, -2, 0);
        Store.TrainGrade g = new Store.TrainGrade();
        // Chained assignment gives the grade and the booking the same scoreId and score, which
        // links the commented row to this grade.
        g.scoreId = graded.scoreId = 77;
        g.score = graded.score = 2;
        g.userId = 1;
        g.trainId = 903;
        g.createDate = "2024-07-01 12:00:00";
        g.options.addAll(Arrays.asList(11, 13));
        server.store.trainGrades.add(g);
        UserBookingActivity a = start(UserBookingActivity.class);
        ListView trained = tab(a, R.string.already_train);
        waitFor(() -> trained.getCount() == 1);
        click(row(trained, 0).findViewById(R.id.status_tv));
        TrainAddCommentActivity add = start(TrainAddCommentActivity.class, started(a));
        // Submitting with nothing ticked only toasts, so the store still holds just the one grade
        // seeded above.
        click(add, R.id.submit_btn);
        assertEquals(string(R.string.please_select_comment_options), toast());
        assertEquals(1, server.store.trainGrades.size());

        ListView commented = tab(a, R.string.already_comment);
        waitFor(() -> commented.getCount() == 1);
        click(row(commented, 0).findViewById(R.id.status_tv));
        // Opened from the commented tab, the same activity shows the stored grade read-only.
        // Options 11 and 13 appear as lines separated by a blank line, and submit is hidden.
        TrainAddCommentActivity view = start(TrainAddCommentActivity.class, started(a));
        assertEquals("2分", text(view, R.id.score_tv));
        assertEquals("评价时间：2024-07-01 12:00:00", text(view, R.id.comment_time_tv));
        assertEquals("准时到场\n\n态度友善", text(view, R.id.options_tv));
        assertEquals(View.GONE, view.findViewById(R.id.submit_btn).getVisibility());
    }

    /** The breach record lists the bookings the student broke. */
    @Test
    public void breachRecordListsBrokenBookings() {
        login(MOBILE);
        // The helper returns the object it put in the store, so setting state 6 afterwards changes
        // the stored booking itself.
        booking(905, -3, 0).state = 6;
        UserBookingActivity a = start(UserBookingActivity.class);
        click(a, R.id.breach_tv);
        UserBookingBreachActivity breach = start(UserBookingBreachActivity.class, started(a));
        ListView list = breach.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 1);
        assertEquals("预约编号：T905", text(row(list, 0), R.id.serial_tv));
        assertEquals(string(R.string.student_breach), text(row(list, 0), R.id.status_tv));
    }

    /** My orders split the training orders into unpaid and paid tabs. */
    @Test
    public void ordersSplitIntoUnpaidAndPaid() {
        login(MOBILE);
        // payStatus 0 sends a booking to the unpaid tab and 1 to the paid tab, whatever its day.
        booking(903, 1, 0);
        booking(904, -3, 1);
        UserOrderActivity a = start(UserOrderActivity.class);
        ListView unpaid = tab(a, R.string.unpaid);
        waitFor(() -> unpaid.getCount() == 1);
        View r = row(unpaid, 0);
        assertEquals(LocalDate.now().plusDays(1).toString(), text(r, R.id.date_tv));
        // The row shows the helper's fixed 08:00 start and 10:00 end as a time range.
        assertEquals("08:00-10:00", text(r, R.id.time_tv));
        assertEquals("王建国", text(r, R.id.coach_tv));
        assertEquals(string(R.string.order_time_and_amount, 1, 80.0), text(r, R.id.amount_tv));
        ListView paid = tab(a, R.string.paid);
        waitFor(() -> paid.getCount() == 1);
        assertEquals(LocalDate.now().minusDays(3).toString(), text(row(paid, 0), R.id.date_tv));
        assertEquals(string(R.string.paid), text(row(paid, 0), R.id.status_tv));
    }

    /** Picking tomorrow's second slot and submitting books the coach; the backend holds the booking. */
    @Test
    public void coachBookingIsHeldByBackend() {
        login(MOBILE);
        // Clearing the coach's rest days makes tomorrow's slots bookable whatever weekday it is.
        server.store.coach(101).restDays.clear();
        UserCoachActivity a = start(UserCoachActivity.class);
        assertEquals("王建国", text(a, R.id.name_tv));
        // The first day button reads tomorrow as MM-dd followed by a line break.
        assertTrue(text(a, R.id.one_rb).startsWith(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM-dd\n"))));
        AdapterView<?> grid = a.findViewById(R.id.gridview);
        waitFor(() -> grid.getCount() == 4);
        // Slot index 1 is the 10:00 slot, as the stored startTime shows; picking it sets the
        // amount to the fee of 80.
        tap(grid, 1);
        assertEquals("￥80.0", text(a, R.id.amount_tv));
        click(a, R.id.submit_btn);
        waitFor(() -> server.store.bookings.size() == 1);
        assertEquals(LocalDate.now().plusDays(1) + " 10:00:00", server.store.bookings.get(0).startTime);
        assertEquals(string(R.string.booking_success), toast());
        // After the booking the slot reads one of two places taken.
        assertEquals("1/2人", text(row(grid, 1), R.id.count_tv));
    }

    /** No slot picked asks for one; rest-day and full slots cannot be picked; no coach closes the screen. */
    @Test
    public void coachSlotsThatCannotBeBooked() throws Exception {
        login(MOBILE);
        // DayOfWeek.getValue runs from 1 (Monday) to 7 (Sunday), so this makes tomorrow, whichever
        // day it is, a rest day.
        server.store.coach(101).restDays = Arrays.asList(LocalDate.now().plusDays(1).getDayOfWeek().getValue());
        // Users 5 and 6 each book 08:00 two days ahead. That fills slot 0 of the second day
        // button, given the two places per slot seen above.
        for (int u = 5; u < 7; u++) {
            Store.Booking b = booking(910 + u, 2, 0);
            b.userId = u;
        }
        UserCoachActivity a = start(UserCoachActivity.class);
        AdapterView<?> grid = a.findViewById(R.id.gridview);
        waitFor(() -> grid.getCount() == 4);
        click(a, R.id.submit_btn);
        assertEquals(string(R.string.please_select_booking_time), toast());
        // On the rest day a tapped slot is not selected, so the amount stays at 0.0.
        tap(grid, 1);
        assertEquals("￥0.0", text(a, R.id.amount_tv));
        // Switching to the second day reloads the slots asynchronously, hence the wait for the
        // full marker.
        click(a, R.id.two_rb);
        waitFor(() -> text(row(grid, 0), R.id.full_tv).equals(string(R.string.booking_full)));
        tap(grid, 0);
        assertEquals("￥0.0", text(a, R.id.amount_tv));
        tap(grid, 1);
        assertEquals("￥80.0", text(a, R.id.amount_tv));
        // A day switched while offline is followed by a normal switch. That switch's load must
        // restore four slots and hide the error panel.
        offline(true);
        a.findViewById(R.id.three_rb).performClick();
        offline(false);
        click(a, R.id.four_rb);
        waitFor(() -> grid.getCount() == 4);
        assertEquals(View.GONE, a.findViewById(R.id.error_layout).getVisibility());

        // EXPERT has no coach to book, so the coach screen finishes during its start.
        login(EXPERT);
        Activity none = start(UserCoachActivity.class);
        assertTrue(none.isFinishing());
    }

    /**
     * Builds a booking for user 1 with coach 101 and ground 11, running 08:00 to 10:00 on today
     * plus daysFromNow, at a fee of 80. It adds the booking to the store and returns the same
     * object so callers can adjust it. For example, booking(901, 2, 0) gives serial T901, unpaid,
     * starting two days from today at 08:00:00.
     */
    private Store.Booking booking(int id, int daysFromNow, int payStatus) {
        Store.Booking b = new Store.Booking();
        b.trainId = id;
        b.trainSerial = "T" + id;
        b.userId = 1;
        b.coachId = 101;
        b.groundId = 11;
        String day = LocalDate.now().plusDays(daysFromNow).toString();
        b.startTime = day + " 08:00:00";
        b.endTime = day + " 10:00:00";
        b.trainFee = 80;
        b.payStatus = payStatus;
        server.store.bookings.add(b);
        return b;
    }
}

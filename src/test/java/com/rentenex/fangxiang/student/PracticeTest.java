/*
 * Tests question practice, mock exams, the record screen and the subject pages against the local
 * question database and the backend. Questions come from JktkDbHelper, and question(subject,
 * id).getChoice reads back the choice stored for a question. That choice is how the tests see
 * whether an answer was kept. The helpers enter a screen from a subject page (open), wait until
 * its counter is filled (loaded), find the live question fragment for a position (questionPage),
 * tick boxes and let the UI settle (tick), and answer correctly from the stored key (answerRight).
 * Exams are ended early by setting the private countdown field second through reflection.
 */
package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.fangxiang.student.activity.LoginActivity;
import com.rentenex.fangxiang.student.activity.SubjectImitateActivity;
import com.rentenex.fangxiang.student.activity.SubjectResultActivity;
import com.rentenex.fangxiang.student.activity.SubjectTestActivity;
import com.rentenex.fangxiang.student.activity.SubjectTestRecordActivity;
import com.rentenex.fangxiang.student.activity.SubjectThreeDetailActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.AnswerEnum;
import com.rentenex.fangxiang.student.db.JktkDbHelper;
import com.rentenex.fangxiang.student.db.JktkDbManager;
import com.rentenex.fangxiang.student.fragment.SubjectFragment;
import com.rentenex.fangxiang.student.fragment.SubjectOneFragment;
import com.rentenex.fangxiang.student.fragment.SubjectTestFragment;
import com.rentenex.fangxiang.student.fragment.SubjectThreeFragment;
import com.rentenex.fangxiang.student.fragment.SubjectTwoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.Store;

public class PracticeTest extends AppTestBase {

    /** In order, a right answer counts, is stored and moves on; a wrong one counts; the place is kept. */
    @Test
    public void orderPracticeCountsAndStoresAnswers() {
        // The order entry of subject 1 opens all eleven of its questions starting from the first.
        SubjectTestActivity test = open(1, R.id.order_layout);
        assertEquals("1/11", text(test, R.id.count_tv));
        // Ticking b on question 1 is right: the right counter rises and the choice 2 is stored at
        // once.
        tick(test, 0, R.id.b_cb);
        assertEquals("1", text(test, R.id.right_tv));
        assertEquals(2, choice(1, 1));
        // Waiting a second lets the screen move on to question 2 by itself after the right answer.
        idleFor(1000);
        assertEquals("2/11", text(test, R.id.count_tv));
        tick(test, 1, R.id.b_cb);
        assertEquals("1", text(test, R.id.wrong_tv));
        assertEquals(2, choice(1, 2));
        // A fresh screen from the same intent resumes at 2/11 with both counts, rebuilt from the
        // stored choices.
        SubjectTestActivity again = loaded(new Intent(test.getIntent()));
        assertEquals("2/11", text(again, R.id.count_tv));
        assertEquals("1", text(again, R.id.right_tv));
        assertEquals("1", text(again, R.id.wrong_tv));
    }

    /** Wrong answers start blank, answers here are not stored, remove clears them until none is left. */
    @Test
    public void wrongPracticeRemovesQuestions() {
        // Stores choice 1 for questions 3 and 5, which the wrong list then holds.
        JktkDbHelper.saveQuestionChoice(BaseApplication.getApp(), 3, 1);
        JktkDbHelper.saveQuestionChoice(BaseApplication.getApp(), 5, 1);
        SubjectTestActivity test = open(1, R.id.wrong_layout);
        assertEquals("1/2", text(test, R.id.count_tv));
        tick(test, 0, R.id.b_cb);
        assertEquals("1", text(test, R.id.right_tv));
        // The practice answer b is counted right but not stored, so question 3 keeps its earlier
        // choice 1.
        assertEquals(1, choice(1, 3));
        // Remove clears the stored choice (0), drops the question from the list, and resets the
        // right count.
        click(test, R.id.remove_tv);
        assertEquals(0, choice(1, 3));
        assertEquals("1/1", text(test, R.id.count_tv));
        assertEquals("0", text(test, R.id.right_tv));
        click(test, R.id.remove_tv);
        // Removing the last question leaves nothing to show, so a dialog reports none_question and
        // its confirmation closes the screen.
        assertEquals(string(R.string.none_question), dialogText(R.id.dialog_message_tv));
        dialogButton(R.id.dialog_positive_btn);
        assertTrue(test.isFinishing());
        assertTrue(JktkDbHelper.getQuestions(BaseApplication.getApp(), 1, 2).questions.isEmpty());
    }

    /** Logged out the mock exam asks to log in; then notice, exam, hand-in; the backend keeps the record and the result page shows it. */
    @Test
    public void mockExamIsHandedInAndRecorded() {
        SubjectOneFragment one = subjectOne(1);
        click(one.getView().findViewById(R.id.imitate_layout));
        // Logged out, the mock-exam entry opens the login screen instead of the notice.
        assertEquals(LoginActivity.class.getName(), started(one.getActivity()).getComponent().getClassName());
        login(MOBILE);
        click(one.getView().findViewById(R.id.imitate_layout));
        SubjectImitateActivity notice = start(SubjectImitateActivity.class, started(one.getActivity()));
        assertEquals("张三", text(notice, R.id.name_tv));
        assertEquals(string(R.string.imitate_minute, 45), text(notice, R.id.time_tv));
        click(notice, R.id.imitate_btn);
        // Starting from the notice finishes it and opens the exam screen.
        assertTrue(notice.isFinishing());
        SubjectTestActivity test = loaded(started(notice));
        // In an exam the remove button becomes the hand-in button.
        assertEquals(string(R.string.submit_question), text(test, R.id.remove_tv));
        answerRight(test, 0);
        click(test, R.id.remove_tv);
        assertEquals(string(R.string.submit_question_alert, 1, 11, 1), dialogText(R.id.dialog_message_tv));
        dialogButton(R.id.dialog_positive_btn);
        waitFor(test::isFinishing);
        Store.ExamRecord record = server.store.examRecords.get(0);
        assertEquals(1, record.userId);
        assertEquals(1, record.subject);
        // One right answer scores 1 in this subject-1 exam, against 2 in the subject-4 exam of
        // mockExamEnds.
        assertEquals(1, record.score);
        SubjectResultActivity result = start(SubjectResultActivity.class, started(test));
        assertEquals("1", text(result, R.id.score_tv));
        // The record's times is zero-padded as the seconds, after 00 minutes.
        assertEquals(string(R.string.use_times, "00", String.format("%02d", record.times)), text(result, R.id.times_tv));
        assertEquals("张三", text(result, R.id.name_tv));
    }

    /** The header counts the stored answers, the ring follows them, the list shows the user's records. */
    @Test
    public void recordScreenShowsCountsAndExamRecords() {
        login(MOBILE);
        // Question 1 with choice 2 is right and question 3 with choice 1 is wrong, as the two
        // practice tests above show.
        JktkDbHelper.saveQuestionChoice(BaseApplication.getApp(), 1, 2);
        JktkDbHelper.saveQuestionChoice(BaseApplication.getApp(), 3, 1);
        // Two subject-1 records and one for subject 4. The list holds the header plus the two
        // subject-1 records, hence the adapter count of 3.
        record(1, 95);
        record(4, 98);
        record(1, 80);
        SubjectOneFragment one = subjectOne(1);
        click(one.getView().findViewById(R.id.record_layout));
        SubjectTestRecordActivity rec = start(SubjectTestRecordActivity.class, started(one.getActivity()));
        ListView list = rec.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 3);
        View header = row(list, 0);
        // Of 11 questions, 1 is right, 1 wrong and 9 untested, giving 1/11 = 9.1% and 9/11 =
        // 81.8%.
        assertEquals("11", text(header, R.id.count_tv));
        assertEquals(string(R.string.right_record, 1), text(header, R.id.right_tv));
        assertEquals(string(R.string.wrong_record, 1), text(header, R.id.wrong_tv));
        assertEquals(string(R.string.untest_record, 9), text(header, R.id.untest_tv));
        assertEquals("9.1%", text(header, R.id.right_scale_tv));
        assertEquals("81.8%", text(header, R.id.untest_scale_tv));
        // The values match the one-decimal shares times 100: 9.1% right gives 910 as secondary
        // progress, and 2/11 = 18.2% answered gives 1820.
        assertEquals(910, field(header.findViewById(R.id.pb), "mSecondProgress"));
        assertEquals(1820, field(header.findViewById(R.id.pb), "mProgress"));
        // Rows after the header run newest first: 80, added last, fails, and 95 below it passes.
        View newest = row(list, 1);
        assertEquals("80" + string(R.string.score), text(newest, R.id.score_tv));
        assertEquals(string(R.string.exam_fail), text(newest, R.id.result_tv));
        assertEquals(string(R.string.exam_pass), text(row(list, 2), R.id.result_tv));

        // With every subject-4 question deleted, the record header still appears and counts 0.
        SQLiteDatabase db = new JktkDbManager(BaseApplication.getApp()).openDatabase();
        db.delete("tb_subject_question", "subject=?", new String[]{"4"});
        db.close();
        SubjectTestRecordActivity none = start(SubjectTestRecordActivity.class, new Intent().putExtra("subject", 4));
        assertEquals("0", text(row((ListView) none.findViewById(R.id.listview), 0), R.id.count_tv));
    }

    /** The subject tab's view made again keeps its four pages under their four titles. */
    @Test
    public void subjectTabMadeAgainKeepsFourPages() {
        SubjectFragment subjects = show(new SubjectFragment());
        // Rebuilds only the fragment's view; the pager in the new view must still have four pages.
        recreateView(subjects);
        assertEquals(4, ((ViewPager) subjects.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** F4: a handed-in exam's countdown stops, so 00:00 brings no second hand-in on the closed screen. */
    @Test
    public void handedInExamStopsItsCountdown() throws Exception {
        login(MOBILE);
        // Built through a controller so the activity can be destroyed after the hand-in.
        ActivityController<SubjectTestActivity> exam = Robolectric.buildActivity(SubjectTestActivity.class,
                new Intent(BaseApplication.getApp(), SubjectTestActivity.class).putExtra("subject", 4).putExtra("type", 3)).setup();
        SubjectTestActivity test = exam.get();
        waitFor(() -> !text(test, R.id.count_tv).isEmpty());
        answerRight(test, 0);
        click(test, R.id.remove_tv);
        dialogButton(R.id.dialog_positive_btn);
        waitFor(test::isFinishing);
        // Once the screen is closed and destroyed, the countdown is set one second from its end.
        // About 1.5 seconds (75 × 20 ms) of main-looper idling must then add no dialog and no
        // second record.
        exam.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        setSecond(test, 1);
        for (int i = 0; i < 75; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, server.store.examRecords.size());
    }

    /** The subject-two page shows its five items. */
    @Test
    public void subjectTwoShowsItsItems() {
        String shown = texts(show(new SubjectTwoFragment()).getView());
        for (int id : new int[]{R.string.subject_two_item1_title, R.string.subject_two_item2_title,
                R.string.subject_two_item3_title, R.string.subject_two_item4_title, R.string.subject_two_item5_title}) {
            assertTrue(shown.contains(string(id)));
        }
    }

    /** A tapped topic opens its detail with its title, picture and text. */
    @Test
    public void subjectThreeTopicOpensItsDetail() {
        SubjectThreeFragment three = show(new SubjectThreeFragment());
        GridView grid = three.getView().findViewById(R.id.gridview);
        assertEquals(14, grid.getAdapter().getCount());
        tap(grid, 2);
        Intent intent = started(three.getActivity());
        assertEquals(2, intent.getIntExtra("position", -1));
        SubjectThreeDetailActivity detail = start(SubjectThreeDetailActivity.class, intent);
        assertEquals("路口左转弯", text(detail, R.id.title_tv));
        assertEquals(BaseApplication.getApp().getResources().getStringArray(R.array.subject_three_content)[2],
                text(detail, R.id.content_tv));
        assertEquals(R.mipmap.subject_3_2, shadowOf(((ImageView) detail.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
    }

    /** Grading: single and true/false on the tick; multiple choice needs two ticks, all right, partly right, wrong. */
    @Test
    public void answersAreGradedByKind() {
        // Subject 4 mixes the kinds. Questions 0 and 1 grade on the tick itself, while 2, 3 and 6
        // are multiple choice and grade only on submit.
        SubjectTestActivity test = open(4, R.id.order_layout);
        tick(test, 0, R.id.a_cb);
        assertEquals("1", text(test, R.id.wrong_tv));
        // After a wrong single answer, the ticked box shows the wrong mark and the right box the
        // right mark. The other boxes are disabled and the explanation appears.
        assertEquals(R.mipmap.test_wrong_l, mark(test, 0, R.id.a_cb));
        assertEquals(R.mipmap.test_right_l, mark(test, 0, R.id.b_cb));
        assertFalse(questionPage(test, 0).findViewById(R.id.c_cb).isEnabled());
        assertEquals(View.VISIBLE, questionPage(test, 0).findViewById(R.id.explains_tv).getVisibility());
        tick(test, 1, R.id.b_cb);
        assertEquals("1", text(test, R.id.right_tv));
        assertEquals(2, choice(4, 12));
        // Multiple-choice pages must be made current before questionPage can find their views.
        jump(test, 2);
        tick(test, 2, R.id.a_cb);
        click(questionPage(test, 2).findViewById(R.id.submit_btn));
        // One tick then submit only toasts please_two_choice, and no choice is stored.
        assertEquals(string(R.string.please_two_choice), toast());
        assertEquals(0, choice(4, 13));
        tick(test, 2, R.id.b_cb);
        click(questionPage(test, 2).findViewById(R.id.submit_btn));
        assertEquals("2", text(test, R.id.wrong_tv));
        // a plus b is wrong and stored as 7. c, the right option left unticked, gets the test_c_r
        // mark.
        assertEquals(7, choice(4, 13));
        assertEquals(R.mipmap.test_c_r, mark(test, 2, R.id.c_cb));
        jump(test, 3);
        tick(test, 3, R.id.a_cb);
        tick(test, 3, R.id.b_cb);
        tick(test, 3, R.id.d_cb);
        click(questionPage(test, 3).findViewById(R.id.submit_btn));
        assertEquals("2", text(test, R.id.right_tv));
        // a, b and d is right and stored as 14.
        assertEquals(14, choice(4, 14));
        jump(test, 6);
        tick(test, 6, R.id.a_cb);
        tick(test, 6, R.id.c_cb);
        click(questionPage(test, 6).findViewById(R.id.submit_btn));
        assertEquals("3", text(test, R.id.wrong_tv));
        // a plus c is wrong and stored as 8. The ticked wrong a and right c get their marks, and
        // the missed b gets test_b_r.
        assertEquals(8, choice(4, 17));
        assertEquals(R.mipmap.test_wrong_l, mark(test, 6, R.id.a_cb));
        assertEquals(R.mipmap.test_right_l, mark(test, 6, R.id.c_cb));
        assertEquals(R.mipmap.test_b_r, mark(test, 6, R.id.b_cb));
    }

    /** Mock exam: practice answers are not carried in, so hand-in or time-out with nothing answered just closes; back asks; time-out with answers must hand in. */
    @Test
    public void mockExamEnds() throws Exception {
        login(MOBILE);
        // A stored practice choice for question 11 does not count in the exam: the eight-question
        // exam opens with no answers.
        JktkDbHelper.saveQuestionChoice(BaseApplication.getApp(), 11, 1);
        Intent exam = new Intent().putExtra("subject", 4).putExtra("type", 3);
        SubjectTestActivity empty = loaded(exam);
        assertEquals("1/8", text(empty, R.id.count_tv));
        click(empty, R.id.remove_tv);
        // Handing in with nothing answered closes the screen at once, without a dialog or a
        // record.
        assertTrue(empty.isFinishing());
        SubjectTestActivity idle = loaded(new Intent(exam));
        // Waits for the countdown to show in the title before forcing it to its end.
        waitFor(() -> text(idle, R.id.title_tv).startsWith("29:"));
        timeOut(idle);
        assertEquals(string(R.string.imitate_time_over), toast());
        SubjectTestActivity test = loaded(new Intent(exam));
        answerRight(test, 0);
        // Back with an answer given asks first; the negative button keeps the exam open.
        test.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialogButton(R.id.dialog_negative_btn);
        assertFalse(test.isFinishing());
        timeOut(test);
        // Time-out with an answer forces a hand-in: its dialog has no negative button and cannot
        // be cancelled.
        assertEquals("考试时间结束", dialogText(R.id.dialog_title_tv));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).getVisibility());
        dialogButton(R.id.dialog_positive_btn);
        waitFor(test::isFinishing);
        assertEquals(2, server.store.examRecords.get(0).score);
        // The stored times is 1800 even though the countdown was forced to its end.
        assertEquals(1800, server.store.examRecords.get(0).times);
        assertEquals(1, server.store.examRecords.size());
    }

    /**
     * Opens subject page subject, taps the entry view and returns the test screen that tap
     * started, once it has loaded.
     */
    private SubjectTestActivity open(int subject, int entry) {
        SubjectOneFragment one = subjectOne(subject);
        click(one.getView().findViewById(entry));
        return loaded(started(one.getActivity()));
    }

    /**
     * An empty counter means the questions are not loaded yet, so this waits until it shows text.
     */
    private SubjectTestActivity loaded(Intent intent) {
        SubjectTestActivity test = start(SubjectTestActivity.class, intent);
        waitFor(() -> !text(test, R.id.count_tv).isEmpty());
        return test;
    }

    /**
     * The pager keeps only some question fragments alive. This matches on the position argument
     * and a live view, and fails for a page not yet created.
     */
    private View questionPage(SubjectTestActivity test, int position) {
        for (Fragment f : test.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubjectTestFragment && f.getArguments().getInt("position") == position && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Settling lets the box's listener grade the answer before the caller asserts.
     */
    private void tick(SubjectTestActivity test, int position, int box) {
        ((CheckBox) questionPage(test, position).findViewById(box)).setChecked(true);
        settle();
    }

    private int choice(int subject, int id) {
        return question(subject, id).getChoice();
    }

    /**
     * Keys 1 to 4 name a single box, key − 1. Larger keys go through AnswerEnum.getKey, whose mask
     * has one hex digit per option: a at 0x1000, b 0x100, c 0x10, d 0x1. For i = 2 the shift gives
     * 0x1000 >> 8 = 0x10, which is c. Multiple-choice answers then need the submit click.
     */
    private void answerRight(SubjectTestActivity test, int position) {
        int answer = test.questions.get(position).getAnswer();
        int[] boxes = {R.id.a_cb, R.id.b_cb, R.id.c_cb, R.id.d_cb};
        if (answer <= 4) {
            tick(test, position, boxes[answer - 1]);
            return;
        }
        for (int i = 0; i < 4; i++) {
            if ((AnswerEnum.getKey(answer) & (0x1000 >> 4 * i)) != 0) {
                tick(test, position, boxes[i]);
            }
        }
        click(questionPage(test, position).findViewById(R.id.submit_btn));
    }

    /**
     * Clicks the answer-card grid item directly; the view is null because the grid's handler only
     * needs the position.
     */
    private void jump(SubjectTestActivity test, int position) {
        GridView grid = test.findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        settle();
    }

    /**
     * Two outcomes are accepted because they depend on whether anything was answered. With nothing
     * answered the screen finishes; with answers a dialog shows that cannot be cancelled.
     */
    private void timeOut(SubjectTestActivity test) throws Exception {
        setSecond(test, 1);
        waitFor(() -> test.isFinishing() || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && !shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    /**
     * second is private to SubjectTestActivity, so reflection is needed to move the countdown.
     * Setting it to 1 lets the next tick reach the end.
     */
    private static void setSecond(SubjectTestActivity test, int value) throws Exception {
        Field second = SubjectTestActivity.class.getDeclaredField("second");
        second.setAccessible(true);
        second.setInt(test, value);
    }

    /**
     * Returns the resource id the box's button drawable was created from, which tells the right,
     * wrong and missed marks apart.
     */
    private int mark(SubjectTestActivity test, int position, int box) {
        return shadowOf(((CheckBox) questionPage(test, position).findViewById(box)).getButtonDrawable()).getCreatedFromResId();
    }

    /**
     * Adds a record for user 1 taking 600 seconds, dated now, in the given subject with the given
     * score.
     */
    private void record(int subject, int score) {
        Store.ExamRecord r = new Store.ExamRecord();
        r.userId = 1;
        r.subject = subject;
        r.score = score;
        r.times = 600;
        r.createDate = Store.now();
        server.store.examRecords.add(r);
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Recursively gathers the text of every TextView under the view, one child per line. Views
     * that are neither a TextView nor a ViewGroup add an empty entry.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Looks only among the fields declared by the object's own runtime class, not its
     * superclasses. It turns any reflection failure into a test failure.
     */
    private static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.bean.QuestionBean;
import com.rentenex.fangxiang.student.bean.QuestionPackage;
import com.rentenex.fangxiang.student.db.JktkDbHelper;
import com.rentenex.fangxiang.student.fragment.SubjectOneFragment;
import com.rentenex.fangxiang.student.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

public class QuestionBankTest extends AppTestBase {

    private final Context ctx = BaseApplication.getApp();

    /** J24: new questions land in the bank, every edited row is rewritten, and the sync time is kept and sent next time. */
    @Test
    public void syncBringsNewAndEditedQuestions() {
        server.store.questionEdits.add(edit(1, 1, "一改", "2024-06-01 00:00:00"));
        server.store.questionEdits.add(edit(11, 4, "十一改", "2024-06-01 00:00:00"));
        sync(1);
        assertEquals(90002, JktkDbHelper.getMaxId(ctx));
        assertEquals(server.store.questions.get(0).question, question(1, 90001).getQuestion());
        assertEquals(2, question(4, 90002).getAnswer());
        assertEquals("一改", question(1, 1).getQuestion());
        assertEquals("十一改", question(4, 11).getQuestion());
        assertFalse(CacheUtil.getSubLastUpdatTime(ctx).isEmpty());
        server.store.questionEdits.get(0).question = "旧改";
        server.store.questionEdits.add(edit(2, 1, "二改", "2999-01-01 00:00:00"));
        sync(4);
        assertEquals("二改", question(1, 2).getQuestion());
        assertEquals("一改", question(1, 1).getQuestion());
    }

    /** Order, wrong and mock sets with their tallies, and the right/wrong/all counts per subject. */
    @Test
    public void questionSetsAndCounts() {
        assertTrue(JktkDbHelper.saveQuestionChoice(ctx, 1, 2));
        JktkDbHelper.saveQuestionChoice(ctx, 3, 1);
        JktkDbHelper.saveQuestionChoice(ctx, 5, 1);
        JktkDbHelper.saveQuestionChoice(ctx, 13, 13);
        assertFalse(JktkDbHelper.saveQuestionChoice(ctx, 999, 1));

        QuestionPackage order = JktkDbHelper.getQuestions(ctx, 1, 1);
        assertEquals(10, order.questions.size());
        assertEquals(1, order.rightCount);
        assertEquals(2, order.wrongCount);
        assertEquals(1, question(1, 3).getChoice());

        QuestionPackage wrong = JktkDbHelper.getQuestions(ctx, 1, 2);
        assertEquals(2, wrong.questions.size());
        assertEquals(3, wrong.questions.get(0).getId());
        assertEquals(0, wrong.questions.get(0).getChoice());
        assertEquals(0, wrong.wrongCount);
        assertTrue(JktkDbHelper.getQuestions(ctx, 4, 2).questions.isEmpty());

        QuestionPackage mock = JktkDbHelper.getQuestions(ctx, 4, 3);
        assertEquals(8, mock.questions.size());
        assertEquals(0, mock.rightCount);
        for (QuestionBean q : mock.questions) {
            assertEquals(4, q.getSubject());
            assertEquals(0, q.getChoice());
        }
        assertEquals(10, JktkDbHelper.getQuestions(ctx, 1, 3).questions.size());
        assertTrue(JktkDbHelper.getQuestions(ctx, 2, 3).questions.isEmpty());

        assertEquals(10, JktkDbHelper.getQuestionCount(ctx, 1, 0));
        assertEquals(1, JktkDbHelper.getQuestionCount(ctx, 1, 1));
        assertEquals(2, JktkDbHelper.getQuestionCount(ctx, 1, 2));
        assertEquals(8, JktkDbHelper.getQuestionCount(ctx, 4, 0));
        assertEquals(1, JktkDbHelper.getQuestionCount(ctx, 4, 1));
        assertEquals(0, JktkDbHelper.getQuestionCount(ctx, 4, 2));
        assertEquals(0, JktkDbHelper.getQuestionCount(ctx, 2, 0));
    }

    private void sync(int subject) {
        SubjectOneFragment one = new SubjectOneFragment();
        Bundle args = new Bundle();
        args.putInt("subject", subject);
        one.setArguments(args);
        show(one);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private QuestionBean question(int subject, int id) {
        for (QuestionBean q : JktkDbHelper.getQuestions(ctx, subject, 1).questions) {
            if (q.getId() == id) {
                return q;
            }
        }
        throw new AssertionError("no question " + id);
    }

    private static Store.Question edit(int id, int subject, String text, String time) {
        Store.Question q = new Store.Question();
        q.id = id;
        q.subject = subject;
        q.question = text;
        q.item1 = "正确";
        q.item2 = "错误";
        q.answer = 1;
        q.explains = text;
        q.updateTime = time;
        return q;
    }
}

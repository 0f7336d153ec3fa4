/*
 * Checks question-bank sync against the test backend's store. Edited questions are seeded, a
 * subject-one sync runs, and the local database is checked for the new rows, the rewritten rows
 * and a kept last-update time. A second sync then shows that only edits dated after that kept time
 * arrive.
 */
package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.db.JktkDbHelper;
import com.rentenex.fangxiang.student.utils.CacheUtil;

import org.junit.Test;

import backend.Store;

public class QuestionBankTest extends AppTestBase {

    /** New questions land in the bank, every edited row is rewritten, and the sync time is kept and sent next time. */
    @Test
    public void syncBringsNewAndEditedQuestions() {
        server.store.questionEdits.add(edit(1, 1, "一改", "2024-06-01 00:00:00"));
        server.store.questionEdits.add(edit(11, 4, "十一改", "2024-06-01 00:00:00"));
        subjectOne(1);
        assertEquals(90002, JktkDbHelper.getMaxId(BaseApplication.getApp()));
        assertEquals(server.store.questions.get(0).question, question(1, 90001).getQuestion());
        assertEquals(2, question(4, 90002).getAnswer());
        assertEquals("一改", question(1, 1).getQuestion());
        assertEquals("十一改", question(4, 11).getQuestion());
        assertFalse(CacheUtil.getSubLastUpdatTime(BaseApplication.getApp()).isEmpty());
        // The already-synced edit gets new text but keeps its old time, so if the second sync
        // fetched everything again, question 1 would read "旧改" and the last assertion would fail.
        server.store.questionEdits.get(0).question = "旧改";
        // A time later than any kept sync time, so this edit has to arrive.
        server.store.questionEdits.add(edit(2, 1, "二改", "2999-01-01 00:00:00"));
        subjectOne(4);
        assertEquals("二改", question(1, 2).getQuestion());
        assertEquals("一改", question(1, 1).getQuestion());
    }

    /**
     * Builds a two-option question with answer 1 and its explanation set to the text; updateTime
     * decides whether a sync picks it up.
     */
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

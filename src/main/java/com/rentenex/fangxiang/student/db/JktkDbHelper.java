/*
 * Static helpers that read and write the bundled question table `tb_subject_question`, which
 * stores each question's text, four options, correct answer and the user's saved `choice`. Each
 * method opens its own database through `JktkDbManager`, runs one query or one batch, and closes
 * it again, so no open connection is kept between calls. When the database cannot be opened, each
 * method returns a fallback instead: an empty package, false, zero, or a preset id. Saved choices
 * written by `saveQuestionChoice` feed the right and wrong counts that `getQuestions` and
 * `getQuestionCount` report.
 */
package com.rentenex.fangxiang.student.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.bean.QuestionBean;
import com.rentenex.fangxiang.student.bean.QuestionPackage;

import java.util.ArrayList;
import java.util.List;

public class JktkDbHelper {

    private static final String TAG = JktkDbHelper.class.getSimpleName();


    /**
     * Picks the SQL by mode. Order mode returns every question of the subject. Wrong mode returns
     * only rows answered (`choice` > 0) with a choice other than `answer`. Imitate mode returns a
     * random sample: 100 rows where subject is 1, or 50 rows where subject is 4. Any other flag,
     * or imitate mode with another subject, leaves `sql` null. The result is then an empty package
     * with both counts at zero.
     */
    public static QuestionPackage getQuestions(Context context, int subject, int flag) {

        List<QuestionBean> questions = new ArrayList<>();
        // These tallies come only from the choices loaded below, so they are non-zero only in
        // order mode.
        int wrong = 0;
        int right = 0;


        JktkDbManager manager = new JktkDbManager(context);
        SQLiteDatabase db = manager.openDatabase();

        if ( db != null ) {

            String sql = null;
            if ( flag == Constants.SUBJECT_TYPE_ORDER ) {
                sql = "select * from tb_subject_question where subject=" + subject;
            } else if ( flag == Constants.SUBJECT_TYPE_WRONG ) {
                sql = "select * from tb_subject_question where subject=" + subject  + " and choice>0 and choice <> answer";
            } else if ( flag == Constants.SUBJECT_TYPE_IMITATE ) {
                if ( subject == Constants.SUBJECT_ONE ) {
                    sql = "select * from tb_subject_question where subject=1 order by random() limit 100";
                } else  if ( subject == Constants.SUBJECT_FOUR ) {
                    sql = "select * from tb_subject_question where subject=4 order by random() limit 50";
                }
            }


            if ( sql != null ) {

                Cursor cursor = db.rawQuery(sql, null);
                while ( cursor.moveToNext() ) {
                    QuestionBean questionInfo = new QuestionBean();
                    questionInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    // The subject is taken from the argument, not the row; every query filters on
                    // it, so the two agree.
                    questionInfo.setSubject(subject);
                    questionInfo.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
                    questionInfo.setQuestion(cursor.getString(cursor.getColumnIndex("question")));
                    questionInfo.setItem1(cursor.getString(cursor.getColumnIndex("item1")));
                    questionInfo.setItem2(cursor.getString(cursor.getColumnIndex("item2")));
                    questionInfo.setItem3(cursor.getString(cursor.getColumnIndex("item3")));
                    questionInfo.setItem4(cursor.getString(cursor.getColumnIndex("item4")));
                    int answer = cursor.getInt(cursor.getColumnIndex("answer"));
                    questionInfo.setAnswer(answer);
                    questionInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    questionInfo.setExplains(cursor.getString(cursor.getColumnIndex("explains")));
                    // Only order mode carries the saved choice into the bean; wrong and imitate
                    // modes reset it to 0, so those questions start unanswered. In order mode, a
                    // row with answer 2 and choice 3 adds one to `wrong`, choice 2 adds one to
                    // `right`, and choice 0 adds to neither.
                    int choice = ( flag == Constants.SUBJECT_TYPE_ORDER ) ? cursor.getInt(cursor.getColumnIndex("choice")) : 0;
                    questionInfo.setChoice(choice);
                    questions.add(questionInfo);

                    if ( choice > 0 ) {
                        if ( choice == answer ) {
                            right++;
                        } else {
                            wrong++;
                        }
                    }

                }
                cursor.close();
            }

            db.close();
        }


        QuestionPackage questionPackage = new QuestionPackage();
        questionPackage.questions = questions;
        questionPackage.wrongCount = wrong;
        questionPackage.rightCount = right;

        return questionPackage;
    }

    /**
     * Writes the user's pick into the `choice` column of the row with this id. Returns true only
     * if a row changed, so an unknown id or an unopened database gives false. Writing 0 makes the
     * row count as unanswered again in the `choice > 0` queries.
     */
    public static boolean saveQuestionChoice(Context context, int id, int choice) {

        JktkDbManager manager = new JktkDbManager(context);
        SQLiteDatabase db = manager.openDatabase();

        if ( db != null ) {

            ContentValues values = new ContentValues();
            values.put("choice", choice);



            int result = db.update("tb_subject_question", values, "id=?", new String[]{String.valueOf(id)});
            db.close();

            if ( result > 0 ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only subjects `SUBJECT_ONE` and `SUBJECT_FOUR` are queried; any other subject returns 0
     * without opening the database. Flag 1 counts right answers (`answer = choice`), flag 2 counts
     * answered-but-wrong rows, and any other flag counts all of the subject's questions.
     */
    public static int getQuestionCount(Context context, int subject, int flag) {

        int count = 0;

        if ( subject == Constants.SUBJECT_ONE || subject == Constants.SUBJECT_FOUR ) {

            JktkDbManager manager = new JktkDbManager(context);
            SQLiteDatabase db = manager.openDatabase();

            if ( db != null ) {

                String sql = null;
                if ( flag == 1 ) {
                    sql = "select count(*) from tb_subject_question where subject=? and answer=choice";
                } else if ( flag == 2 ) {
                    sql = "select count(*) from tb_subject_question where subject=? and choice > 0 and answer <> choice";
                } else {
                    sql = "select count(*) from tb_subject_question where subject=?";
                }

                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(subject)});
                // `count(*)` always yields exactly one row, so the cursor is read without checking
                // the result of `moveToFirst`.
                cursor.moveToFirst();
                count = cursor.getInt(0);

                cursor.close();
                db.close();
            }

        }

        return count;
    }

    /**
     * Overwrites subject, text, options, answer and explanation of existing rows matched by id.
     * `choice` and `url` are not written, so saved picks survive the update. Ids with no matching
     * row are skipped without being inserted. Returns true if at least one row changed; an empty
     * list gives false.
     */
    public static Boolean updateQuestion(Context context, List<QuestionBean> data) {

        JktkDbManager manager = new JktkDbManager(context);
        SQLiteDatabase db = manager.openDatabase();

        boolean updated = false;
        if ( db != null ) {

            for (QuestionBean question : data) {

                ContentValues values = new ContentValues();
                values.put("subject", question.getSubject());
                values.put("question", question.getQuestion());
                values.put("item1", question.getItem1());
                values.put("item2", question.getItem2());
                values.put("item3", question.getItem3());
                values.put("item4", question.getItem4());
                values.put("answer", question.getAnswer());
                values.put("explains", question.getExplains());

                int result = db.update("tb_subject_question", values, "id=?", new String[]{String.valueOf(question.getId())});

                if ( result > 0 ) {
                    updated = true;
                }

            }

            db.close();
        }

        return updated;
    }

    /**
     * Adds each question with its own id and url; `choice` is not written here. A row whose insert
     * fails (`insert` returns -1) is skipped and the loop goes on. The result is true if any
     * insert succeeded. "id" is passed as the null-column hack that `SQLiteDatabase.insert` uses
     * when the values are empty.
     */
    public static Boolean insertQuestion(Context context, List<QuestionBean> data) {

        JktkDbManager manager = new JktkDbManager(context);
        SQLiteDatabase db = manager.openDatabase();

        boolean inserted = false;
        if ( db != null ) {

            for (QuestionBean question : data) {

                ContentValues values = new ContentValues();
                values.put("id", question.getId());
                values.put("subject", question.getSubject());
                values.put("question", question.getQuestion());
                values.put("item1", question.getItem1());
                values.put("item2", question.getItem2());
                values.put("item3", question.getItem3());
                values.put("item4", question.getItem4());
                values.put("url", question.getUrl());
                values.put("answer", question.getAnswer());
                values.put("explains", question.getExplains());


                if ( db.insert("tb_subject_question", "id", values) != -1 ) {
                    inserted = true;
                }

            }

            db.close();
        }

        return inserted;
    }

    /**
     * Returns the largest id in the table; the preset starting value is returned only when the
     * database cannot be opened.
     */
    public static int getMaxId(Context context) {

        int maxId = 1311;

        JktkDbManager manager = new JktkDbManager(context);
        SQLiteDatabase db = manager.openDatabase();

        if ( db != null ) {

            String sql = "select max(id) from tb_subject_question";
            Cursor cursor = db.rawQuery(sql, new String[]{});
            cursor.moveToFirst();
            maxId = cursor.getInt(0);

            cursor.close();
            db.close();
        }

        return maxId;
    }
}

/*
 * Stores downloaded questions in a SQLite table keyed by video id and exam id, with each row
 * holding the question's JSON. Inserting replaces a row with the same pair, deleting removes all
 * questions of one video, and reading rebuilds question objects from the stored JSON.
 */
package com.easefun.polyvsdk.database.question;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 下载的问答题数据库，每题保存它的json
 */
public class QuestionDatabaseService extends SQLiteOpenHelper {
    private static final String TABLE = "question";

    public QuestionDatabaseService(Context context) {
        super(context, "polyv_question.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key lets one video hold many questions, while a repeated exam id for that
        // video replaces the older row.
        db.execSQL("CREATE TABLE " + TABLE + " (vid TEXT, exam_id TEXT, json TEXT, PRIMARY KEY (vid, exam_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertQuestionList(List<PolyvQuestionVO> questionList) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction makes the batch all-or-nothing and avoids a disk sync for every row. If
        // an exception skips setTransactionSuccessful, endTransaction rolls the batch back.
        db.beginTransaction();
        try {
            for (PolyvQuestionVO questionVO : questionList) {
                ContentValues values = new ContentValues();
                values.put("vid", questionVO.getVid());
                values.put("exam_id", questionVO.getExamId());
                values.put("json", questionVO.toJSONObject().toString());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteQuestionByVid(String vid) {
        getWritableDatabase().delete(TABLE, "vid = ?", new String[]{vid});
    }

    /**
     * @return 下载的问答题
     */
    public List<PolyvQuestionVO> getQuestionList(String vid) {
        JSONArray array = new JSONArray();
        // There is no ORDER BY, so questions come back in SQLite's own row order.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, "vid = ?", new String[]{vid}, null, null, null)) {
            while (cursor.moveToNext()) {
                array.put(new JSONObject(cursor.getString(0)));
            }
        } catch (JSONException e) {
            // A stored row that is not valid JSON becomes an unchecked exception, because rows are
            // written from toJSONObject.
            throw new IllegalStateException(e);
        }
        return PolyvQuestionVO.formatJSONObject(array, true);
    }
}

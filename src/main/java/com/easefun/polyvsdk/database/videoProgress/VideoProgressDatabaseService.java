/*
 * Keeps one playback position per video id in SQLite, along with the time it was saved. Saving
 * replaces any earlier row for that vid. Both read methods use one query that orders rows newest
 * first, so the single-video lookup and the full list come from the same code.
 */
package com.easefun.polyvsdk.database.videoProgress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

import java.util.ArrayList;

/**
 * 视频播放进度数据库，播放器保存进度，PolyvVideoProgressDatabaseUtil和PolyvVodPlayerUtil读取
 */
public class VideoProgressDatabaseService extends SQLiteOpenHelper {
    private static final String TABLE = "video_progress";

    public VideoProgressDatabaseService(Context context) {
        super(context, "polyv_video_progress.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // vid is the primary key, so there is one position per video, which the replace in
        // saveVideoProgress relies on.
        db.execSQL("CREATE TABLE " + TABLE + " (vid TEXT PRIMARY KEY, progress INTEGER, save_time_millis INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @param progress 播放进度，毫秒
     */
    public void saveVideoProgress(String vid, int progress) {
        ContentValues values = new ContentValues();
        values.put("vid", vid);
        values.put("progress", progress);
        values.put("save_time_millis", System.currentTimeMillis());
        // Insert with replace works as an upsert: a second save for the same vid overwrites both
        // its progress and its time.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return 没有记录时为null
     */
    public PolyvVideoProgressVO getVideoProgress(String vid) {
        ArrayList<PolyvVideoProgressVO> list = query("vid = ?", new String[]{vid});
        // There is at most one row per vid, so the first element is the whole record.
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<PolyvVideoProgressVO> listVideoProgress() {
        // A null selection and null args select every row.
        return query(null, null);
    }

    private ArrayList<PolyvVideoProgressVO> query(String selection, String[] args) {
        ArrayList<PolyvVideoProgressVO> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"vid", "progress", "save_time_millis"},
                selection, args, null, null, "save_time_millis DESC")) {
            while (cursor.moveToNext()) {
                list.add(new PolyvVideoProgressVO(cursor.getString(0), cursor.getInt(1), cursor.getLong(2)));
            }
        }
        return list;
    }
}

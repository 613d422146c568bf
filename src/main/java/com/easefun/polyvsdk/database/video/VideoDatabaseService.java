/*
 * Caches video info as Gson JSON in a SQLite table keyed by video id and a secure flag, so the
 * encrypted and plain variants of one video are stored apart. insertVideo stamps the object and
 * the row with the same current time, and deleteOverdueVideo later compares that time against a
 * cutoff. A custom Gson controls which fields are written.
 */
package com.easefun.polyvsdk.database.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.vo.PolyvTokenVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.listener.IPolyvVideoTokenRequestListener;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 视频信息缓存数据库，按视频id和是否加密保存，记录保存时间
 */
public class VideoDatabaseService extends SQLiteOpenHelper {
    private static final String TABLE = "video";
    // token和它的请求接口不缓存
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Compares the declared type exactly, so only fields declared as these two types are
            // skipped.
            return f.getDeclaredClass() == PolyvTokenVO.class || f.getDeclaredClass() == IPolyvVideoTokenRequestListener.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public VideoDatabaseService(Context context) {
        super(context, "polyv_video.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (vid TEXT, is_secure INTEGER, save_time_millis INTEGER, json TEXT, PRIMARY KEY (vid, is_secure))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertVideo(PolyvVideoVO videoVO) {
        long now = System.currentTimeMillis();
        // The save time is set on the object before it is serialized, so the JSON and the
        // save_time_millis column hold the same value.
        videoVO.setSaveTimeMillis(now);
        ContentValues values = new ContentValues();
        values.put("vid", videoVO.getVid());
        values.put("is_secure", videoVO.isSecure() ? 1 : 0);
        values.put("save_time_millis", now);
        values.put("json", GSON.toJson(videoVO, PolyvVideoVO.class));
        // CONFLICT_REPLACE overwrites any earlier row for the same vid and secure flag, which also
        // refreshes its save time.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return 没有缓存时为null
     */
    public PolyvVideoVO getVideo(String vid, boolean isSecure) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, "vid = ? AND is_secure = ?",
                new String[]{vid, isSecure ? "1" : "0"}, null, null, null)) {
            // The primary key allows at most one row per vid and flag. Skipped token fields are
            // not restored from the row.
            return cursor.moveToFirst() ? GSON.fromJson(cursor.getString(0), PolyvVideoVO.class) : null;
        }
    }

    public void deleteVideo(String vid) {
        // Removes both the secure and the plain entry of the video.
        getWritableDatabase().delete(TABLE, "vid = ?", new String[]{vid});
    }

    /**
     * 删除保存超过指定时长的视频信息
     */
    public void deleteOverdueVideo(int day, int hour, int minute) {
        // The arithmetic is done in long from the first multiplication, so large day counts do not
        // overflow int. Example: 1 day, 2 hours and 30 minutes gives ((24+2)*60+30)*60000 =
        // 95,400,000 ms.
        long overdue = ((day * 24L + hour) * 60 + minute) * 60 * 1000;
        // Deletes rows saved before now minus that span. A span of zero deletes every row saved
        // before this moment.
        getWritableDatabase().delete(TABLE, "save_time_millis < ?", new String[]{String.valueOf(System.currentTimeMillis() - overdue)});
    }
}

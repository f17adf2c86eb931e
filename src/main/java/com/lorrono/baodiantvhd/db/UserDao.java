/*
 * Keeps the logged-in user and each episode's play position in a private SQLite file, through
 * static methods that all go through db(). db() builds one shared SQLiteOpenHelper and hands out
 * its writable database. The user table is held to at most one row by deleting before each insert.
 * The history table is keyed by the (videoId, serieId) pair, so a caller checks hasVideoHistory
 * and then picks insertVideoHistory or updateVideoHistory. Each query closes its cursor in a
 * finally block, also on an early return.
 */
package com.lorrono.baodiantvhd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.json.entity.User;

/**
 * 本地用户库: the one logged-in user row and the watched videos (video id, serie id, position).
 */
public class UserDao {

    private static final String DB_NAME = "baodiantv_user.db";

    private static final String TABLE_USER = "user";

    private static final String TABLE_HISTORY = "video_history";

    /**
     * The helper and the context it was built with are static, so every caller shares one helper
     * until ApplicationContext.mContext changes.
     */
    private static DbHelper helper;

    private static Context helperContext;

    /**
     * Synchronized so that two threads calling this on first use cannot both build a helper.
     */
    private static synchronized SQLiteDatabase db() {
        // a new application context (a new process) opens the store afresh
        if (helper == null || helperContext != ApplicationContext.mContext) {
            helperContext = ApplicationContext.mContext;
            helper = new DbHelper(helperContext);
        }
        // On the first open, getWritableDatabase creates the file and runs DbHelper.onCreate.
        return helper.getWritableDatabase();
    }

    /** The stored user, or null when nobody is logged in. */
    public static User queryUser() {
        // The "1" limit reads at most one row, and the column indexes 0 to 4 below follow the
        // order of this projection.
        Cursor cursor = db().query(TABLE_USER,
                new String[]{"userId", "accessToken", "userName", "userImage", "loginType"},
                null, null, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.setUserId(cursor.getString(0));
            user.setAccessToken(cursor.getString(1));
            user.setUserName(cursor.getString(2));
            user.setUserImage(cursor.getString(3));
            user.setLoginType(cursor.getString(4));
            return user;
        } finally {
            cursor.close();
        }
    }

    /** Stores the user as the only user row. */
    public static void insertUser(User user) {
        SQLiteDatabase db = db();
        // Clearing the table first keeps a single row, so logging in as a second user after a
        // first leaves only the second.
        db.delete(TABLE_USER, null, null);
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("accessToken", user.getAccessToken());
        values.put("userName", user.getUserName());
        values.put("userImage", user.getUserImage());
        values.put("loginType", user.getLoginType());
        db.insert(TABLE_USER, null, values);
    }

    public static void deleteUser() {
        db().delete(TABLE_USER, null, null);
    }

    public static boolean hasVideoHistory(int videoId, int serieId) {
        // Both ids are bound as strings, and SQLite's INTEGER affinity on the columns turns "7"
        // back into 7 for the comparison.
        Cursor cursor = db().rawQuery("SELECT 1 FROM " + TABLE_HISTORY + " WHERE videoId = ? AND serieId = ?",
                new String[]{String.valueOf(videoId), String.valueOf(serieId)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The saved play position in ms, 0 when the video has none. */
    public static int getVideoHistoryPosition(int videoId, int serieId) {
        Cursor cursor = db().rawQuery("SELECT position FROM " + TABLE_HISTORY + " WHERE videoId = ? AND serieId = ?",
                new String[]{String.valueOf(videoId), String.valueOf(serieId)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static void insertVideoHistory(int videoId, int serieId, int position) {
        ContentValues values = new ContentValues();
        values.put("videoId", videoId);
        values.put("serieId", serieId);
        values.put("position", position);
        // SQLiteDatabase.insert reports a primary-key clash by returning -1 instead of throwing. A
        // pair already stored therefore keeps its old position, and updateVideoHistory is the way
        // to change it.
        db().insert(TABLE_HISTORY, null, values);
    }

    public static void updateVideoHistory(int videoId, int serieId, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        // When no row matches the pair, nothing is written.
        db().update(TABLE_HISTORY, values, "videoId = ? AND serieId = ?",
                new String[]{String.valueOf(videoId), String.valueOf(serieId)});
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // onCreate runs only when the file does not exist yet, and with the version fixed at
            // 1, onUpgrade is never called.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_USER + " (userId TEXT, accessToken TEXT, userName TEXT,"
                    + " userImage TEXT, loginType TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (videoId INTEGER, serieId INTEGER,"
                    + " position INTEGER, PRIMARY KEY (videoId, serieId))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

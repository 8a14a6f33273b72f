package com.mibelia.TheFarm.Utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibelia.TheFarm.Objects.User;

/**
 * Local store of the users who sent private chat messages: one row per user with the last message
 * and its time. Column names match the ContentValues keys used by WSChatObserver.new_msg.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE = "chat.db";
    private static final String TABLE = "users";
    private static final String WHERE_USER = "user_id = ?";

    private static SQLiteHelper sharedHelper;

    public static synchronized SQLiteHelper sharedHelper(Context context) {
        if (sharedHelper == null) {
            sharedHelper = new SQLiteHelper(context.getApplicationContext());
        }
        return sharedHelper;
    }

    private SQLiteHelper(Context context) {
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, name TEXT, image TEXT,"
                + " lastext TEXT, channel TEXT, last INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * True when a row exists for the user id given as the only element of the array.
     */
    public boolean getUser(String[] whereArgsUserId) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"user_id"}, WHERE_USER, whereArgsUserId,
                null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void updateUser(ContentValues values, String[] whereArgs) {
        getWritableDatabase().update(TABLE, values, WHERE_USER, whereArgs);
    }

    public void insertUser(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", String.valueOf(user.getUserId()));
        values.put("name", user.getName());
        values.put("image", user.getImage());
        values.put("lastext", user.getLasText());
        values.put("channel", user.getChanel_id());
        values.put("last", user.getLastTimeComent());
        getWritableDatabase().insert(TABLE, null, values);
    }
}

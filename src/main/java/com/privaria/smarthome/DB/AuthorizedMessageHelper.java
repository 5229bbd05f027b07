/*
 * Persists authorized messages in one SQLite table kept in its own database file, whose file name
 * is the same as the table name. The writers flatten an AuthorizedMessage into ContentValues,
 * resolving its content through a Context and storing the read flag as 1 or 0, and close the
 * connection when done. getAllMessages rebuilds a message from every row. Rows are keyed by an
 * integer id that SQLite assigns on insert, and update and delete find rows by that id, so a
 * message must carry the id it was stored under before it can be changed or removed.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.smarthome.Structs.AuthorizedMessage;
import com.privaria.smarthome.Structs.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedMessageHelper extends SQLiteOpenHelper {
    /**
     * Serves both as the table name and, through newInstance, as the name of the database file.
     */
    protected final static String TABLE_NAME = "authorized_messages";
    protected final static String COLUMN_ID = "id";
    protected final static String COLUMN_DEVICE_ID = "device_id";
    protected final static String COLUMN_MOBILE_NUMBER = "mobile_number";
    protected final static String COLUMN_CONTENT = "content";
    protected final static String COLUMN_READ = "read";
    protected final static String COLUMN_ALIAS = "alias";
    protected final static String COLUMN_RECV_TIME = "recv_time";

    /**
     * Opens the file named after the table at schema version 1; the framework runs onCreate the
     * first time that file is created.
     */
    public static AuthorizedMessageHelper newInstance(Context ctx){
        return new AuthorizedMessageHelper(ctx, TABLE_NAME,null, 1);
    }

    public AuthorizedMessageHelper(Context context, String name,
                                   SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is declared integer primary key, which makes it an alias for the SQLite
        // rowid, so an insert that leaves it out gets a new id one above the current largest. The
        // read flag is an integer column because SQLite has no boolean type.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(" +
                COLUMN_ID + " integer primary key," +
                COLUMN_DEVICE_ID + " varchar," +
                COLUMN_CONTENT + " varchar," +
                COLUMN_READ + " integer," +
                COLUMN_ALIAS + " varchar," +
                COLUMN_RECV_TIME + " varchar," +
                COLUMN_MOBILE_NUMBER + " varchar" +
                ")");
    }

    /**
     * The framework calls this only when the helper is opened with a higher version than the file
     * records, and newInstance always passes 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Rewrites every column of the row whose id equals msg.getId(). If no row has that id, nothing
     * changes and no row is added. The id is also put into the values, which sets it to the value
     * it already has.
     */
    public void update(AuthorizedMessage msg, Context ctx) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, msg.getId());
        values.put(COLUMN_DEVICE_ID, msg.getDeviceId());
        values.put(COLUMN_ALIAS, msg.getAlias());
        values.put(COLUMN_MOBILE_NUMBER, msg.getMobileNumber());
        values.put(COLUMN_READ, msg.isRead() ? 1 : 0);
        values.put(COLUMN_CONTENT, msg.getContent(ctx));
        values.put(COLUMN_RECV_TIME, msg.getRecvTime());
        db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(msg.getId())});
        db.close();
    }

    /**
     * Adds a new row without an id, so SQLite assigns one and any id held by msg is ignored. The
     * nullColumnHack argument has an effect only when values is empty, and here six columns are
     * always put.
     */
    public void insert(AuthorizedMessage msg, Context ctx) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEVICE_ID, msg.getDeviceId());
        values.put(COLUMN_MOBILE_NUMBER, msg.getMobileNumber());
        values.put(COLUMN_CONTENT, msg.getContent(ctx));
        values.put(COLUMN_ALIAS, msg.getAlias());
        values.put(COLUMN_RECV_TIME, msg.getRecvTime());
        values.put(COLUMN_READ, msg.isRead() ? 1 : 0);
        db.insert(TABLE_NAME, COLUMN_ID, values);
        db.close();
    }

    /**
     * Shared by the read methods. It passes no grouping, having or ordering, so rows come back in
     * whatever order SQLite yields.
     */
    protected Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionargs) {
        return db.query(TABLE_NAME, columns, selection, selectionargs, null, null, null);
    }

    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void clear() {
        String sql_delete = "DELETE FROM " + TABLE_NAME + ";";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql_delete);
        db.close();
    }

    /**
     * Returns an empty list, never null, when the table has no rows or the cursor is null.
     */
    public List<MessageContent> getAllMessages() {
        List<MessageContent> lst = new ArrayList<MessageContent>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_MOBILE_NUMBER,
                COLUMN_CONTENT, COLUMN_READ, COLUMN_RECV_TIME, COLUMN_ALIAS}, null, null);
        if (cursor != null) {
            // moveToFirst places the cursor on the first row before the do-while reads it, and the
            // count check skips the loop on an empty result.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    String deviceid = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                    String mobilenum = cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_NUMBER));
                    String content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
                    String alias = cursor.getString(cursor.getColumnIndex(COLUMN_ALIAS));
                    // Any non-zero stored value counts as read, which matches the 1 or 0 that
                    // insert and update write.
                    boolean read = cursor.getInt(cursor.getColumnIndex(COLUMN_READ)) != 0;
                    String time = cursor.getString(cursor.getColumnIndex(COLUMN_RECV_TIME));

                    // The constructor takes its fields in the order device id, mobile number, id,
                    // content, alias, time, which is not the column order. The read flag is not a
                    // constructor argument, so it is applied with read() afterwards.
                    AuthorizedMessage msg = new AuthorizedMessage(deviceid, mobilenum, id, content, alias, time);
                    if (read)
                        msg.read();
                    lst.add(msg);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return lst;
    }
}

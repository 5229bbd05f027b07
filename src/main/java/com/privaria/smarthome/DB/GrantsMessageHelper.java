/*
 * Keeps received grant messages in a SQLite database named after its table, one row per message
 * with device id, mobile number, alias, receive time, content and a read flag. insert and update
 * turn a GrantMessage into a row, taking the content text from getContent with the caller's
 * Context. getAllMessages turns every row back into a GrantMessage and restores its read state.
 * Rows are addressed by their integer id, which SQLite assigns on insert.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.smarthome.Structs.GrantMessage;
import com.privaria.smarthome.Structs.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class GrantsMessageHelper extends SQLiteOpenHelper {
    protected static final String TABLE_NAME = "messages";
    protected static final String COLUMN_ID = "id";
    protected static final String COLUMN_DEVICE_ID = "device_id";
    protected static final String COLUMN_CONTENT = "content";
    protected static final String COLUMN_READ = "read";
    protected static final String COLUMN_ALIAS = "alias";
    protected static final String COLUMN_RECV_TIME = "recv_time";
    protected static final String COLUMN_MOBILE_NUMBER = "mobile_number";


    public static GrantsMessageHelper newInstance(Context ctx) {
        GrantsMessageHelper helper = new GrantsMessageHelper(ctx, TABLE_NAME, null, 1);
        return helper;
    }

    public GrantsMessageHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(TABLE_NAME);
        // read is an integer column because SQLite has no boolean type. The helpers write 1 or 0
        // and treat any nonzero value as read.
        builder.append("(")
                .append(COLUMN_ID).append(" integer primary key,")
                .append(COLUMN_DEVICE_ID).append(" varchar,")
                .append(COLUMN_CONTENT).append(" varchar,")
                .append(COLUMN_READ).append(" integer,")
                .append(COLUMN_ALIAS).append(" varchar,")
                .append(COLUMN_RECV_TIME).append(" varchar,")
                .append(COLUMN_MOBILE_NUMBER).append(" varchar")
                .append(")");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    protected Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionargs) {
        return db.query(TABLE_NAME, columns, selection, selectionargs, null, null, null);
    }

    /**
     * Needs a Context because the content column is filled from getContent(ctx), not from a stored
     * field. The row is matched by msg.getId(), so the message must first have been read back from
     * this table.
     */
    public void update(GrantMessage msg, Context ctx) {
        SQLiteDatabase db = this.getWritableDatabase();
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


    public void insert(GrantMessage msg, Context ctx) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // id is not put, so SQLite assigns a new one on each call. Inserting the same message
        // twice stores two rows.
        values.put(COLUMN_DEVICE_ID, msg.getDeviceId());
        values.put(COLUMN_MOBILE_NUMBER, msg.getMobileNumber());
        values.put(COLUMN_CONTENT, msg.getContent(ctx));
        values.put(COLUMN_ALIAS, msg.getAlias());
        values.put(COLUMN_RECV_TIME, msg.getRecvTime());
        values.put(COLUMN_READ, msg.isRead() ? 1 : 0);
        db.insert(TABLE_NAME, COLUMN_ID, values);
        db.close();
    }

    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * delete all messages
     */
    public void clear() {
        String sql_delete = "DELETE FROM " + TABLE_NAME + ";";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql_delete);
        db.close();
    }

    public List<MessageContent> getAllMessages() {
        List<MessageContent> lst = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // With no selection and no order, every row comes back in whatever order SQLite yields.
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_MOBILE_NUMBER, COLUMN_CONTENT, COLUMN_READ, COLUMN_RECV_TIME, COLUMN_ALIAS}, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // do/while is used because moveToFirst has already positioned the cursor on
                    // the first row; a plain while (moveToNext) loop would skip that row.
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                        String deviceid = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                        String num = cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_NUMBER));
                        String content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
                        String alias = cursor.getString(cursor.getColumnIndex(COLUMN_ALIAS));
                        int read = cursor.getInt(cursor.getColumnIndex(COLUMN_READ));
                        boolean is_read = read != 0;
                        String recv_time = cursor.getString(cursor.getColumnIndex(COLUMN_RECV_TIME));
                        // The constructor order is device id, number, id, content, alias, time. It
                        // has no read parameter, so the flag is applied afterwards.
                        GrantMessage msg = new GrantMessage(deviceid, num, id,content, alias, recv_time);
                        // Example: a row with read = 1 gives is_read true and msg.read() is
                        // called. A row with read = 0 leaves the message as constructed.
                        if (is_read) msg.read();
                        lst.add(msg);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        // An empty table gives an empty list, never null. The list holds GrantMessage objects
        // typed as MessageContent.
        return lst;
    }

}

/*
 * Records a bind status integer per device id in one SQLite table inside a database file named
 * after the table. insert appends a row with an id chosen by SQLite. getId turns a device id into
 * that row id, which update needs because it matches rows by id alone. getStatus, exists and
 * delete(String) all look rows up by device id, which the schema does not make unique.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceBindHelper extends SQLiteOpenHelper {
    protected final static String TABLE_NAME = "device_bind";
    protected final static String COLUMN_ID = "id";
    protected final static String COLUMN_DEVICE_ID = "device_id";
    protected final static String COLUMN_BIND = "bind_status";

    /**
     * Opens the file named after the table at version 1.
     */
    public static DeviceBindHelper newInstance(Context ctx){
        return new DeviceBindHelper(ctx, TABLE_NAME, null, 1);
    }

    public DeviceBindHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite fills it in on insert. The bind status is a
        // plain integer whose values this class does not restrict.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(" +
                COLUMN_ID + " integer primary key," +
                COLUMN_DEVICE_ID + " varchar," +
                COLUMN_BIND + " integer" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Writes device id and status to the row with the given id, which normally comes from getId.
     * When no row has that id nothing is written; for example, getId returns 0 for an unknown
     * device, and update(0, ...) then changes no row, because insert never writes id 0.
     */
    public void update(int id, String deviceid, int bind) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_DEVICE_ID, deviceid);
        values.put(COLUMN_BIND, bind);
        db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Does not check exists first, so calling this twice for one device leaves two rows.
     */
    public void insert(String deviceid, int bind) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEVICE_ID, deviceid);
        values.put(COLUMN_BIND, bind);
        db.insert(TABLE_NAME, COLUMN_ID, values);
        db.close();
    }

    protected Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionargs) {
        return db.query(TABLE_NAME, columns, selection, selectionargs, null, null, null);
    }

    /**
     * Removes every row for the device, including duplicates left by repeated inserts.
     */
    public void delete(String deviceid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        db.close();
    }

    /**
     * Removes at most one row, since ids are the primary key.
     */
    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Empties the table and keeps its schema, so inserts keep working.
     */
    public void clear() {
        String sql_delete = "DELETE FROM " + TABLE_NAME + ";";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql_delete);
        db.close();
    }

    /**
     * The result is true when any row has this device id, whatever its status.
     */
    public boolean exists(String deviceid) {
        boolean ex = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID}, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ex = true;
            }
            cursor.close();
        }
        return ex;
    }

    /**
     * Returns 0 when no row matches. insert lets SQLite choose ids, which start at 1, so 0 never
     * names a row written by insert. With duplicate rows for a device, the first row the cursor
     * yields decides the result.
     */
    public int getId(String deviceid) {

        int id = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_BIND}, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Returns 0 both for a stored status of 0 and for a device with no row. Use exists to tell
     * these apart.
     */
    public int getStatus(String deviceid) {

        int bind = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_BIND}, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                bind = cursor.getInt(cursor.getColumnIndex(COLUMN_BIND));
            }
            cursor.close();
        }
        return bind;
    }
}

/*
 * Keeps pairs of code and pulse strings per device id in one SQLite table inside a database file
 * named after the table. insert appends a pair, exists and getAllCodes look pairs up by device id,
 * and delete removes them either by device id or by row id. This class only appends rows and never
 * updates them, so the same code can be stored more than once for a device.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ControllerPulseHelper extends SQLiteOpenHelper {
    protected final static String TABLE_NAME = "ctronller_pulse";
    protected final static String COLUMN_ID = "id";
    protected final static String COLUMN_DEVICE_ID = "device_id";
    /**
     * The stored column names are kppuse and kpcode, and any raw SQL must use these strings.
     */
    protected final static String COLUMN_PULSE = "kppuse";
    protected final static String COLUMN_CODE = "kpcode";

    /**
     * Opens the file named after the table at version 1.
     */
    public static ControllerPulseHelper newInstance(Context ctx){
        return new ControllerPulseHelper(ctx, TABLE_NAME, null, 1);
    }

    public ControllerPulseHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite assigns it on insert. device_id is not unique,
        // which allows many pairs per device.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(" +
                COLUMN_ID + " integer primary key," +
                COLUMN_DEVICE_ID + " varchar," +
                COLUMN_CODE + " varchar," +
                COLUMN_PULSE + " varchar" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Appends a row for deviceid and lets SQLite choose the id. No existing pair is checked, so
     * repeating a call stores a duplicate.
     */
    public void insert(String code, String pulse, String deviceid) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEVICE_ID, deviceid);
        values.put(COLUMN_CODE, code);
        values.put(COLUMN_PULSE, pulse);
        db.insert(TABLE_NAME, COLUMN_ID, values);
        db.close();
    }

    protected Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionargs) {
        return db.query(TABLE_NAME, columns, selection, selectionargs, null, null, null);
    }

    /**
     * Removes every pair stored for the device in a single statement.
     */
    public void delete(String deviceid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        db.close();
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
     * Reads only ids; the result is true when at least one pair exists for the device.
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
     * Returns the codes for one device in cursor order, with duplicates included. The list is
     * empty, never null, when the device has no rows; pulse values are not read.
     */
    public List<String> getAllCodes(String deviceid) {
        List<String> codes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_CODE}, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String code = cursor.getString(cursor.getColumnIndex(COLUMN_CODE));
                    codes.add(code);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return codes;
    }

}

/*
 * Keeps one saved status per device (model id, wind speed, wind direction, temperature setting and
 * mode) in a SQLite database that newInstance names after the table. set looks up the device's row
 * by device id through getLastStatus, then either inserts a new row or copies the stored row id
 * into the status and updates by that id. Rows therefore stay one per device only while writes go
 * through set. get reads the same row and stamps the caller's model id onto it. Every write method
 * opens the writable database and closes it when done.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.smarthome.Structs.DeviceLastStatus;

/**
 * this class use to save or read the last status
 */

public class DeviceLastStatusHelper extends SQLiteOpenHelper {
    protected static final String TABLE_NAME = "device_last_status";
    protected static final String COLUMN_ID = "id";
    protected static final String COLUMN_DEVICE_ID = "device_id";
    protected static final String COLUMN_WIND_SPEED = "wind_speed";
    protected static final String COLUMN_WIND_DIRECTION = "wind_direction";
    protected static final String COLUMN_TEMP_SETTING = "temp_setting";
    protected static final String COLUMN_MODE = "mode";
    protected static final String COLUMN_MODEL_ID = "model_id";

    public static DeviceLastStatusHelper newInstance(Context ctx) {
        // Version 1 is fixed here. onCreate runs the first time getReadableDatabase or
        // getWritableDatabase opens the file, and because onUpgrade is empty, raising this number
        // would not change the schema.
        DeviceLastStatusHelper helper = new DeviceLastStatusHelper(ctx, TABLE_NAME, null, 1);
        return helper;
    }


    public DeviceLastStatusHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite fills it when insert leaves it out. Nothing in
        // the schema makes device_id unique.
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(TABLE_NAME);
        builder.append("(")
                .append(COLUMN_ID).append(" integer primary key,")
                .append(COLUMN_DEVICE_ID).append(" varchar,")
                .append(COLUMN_MODEL_ID).append(" integer,")
                .append(COLUMN_WIND_SPEED).append(" integer,")
                .append(COLUMN_WIND_DIRECTION).append(" integer,")
                .append(COLUMN_TEMP_SETTING).append(" integer,")
                .append(COLUMN_MODE).append(" integer")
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
     * @param deviceid  device id
     * @param model_id model id to set on the returned status
     * @return the last status of the given device with the given model id, null if not exists
     */
    public DeviceLastStatus get(String deviceid, int model_id) {
        DeviceLastStatus last_status = getLastStatus(deviceid);
        if (last_status == null) return null;
        // The stored model id is replaced, not checked: a device saved under model 3 and read with
        // get(id, 5) comes back with model id 5.
        last_status.setModelId(model_id);
        return last_status;
    }

    /**
     * set the last status
     * @param status
     */
    public void set(DeviceLastStatus status) {
        // Matching is by device id, not by status.getId(). The stored id is then copied into the
        // caller's object, which the caller will see changed, so that update hits that exact row.
        DeviceLastStatus stored = getLastStatus(status.getDeviceId());
        if (stored == null) {
            insert(status);
        } else {
            status.setId(stored.getId());
            update(status);
        }

    }

    public void update(DeviceLastStatus status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, status.getId());
        values.put(COLUMN_DEVICE_ID, status.getDeviceId());
        values.put(COLUMN_MODEL_ID, status.getModelId());
        values.put(COLUMN_WIND_SPEED, status.getWindSpeed());
        values.put(COLUMN_WIND_DIRECTION, status.getWindDirection());
        values.put(COLUMN_TEMP_SETTING, status.getTempSetting());
        values.put(COLUMN_MODE, status.getMode());
        // Only the row whose primary key equals status.getId() changes. If no row has that id,
        // nothing is written and no error is raised.
        db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(status.getId())});
        db.close();
    }
    public void insert(DeviceLastStatus status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // id is left out so SQLite assigns the next rowid. COLUMN_ID as the null-column argument
        // only matters when values is empty, which never happens here.
        values.put(COLUMN_DEVICE_ID, status.getDeviceId());
        values.put(COLUMN_MODEL_ID, status.getModelId());
        values.put(COLUMN_WIND_SPEED, status.getWindSpeed());
        values.put(COLUMN_WIND_DIRECTION, status.getWindDirection());
        values.put(COLUMN_TEMP_SETTING, status.getTempSetting());
        values.put(COLUMN_MODE, status.getMode());

        db.insert(TABLE_NAME, COLUMN_ID, values);
        db.close();
    }

    public void delete(String deviceid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        db.close();
    }

    public void delete(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * delete all rows
     */
    public void clear() {
        String sql_delete = "DELETE FROM " + TABLE_NAME + ";";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql_delete);
        db.close();
    }


    public DeviceLastStatus getLastStatus(String deviceid) {
        DeviceLastStatus info = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_WIND_SPEED, COLUMN_WIND_DIRECTION, COLUMN_TEMP_SETTING, COLUMN_MODE, COLUMN_MODEL_ID}, "device_id=?", new String[]{deviceid});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first matching row is read. With duplicate rows for one device, no
                // ORDER BY decides which one that is.
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    int model_id = cursor.getInt(cursor.getColumnIndex(COLUMN_MODEL_ID));
                    String device_id = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                    int temp = cursor.getInt(cursor.getColumnIndex(COLUMN_TEMP_SETTING));
                    int wind_speed = cursor.getInt(cursor.getColumnIndex(COLUMN_WIND_SPEED));
                    int wind_direction = cursor.getInt(cursor.getColumnIndex(COLUMN_WIND_DIRECTION));
                    int mode = cursor.getInt(cursor.getColumnIndex(COLUMN_MODE));

                    // The constructor takes id, device id, temp, wind speed, wind direction, mode,
                    // model id, which is not the column order. The deviceid argument is passed
                    // because it equals the matched device_id.
                    info = new DeviceLastStatus(id, deviceid, temp, wind_speed, wind_direction, mode, model_id);
                }
            }
            cursor.close();
        }
        // Returns null when the device has no row; get and set both use that to choose their
        // branch.
        return info;
    }



}

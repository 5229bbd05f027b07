/*
 * Stores one location per device (latitude, longitude and address, all as text) in a SQLite
 * database named after the table. There is no combined save. Callers pick insert for a new device,
 * or update with the id from an earlier getLocation, since update matches by row id. getLocation
 * looks up by device id and returns null when nothing is stored.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.smarthome.Structs.DeviceLocation;

/**
 * Stores the location (latitude, longitude, address) of each device.
 */

public class DeviceLocationHelper extends SQLiteOpenHelper {
    protected static final String TABLE_NAME = "device_location";
    protected static final String COLUMN_ID = "id";
    protected static final String COLUMN_DEVICE_ID = "device_id";
    protected static final String COLUMN_LATITUDE = "latitude";
    /**
     * This string is the column name in the schema. Changing it would leave existing tables with a
     * column the queries no longer name, because onUpgrade does nothing.
     */
    protected static final String COLUMN_LONGITUDE = "langtitude";
    protected static final String COLUMN_ADDRESS = "address";

    public static DeviceLocationHelper newInstance(Context ctx) {
        DeviceLocationHelper helper = new DeviceLocationHelper(ctx, TABLE_NAME, null, 1);
        return helper;
    }


    public DeviceLocationHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(TABLE_NAME);
        // Column order here does not matter to readers, since getLocation fetches each column by
        // name.
        builder.append("(")
                .append(COLUMN_ID).append(" integer primary key,")
                .append(COLUMN_DEVICE_ID).append(" varchar,")
                .append(COLUMN_LATITUDE).append(" varchar,")
                .append(COLUMN_ADDRESS).append(" varchar,")
                .append(COLUMN_LONGITUDE).append(" varchar")
                .append(")");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    protected Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionargs) {
        return db.query(TABLE_NAME, columns, selection, selectionargs, null, null, null);
    }

    public void update(DeviceLocation loc_info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, loc_info.getId());
        values.put(COLUMN_DEVICE_ID, loc_info.getDeviceId());
        values.put(COLUMN_LATITUDE, loc_info.getLati());
        values.put(COLUMN_LONGITUDE, loc_info.getLongti());
        values.put(COLUMN_ADDRESS, loc_info.getAddress());
        // Every field, including the device id, is overwritten on the row matched by id. A
        // location whose id was never read from this table matches no row, and nothing is written.
        db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(loc_info.getId())});
        db.close();
    }
    public void insert(DeviceLocation loc_info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // id is omitted so SQLite assigns it. Inserting twice for one device stores two rows.
        values.put(COLUMN_DEVICE_ID, loc_info.getDeviceId());
        values.put(COLUMN_LATITUDE, loc_info.getLati());
        values.put(COLUMN_LONGITUDE, loc_info.getLongti());
        values.put(COLUMN_ADDRESS, loc_info.getAddress());

        db.insert(TABLE_NAME, COLUMN_ID, values);
        db.close();
    }

    public void delete(String deviceid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes all rows for the device, so duplicates from repeated inserts go at once.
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


    public DeviceLocation getLocation(String deviceid) {
        DeviceLocation info = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_LATITUDE, COLUMN_LONGITUDE,COLUMN_ADDRESS}, "device_id=?", new String[]{deviceid});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first matching row is read.
                if (cursor.moveToFirst()) {

                    int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    String lati = cursor.getString(cursor.getColumnIndex(COLUMN_LATITUDE));
                    String dev_id = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                    String longti = cursor.getString(cursor.getColumnIndex(COLUMN_LONGITUDE));
                    String address = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
                    // The constructor takes longitude before latitude, the reverse of the column
                    // list; swapping these arguments would silently exchange the two values.
                    info = new DeviceLocation(id, longti,lati, dev_id, address);
                }
            }
            cursor.close();
        }
        return info;
    }

}

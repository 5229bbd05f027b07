/*
 * Stores per-device settings in one SQLite table inside a database file named after the table: a
 * device id, an alias, a device password, and a Wi-Fi SSID and password. insert and update flatten
 * DeviceSettings objects into ContentValues, and getDevice and getAllDevices rebuild them from
 * cursor rows. Each row carries an integer id that insert may let SQLite assign or copy from the
 * settings. update and delete(int) use that id, while getDevice, exists and delete(String) go by
 * device id, which the schema does not make unique.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.smarthome.Structs.DeviceSettings;

import java.util.ArrayList;
import java.util.List;

public class DeviceHelper extends SQLiteOpenHelper {
    /**
     * Serves as the table name and, through newInstance, as the database file name.
     */
    protected final static String TABLE_NAME = "device";
    protected final static String COLUMN_ID = "id";
    protected final static String COLUMN_DEVICE_ID = "device_id";
    protected final static String COLUMN_ALIAS = "alias";
    protected final static String COLUMN_PWD = "pwd";
    protected final static String COLUMN_SSID = "ssid";
    protected final static String COLUMN_WIFI_PWD = "wifi_pwd";

    /**
     * Opens the file named after the table at version 1; the framework runs onCreate when that
     * file is first created.
     */
    public static DeviceHelper newInstance(Context ctx){
        return new DeviceHelper(ctx, TABLE_NAME, null, 1);
    }

    public DeviceHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key and so acts as the rowid, filled in by SQLite when an
        // insert omits it. device_id carries no unique constraint.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(" +
                COLUMN_ID + " integer primary key," +
                COLUMN_DEVICE_ID + " varchar," +
                COLUMN_ALIAS + " varchar," +
                COLUMN_PWD + " varchar," +
                COLUMN_SSID + " varchar," +
                COLUMN_WIFI_PWD + " varchar" +
                ")");
    }

    /**
     * The framework calls this only when the helper is opened with a version above the one stored,
     * and newInstance always passes 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Overwrites all columns of the row whose id equals settings.getId(), and leaves the table
     * unchanged when no row has that id. Because rows are matched by id, settings should come from
     * getDevice or getAllDevices, or from an insert that kept its id.
     */
    public void update(DeviceSettings settings) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, settings.getId());
        values.put(COLUMN_DEVICE_ID, settings.getDeviceId());
        values.put(COLUMN_ALIAS, settings.getAlias());
        values.put(COLUMN_PWD, settings.getDevicePwd());
        values.put(COLUMN_SSID, settings.getSSID());
        values.put(COLUMN_WIFI_PWD, settings.getWifiPwd());
        db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(settings.getId())});
        db.close();
    }

    /**
     * With includeID false SQLite picks the id and any id in settings is ignored. With includeID
     * true, settings.getId() is stored; if a row with that id already exists, the primary key
     * rejects the insert and SQLiteDatabase.insert returns -1 rather than throwing.
     */
    public void insert(DeviceSettings settings, boolean includeID) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEVICE_ID, settings.getDeviceId());
        values.put(COLUMN_ALIAS, settings.getAlias());
        values.put(COLUMN_PWD, settings.getDevicePwd());
        values.put(COLUMN_SSID, settings.getSSID());
        values.put(COLUMN_WIFI_PWD, settings.getWifiPwd());
        if (includeID) {
            values.put(COLUMN_ID, settings.getId());
            // The nullColumnHack argument only takes effect when values is empty, and five columns
            // are always put before this point, so null here and COLUMN_ID below behave the same.
            db.insert(TABLE_NAME, null, values);
        }
        else
            db.insert(TABLE_NAME, COLUMN_ID, values);
        db.close();
    }

    /**
     * Shared by every reader. It adds no ordering, so rows arrive in the order SQLite returns
     * them.
     */
    protected Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionargs) {
        return db.query(TABLE_NAME, columns, selection, selectionargs, null, null, null);
    }

    /**
     * Deletes every row with this device id, duplicates included.
     */
    public void delete(String deviceid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        db.close();
    }

    /**
     * Deletes at most one row, since id is the primary key.
     */
    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Empties the table and keeps its schema, so inserts keep working without onCreate.
     */
    public void clear() {
        String sql_delete = "DELETE FROM " + TABLE_NAME + ";";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql_delete);

        db.close();
    }

    /**
     * Reads only the id column, since only the row count decides the result; the result is true
     * when one or more rows match.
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
     * Returns null when no row has this device id. When several rows match, only the first one the
     * cursor yields is used.
     */
    public DeviceSettings getDevice(String deviceid) {

        DeviceSettings settings = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_ALIAS, COLUMN_PWD,
                COLUMN_SSID, COLUMN_WIFI_PWD}, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                String deviceId = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                String alias = cursor.getString(cursor.getColumnIndex(COLUMN_ALIAS));
                String devicepwd = cursor.getString(cursor.getColumnIndex(COLUMN_PWD));
                String ssid = cursor.getString(cursor.getColumnIndex(COLUMN_SSID));
                String wifipwd = cursor.getString(cursor.getColumnIndex(COLUMN_WIFI_PWD));
                // The constructor takes the SSID and Wi-Fi password before the device password,
                // while the columns list the device password first. Passing these strings out of
                // order would still compile and store the values in the wrong fields.
                settings = new DeviceSettings(id, deviceId, alias, ssid, wifipwd, devicepwd);
            }
            cursor.close();
        }
        return settings;
    }

    /**
     * Returns every row as a DeviceSettings in cursor order, or an empty list, never null, when
     * the table is empty or the cursor is null.
     */
    public List<DeviceSettings> getAllDevices() {
        List<DeviceSettings> lst = new ArrayList<DeviceSettings>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_ALIAS, COLUMN_PWD,
                COLUMN_SSID, COLUMN_WIFI_PWD}, null, null);
        if (cursor != null) {
            // The count check skips reading on an empty result, and moveToFirst positions the
            // cursor before the do-while reads the first row.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    String deviceid = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                    String alias = cursor.getString(cursor.getColumnIndex(COLUMN_ALIAS));
                    String devicepwd = cursor.getString(cursor.getColumnIndex(COLUMN_PWD));
                    String ssid = cursor.getString(cursor.getColumnIndex(COLUMN_SSID));
                    String wifipwd = cursor.getString(cursor.getColumnIndex(COLUMN_WIFI_PWD));
                    // Uses the same argument order as getDevice, with the device password last.
                    DeviceSettings settings = new DeviceSettings(id, deviceid, alias, ssid, wifipwd, devicepwd);
                    lst.add(settings);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return lst;

    }
}

/*
 * Stores controller descriptions in one SQLite table inside a database file named after the table:
 * a device id, a model id, and model and brand names, each kept as an ename and a cname.
 * ControllerInfo objects are flattened into ContentValues on the way in and rebuilt from cursor
 * rows on the way out by getController and getAllDevices. Rows carry an integer id, while lookups,
 * exists and one delete overload go by device id, which the schema does not make unique. insert
 * either lets SQLite choose the id or keeps the one carried by the ControllerInfo.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.smarthome.Structs.ControllerInfo;

import java.util.ArrayList;
import java.util.List;

public class ControllerHelper extends SQLiteOpenHelper {
    /**
     * Serves as the table name and, through newInstance, as the database file name. Changing it
     * makes newInstance open a different file, so rows stored under the old name are no longer
     * read.
     */
    protected final static String TABLE_NAME = "ctronller";
    protected final static String COLUMN_ID = "id";
    protected final static String COLUMN_DEVICE_ID = "device_id";
    protected final static String COLUMN_MODEL_ENAME = "model_ename";
    protected final static String COLUMN_MODEL_CNAME = "model_cname";
    protected final static String COLUMN_BRAND_CNAME = "brand_cname";
    protected final static String COLUMN_BRAND_ENAME = "brand_ename";
    protected final static String COLUMN_MODEL_ID = "model_id";

    /**
     * Opens the file named after the table at version 1, and onCreate runs when that file is first
     * created.
     */
    public static ControllerHelper newInstance(Context ctx){
        return new ControllerHelper(ctx, TABLE_NAME, null, 1);
    }

    public ControllerHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite uses it as the rowid and fills it in when an
        // insert leaves it out. device_id has no unique constraint, so several rows may share one.
        db.execSQL("create table if not exists " +
                TABLE_NAME +
                "(" +
                COLUMN_ID + " integer primary key," +
                COLUMN_DEVICE_ID + " varchar," +
                COLUMN_MODEL_CNAME + " varchar," +
                COLUMN_MODEL_ID + " integer," +
                COLUMN_MODEL_ENAME + " varchar," +
                COLUMN_BRAND_CNAME + " varchar," +
                COLUMN_BRAND_ENAME + " varchar" +
                ")");
    }

    /**
     * The framework calls this only when the helper is opened with a version above the one stored
     * in the file, and newInstance always passes 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Overwrites all columns of the row whose id equals info.getId(), and changes nothing when no
     * such row exists. Rows are matched by id, not by device id, so info must carry the id it was
     * stored or read under.
     */
    public void update(ControllerInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, info.getId());
        values.put(COLUMN_DEVICE_ID, info.getDeviceId());
        values.put(COLUMN_MODEL_CNAME, info.getModelCName());
        values.put(COLUMN_MODEL_ENAME, info.getModelEName());
        values.put(COLUMN_BRAND_CNAME, info.getBrandCName());
        values.put(COLUMN_BRAND_ENAME, info.getBrandEName());
        values.put(COLUMN_MODEL_ID, info.getModelId());
        db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(info.getId())});
        db.close();
    }

    /**
     * With includeid false the id column is left out and SQLite assigns the next rowid. With
     * includeid true, info.getId() is written; if that id is already in the table, the primary key
     * rejects the row and SQLiteDatabase.insert returns -1 instead of throwing.
     */
    public void insert(ControllerInfo info, boolean includeid) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEVICE_ID, info.getDeviceId());
        values.put(COLUMN_MODEL_CNAME, info.getModelCName());
        values.put(COLUMN_MODEL_ENAME, info.getModelEName());
        values.put(COLUMN_BRAND_CNAME, info.getBrandCName());
        values.put(COLUMN_BRAND_ENAME, info.getBrandEName());
        values.put(COLUMN_MODEL_ID, info.getModelId());
        if (includeid){
            values.put(COLUMN_ID, info.getId());
            // The nullColumnHack argument is null here and COLUMN_ID in the other branch. It
            // matters only when values is empty, and six columns are always put before this point.
            db.insert(TABLE_NAME, null, values);
        }
        else
            db.insert(TABLE_NAME, COLUMN_ID, values);
        db.close();
    }

    /**
     * Shared by every reader. It adds no grouping or ordering, so row order is whatever SQLite
     * yields.
     */
    protected Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] selectionargs) {
        return db.query(TABLE_NAME, columns, selection, selectionargs, null, null, null);
    }

    /**
     * Removes every row with this device id, since device ids are not unique.
     */
    public void delete(String deviceid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        db.close();
    }

    /**
     * Removes at most one row, since ids are the primary key, and does nothing for an unknown id.
     */
    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Empties the table but keeps its schema, so later inserts need no new onCreate.
     */
    public void clear() {
        String sql_delete = "DELETE FROM " + TABLE_NAME + ";";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql_delete);

        db.close();
    }

    /**
     * Fetches only the id column, since only the row count matters. The result is true when at
     * least one row has this device id.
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
     * Returns null when no row has this device id. When several rows do, only the first one the
     * cursor yields is used.
     */
    public ControllerInfo getController(String deviceid) {

        ControllerInfo info = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_MODEL_CNAME,
                COLUMN_MODEL_ENAME, COLUMN_BRAND_CNAME, COLUMN_BRAND_ENAME, COLUMN_MODEL_ID}, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                int modelid = cursor.getInt(cursor.getColumnIndex(COLUMN_MODEL_ID));
                String deviceId = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                String modelename = cursor.getString(cursor.getColumnIndex(COLUMN_MODEL_ENAME));
                String modelcname = cursor.getString(cursor.getColumnIndex(COLUMN_MODEL_CNAME));
                String brandename = cursor.getString(cursor.getColumnIndex(COLUMN_BRAND_ENAME));
                String brandcname = cursor.getString(cursor.getColumnIndex(COLUMN_BRAND_CNAME));
                // The constructor takes model id second, modelename before modelcname and
                // brandename before brandcname, an order that differs from the query's column
                // list. Arguments are matched by position, so swapping two names still compiles.
                info = new ControllerInfo(id, modelid, deviceId, modelename, modelcname, brandename, brandcname);
            }
            cursor.close();
        }
        return info;
    }

    /**
     * Returns every row as a ControllerInfo, or an empty list, never null, when the table is empty
     * or the cursor is null.
     */
    public List<ControllerInfo> getAllDevices() {
        List<ControllerInfo> lst = new ArrayList<ControllerInfo>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DEVICE_ID, COLUMN_MODEL_CNAME,
                COLUMN_MODEL_ENAME, COLUMN_BRAND_CNAME, COLUMN_BRAND_ENAME, COLUMN_MODEL_ID}, null, null);
        if (cursor != null) {
            // The count check skips reading on an empty result, and moveToFirst positions the
            // cursor before the do-while reads the first row.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    int modelid = cursor.getInt(cursor.getColumnIndex(COLUMN_MODEL_ID));
                    String deviceid = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                    String modelename = cursor.getString(cursor.getColumnIndex(COLUMN_MODEL_ENAME));
                    String modelcname = cursor.getString(cursor.getColumnIndex(COLUMN_MODEL_CNAME));
                    String brandename = cursor.getString(cursor.getColumnIndex(COLUMN_BRAND_ENAME));
                    String brandcname = cursor.getString(cursor.getColumnIndex(COLUMN_BRAND_CNAME));
                    ControllerInfo info = new ControllerInfo(id, modelid, deviceid, modelename, modelcname, brandename, brandcname);
                    lst.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return lst;

    }
}

/*
 * Stores named presets of mode, wind direction, wind speed and temperature in a SQLite database
 * named after its table. Rows are keyed by an integer id. insert either lets SQLite assign that id
 * or, with override set, writes the preset's own id. update, getMode and delete all address a row
 * by id. exists checks whether a display name is already taken, and getAllModes reads every row
 * back into a Mode list. Every write method opens the writable database and closes it afterwards.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.smarthome.Structs.Mode;

import java.util.ArrayList;
import java.util.List;

public class ModeHelper extends SQLiteOpenHelper {
    protected static final String TABLE_NAME = "mode";

    protected static final String COLUMN_ID = "id";
    protected static final String COLUMN_DISPLAY_NAME = "display_name";
    /**
     * The column is named modes_mode in the schema. Changing this string would not reach tables
     * already created, since onUpgrade is empty.
     */
    protected static final String COLUMN_MODE = "modes_mode";
    protected static final String COLUMN_WIND_DIRECTION = "wind_direction";
    protected static final String COLUMN_WIND_SPEED = "wind_speed";
    protected static final String COLUMN_TEMP = "temp";


    public static ModeHelper newInstance(Context ctx) {
        // Uses version 1 and the table name as the database name. The schema is created on first
        // open.
        ModeHelper helper = new ModeHelper(ctx, TABLE_NAME, null, 1);
        return helper;
    }

    public ModeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists ");
        builder.append(TABLE_NAME);
        // Nothing in the schema makes display_name unique. exists is the only check on it.
        builder.append("(")
                .append(COLUMN_ID).append(" integer primary key,")
                .append(COLUMN_DISPLAY_NAME).append(" varchar,")
                .append(COLUMN_TEMP).append(" integer,")
                .append(COLUMN_WIND_SPEED).append(" integer,")
                .append(COLUMN_WIND_DIRECTION).append(" integer,")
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

    public void update(Mode mode) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, mode.getId());
        values.put(COLUMN_DISPLAY_NAME, mode.getName());
        values.put(COLUMN_MODE, mode.getMode());
        values.put(COLUMN_WIND_DIRECTION, mode.getDirection());
        values.put(COLUMN_WIND_SPEED, mode.getWindSpeed());
        values.put(COLUMN_TEMP, mode.getTempSetting());
        // Only the row with mode.getId() changes; an unknown id updates nothing.
        db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(mode.getId())});
        db.close();
    }

    public void insert(Mode mode, boolean override) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DISPLAY_NAME, mode.getName());
        values.put(COLUMN_MODE, mode.getMode());
        values.put(COLUMN_WIND_DIRECTION, mode.getDirection());
        values.put(COLUMN_WIND_SPEED, mode.getWindSpeed());
        values.put(COLUMN_TEMP, mode.getTempSetting());

        // With override, the preset's own id is inserted. For example, restoring a mode with id 4
        // keeps id 4, so a later getMode(4) finds it. If id 4 already exists, the primary key
        // clash makes insert return -1 without adding a row.
        if (override) {
             values.put(COLUMN_ID, mode.getId());
            db.insert(TABLE_NAME, null, values);
        } else {
            // Without override, the id is left to SQLite, which gives the next rowid. COLUMN_ID as
            // the null-column argument has no effect because values is never empty.
            db.insert(TABLE_NAME, COLUMN_ID, values);
        }


        db.close();
    }

    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * delete all modes
     */
    public void clear() {
        String sql_delete = "DELETE FROM " + TABLE_NAME + ";";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql_delete);
        db.close();
    }

    public boolean exists(String disp_name){
        SQLiteDatabase db = getReadableDatabase();
        // Exact match on display name, bound as an argument. Only the count is used, so any number
        // of matches above zero returns true.
        Cursor cursor = query(db, new String[]{COLUMN_ID}, COLUMN_DISPLAY_NAME + "=?", new String[]{disp_name});
        if (cursor != null){
            if (cursor.getCount() > 0){
                // The cursor is closed on both the found and the not-found path before returning.
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public Mode getMode(int id) {
        Mode mod = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DISPLAY_NAME, COLUMN_MODE, COLUMN_WIND_DIRECTION, COLUMN_WIND_SPEED, COLUMN_TEMP}, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    String disp_name = cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME));
                    int mode = cursor.getInt(cursor.getColumnIndex(COLUMN_MODE));
                    int wind_direction = cursor.getInt(cursor.getColumnIndex(COLUMN_WIND_DIRECTION));
                    int wind_speed = cursor.getInt(cursor.getColumnIndex(COLUMN_WIND_SPEED));
                    int temp = cursor.getInt(cursor.getColumnIndex(COLUMN_TEMP));
                    // The id argument is used directly, since the query matched on it. The
                    // constructor order is id, name, temp, mode, wind speed, wind direction, not
                    // the column order.
                    mod = new Mode(id, disp_name, temp, mode, wind_speed, wind_direction);
                }
            }
            cursor.close();
        }
        // Returns null when no row has this id.
        return mod;
    }
    public List<Mode> getAllModes() {
        List<Mode> lst = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = query(db, new String[]{COLUMN_ID, COLUMN_DISPLAY_NAME, COLUMN_MODE, COLUMN_WIND_DIRECTION, COLUMN_WIND_SPEED, COLUMN_TEMP}, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                        String disp_name = cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME));
                        int mode = cursor.getInt(cursor.getColumnIndex(COLUMN_MODE));
                        int wind_direction = cursor.getInt(cursor.getColumnIndex(COLUMN_WIND_DIRECTION));
                        int wind_speed = cursor.getInt(cursor.getColumnIndex(COLUMN_WIND_SPEED));
                        int temp = cursor.getInt(cursor.getColumnIndex(COLUMN_TEMP));
                        Mode mod = new Mode(id, disp_name, temp, mode, wind_speed, wind_direction);
                        lst.add(mod);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        // An empty table yields an empty list. Rows come in SQLite's order because no ORDER BY is
        // given.
        return lst;
    }

}

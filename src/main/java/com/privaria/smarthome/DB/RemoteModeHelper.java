/*
 * Stores location-based mode entries in a SQLite table and maps rows to and from RemoteMode
 * objects. Each write method (update, insert, both deletes, clear) opens a writable database, runs
 * one statement and closes it. The first getReadableDatabase or getWritableDatabase call creates
 * the table through onCreate, so calls need no set order. The three readers share one projection
 * and the same by-name column decoding. They differ only in which rows they keep: the first row
 * with a matching leaving flag for a device, only enabled rows, or every row.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.smarthome.Structs.RemoteMode;
import com.privaria.smarthome.Tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteModeHelper extends SQLiteOpenHelper {

	/**
	 * Also passed as the database file name by newInstance, so the file and the table share this
	 * name.
	 */
	protected static final String TABLE_NAME = "remote_mode";
	
	protected static final String COLUMN_DEVICE_ID      = "device_id";
	protected static final String COLUMN_LATITUDE  		= "latitude";
	protected static final String COLUMN_LONGITUDE  	= "langtitude";
	protected static final String COLUMN_DISTANCE  		= "distance";
	protected static final String COLUMN_MODE_ID        = "mode_id";
	protected static final String COLUMN_LEAVING        = "leaving";
	protected static final String COLUMN_ID             = "id";
	protected static final String COLUMN_PROMPT         = "prompt";
	protected static final String COLUMN_ENABLE         = "enable";
	protected static final String COLUMN_ADDRESS        = "address";
	
	/**
	 * Opens the helper at schema version 1 with the default cursor factory. The database file is
	 * not opened here but on the first getReadableDatabase or getWritableDatabase call.
	 */
	public static RemoteModeHelper newInstance(Context ctx)
	{
		return new RemoteModeHelper(ctx, TABLE_NAME, null, 1) ;
	}
	
	public RemoteModeHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the database file is first created, and "if not exists" keeps it from failing
	 * if the table is already there. Because id is an integer primary key, SQLite fills it in on
	 * insert when no id is given.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {	
		//executing table creation query
    	db.execSQL("create table if not exists " + TABLE_NAME + "("
                + COLUMN_ID + " integer primary key,"
                + COLUMN_DEVICE_ID        + " varchar,"
                + COLUMN_LATITUDE           + " varchar,"
                + COLUMN_LONGITUDE         + " varchar,"
                + COLUMN_ADDRESS         + " varchar,"
                + COLUMN_DISTANCE         + " integer,"
                + COLUMN_MODE_ID             + " integer,"
                + COLUMN_LEAVING          + " integer,"
                + COLUMN_ENABLE         + " integer,"
                + COLUMN_PROMPT             + " integer)"
        		);
	}

	/**
	 * Does nothing. newInstance always requests version 1, and onCreate runs only when the file is
	 * first made, so an existing file keeps the columns it was created with.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Overwrites every column of the row whose id equals mode.getId(). If no row has that id,
	 * nothing is written and no row is added. The id is also put into the values, which sets it to
	 * the same value it was matched on.
	 */
	public void update(RemoteMode mode) {
		LogUtil.d("----- update    lati :"+mode.getLatitude());
		SQLiteDatabase db = this.getWritableDatabase() ;
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID,   		 mode.getId());
		values.put(COLUMN_DEVICE_ID,   mode.getDeviceId());
		values.put(COLUMN_LATITUDE,    mode.getLatitude());
		values.put(COLUMN_LONGITUDE,  mode.getLongitude());
		values.put(COLUMN_DISTANCE,  mode.getDistance());
		values.put(COLUMN_MODE_ID,     mode.getModeId());
		values.put(COLUMN_ADDRESS,     mode.getAddress());
		// Booleans go in as 1 or 0, and the readers turn any non-zero value back into true.
		values.put(COLUMN_ENABLE,      mode.getEnable() ? 1 : 0);
		values.put(COLUMN_LEAVING,      mode.isLeaving() ? 1 : 0);
		values.put(COLUMN_PROMPT,      mode.needPrompt() ? 1 : 0);
		db.update(TABLE_NAME, values,COLUMN_ID + "=?",new String[]{String.valueOf(mode.getId())});
		db.close();
	}

	/**
	 * Adds a new row without an id, so SQLite assigns the next rowid and the id held by mode is
	 * not stored. Nothing here checks for an existing row with the same device and leaving flag.
	 * COLUMN_ID is the null-column hack, used only if the values were empty.
	 */
	public void insert(RemoteMode mode) {
		SQLiteDatabase db = this.getWritableDatabase() ;
		ContentValues values = new ContentValues();
		values.put(COLUMN_DEVICE_ID,   mode.getDeviceId());
		values.put(COLUMN_LATITUDE,    mode.getLatitude());
		values.put(COLUMN_LONGITUDE,  mode.getLongitude());
		values.put(COLUMN_DISTANCE,  mode.getDistance());
		values.put(COLUMN_ADDRESS,     mode.getAddress());
		values.put(COLUMN_MODE_ID,     mode.getModeId());
		values.put(COLUMN_ENABLE,      mode.getEnable() ? 1 : 0);
		values.put(COLUMN_LEAVING,      mode.isLeaving() ? 1 : 0);
		values.put(COLUMN_PROMPT,      mode.needPrompt() ? 1 : 0);
		db.insert(TABLE_NAME, COLUMN_ID, values);
		db.close();
	}

	/**
	 * Shared read path for the getters: whole table, with no grouping or ordering, so rows come
	 * back in whatever order SQLite returns them.
	 */
	protected Cursor query(SQLiteDatabase db,String[] columns, String selection, String[] selectionArgs) {
    	return db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
    }
	
	/**
	 * Removes every row for the given device id, whatever its leaving flag.
	 */
	public void delete(String deviceid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_DEVICE_ID + "=?", new String[]{deviceid});
		db.close();
	}	
	
	/**
	 * Removes at most one row, the one with this primary key; an unknown id deletes nothing.
	 */
	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
		db.close();
	}
	
	/**
	 * Empties the table but keeps it, so later inserts go into the same schema.
	 */
	public void clear() {
		String sql_delete = "DELETE FROM " + TABLE_NAME + ";";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql_delete);
		db.close();
	}
	
	/**
	 * Returns the first row for deviceid whose leaving flag equals isLeaving, or null when the
	 * device has no rows or none with that flag. For example, take a device with one row where
	 * leaving is 1 and another where it is 0. getMode(id, true) yields the first row and
	 * getMode(id, false) the second. With no ORDER BY, if several rows share both values, SQLite's
	 * row order decides which one wins.
	 */
	public RemoteMode getMode(String deviceid , boolean isLeaving) {
		RemoteMode info = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = query(db, new String[]{COLUMN_ID,COLUMN_DEVICE_ID,COLUMN_LATITUDE,COLUMN_LONGITUDE,COLUMN_DISTANCE, COLUMN_MODE_ID, COLUMN_LEAVING,COLUMN_PROMPT,COLUMN_ADDRESS,COLUMN_ENABLE}, 
				COLUMN_DEVICE_ID + "=?",new String[]{deviceid});
        if (cursor != null)
        {
        	if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
        		do
        		{
            		int id =          cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                	String latitude       = cursor.getString(cursor.getColumnIndex(COLUMN_LATITUDE));
                	String deviceId       = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                	String longitude     = cursor.getString(cursor.getColumnIndex(COLUMN_LONGITUDE));
                	int distance     = cursor.getInt(cursor.getColumnIndex(COLUMN_DISTANCE));
            		int mode       = cursor.getInt(cursor.getColumnIndex(COLUMN_MODE_ID));
            		boolean leaving = cursor.getInt(cursor.getColumnIndex(COLUMN_LEAVING))  != 0;
            		boolean prompt  = cursor.getInt(cursor.getColumnIndex(COLUMN_PROMPT))   != 0;
            		boolean enable  = cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE))  != 0;
            		String address  = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
            		// The leaving filter is applied here in Java rather than in the SQL selection,
            		// and break stops the scan at the first match.
            		if(leaving == isLeaving)
            		{
            			info = new RemoteMode(id, deviceId , mode , latitude, longitude,address, distance,leaving,prompt,enable);break;
            		}
                }while (cursor.moveToNext());
            }
        	cursor.close();
        }
        return info;
	}
	
	/**
	 * Reads all rows and keeps only those whose enable column is non-zero, filtering in Java. It
	 * returns an empty list, not null, when no row is enabled or the table is empty.
	 */
	public List<RemoteMode> getAllEnableModes()
	{
		List<RemoteMode> lst = new ArrayList<RemoteMode>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = query(db, new String[]{COLUMN_ID,COLUMN_DEVICE_ID, COLUMN_LATITUDE,COLUMN_LONGITUDE, COLUMN_DISTANCE,COLUMN_MODE_ID, COLUMN_LEAVING,COLUMN_PROMPT,COLUMN_ADDRESS,COLUMN_ENABLE}, 
				null,null);
        if (cursor != null)
        {
        	if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
        		do
        		{
        			int id =          cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                	String latitude       = cursor.getString(cursor.getColumnIndex(COLUMN_LATITUDE));
                	String deviceId       = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                	String longitude     = cursor.getString(cursor.getColumnIndex(COLUMN_LONGITUDE));
                	int distance     = cursor.getInt(cursor.getColumnIndex(COLUMN_DISTANCE));
            		int mode       = cursor.getInt(cursor.getColumnIndex(COLUMN_MODE_ID));
            		boolean leaving = cursor.getInt(cursor.getColumnIndex(COLUMN_LEAVING))  != 0;
            		boolean prompt  = cursor.getInt(cursor.getColumnIndex(COLUMN_PROMPT))   != 0;
            		boolean enable  = cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE))  != 0;
            		String address  = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
            		if(enable)
            		{
            			RemoteMode info = new RemoteMode(id, deviceId , mode , latitude, longitude, address, distance,leaving,prompt,enable);
            			lst.add(info);
            		}
                	
                }while (cursor.moveToNext());
            }
        	cursor.close();
        }
        return lst;		
	}
	
	/**
	 * Returns one RemoteMode per row with no filtering, or an empty list for an empty table. The
	 * projection lists address and enable in a different order from the other getters. That does
	 * not matter, because every value is fetched by column name.
	 */
	public List<RemoteMode> getAllModes() {
		List<RemoteMode> lst = new ArrayList<RemoteMode>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = query(db, new String[]{COLUMN_ID,COLUMN_DEVICE_ID, COLUMN_LATITUDE,COLUMN_LONGITUDE, COLUMN_DISTANCE,COLUMN_MODE_ID, COLUMN_LEAVING,COLUMN_PROMPT,COLUMN_ENABLE,COLUMN_ADDRESS}, 
				null,null);
        if (cursor != null)
        {
        	if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
        		do
        		{
            		int id =          cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                	String latitude       = cursor.getString(cursor.getColumnIndex(COLUMN_LATITUDE));
                	String deviceId       = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                	String longitude     = cursor.getString(cursor.getColumnIndex(COLUMN_LONGITUDE));
                	String address = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
                	int distance     = cursor.getInt(cursor.getColumnIndex(COLUMN_DISTANCE));
            		int mode       = cursor.getInt(cursor.getColumnIndex(COLUMN_MODE_ID));
            		boolean leaving = cursor.getInt(cursor.getColumnIndex(COLUMN_LEAVING))  != 0;
            		boolean prompt  = cursor.getInt(cursor.getColumnIndex(COLUMN_PROMPT))   != 0;
            		boolean enable  = cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLE))  != 0;
            		RemoteMode info = new RemoteMode(id, deviceId , mode , latitude, longitude, address, distance,leaving,prompt,enable);
            		lst.add(info);
                }while (cursor.moveToNext());
            }
        	cursor.close();
        }
        return lst;
	}
}

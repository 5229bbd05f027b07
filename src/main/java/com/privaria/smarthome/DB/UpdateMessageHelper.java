/*
 * Persists update messages in their own SQLite table and database file and turns stored rows back
 * into UpdateMessage entries typed as MessageContent. Each write opens a writable database, runs
 * one statement and closes it. A message is split into version fields (name, url, time, code,
 * object), two integer flags and the read state. getAllMessages reassembles it by passing most
 * fields to the UpdateMessage constructor. It then applies the two flags through setFlag and the
 * read state through read().
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.smarthome.Structs.MessageContent;
import com.privaria.smarthome.Structs.UpdateMessage;

import java.util.ArrayList;
import java.util.List;

public class UpdateMessageHelper extends SQLiteOpenHelper {
	
	/**
	 * Also used as the database file name by newInstance.
	 */
	protected static final String TABLE_NAME = "update_messages";
	
	protected static final String COLUMN_ID     		= "id";
	protected static final String COLUMN_RECV_TIME      = "recv_time";
	protected static final String COLUMN_NAME  		    = "version_name";
	protected static final String COLUMN_URL            = "version_url";
	protected static final String COLUMN_TIME          = "version_time";
	protected static final String COLUMN_CODE      = "version_code";
	protected static final String COLUMN_ALIAS  		= "alias";
	protected static final String COLUMN_READ  			= "read";
	protected static final String COLUMN_DEVICE_ID      = "device_id";
	/**
	 * flag_obj and flag_oper are filled from getFlagObject and getFlagOperation. They are handed
	 * back to setFlag in the order operation, then object.
	 */
	protected static final String COLUMN_FLAG_OBJ      = "flag_obj";
	protected static final String COLUMN_FLAG_OPER      = "flag_oper";
	protected static final String COLUMN_OBJECT      = "version_object";
	
	public static UpdateMessageHelper newInstance(Context context)
	{
		return new UpdateMessageHelper(context, TABLE_NAME, null, 1) ;
	}
	
	public UpdateMessageHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the database file is first created. version_code and version_object are
	 * integers, while version_time and recv_time are text; SQLite fills id on insert.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {	
		//executing table creation query
    	db.execSQL("create table if not exists " + TABLE_NAME + "("
                + COLUMN_ID + " integer primary key,"
                + COLUMN_DEVICE_ID        + " varchar,"
                + COLUMN_NAME          + " varchar,"
                + COLUMN_URL             + " varchar,"
                + COLUMN_ALIAS            + " varchar,"
                + COLUMN_OBJECT          + " integer,"
                + COLUMN_READ        + " integer,"
                + COLUMN_FLAG_OPER            + " integer,"
                + COLUMN_FLAG_OBJ            + " integer,"
                + COLUMN_TIME    + " varchar,"
                + COLUMN_RECV_TIME    + " varchar,"
                + COLUMN_CODE    + " integer)"
        		);
	}

	/**
	 * Empty. newInstance always asks for version 1, so an existing file keeps the columns it was
	 * first created with.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Rewrites all columns of the row whose id equals msg.getId(); nothing is added when no row
	 * has that id. The version_code column takes the value of getVersion.
	 */
	public void update(UpdateMessage msg) {
		SQLiteDatabase db = this.getWritableDatabase() ;
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID,   		 msg.getId());
		values.put(COLUMN_DEVICE_ID,   msg.getDeviceId());
		values.put(COLUMN_NAME,       msg.getName());
		values.put(COLUMN_URL,  msg.getUrl());
		values.put(COLUMN_TIME,     msg.getTime());
		values.put(COLUMN_CODE,  		 msg.getVersion());
		values.put(COLUMN_ALIAS,       msg.getAlias());
		values.put(COLUMN_RECV_TIME,       msg.getRecvTime());
		values.put(COLUMN_FLAG_OBJ,       msg.getFlagObject());
		values.put(COLUMN_FLAG_OPER,       msg.getFlagOperation());
		values.put(COLUMN_READ,         msg.isRead() ? 1 : 0);
		values.put(COLUMN_OBJECT,         msg.getObject());
		
		db.update(TABLE_NAME, values,COLUMN_ID + "=?",new String[]{String.valueOf(msg.getId())});
		db.close();
	}
	
	/**
	 * Adds a row without an id so SQLite assigns one. No check is made for an existing row with
	 * the same values.
	 */
	public void insert(UpdateMessage msg) {
		SQLiteDatabase db = this.getWritableDatabase() ;
		ContentValues values = new ContentValues();
		values.put(COLUMN_DEVICE_ID,   		 msg.getDeviceId());
		values.put(COLUMN_NAME,  msg.getName());
		values.put(COLUMN_URL,  		 msg.getUrl());
		values.put(COLUMN_TIME,       msg.getTime());
		values.put(COLUMN_ALIAS,       msg.getAlias());
		values.put(COLUMN_RECV_TIME,       msg.getRecvTime());
		values.put(COLUMN_READ,         msg.isRead() ? 1 : 0);
		values.put(COLUMN_FLAG_OBJ,       msg.getFlagObject());
		values.put(COLUMN_FLAG_OPER,       msg.getFlagOperation());
		values.put(COLUMN_CODE,  		 msg.getVersion());
		values.put(COLUMN_OBJECT,  		 msg.getObject());
		db.insert(TABLE_NAME, COLUMN_ID, values);
		db.close();
	}

	/**
	 * Shared whole-table query with no ordering; the caller picks the columns and the filter.
	 */
	protected Cursor query(SQLiteDatabase db,String[] columns, String selection, String[] selectionArgs) {
    	return db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
    }
	
	/**
	 * Deletes only the row with this primary key; an unknown id removes nothing.
	 */
	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
		db.close();
	}

	/**
	 * Removes every row and keeps the table.
	 */
	public void clear() {
		String sql_delete = "DELETE FROM " + TABLE_NAME + ";";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql_delete);
		db.close();
	}
	
	/**
	 * Reads every row into an UpdateMessage and returns the list typed as MessageContent. An empty
	 * table yields an empty list, not null.
	 */
	public List<MessageContent> getAllMessages() {
		List<MessageContent> lst = new ArrayList<MessageContent>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = query(db, new String[]{COLUMN_ID,COLUMN_DEVICE_ID, COLUMN_NAME,COLUMN_URL,COLUMN_TIME,COLUMN_ALIAS,COLUMN_RECV_TIME,COLUMN_READ,COLUMN_FLAG_OBJ,COLUMN_FLAG_OPER,COLUMN_CODE,COLUMN_OBJECT}, 
				null,null);
        if (cursor != null)
        {
        	if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
        		do
        		{

            		int id =          cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                	String deviceId       = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                	String name     = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                	String url       = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
                	String time       = cursor.getString(cursor.getColumnIndex(COLUMN_TIME));
                	int code = cursor.getInt(cursor.getColumnIndex(COLUMN_CODE));
                	int object = cursor.getInt(cursor.getColumnIndex(COLUMN_OBJECT));
                	String alias       = cursor.getString(cursor.getColumnIndex(COLUMN_ALIAS));
            		boolean read       = cursor.getInt(cursor.getColumnIndex(COLUMN_READ))  != 0;
            		String recvTime = cursor.getString(cursor.getColumnIndex(COLUMN_RECV_TIME));
                    int flag_obj = cursor.getInt(cursor.getColumnIndex(COLUMN_FLAG_OBJ));
                    int flag_oper = cursor.getInt(cursor.getColumnIndex(COLUMN_FLAG_OPER));

                    // The constructor takes id, device, object, code, url, name, time, alias and
                    // receive time, which is not the column order. Two same-typed arguments such
                    // as url and name can be swapped here without any compile error.
                    UpdateMessage msg = new UpdateMessage(id, deviceId, object, code, url,name ,time, alias, recvTime);
            		// setFlag takes the operation flag first and the object flag second, the
            		// reverse of how the columns are listed in the projection.
            		msg.setFlag(flag_oper , flag_obj );
                    // Read state is not a constructor argument, so a non-zero column is applied
                    // afterwards through read().
                    if(read)
            			msg.read();
            		
            		lst.add(msg);
                }while (cursor.moveToNext());
            }
        	cursor.close();
        }
        return lst;
	}
}

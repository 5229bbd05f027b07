/*
 * Persists revoke messages in their own SQLite table and database file and rebuilds them as
 * MessageContent entries. Writes open a writable database, run one statement and close it. update
 * and insert take a Context because the stored content text comes from msg.getContent(context).
 * getAllMessages reads every row back and passes the stored content string to the RevokeMessage
 * constructor. It then restores the read flag separately.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privaria.smarthome.Structs.MessageContent;
import com.privaria.smarthome.Structs.RevokeMessage;

import java.util.ArrayList;
import java.util.List;

public class RevokeMessageHelper extends SQLiteOpenHelper {
	
	/**
	 * Also the database file name, since newInstance passes it as the helper's name.
	 */
	protected static final String TABLE_NAME = "revoke_messages";
	
	protected static final String COLUMN_ID     		= "id";
	protected static final String COLUMN_RECV_TIME      = "recv_time";
	protected static final String COLUMN_MOBILE_NUMBER  = "mobile_number";
	protected static final String COLUMN_CONTENT  		= "content";
	protected static final String COLUMN_ALIAS  		= "alias";
	protected static final String COLUMN_READ  			= "read";
	protected static final String COLUMN_DEVICE_ID      = "device_id";
	
	public static RevokeMessageHelper newInstance(Context context)
	{
		return new RevokeMessageHelper(context, TABLE_NAME, null, 1) ;
	}
	
	public RevokeMessageHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the database file is first created; SQLite fills the integer primary key id
	 * on insert. recv_time is kept in a varchar column and handed back as a string.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {	
		//executing table creation query
    	db.execSQL("create table if not exists " + TABLE_NAME + "("
                + COLUMN_ID + " integer primary key,"
                + COLUMN_DEVICE_ID        + " varchar,"
                + COLUMN_CONTENT          + " varchar,"
                + COLUMN_READ             + " integer,"
                + COLUMN_ALIAS            + " varchar,"
                + COLUMN_RECV_TIME        + " varchar,"
                + COLUMN_MOBILE_NUMBER    + " varchar)"
        		);
	}

	/**
	 * Empty. newInstance always asks for version 1, so an existing file keeps the schema it was
	 * first created with.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Rewrites every column of the row whose id equals msg.getId(); no row is added when that id
	 * is absent. Content is recomputed through the Context at this call, so the stored text is
	 * whatever getContent returns at update time.
	 */
	public void update(RevokeMessage msg , Context context) {
		SQLiteDatabase db = this.getWritableDatabase() ;
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID,   		 msg.getId());
		values.put(COLUMN_DEVICE_ID,   msg.getDeviceId());
		values.put(COLUMN_ALIAS,       msg.getAlias());
		values.put(COLUMN_MOBILE_NUMBER,  msg.getMobileNumber());
		values.put(COLUMN_READ,         msg.isRead() ? 1 : 0);
		values.put(COLUMN_CONTENT,  		 msg.getContent(context));
		values.put(COLUMN_RECV_TIME,       msg.getRecvTime());
		db.update(TABLE_NAME, values,COLUMN_ID + "=?",new String[]{String.valueOf(msg.getId())});
		db.close();
	}
	
	/**
	 * Appends a row without an id so SQLite assigns one. Any id held by msg is not stored, and
	 * duplicates are not checked.
	 */
	public void insert(RevokeMessage msg , Context context) {
		SQLiteDatabase db = this.getWritableDatabase() ;
		ContentValues values = new ContentValues();
		values.put(COLUMN_DEVICE_ID,   		 msg.getDeviceId());
		values.put(COLUMN_MOBILE_NUMBER,  msg.getMobileNumber());
		values.put(COLUMN_CONTENT,  		 msg.getContent(context));
		values.put(COLUMN_ALIAS,       msg.getAlias());
		values.put(COLUMN_RECV_TIME,       msg.getRecvTime());
		values.put(COLUMN_READ,         msg.isRead() ? 1 : 0);
		db.insert(TABLE_NAME, COLUMN_ID, values);
		db.close();
	}

	/**
	 * Shared query over the whole table with no ordering, so getAllMessages returns rows in
	 * SQLite's own order.
	 */
	protected Cursor query(SQLiteDatabase db,String[] columns, String selection, String[] selectionArgs) {
    	return db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
    }
	
	/**
	 * Deletes only the row with that primary key; an unknown id removes nothing.
	 */
	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
		db.close();
	}
	
	/**
	 * Removes all rows but keeps the table.
	 */
	public void clear() {
		String sql_delete = "DELETE FROM " + TABLE_NAME + ";";
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(sql_delete);
		db.close();
	}
	
	/**
	 * Builds one RevokeMessage per row and returns them typed as MessageContent. An empty table
	 * gives an empty list, not null.
	 */
	public List<MessageContent> getAllMessages() {
		List<MessageContent> lst = new ArrayList<MessageContent>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = query(db, new String[]{COLUMN_ID,COLUMN_DEVICE_ID, COLUMN_MOBILE_NUMBER,COLUMN_CONTENT,COLUMN_READ,COLUMN_RECV_TIME,COLUMN_ALIAS}, 
				null,null);
        if (cursor != null)
        {
        	if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
        		do
        		{
            		int id =          cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                	String num       = cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_NUMBER));
                	String deviceId       = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
                	String content     = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
                	String alias       = cursor.getString(cursor.getColumnIndex(COLUMN_ALIAS));
            		boolean read       = cursor.getInt(cursor.getColumnIndex(COLUMN_READ))  != 0;
            		String recvTime = cursor.getString(cursor.getColumnIndex(COLUMN_RECV_TIME));
            		
            		// The read column is not a constructor argument. A stored non-zero value is
            		// applied by calling read() on the new message, while zero leaves the message
            		// as the constructor made it.
            		RevokeMessage msg = new RevokeMessage(deviceId , num, id ,content,alias,recvTime);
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

/*
 * SQLite store that maps a download url to the file it was saved as, one row per url. Every method
 * opens the database through the helper, runs one statement and closes it again. Callers therefore
 * never open or close anything themselves, and an instance from newInstance can be kept or made
 * anew.
 */
package com.privaria.smarthome.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps downloaded files, url to file name, in their own database file named "image". The file
 * name is relative to the download folder.
 */
public class ImageHelper extends SQLiteOpenHelper {
	protected static final String TABLE_NAME = "image";

	protected static final String COLUMN_URL = "url";
	protected static final String COLUMN_FILE_NAME = "file_name";

	/**
	 * One database file per table, schema version 1.
	 */
	public static ImageHelper newInstance(Context ctx) {
		// The table name doubles as the database file name.
		ImageHelper helper = new ImageHelper(ctx, TABLE_NAME, null, 1);
		return helper;
	}

	public ImageHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is the primary key, which makes insert() replace an earlier row instead of
		// duplicating it.
		db.execSQL("create table if not exists " + TABLE_NAME + "(" + COLUMN_URL + " varchar primary key,"
				+ COLUMN_FILE_NAME + " varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Records fileName for url, replacing an earlier record of the same url.
	 */
	public void insert(String url, String fileName) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_URL, url);
		values.put(COLUMN_FILE_NAME, fileName);
		// CONFLICT_REPLACE removes the old row for the same url and inserts this one; for example,
		// a second insert of a url with "b.jpg" leaves only "b.jpg".
		db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// Closed after each call; the next call opens it again.
		db.close();
	}

	/**
	 * Returns the file name recorded for url, or null when there is none.
	 */
	public String getPath(String url) {
		String path = null;
		// A null url cannot be bound as a selection argument, so null is returned at once.
		if (url == null) {
			return null;
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_FILE_NAME}, COLUMN_URL + "=?", new String[]{url},
				null, null, null);
		if (cursor != null) {
			// Only the first row is read; the primary key allows at most one.
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		db.close();
		return path;
	}

	public void delete(String url) {
		if (url == null) {
			return;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting a url that has no row changes nothing.
		db.delete(TABLE_NAME, COLUMN_URL + "=?", new String[]{url});
		db.close();
	}
}

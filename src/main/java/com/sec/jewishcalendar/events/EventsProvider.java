/*
 * Keeps the events in a single SQLite table, created on first use, with every column stored as
 * text beside an autoincrementing _id. Each operation ignores its uri and works on that table.
 */
package com.sec.jewishcalendar.events;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the events in one SQLite table. Selections and their arguments are passed to SQLite as
 * the callers give them, and rows come back in the order they were added.
 */
public class EventsProvider extends ContentProvider
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.sec.jewishcalendar.events.EventsProvider/events");
	private static final String DATABASE_NAME = "events.db";
	private static final String TABLE = "events";
	private SQLiteOpenHelper mDbHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// AUTOINCREMENT keeps ids growing and never reuses a deleted row's id, so ordering by
			// _id follows insertion.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, fromDateAndTime TEXT, "
					+ "toDateAndTime TEXT, eventDescription TEXT, _recurrence TEXT, _reminder TEXT, "
					+ "lastOccurenceFromDateAndTime TEXT, lastOccurenceToDateAndTime TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	@Override
	public boolean onCreate()
	{
		// Only builds the helper; the database file is opened, and the first time created with its
		// table, on the first read or write.
		mDbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return mDbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
				sortOrder == null ? "_id" : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		long id = mDbHelper.getWritableDatabase().insert(TABLE, null, values);
		// The new row's id is appended to CONTENT_URI, e.g. _id 7 gives CONTENT_URI followed by
		// /7.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return mDbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// A null selection deletes every row; the number of deleted rows is returned.
		return mDbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		// The same directory type for any uri.
		return "vnd.android.cursor.dir/vnd.com.sec.jewishcalendar.event";
	}
}

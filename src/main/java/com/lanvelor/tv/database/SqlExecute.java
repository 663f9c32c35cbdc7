/*
 * Reads and writes rows of the info table by position. Each method builds a new helper, opens a
 * writable database, runs one query or write and closes the database before returning, so the two
 * fields only hold the last, already closed handles. A caller can use isHaving to decide between
 * myInsert for a new position and myUpdate for an existing one.
 */
package com.lanvelor.tv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqlExecute
{

	private MyopenHelper myopenHelper;
	private SQLiteDatabase db;

	public boolean isHaving(Context context,int position)
	{
		boolean flag = false;
		myopenHelper = new MyopenHelper(context);
		db = myopenHelper.getWritableDatabase();

		// The position is passed as a string selection argument.
		Cursor cursor = db.query("info", null, "position=?", new String[] { "" + position }, null, null, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			flag = true;
		}
		else
		{
			flag = false;
		}
		cursor.close();
		db.close();
		return flag;
	}

	// {videoIndex ,videoCurrent}
	public int[] myQuery(Context context,int position)
	{
		// Stays {0, 0} when no row matches, which cannot be told apart from a stored row of zeros.
		int[] result = new int[2];
		myopenHelper = new MyopenHelper(context);
		db = myopenHelper.getWritableDatabase();

		Cursor cursor = db.query("info", null, "position=?", new String[] { "" + position }, null, null, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			// position is the primary key, so at most one row matches.
			while (cursor.moveToNext())
			{
				// With a null projection the columns come back in table order position,
				// videoIndex, videoCurrent, hence indexes 1 and 2.
				result[0] = cursor.getInt(1);
				result[1] = cursor.getInt(2);
			}
		}
		cursor.close();
		db.close();
		return result;
	}

	public int myUpdate(Context context,int position, int videoIndex, int videoCurrent)
	{
		int result;
		myopenHelper = new MyopenHelper(context);
		db = myopenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("videoIndex", videoIndex);
		values.put("videoCurrent", videoCurrent);
		// Returns the number of rows changed, 0 when the position has no row yet.
		result = db.update("info", values, "position=?", new String[] { "" + position });
		db.close();
		return result;
	}

	public long myInsert(Context context,int position, int videoIndex, int videoCurrent)
	{
		long result;
		myopenHelper = new MyopenHelper(context);
		db = myopenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("videoIndex", videoIndex);
		values.put("videoCurrent", videoCurrent);
		values.put("position", position);
		// Returns the new row id, or -1 if the insert fails, for example when the position already
		// exists.
		result = db.insert("info", null, values);
		db.close();
		return result;
	}

}

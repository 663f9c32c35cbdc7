/*
 * Opens the SQLite file "resumeplay" at schema version 1 and creates its one table, info, keyed by
 * position, storing a video index and current playback value per position.
 */
package com.lanvelor.tv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyopenHelper extends SQLiteOpenHelper
{

	public MyopenHelper(Context context)
	{
		super(context, "resumeplay", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table info(position integer primary key autoincrement,videoIndex integer,videoCurrent long)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

}

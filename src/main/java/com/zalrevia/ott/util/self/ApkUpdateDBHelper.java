/*
 * Opens the database file zalrevia_ott.db at schema version 1 and creates the apk_update table on
 * first use. One instance is shared through getInstance. onUpgrade is empty, so a higher version
 * number would leave the table as it is.
 */
package com.zalrevia.ott.util.self;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApkUpdateDBHelper  extends SQLiteOpenHelper{
	public static final String LABLE="apk_update";
	private static ApkUpdateDBHelper helper;
	
	public static ApkUpdateDBHelper getInstance(Context con)
	{
		if(helper==null)
		{
			helper=new ApkUpdateDBHelper(con);
		}
		return helper;
	}
	
	private ApkUpdateDBHelper(Context context) {
		super(context, "zalrevia_ott.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrement means deleted ids are not handed out again.
		String sql="create table "+LABLE+" (_id integer primary key autoincrement,version REAL,path text,state INTEGER,time INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Only drops the static reference; the helper itself is not closed here.
	 */
	public void destory(){
		helper=null;
	}

}

/*
 * Reads and writes rows of the apk_update table (version, path, state, time) through the shared
 * ApkUpdateDBHelper. Each method gets a database from the helper, runs one insert, query, update
 * or delete, and closes it before returning, so no connection is held between calls. One instance
 * is shared through getInstance, and query and findAll map rows to UpdateDBEntity.
 */
package com.zalrevia.ott.util.self;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrevia.ott.entity.UpdateDBEntity;

import java.util.ArrayList;

public class ApkUpdateBDAO {
	/**
	 * Created lazily by getInstance, and cleared by destroy.
	 */
	private static ApkUpdateBDAO dao;
	private ApkUpdateDBHelper helper;
	
	private ApkUpdateBDAO(Context con){
		helper=ApkUpdateDBHelper.getInstance(con);
	}
	
	public int add(String version,String path){
		// Stays -1 if the database is not open; db.insert also returns -1 when the insert fails.
		int id=-1;
		SQLiteDatabase db=helper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues values=new ContentValues();
			values.put("version", version);
			values.put("path", path);
			// The text "0" goes into an INTEGER-affinity column, so SQLite stores it as 0,
			// matching the int overload below.
			values.put("state", "0");
			values.put("time", System.currentTimeMillis());
			// insert returns the new row's _id as a long, narrowed to int here.
			id=(int) db.insert(ApkUpdateDBHelper.LABLE, null, values);
			db.close();
		}
		return id;
	}
	
	public int add(String version,String path,int state){
		int id=-1;
		SQLiteDatabase db=helper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues values=new ContentValues();
			values.put("version", version);
			values.put("path", path);
			values.put("state", state);
			values.put("time", System.currentTimeMillis());
			id=(int) db.insert(ApkUpdateDBHelper.LABLE, null, values);
			db.close();
		}
		return id;
	}
	
	public void delete(int id){
		SQLiteDatabase db=helper.getWritableDatabase();
		if(db.isOpen()){
			db.delete(ApkUpdateDBHelper.LABLE, " _id=?", new String[]{String.valueOf(id)});
			db.close();
		}
	}
	
	public UpdateDBEntity query(String version){
		UpdateDBEntity info=null;
		SQLiteDatabase db=helper.getReadableDatabase();
		if(db.isOpen()){
			// Only the first matching row is read, so when several rows share a version the others
			// are ignored.
			Cursor c=db.query(ApkUpdateDBHelper.LABLE, null, " version=?", new String[]{version}, null, null, null);
			if(c.moveToFirst()){
				int _id=c.getInt(c.getColumnIndex("_id"));
				String path=c.getString(c.getColumnIndex("path"));
				int state=c.getInt(c.getColumnIndex("state"));
				long time=c.getLong(c.getColumnIndex("time"));
				
				// Stays null when no row matches, so callers must check for null.
				info=new UpdateDBEntity(_id, version, path, state, time);
			}
			c.close();
			db.close();
		}
		return info;
	}
	
	public void update(UpdateDBEntity info){
		SQLiteDatabase db=helper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues values=new ContentValues();
			values.put("version", info.getVersion());
			values.put("path", info.getPath());
			values.put("state", info.getState());
			// The time is reset to now on every update; any time held in info is not written.
			values.put("time", System.currentTimeMillis());
			
			// The row is chosen by info's _id, and its version, path and state are all overwritten
			// from info.
			db.update(ApkUpdateDBHelper.LABLE, values, " _id=?", new String[]{String.valueOf(info.get_id())});
			db.close();
		}
	}
	

	
	public ArrayList<UpdateDBEntity> findAll(){
		ArrayList<UpdateDBEntity> list=new ArrayList<UpdateDBEntity>();
		SQLiteDatabase db=helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor c=db.query(ApkUpdateDBHelper.LABLE, null, null, null, null, null, null);
			// The cursor starts before the first row, so moveToNext visits every row; an empty
			// table gives an empty list, not null.
			while(c.moveToNext()){
				int _id=c.getInt(c.getColumnIndex("_id"));
				String version=c.getString(c.getColumnIndex("version"));
				String path=c.getString(c.getColumnIndex("path"));
				int state=c.getInt(c.getColumnIndex("state"));
				long time=c.getLong(c.getColumnIndex("time"));
				
				list.add(new UpdateDBEntity(_id, version, path, state, time));
			}
			c.close();
			db.close();
		}
		return list;
	}
	
	
	public void deleteAll(){
		SQLiteDatabase db=helper.getWritableDatabase();
		if(db.isOpen()){
			db.delete(ApkUpdateDBHelper.LABLE, null, null);
			db.close();
		}
	}
	
	/**
	 * The first Context passed is kept for the life of the instance; later calls ignore theirs.
	 */
	public static ApkUpdateBDAO getInstance(Context context){
		if(dao==null){
			dao=new ApkUpdateBDAO(context);
		}
		return dao;
	}
	
	/**
	 * Clears the helper's singleton and this one, so the next getInstance builds both anew.
	 */
	public void destroy(){
		helper.destory();
		dao=null;
	}
}

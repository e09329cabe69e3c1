/*
 * Wraps the SQLite database opened through SqlCon in small helpers that each open a handle, run
 * one statement and usually close it again. localdata caches one text value per string key.
 * codedata holds, per classid, a v1 text row and a list of v2/code_name rows. localmain holds
 * sixteen-column records per class and id, and download_info holds per-thread progress. Most
 * writes delete matching rows before inserting, so saving again replaces a row instead of adding a
 * duplicate. Lookups return "" or an empty list when nothing matches.
 */
package com.biz.main;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class Dao {
	
	/**
	 * Owned by this object. Every method gets a fresh database handle from it, and closeDb shuts
	 * it down.
	 */
	private SqlCon dbHelper;
	public Dao(Context context){
		dbHelper = new SqlCon(context);
	}
	
/**
 * Returns localtext from the first row whose mainkey equals url, or "" when there is none. Both
 * branches close the cursor and the handle before returning.
 */
public String LoadLocalData(String url){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select  localtext from localdata where mainkey=? ";
		String result="";
		Cursor c = db.rawQuery(sql, new String[]{url});
		if (c.moveToFirst()) {
			result = c.getString(0);
			c.close();
			db.close();
		}else{
			c.close();
			db.close();
			return result;
		}
		return result;

	}

	/**
	 * Deleting the key first keeps at most one row per mainkey, so LoadLocalData reads back the
	 * latest value. Always returns true, because a failing statement throws instead of returning
	 * false.
	 */
	public  boolean SaveLocalData(String Url,String Result) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("localdata", "mainkey=?", new String[] {
				Url });
		String sql = "insert into localdata(mainkey,localtext) values (?,?)";
		Object obj[] = {Url,Result};
		db.execSQL(sql, obj);
		db.close();
		return true;
	}
	
	/**
	 * Removes every codedata row for the classid: both the v1 row written by updataProtext and all
	 * the list rows added by updataSpin.
	 */
	public void cleanSpin(String classid){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("codedata", "classid=?", new String[] {
				classid });
		db.close();
	}
	
	/**
	 * The delete clears all codedata rows for the classid, including list rows from updataSpin. It
	 * then inserts one row with only classid and v1 set.
	 */
	public  boolean updataProtext(String protext,String classid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("codedata", "classid=?", new String[] {
				classid });
		db.close();
		dbHelper.getReadableDatabase();
		// The handle closed above can't be reused, so a new writable one is opened for the insert.
		db = dbHelper.getWritableDatabase();
		String sql = "insert into codedata(classid,v1) values (?,?)";
		Object obj[] = {classid,protext};
		db.execSQL(sql, obj);
		db.close();
		return true;
	}
	
	/**
	 * Reads v1 from the first codedata row for the classid, or returns "" when no row exists.
	 */
	public String getProtext(String classid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select  v1 from codedata where classid=? ";
		String result="";
		Cursor c = db.rawQuery(sql, new String[]{classid});
		if (c.moveToFirst()) {
			result = c.getString(0);
			c.close();
			db.close();
		}else{
			c.close();
			db.close();
			return result;
		}
		return result;

	}
	
	/**
	 * Appends without deleting, so the same call made twice stores two rows; clearing a list
	 * before refilling it needs cleanSpin. Note the swap: spincid goes to column v2 and spinname
	 * to code_name.
	 */
	public  boolean updataSpin(String classid,String spinname,String spincid) {
		dbHelper.getReadableDatabase();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into codedata(classid,v2,code_name) values (?,?,?)";
		Object obj[] = {classid,spincid,spinname};
		db.execSQL(sql, obj);
		db.close();
		return true;
	}
	
	/**
	 * Each matching row becomes a map with keys classid (read as int), cid (from v2) and name
	 * (from code_name), in cursor order. No match gives an empty list.
	 */
	public ArrayList<HashMap<String,Object>> getSpin(String classid) {
		ArrayList<HashMap<String,Object>> spData=new ArrayList<HashMap<String,Object>>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select  classid,v2,code_name from codedata where classid=? ";
		Cursor c = db.rawQuery(sql, new String[] { classid});
		while(c.moveToNext()){
			   HashMap<String, Object> valueMap = new HashMap<String, Object>();
			   valueMap.put("classid", c.getInt(0));
			   valueMap.put("cid", c.getString(1).toString());
 			   valueMap.put("name", c.getString(2).toString());
			   spData.add(valueMap);
		}   
		return spData;
	}
	
	
	/**
	 * Deleting by class and id first makes that pair act as a unique key. The sixteen arguments
	 * bind by position in the column order of the insert.
	 */
	public  void saveInfos(String id,String title,String type,String summary,String intime,String classid,
			String v1,String v2,String v3,String v4,String v5,
			String v6,String v7,String v8,String v9,String v10) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("localmain", "class=? and id=?",
				new String[] { classid,id });
		String sql = "insert into localmain(id,title,type,summary, intime,class,v1,v2,v3,v4,v5,v6,v7,v8,v9,v10) " +
				"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
		Object obj[] = {id,title,type,summary,intime,classid,v1,v2,v3,v4,v5,v6,v7,v8,v9,v10};
		db.execSQL(sql, obj);
		db.close();
	}
	/**
	 * An empty typeid means no type filter. A null typeid throws at equals.
	 */
	public ArrayList<HashMap<String,Object>> getInfos(String classid,String typeid) {
		Cursor c ;
		ArrayList<HashMap<String,Object>> mData=new ArrayList<HashMap<String,Object>>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (typeid.equals("")){
			String sql = "select  * from localmain where class=? ";
			c = db.rawQuery(sql, new String[] { classid});
		}else{
			String sql = "select  * from localmain where class=? and type=?";
			c = db.rawQuery(sql, new String[] { classid,typeid});
		}
		// Columns are read by index from select *. The indexes assume localmain declares its
		// columns in the same order saveInfos inserts them. Positions 7 to 9 (v2, v3, v4) are
		// exposed under the keys addr, icon and date.
		while(c.moveToNext()){
			   HashMap<String, Object> valueMap = new HashMap<String, Object>();
			   valueMap.put("id", c.getInt(0));
			   valueMap.put("title", c.getString(1).toString());
 			   valueMap.put("type", c.getString(2).toString());
 			   valueMap.put("summary", c.getString(3).toString());
 			   valueMap.put("intime", c.getString(4).toString());
 			   valueMap.put("class", c.getString(5).toString());
 			   valueMap.put("v1", c.getString(6).toString());
 			   valueMap.put("addr", c.getString(7).toString());
 			   valueMap.put("icon", c.getString(8).toString());
 			   valueMap.put("date", c.getString(9).toString());
 			   valueMap.put("v5", c.getString(10).toString());
 			   valueMap.put("v6", c.getString(11).toString());
 			   valueMap.put("v7", c.getString(12).toString());
 			   valueMap.put("v8", c.getString(13).toString());
 			   valueMap.put("v9", c.getString(14).toString());
 			   valueMap.put("v10", c.getString(15).toString());
			   mData.add(valueMap);
		}  
		
		return mData;
	}
	
	/**
	 * Counts localmain rows whose appid equals classid as text. Returns true only when that count
	 * is zero.
	 */
	public boolean isHasMain(int classid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*)  from localmain where appid=?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(classid) });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}
	
	/**
	 * Same check against localdata: true only when no row has appid equal to ItemId.
	 */
	public boolean isHasData(int ItemId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*)  from localdata where appid=?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(ItemId) });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}
	
	/**
	 * Sets compelete_size on the row for this thread and item. The item id binds as text, while
	 * threadId and the size bind as numbers.
	 */
	public void updataInfos(int threadId, int compeleteSize,int itemid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "update download_info set compelete_size=? where thread_id=? and appid=?";
		Object[] bindArgs = { compeleteSize, threadId,String.valueOf(itemid) };
		db.execSQL(sql, bindArgs);
	}
	
	/**
	 * Closes the helper, which also closes any database it still has open.
	 */
	public void closeDb(){
		dbHelper.close();
	}
	
	/**
	 * Removes every download_info row whose appid matches itemid.
	 */
	public void delete(String itemid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete("download_info", "appid=?", new String[] {
				itemid });
		db.close();
	}
}

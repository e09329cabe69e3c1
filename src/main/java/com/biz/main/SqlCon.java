/*
 * SQLite helper for the local database Biz.db at schema version 1. SQLiteOpenHelper runs onCreate
 * only when the database does not exist yet, and it creates four tables: user profile, local list
 * entries, code data and keyed text. onUpgrade does nothing for any version pair, so existing
 * databases keep their old tables when these definitions change.
 */
package com.biz.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlCon extends SQLiteOpenHelper {
	private String database;

	private static final String DB_NAME = "Biz.db";
	private static final int DB_VERSION = 1;//版本号 
	public SqlCon(Context context ) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * mobi is the primary key, which allows one row per mobile number; inserting a second row with
	 * the same mobi violates the constraint.
	 */
	private static final String USERINFO="CREATE TABLE IF NOT EXISTS UserInfo (" +
	"mobi VARCHAR(20) PRIMARY KEY,pwd VARCHAR(50)," +
	"nickname VARCHAR(20),realname VARCHAR(20)," +
	"birthday DATETIME," +
	"sex VARCHAR(2)," +
	"email VARCHAR(30)," +
	"area VARCHAR(20)," +
	"weibo VARCHAR(30)," +
	"qq VARCHAR(20)," +
	"summary   VARCHAR(20)," +
	"user_id VARCHAR(20) " +
	")";
        
	
	/**
	 * localmain declares no key, so duplicate id values are allowed.
	 */
	private static final String DATEINFO="CREATE TABLE IF NOT EXISTS localmain (" +
	"id int ,title VARCHAR(200)," +
	"type VARCHAR(20)," +
	"summary VARCHAR(500)," +
	"intime DATETIME," +
	"class VARCHAR(20)," +
	"v1 VARCHAR(100)," +
	"v2 VARCHAR(100)," +
	"v3 VARCHAR(100)," +
	"v4 VARCHAR(100)," +
	"v5   VARCHAR(100)," +
	"v6   VARCHAR(100)," +
	"v7   VARCHAR(100)," +
	"v8   VARCHAR(100)," +
	"v9   VARCHAR(100)," +
	"v10 VARCHAR(100) " +
	")";

	private static final String CODEDATA = "CREATE TABLE IF NOT EXISTS codedata ("
			+ "classid int ," +
				"code_name VARCHAR(30),"+
				"v1 text," +
				"v2 VARCHAR(100)," +
				"v3 VARCHAR(100)," +
				"v4 VARCHAR(100)," +
				"v5   VARCHAR(100)," +
				"tv1  text," +
				"tv2  text," +
				"tv3  text," +
				"tv4  text," +
				"tv5  text " +
			")";
	
	private static final String LOCALDATA = "CREATE TABLE IF NOT EXISTS localdata ("
		+ "mainkey VARCHAR(200)," +
			"localtext text " +
		")";

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// IF NOT EXISTS makes each statement a no-op for a table that already exists.
		db.execSQL(USERINFO);
		db.execSQL(DATEINFO);
		db.execSQL(CODEDATA);
		db.execSQL(LOCALDATA);

	} 
	public void insertDate(){
		
	      }  
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}

/*
 * Opens the app's SQLite file once and keeps it in static fields. getSQLiteDatabase builds it on
 * first use and then creates the ORDER and OFF_LINE tables.
 */
package com.brinovan.app.xiao.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ab.db.orm.AbDBHelper;

public class Database {

	private static	String DBName = "brinovan.db";
	private static int DBVERSION = 1;
	private static AbDBHelper mDBHelper;
	private static SQLiteDatabase DB;

	/**
	 * 初始化数据库
	 */
	private static void initDB(Context context) {

		mDBHelper = new AbDBHelper(context, DBName, null, DBVERSION, null);
		DB = mDBHelper.getWritableDatabase();

		//创建表结构
		createTable();
	}
	
	/**
	 * Only the first call uses its context; later calls return the cached DB and ignore the
	 * argument.
	 */
	public static SQLiteDatabase getSQLiteDatabase(Context context) {
		if (DB==null) {
			initDB(context);
		}

		return DB;
	}


	private static void createTable(){
		//订单
		DB.execSQL("create table if not exists \"ORDER\" " +
				"(order_id integer primary key," +
				"order_sn text," +
				"order_status text," +
				"time text," +
				"order_amount text)"
		);

		DB.execSQL("create table if not exists OFF_LINE " +
				"(member_id integer primary key," +
				"name text," +
				"mobile_phone text," +
				"counts text," +
				"commsion text)"
		);



	}

}

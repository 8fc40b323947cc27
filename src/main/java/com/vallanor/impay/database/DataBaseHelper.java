/*
 * Keeps a local SQLite database file holding one table of list entries, each with a name, a text
 * selection flag, a count, an image name and a position id. The framework calls onCreate on first
 * open to build the table. It calls onUpgrade when DATABASE_VERSION rises, which drops the table
 * and rebuilds it, so every stored row is lost. tabIsExist asks sqlite_master whether a table name
 * exists, and delectbase removes the whole database file through the context.
 */
package com.vallanor.impay.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	public static final String TABLE_MESSAGE = "datalist";// 消息记录表

	/**
	 * Raising this number makes the next open run onUpgrade, which drops the table with all its
	 * rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The constructor and delectbase both use this name, so both always refer to the same file.
	 */
	private static String DATEBASE_NAME = "impay5.db";

	public DataBaseHelper(Context context) {
		// 传递数据库名与版本号给父类
		super(context, DATEBASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlMessageTable = "CREATE TABLE " + TABLE_MESSAGE + "("
				+ "_id" + " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "name" + " TEXT NOT NULL,"
				+ "isselect" + " TEXT DEFAULT 0 NOT NULL,"
				+ "selectnum" + " TEXT DEFAULT '0' NOT NULL,"
				+ "local_id" + " INTEGER NOT NULL,"
				+ "image_name" + " TEXT DEFAULT 0 NOT NULL)";
		db.execSQL(sqlMessageTable);
	}
	
	/**
	 * Deletes the file named by DATEBASE_NAME and returns the context's result, false when nothing
	 * was removed.
	 */
	public boolean delectbase(Context context) {
		boolean flag = context.deleteDatabase(DATEBASE_NAME);
		return flag;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old table is dropped first so that the CREATE TABLE below does not fail on a table
		// that already exists.
		String alterSql = "DROP TABLE IF EXISTS " + TABLE_MESSAGE;
		db.execSQL(alterSql);
		// 删除旧表后重新建表
		String sqlMessageTable = "CREATE TABLE " + TABLE_MESSAGE + "("
				+ "_id" + " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "name" + " TEXT NOT NULL,"
				+ "isselect" + " TEXT DEFAULT 0 NOT NULL,"
				+ "selectnum" + " INTEGER DEFAULT '0' NOT NULL,"
				+ "local_id" + " INTEGER NOT NULL,"
				+ "image_name" + " TEXT DEFAULT 0 NOT NULL)";
		db.execSQL(sqlMessageTable);
	}

	/**
	 * 判断表dbTableName是否存在
	 * @param database
	 * @param dbTableName
	 * @return
	 */
	public static boolean tabIsExist(SQLiteDatabase database,String dbTableName) {
		boolean result = false;
		// A null name returns false without touching the database.
		if (dbTableName == null) {
			return false;
		}

		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			// The name is trimmed before binding, so " datalist " still matches the table.
			cursor = database.rawQuery(sql, new String[] { dbTableName.trim() });

			if (cursor.moveToNext()) {

				int count = cursor.getInt(0);

				if (count > 0) {

					result = true;

					cursor.close();
				}
			}
		} catch (Exception e) {
			
		}
		// Any exception while querying leaves result false, so a failed lookup reads the same as a
		// missing table.
		return result;
	}
}

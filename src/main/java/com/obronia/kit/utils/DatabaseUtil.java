/*
 * Builds SQLite table-creation statements from a ContentValues map of column name to type string,
 * and wraps basic file operations on an app's database files. Each createTable call assembles the
 * whole statement in one buffer, strips its final comma, runs it with execSQL, and prints then
 * swallows any exception, so a failed call creates nothing and reports nothing to the caller. The
 * type constants are meant as ContentValues values for those columns. submitTransaction runs a
 * Runnable inside a single begin/end transaction on the given database.
 */
package com.obronia.kit.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obronia.kit.debug.AppLogger;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class DatabaseUtil {
	
	public static final String INT_8 = "tinyint";
	public static final String INT_16 = "smallint";
	public static final String INT_32 = "integer";
	public static final String INT_64 = "bigint";
	public static final String TEXT = "text";

	public static void createTable(SQLiteDatabase db, String table,
			String sKeyName, ContentValues cvFields, String uniqueConstraint) {
		try {
			// 合成创建表的sql语句
			StringBuffer sbSql = new StringBuffer("create table if not exists ");
			sbSql.append(table);
			sbSql.append("(");

			// The key column is typed INTEGER PRIMARY KEY AUTOINCREMENT, so callers leave it out
			// of cvFields and SQLite assigns its values.
			sbSql.append(sKeyName + " INTEGER PRIMARY KEY AUTOINCREMENT,");

			Set<Map.Entry<String, Object>> vset = cvFields.valueSet();
			// Each entry becomes "name type," in the order valueSet iterates, so column order is
			// not chosen by the caller.
			for (Map.Entry<String, Object> entry : vset) {
				sbSql.append(entry.getKey());
				sbSql.append(' ');
				sbSql.append(entry.getValue());
				sbSql.append(',');
			}
			sbSql.append(uniqueConstraint);
			// A comma follows the constraint only when it is non-empty, so the substring below
			// always drops exactly one trailing comma: fields {name:text} with "unique(name)" give
			// "...name text,unique(name)," and then "...name text,unique(name));". A null
			// constraint fails at this equals call and is caught.
			if (!uniqueConstraint.equals("")) {
				sbSql.append(',');
			}

			// The logged text still ends in the comma that execSQL's statement drops.
			AppLogger.d("createTable",sbSql.toString());
			db.execSQL(sbSql.substring(0, sbSql.length() - 1) + ");");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void createTable(SQLiteDatabase db, String table,
			ContentValues cvFields, String uniqueConstraint) {
		try {
			// 合成创建表的sql语句
			StringBuffer sbSql = new StringBuffer("create table if not exists ");
			sbSql.append(table);
			sbSql.append("(");

			Set<Map.Entry<String, Object>> vset = cvFields.valueSet();
			for (Map.Entry<String, Object> entry : vset) {
				sbSql.append(entry.getKey());
				sbSql.append(' ');
				sbSql.append(entry.getValue());
				sbSql.append(',');
			}
			// Same comma handling as the keyed overload: with "" the last column's comma is the
			// one dropped.
			sbSql.append(uniqueConstraint);
			if (!uniqueConstraint.equals("")) {
				sbSql.append(',');
			}

			AppLogger.d("createTable", sbSql.toString());
			db.execSQL(sbSql.substring(0, sbSql.length() - 1) + ");");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static File getDatabaseFile(Context context,String dbName){
		return context.getDatabasePath(dbName);
	}
	
	public static boolean deleteDatabase(Context context,String dbName){
		// A missing file returns false before delete is tried.
		if(!isDatabaseExists(context, dbName))
			return false;
		File dbFile = context.getDatabasePath(dbName);
		return dbFile.delete();
	}
	
	public static boolean isDatabaseExists(Context context,String dbName){
		boolean bExists = false;
		if(context != null && dbName != null && !"".equals(dbName)){
			File dbFile = context.getDatabasePath(dbName);
			if(dbFile != null && dbFile.exists())
				bExists = true;
		}
		return bExists;
	}
	
	public static boolean renameDatabase(Context context,String oldDbName,String newDbName){
		boolean bSuccess = false;
		// The target name is not checked, and renameTo's own result decides success.
		if(!isDatabaseExists(context, oldDbName))
			bSuccess = false;
		else{
			File oldDatabase = context.getDatabasePath(oldDbName);
			File newDatabase = context.getDatabasePath(newDbName);
			bSuccess = oldDatabase.renameTo(newDatabase);
		}
		return bSuccess;
	}
	
	public static boolean submitTransaction(SQLiteDatabase db,Runnable transaction){
		// endTransaction commits only if setTransactionSuccessful was reached; if run throws, the
		// work is rolled back and the exception propagates, so the method either returns true or
		// throws.
		db.beginTransaction();
		boolean bResult = false;
		try{
			transaction.run();
			db.setTransactionSuccessful();
			bResult = true;
		}finally{
			db.endTransaction();
		}
		return bResult;
	}

}

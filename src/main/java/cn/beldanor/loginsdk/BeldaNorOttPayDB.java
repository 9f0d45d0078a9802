/*
 * Single-table SQLite name/value store kept in gf_login.db, where each row pairs a config name
 * with a text value. CreatDB opens the database into a static handle that every static helper
 * shares, so it has to run before any read or write. A write first looks up the name. That lookup
 * also leaves the matching row's id in the static Rowid, and the write uses it to update the row
 * in place instead of inserting a new one.
 */
package cn.beldanor.loginsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class BeldaNorOttPayDB {   
	
	/**
	 * Config names, stored as-is in the ConfigName column.
	 */
	public static final String equipmentID = "equipmentID";
	public static final String familyID = "familyID";
	public static final String machineCode= "machineCode";
	public static final String userID ="userID";
	public static final String tokenKey ="tokenKey";
	public static final String gameID = "gameID";


	//SQlite变量
	public static final String SQLiteConfigTable = "GY_SQLiteConfig"; //表名
	public static final String SQLiteConfigID = "id"; //表ID
	public static final String SQLiteConfigName = "ConfigName";//数据名
	public static final String SQLiteConfigData = "ConfigData";//数据
	/**
	 * Shared by every instance and static method; each CreatDB closes it and replaces it.
	 */
	private static SQLiteDatabase db = null;
	private DBHelper dbHelper = null;
	/**
	 * Set as a side effect of getNameStringConfigFromSQLite and read by setConfigStringToSQLite; 0
	 * means no match, because AUTOINCREMENT ids start at 1.
	 */
	private static int Rowid = 0;

	
	public Boolean CreatDB(Context context){
		if(context != null){
			dbHelper = new DBHelper(context,"gf_login.db");
			if (db != null) db.close();
			// getReadableDatabase gives a writable handle unless the file can only be opened
			// read-only, and the inserts and updates below rely on that.
			db = dbHelper.getReadableDatabase();
			return true;
		}else{
			return false;
		}
	}
	
	private class DBHelper extends SQLiteOpenHelper {
		
		private static final int VERSION = 1;

		public DBHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		public DBHelper(Context context, String name, int version) {
	        this(context, name, null, version);
	    }	
		public DBHelper(Context context, String name) {
	        this(context, name, null, VERSION);
	    }
		@Override
		public void onCreate(SQLiteDatabase db) {
			System.out.println("Create!!!");
			// ConfigName has no UNIQUE constraint, so the code itself keeps one row per name by
			// looking up before it inserts.
			String createTableSql = "CREATE TABLE "+SQLiteConfigTable+ " (" +
					   SQLiteConfigID+" INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					   SQLiteConfigName+" TXT, "+
					   SQLiteConfigData+" TXT"+") ";
			db.execSQL(createTableSql);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			// Version is fixed at 1, so this never runs, and it changes nothing.
			System.out.println("Update!!!");
		}
	}
	
	protected static Boolean setConfigStringToSQLite(String NameString,String DataString){
		
		// Reset first so that a lookup with no match leaves 0 and the branch below inserts.
		Rowid = 0;
		String storedData=getNameStringConfigFromSQLite(NameString);
		
		if(Rowid == 0){
			ContentValues value = new ContentValues();
			value.put(SQLiteConfigName, NameString);
			value.put(SQLiteConfigData, DataString);
			db.insert(SQLiteConfigTable, null, value); //插入数据
			
		}else{
			// This gives null only when the stored value differs from DataString. For example,
			// stored "abc" and new "xyz" update the row at Rowid, while a second write of "abc"
			// skips the write.
			storedData = getDataStringConfigFromSQLite(NameString, DataString);
			if(storedData == null){
				ContentValues value = new ContentValues();
				value.put(SQLiteConfigData, DataString);
				String[] whereArgs={String.valueOf(Rowid)};
				db.update(SQLiteConfigTable, value, SQLiteConfigID+"=?", whereArgs);
				Rowid = 0;
			}
		}
		
		// Returns true whether the call inserted, updated or skipped.
		return true;
	}
	
	protected static String getNameStringConfigFromSQLite(String NameString){
		String re = null;
		// The whole table is read and the names are compared in Java; the first row with the name
		// wins.
		Cursor cursor = db.query(SQLiteConfigTable, null, null,
				null, null, null,  null);
		while(cursor.moveToNext()) {
			String configName = cursor.getString(cursor.getColumnIndex(SQLiteConfigName));
			if(configName.equals(NameString)){
				Rowid = cursor.getInt(cursor.getColumnIndex(SQLiteConfigID));
				re = cursor.getString(cursor.getColumnIndex(SQLiteConfigData));
				break;
			}
		}
		if (cursor!=null) cursor.close();
		return re;
		
	}
	
	/**
	 * Returns the stored value only when both the name and the value match; TextUtils.equals
	 * treats two nulls as equal.
	 */
	private static String getDataStringConfigFromSQLite(String NameString,String DataString){
		String re = null;
		Cursor cursor = db.query(SQLiteConfigTable, null, null,
				null, null, null,  null);
		while(cursor.moveToNext()) {
			String configName = cursor.getString(cursor.getColumnIndex(SQLiteConfigName));
			String configData = cursor.getString(cursor.getColumnIndex(SQLiteConfigData));
			if(configName.equals(NameString)&&TextUtils.equals(configData, DataString)){
				re = cursor.getString(cursor.getColumnIndex(SQLiteConfigData));
				break;
			}
		}
		if (cursor!=null) cursor.close();
		return re;
	}
}

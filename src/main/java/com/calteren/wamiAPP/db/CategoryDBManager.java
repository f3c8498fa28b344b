package com.calteren.wamiAPP.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;

import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.json.category.OpeningHours;
import com.calteren.wamiAPP.json.category.OpeningPeriod;
import com.calteren.wamiAPP.json.category.Source;
import com.calteren.wamiAPP.json.category.SpecialDays;
import com.calteren.wamiAPP.json.category.WeekDays;
import com.calteren.wamiAPP.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CategoryDBManager extends SQLiteOpenHelper{
	protected static final String DB_NAME="category.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which discards
	 * the cached rows.
	 */
	protected static final int DB_VERSION=2;
	private static final String TAG="CategoryDBManager";
	protected static final String DB_PATH="/data/com.calteren.wamiAPP/databases/";
	/**
	 * Application context saved by the first getInstance call, so rawQuery can reopen the database
	 * without a caller's context.
	 */
	private static Context context;
	/**
	 * Shared handle set by the open methods; methods that use it before any open has run throw
	 * NullPointerException.
	 */
	private static SQLiteDatabase db;
	private static CategoryDBManager categoryDBManager=null;
	
	/**
	 * Lazily creates the single helper from the application context, so a passed-in Activity is
	 * not retained; later calls ignore con.
	 */
	public static CategoryDBManager getInstance(Context con){
		if (categoryDBManager==null){
			CategoryDBManager.context=con.getApplicationContext();
			categoryDBManager=new CategoryDBManager(con.getApplicationContext());
		}
		return categoryDBManager;
	}
	
	private CategoryDBManager(final Context con){
		super(con, DB_NAME, null, DB_VERSION);
	}
	
	public static boolean isOpen(){
		if (db==null) return false;
		else return db.isOpen();
	}
	
	/**
	 * A failed open is only logged, leaving db at its previous value, which may be null or a
	 * closed handle.
	 */
	public static void	openWritableDB(Context con){
		try{
			db=getInstance(con).getWritableDatabase();
		}catch (SQLiteException e){
			Log.e(DB_NAME + " open error: ", e.toString());
		}
	}
	
	public static void openReadableDB(Context con){
		try{
			db=getInstance(con).getReadableDatabase();
		}catch (SQLiteException e){
			Log.e(DB_NAME + " open error: ", e.toString());
		}
	}
	
	public static void closeDB(){
	}
	
	/**
	 * SQLite enforces foreign keys per connection and has them off by default, so they are
	 * switched on at each writable open; read-only connections skip it.
	 */
	@Override
	public void onOpen(SQLiteDatabase db){
		super.onOpen(db);
		if (!(db.isReadOnly())){
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}
	
	/**
	 * Returns the new row id, or -1 after logging when the insert throws, for example on a
	 * constraint violation.
	 */
	public static long insert(final String table, final ContentValues values){
		long ret=-1;
		try{
			ret=db.insertOrThrow(table, null, values);
		}catch (SQLException e){
			Log.e(DB_NAME, "Insert Error on table " + table + ": " + e.toString());
		}
		return ret;
	}
	
	/**
	 * Returns the number of rows changed, or -1 if the update throws.
	 */
	public static long update(final String table, final ContentValues values, final String where, final String[] whereArgs){
		long ret=-1;
		try{
			ret=db.update(table, values, where, whereArgs);
		}catch (SQLException e){
			Log.e(DB_NAME, "Update error on table " + table + ": " + e.toString());
		}
		return ret;
	}
	
	public static long delete(final String table, final String where, final String[] whereArgs){
		long ret=-1;
		try{
			ret=db.delete(table, where, whereArgs);
		}catch (SQLException e){
			Log.e(DB_NAME, "Delete error on table " + table + ": " + e.toString());
		}
		return ret;
	}
	
	public static Cursor query(String table,
			String[] columns, 
			String selection, 
			String[] selectionArgs, 
			String groupBy, 
			String having, 
			String orderBy){
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/**
	 * The only access method that reopens the handle (read-only) when it has been closed; like the
	 * others, it still needs db to be non-null.
	 */
	public static Cursor rawQuery(String query_string, String[] selectionArgs){
		if (!db.isOpen()) openReadableDB(context);
		return db.rawQuery(query_string, selectionArgs);
	}
	
	public static void execSQL(String sql){
		db.execSQL(sql);
	}
	
	/**
	 * Counts every row of the table with SELECT COUNT(*) on the shared handle.
	 */
	public static long countRowsQuery(String table){
		return DatabaseUtils.queryNumEntries(db, table);
	}
	
	/**
	 * Copies the database file byte for byte to the root of external storage under the same name,
	 * overwriting any earlier copy. It does nothing when storage is not mounted or the file does
	 * not exist, and I/O errors are only logged.
	 */
	public static void dump() {
		  Log.d(TAG, "dump");
		    try {
		        String SdState = Environment.getExternalStorageState();
		        if (Environment.MEDIA_MOUNTED.equals(SdState)) {
		            File sd = Environment.getExternalStorageDirectory();
		            File data = Environment.getDataDirectory();
		            String currentDBPath = "/data/com.calteren.wamiAPP/databases/"+DB_NAME;
		            String backupDBPath = DB_NAME;
		            File currentDB = new File(data, currentDBPath);
		            File backupDB = new File(sd, backupDBPath);
		            Log.d(TAG, backupDB.getAbsolutePath());
		            if (currentDB.exists()) {
		                FileInputStream fis = new FileInputStream(currentDB);
		                FileChannel src = fis.getChannel();
		                FileOutputStream fos = new FileOutputStream(backupDB);
		                FileChannel dst = fos.getChannel();
		                dst.transferFrom(src, 0, src.size());
		                src.close();
		                dst.close();
		                fis.close();
		                fos.close();
		            }
		        }
		    } catch (IOException e) {
		        Log.e(DB_NAME + ", Database dump error: ", e.toString());
		    }
		}
	
	public static boolean deleteDatabase(Context con){
		return con.deleteDatabase(DB_NAME);	
	}
	
	/**
	 * Use in the order openTransaction, the writes, setTransactionSuccessful, then
	 * closeTransaction; endTransaction commits only when marked successful and otherwise rolls
	 * everything back.
	 */
	public static void openTransaction(){
		db.beginTransaction();
	}
	
	public static void closeTransaction(){
		db.endTransaction();
	}
	
	public static void setTransactionSuccessful(){
		db.setTransactionSuccessful();
	}
	
	public static void enablePragmaSynchrounous(){
		db.execSQL("PRAGMA synchronous=NORMAL");
	}
	
	public static void removePragmaSynchrounous(){
		// OFF lets SQLite skip syncing to disk, which speeds bulk writes but loses durability if
		// power fails; enablePragmaSynchrounous sets NORMAL again.
		db.execSQL("PRAGMA synchronous=OFF");
	}
	
	/**
	 * The statement is tied to the current handle and can be rebound and executed repeatedly, for
	 * example for many inserts.
	 */
	public static SQLiteStatement compileDbStatement(String query){
		return db.compileStatement(query);
	}
	
	/**
	 * Empties a table by dropping it and, when tableSql is given, recreating it empty; a null
	 * tableSql leaves the table dropped.
	 */
	public static void dropTable(Context con, 
            final String table, 
            final String tableSql){
		openWritableDB(con);
		execSQL("DROP TABLE IF EXISTS " + table);
		//sql non presente quando la tabella è stata droppata nella query precedente
		if(null != tableSql) execSQL(tableSql); 
		closeDB();
	}
	
/*
 * La deleteDatabase è dal livello 16 in poi, se l'applicazione supporta un livello API < di 16, dopo 
 * aver eliminato il database bisogna chiuderlo
*/	
	public static void dropAllTables(Context con){
		openWritableDB(con);
	    // When no path is known, or on API 15 and below, the tables are dropped and recreated one
	    // by one instead of deleting the file.
	    if (db.getPath()!=null && Build.VERSION.SDK_INT>15) {
	    	SQLiteDatabase.deleteDatabase(new File(db.getPath()));	    	
	    } else {	    	
		    dropTable(con, "Category", ItemChildren.getSQLCreation());
		    dropTable(con, "WeekDays", WeekDays.getSQLCreation());
		    dropTable(con, "SpecialDays", SpecialDays.getSQLCreation());
		    dropTable(con, "OpeningHours", OpeningHours.getSQLCreation());
		    dropTable(con, "OpeningPeriod", OpeningPeriod.getSQLCreation());
		    dropTable(con, "Sources", Source.getSQLCreation());
	    }
		// The handle is closed in both branches, so callers must reopen before any further use.
		try{
			db.close();
		}catch (SQLiteException e){
			Log.e(DB_NAME + " close error: ", e.toString());
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		android.util.Log.d(TAG, "onCreate");
		createStructureDB(db);
	}
	
	/**
	 * Indexes are added last because each index needs its table to exist.
	 */
	protected static void createStructureDB(SQLiteDatabase db){
		db.execSQL(ItemChildren.getSQLCreation());
		db.execSQL(SpecialDays.getSQLCreation());
		db.execSQL(OpeningHours.getSQLCreation());
		db.execSQL(WeekDays.getSQLCreation());
		db.execSQL(OpeningPeriod.getSQLCreation());
		db.execSQL(Source.getSQLCreation());
		addIndexDB(db);
	}
	
	protected static void addIndexDB(SQLiteDatabase db){
		ItemChildren.addIndexToDb(db);
		SpecialDays.addIndexToDB(db);
		OpeningPeriod.addIndexToDB(db);
		WeekDays.addIndexToDB(db);
		OpeningHours.addIndexToDB(db);
		Source.addIndexToDB(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		android.util.Log.d(TAG, "onUpgrade");
		if (newVersion != oldVersion){
			android.util.Log.d(TAG, "upgrade versione " + newVersion + " del DB");
			db.execSQL("DROP TABLE IF EXISTS Category");
			db.execSQL("DROP TABLE IF EXISTS OpeningHours");
			db.execSQL("DROP TABLE IF EXISTS OpeningPeriod");
			db.execSQL("DROP TABLE IF EXISTS SpecialDays");
			db.execSQL("DROP TABLE IF EXISTS WeekDays");
			createStructureDB(db);
		}
	}
}

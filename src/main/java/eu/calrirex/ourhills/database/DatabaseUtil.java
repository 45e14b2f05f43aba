/*
 * Lazily built singleton that owns the SQLite open helper. initialize stores a Context once, the
 * first getInstance creates and opens the database through the helper, and later calls reuse that
 * instance for connections and closing.
 */
package eu.calrirex.ourhills.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseUtil {

	private static final String TAG = DatabaseUtil.class.getName();
	
	private static DatabaseUtil databaseUtil;
	
	private MySQLLiteOpenHelper mySqlLiteOpenHelper;
	private static Context myContext;
	
	private DatabaseUtil(MySQLLiteOpenHelper mySqlLiteOpenHelper) {
		this.mySqlLiteOpenHelper = mySqlLiteOpenHelper;
		
		// A creation failure becomes an Error, so getInstance never stores a half-built instance.
		try {
			mySqlLiteOpenHelper.createDataBase();
 
		} catch (Exception e) {
 
			throw new Error("Unable to create database");
		
		}
		
		try {
			mySqlLiteOpenHelper.openDataBase();
 
		} catch(SQLException sqle){
			
			throw sqle;
			
 		}
	}
	
	/**
	 * Only the first Context is kept; later calls just log.
	 */
	public static void initialize(Context context) {
		if (myContext == null) {
			myContext = context;
		} else {
			Log.d(TAG, "DatabaseUtil was created yet!!");
		}
	}

	/**
	 * Returns null until initialize has stored a Context.
	 */
	public static DatabaseUtil getInstance() {
		if (myContext == null) {
			Log.d(TAG, "Call initialize first!!");
			return null;
		}
		if (databaseUtil == null) {
			
			// initialize database
			databaseUtil = new DatabaseUtil(new MySQLLiteOpenHelper(myContext));
	}
		
		return databaseUtil;
	}
	
	public SQLiteDatabase getConnection() {
		return mySqlLiteOpenHelper.getWritableDatabase();
	}
	
	/**
	 * Failures while closing are logged, not thrown.
	 */
	public void closeConnection() {
		try {
			mySqlLiteOpenHelper.close();
		} catch (Exception e) {
			Log.e(TAG, "Problem to stop connection");
		}
	}
}

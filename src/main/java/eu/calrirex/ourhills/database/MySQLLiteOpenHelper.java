/*
 * Opening the database through either method lets SQLiteOpenHelper call onCreate once, when
 * ourhills.db does not exist yet. onCreate reads the whole peaks.sql asset as UTF-8 and runs it
 * one statement at a time. At version 1, onUpgrade is never called.
 */
package eu.calrirex.ourhills.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The peaks database, made the first time from the SQL shipped in the assets.
 */
public class MySQLLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ourhills.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PEAKS_SQL_ASSET = "peaks.sql";

	private Context myContext;

	public MySQLLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}

	/**
	 * Makes the database the first time (onCreate); later calls keep it.
	 */
	public void createDataBase() {
		getWritableDatabase();
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Splits at a semicolon followed by whitespace ending in a line break, so a semicolon
		// inside a line does not split; blank pieces, such as trailing whitespace, are skipped.
		for (String statement : readAsset(PEAKS_SQL_ASSET).split(";\\s*\n")) {
			if (!statement.trim().isEmpty()) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String readAsset(String name) {
		try (InputStream in = myContext.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Rethrown as the unchecked SQLException so the error leaves onCreate;
			// SQLiteOpenHelper runs onCreate in a transaction, so no half-built database is kept.
			throw new SQLException("Unable to read " + name, e);
		}
	}
}

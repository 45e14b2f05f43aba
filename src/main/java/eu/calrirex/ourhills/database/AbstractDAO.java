/*
 * Base DAO that gives subclasses the shared DatabaseUtil connection, so DatabaseUtil.initialize
 * must run first.
 */
package eu.calrirex.ourhills.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractDAO {
	protected SQLiteDatabase getConnection() {
		return DatabaseUtil.getInstance().getConnection();
	}
}

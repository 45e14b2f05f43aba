/*
 * Reads peaks from the peaks table in three ways: all peaks inside a square window around a
 * position, peaks whose name starts with a prefix, and the first peak matching a name. Each query
 * selects the same five columns, maps rows through mapCursorToObject and closes the cursor before
 * returning.
 */
package eu.calrirex.ourhills.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.calrirex.ourhills.database.AbstractDAO;
import eu.calrirex.ourhills.object.Peak;

import java.util.ArrayList;
import java.util.List;

public class PeakDAO extends AbstractDAO {

	private static final String TABLE = "peaks";
		
	private static final String ID = "id";
	private static final String LAT = "lat";
	private static final String LON = "lot";
	private static final String ELE = "ele";
	private static final String NAME = "name";
	
	/**
	 * Half-width in degrees of the search window, applied to both latitude and longitude.
	 */
	private static final double AREA_LONLAT = 0.5;
	
	public PeakDAO() {}
	
	/**
	 * Reads columns 1 to 4 by position, so it depends on the ID, LAT, LON, ELE, NAME projection
	 * order; the id at index 0 is skipped.
	 */
	private Peak mapCursorToObject(Cursor cursor) {
		return new Peak(cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3), cursor.getString(4));
	}
	
	public List<Peak> loadAllByPosition(double lat, double lon) {
		// get a writable database
		SQLiteDatabase db = getConnection();
		
		List<Peak> peakList = new ArrayList<Peak>();
		
		
		// The bounds are strict and written into the SQL as numbers: for lat 49.0 and lon 20.0 the
		// window is lat 48.5 to 49.5 and lon 19.5 to 20.5, with the edges excluded.
		Cursor cursor = db.query(TABLE,
                new String[] {
						ID,
						LAT,
						LON,
						ELE,
						NAME},
                LAT + " > " + (lat - AREA_LONLAT) + " AND " + LAT + " < " + (lat + AREA_LONLAT) + " AND " + LON + " > " + (lon - AREA_LONLAT) + " AND " + LON + " < " + (lon + AREA_LONLAT), null, null, null, null, null);
		
		// With no rows the list stays empty rather than null.
		if (cursor.moveToFirst()) {
		    do {
		    	peakList.add(mapCursorToObject(cursor));
		   } while(cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return peakList;
	}
	
	public List<Peak> loadSuggestionsByName(String name) {
		// get a writable database
		SQLiteDatabase db = getConnection();
		
		List<Peak> peakList = new ArrayList<Peak>();
		
		
		// A trailing % makes this a prefix match, so "Ger" is sent as "Ger%".
		Cursor cursor = db.query(TABLE,
                new String[] {
						ID,
						LAT,
						LON,
						ELE,
						NAME},
                NAME + " like ?", new String[] {name + "%"}, null, null, null, null);
		
		if (cursor.moveToFirst()) {
		    do {
		    	peakList.add(mapCursorToObject(cursor));
		   } while(cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return peakList;
	}
	
	public Peak findPeakByName(String name) {
		// get a writable database
		SQLiteDatabase db = getConnection();
		Peak peak = null;
				
		// No wildcard is appended, so this matches the whole name unless the argument itself holds
		// LIKE wildcards.
		Cursor cursor = db.query(TABLE,
                new String[] {
						ID,
						LAT,
						LON,
						ELE,
						NAME},
                NAME + " like ?", new String[] {String.valueOf(name)}, null, null, null, null);
		
		// Only the first matching row is used; with none, null is returned.
		if (cursor.moveToFirst()) {
			peak = mapCursorToObject(cursor);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		return peak;
	}
}

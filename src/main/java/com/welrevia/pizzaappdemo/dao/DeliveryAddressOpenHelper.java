/*
 * Stores delivery addresses in one addresses table of the local KLICKORDER SQLite database. The
 * framework calls onCreate to build the table the first time the database is opened. The row
 * helpers bind the caller's values to fixed SQL statements and run them on the writable database,
 * and getAddresses reads the rows back as a cursor.
 */
package com.welrevia.pizzaappdemo.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DeliveryAddressOpenHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "KLICKORDER";
	private static final int DATABASE_VERSION = 1;
	private static final String insertQuery = 
			"INSERT INTO addresses(addrName, streetAddr, aptNo, city, state, zip) VALUES(?, ?, ?, ?, ?, ?)";
	/**
	 * Takes seven values: the six column values in the same order as the insert, then the row id
	 * for the WHERE clause.
	 */
	private static final String updateQuery = 
			"UPDATE addresses SET addrName=?, streetAddr=?, aptNo=?, city=?, state=?, zip=? WHERE id = ?";
	/**
	 * Matches by name, so every row that shares that addrName is removed.
	 */
	private static final String deleteQuery = "DELETE FROM addresses WHERE addrName=?;";

	
	public DeliveryAddressOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS addresses "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "addrName TEXT, "
				+ "streetAddr TEXT, "
				+ "aptNo TEXT, "
				+ "city TEXT, "
				+ "state TEXT, "
				+ "zip TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Values bind by position to addrName, streetAddr, aptNo, city, state and zip.
	 */
	public void insertRow(String... values) {
		getWritableDatabase().execSQL(insertQuery, values);
	}
	
	public void updateRow(String...values) {
		getWritableDatabase().execSQL(updateQuery, values);
	}
	
	public void deleteRow(String name) {
		Log.d("klickorder", "Query is " + deleteQuery + " with " + name);
		getWritableDatabase().execSQL(deleteQuery, new Object[]{name});
	}
	
	public Cursor getAddresses() {
		// Returns all columns of every row, ordered by the AUTOINCREMENT id so addresses come back
		// in the order they were inserted; the caller owns the open cursor.
		return getWritableDatabase().query("addresses", null, null, null, null, null, "id");
	}

}

/*
 * Creates and versions the SQLite database that holds the Alarm and History tables. The Android
 * open helper calls onCreate when the database is first created, and onUpgrade when the stored
 * schema version is older than version.
 */
package com.elmelia.smarthome.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes existing installs run onUpgrade, which drops both tables and all
     * their rows.
     */
    private static final int version = 5;
    private static final String name ="znjj";

	public DatabaseHelper(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Imgh264, Info and UpdateTime are left empty at insert and filled in later by the update
        // methods in DatabaseImpl.
        db.execSQL("CREATE TABLE IF NOT EXISTS Alarm (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
                "AlarmId VARCHAR," +
                "Type INTEGER, " +
                "Location VARCHAR, " +
                "Message VARCHAR, " +
                "TimeStamp DATETIME," +
                "Imgh264 VARCHAR," +
                "Info VARCHAR," +
                "UpdateTime VARCHAR," +
                "IsClick INTEGER," +
                "DeviceId VARCHAR)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS History (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
                "UserName VARCHAR," +
                "Date DATETIME," +
                "Icon VARCHAR," +
                "Video VARCHAR, " +
                "Type VARCHAR," +
                "Name VARCHAR," +
                "Timelong VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated: every alarm and history row is discarded before onCreate rebuilds
        // the empty tables.
        db.execSQL("DROP TABLE IF EXISTS Alarm");
        db.execSQL("DROP TABLE IF EXISTS History");
        onCreate(db);
    }
}

/*
 * An SQLite table of receipts: createLogReceipt inserts one row per call, and getLogReceipt finds
 * a row by signature. The database file is created, and onCreate run, on the first
 * getWritableDatabase or getReadableDatabase call.
 */
package com.selrifen.v5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of receipts whose confirmation failed.
 */
public class LogReceiptHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "log_receipt.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the table as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "log_receipt";
    /**
     * The query's column order; getLogReceipt reads the cursor by these indices, in the order of
     * LogReceipt's constructor.
     */
    private static final String[] COLUMNS = {"receipt", "state", "target", "signature", "time"};

    public LogReceiptHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id is only the row key; lookups go by signature.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, receipt TEXT,"
                + " state TEXT, target TEXT, signature TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema: nothing to migrate, and stored receipts must not be lost.
    }

    public long createLogReceipt(LogReceipt logReceipt) {
        ContentValues values = new ContentValues();
        values.put("receipt", logReceipt.getReceipt());
        values.put("state", logReceipt.getState());
        values.put("target", logReceipt.getTarget());
        values.put("signature", logReceipt.getSignature());
        values.put("time", logReceipt.getTime());
        // Returns the new row id, or -1 when the insert fails. Storing the same receipt twice
        // gives two rows, since no column is unique.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The stored receipt with that signature, else one whose fields are all "".
     */
    public LogReceipt getLogReceipt(String signature) {
        // With limit "1" and no ORDER BY, only one of several rows sharing a signature comes back,
        // in no fixed order.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "signature = ?",
                new String[]{signature}, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                return new LogReceipt(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));
            }
            // Callers tell "not found" by a field being "", not null.
            return new LogReceipt("", "", "", "", "");
        } finally {
            // Closed in finally, so the cursor is released on both returns.
            cursor.close();
        }
    }
}

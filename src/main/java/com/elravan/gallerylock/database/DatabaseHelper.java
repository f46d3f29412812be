/*
 * Wraps the SQLite file gallerylock.db at version 1, with no schema work in onCreate or onUpgrade.
 * Callers check tableExists, create tables by name with createTable, and then read and write
 * through these helpers on a database they pass in. The password table has one TEXT column. Every
 * other table holds one row per MediaRecord with an autoincrement id, and rows are deleted by
 * vaultPath.
 */
package com.elravan.gallerylock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elravan.gallerylock.model.MediaRecord;

import java.util.ArrayList;

/**
 * Tables are made on first use: "table_password" holds one value, the unlock code; any other
 * table, such as "table_vault", holds MediaRecords.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "gallerylock.db", null, 1);
    }

    /**
     * Empty: tables are made on demand through createTable, not when the file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty: at version 1 no upgrade ever runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean tableExists(SQLiteDatabase db, String table) {
        // Looks up the name as a bound parameter in sqlite_master; true only when a table of
        // exactly that name exists.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return cursor.moveToFirst();
        }
    }

    public void createTable(SQLiteDatabase db, String table) {
        if ("table_password".equals(table)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS table_password (value TEXT)");
        } else {
            // Table names cannot be bound as parameters, so the name is joined into the SQL; IF
            // NOT EXISTS makes a repeat call do nothing.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT,"
                    + " parentPath TEXT, width INTEGER, height INTEGER, vaultPath TEXT, type TEXT, date INTEGER,"
                    + " flag TEXT, albumKey TEXT)");
        }
    }

    public ArrayList<MediaRecord> queryRecords(SQLiteDatabase db, String table) {
        ArrayList<MediaRecord> records = new ArrayList<>();
        // Ordered by id, which is insertion order; the values are read in the column order from
        // path through albumKey.
        try (Cursor c = db.query(table, null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                records.add(new MediaRecord(c.getString(c.getColumnIndexOrThrow("path")),
                        c.getString(c.getColumnIndexOrThrow("parentPath")), c.getInt(c.getColumnIndexOrThrow("width")),
                        c.getInt(c.getColumnIndexOrThrow("height")), c.getString(c.getColumnIndexOrThrow("vaultPath")),
                        c.getString(c.getColumnIndexOrThrow("type")), c.getLong(c.getColumnIndexOrThrow("date")),
                        c.getString(c.getColumnIndexOrThrow("flag")), c.getString(c.getColumnIndexOrThrow("albumKey"))));
            }
        }
        return records;
    }

    public long insertRecord(SQLiteDatabase db, String table, MediaRecord record) {
        ContentValues values = new ContentValues();
        values.put("path", record.path);
        values.put("parentPath", record.parentPath);
        values.put("width", record.width);
        values.put("height", record.height);
        values.put("vaultPath", record.vaultPath);
        values.put("type", record.type);
        values.put("date", record.date);
        values.put("flag", record.flag);
        values.put("albumKey", record.albumKey);
        // Gives the new row id, or -1 when SQLite rejects the insert.
        return db.insert(table, null, values);
    }

    public int deleteRecord(SQLiteDatabase db, String table, MediaRecord record) {
        // Removes every row with the same vaultPath and returns how many were removed.
        return db.delete(table, "vaultPath=?", new String[]{record.vaultPath});
    }

    public String getValue(SQLiteDatabase db, String table) {
        // A missing table gives null instead of a query error, so a first run reads as no value
        // set.
        if (!tableExists(db, table)) return null;
        try (Cursor cursor = db.query(table, new String[]{"value"}, null, null, null, null, null)) {
            // Only the first row is read, and with no ORDER BY that row is not fixed when several
            // exist.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public long insertValue(SQLiteDatabase db, String table, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        // Adds a new row on every call; an existing value is changed with updateValue.
        return db.insert(table, null, values);
    }

    public int updateValue(SQLiteDatabase db, String table, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        // There is no where clause, so every row is updated; on an empty table it returns 0 and
        // stores nothing.
        return db.update(table, values, null, null);
    }
}

/*
 * Opens hotdict.db at version 1 and, on first creation, makes the hotdict table of an
 * autoincrement id and a text column.
 */
package com.sohu.inputmethod.shotdict;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the database that holds the hot-word table. */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "hotdict.db";

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce the varchar length, so longer texts are stored whole.
        db.execSQL("CREATE TABLE IF NOT EXISTS hotdict (id integer primary key autoincrement, text varchar(60))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Gives access to shahr.sqlite the same way: SQLiteAssetHelper copies it from bundled assets on
 * first open, with its own version number.
 */
package com.obladex.Database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper1 extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "shahr.sqlite";
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper1(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}

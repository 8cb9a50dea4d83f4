package com.obladex.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obladex.App.G;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cities of one province from the asset database shahr.sqlite (table shahr: id,
 * ostan_id, name). The province is the id the callers store in the "IDDD" preference (the
 * 1-based position of the province spinner) right before asking for the list.
 */
public class DatabaseAccess1 {

    private final DatabaseOpenHelper1 openHelper;
    private SQLiteDatabase database;

    private DatabaseAccess1(Context context) {
        this.openHelper = new DatabaseOpenHelper1(context);
    }

    public static DatabaseAccess1 getInstance(Context context) {
        // a new helper each time, on the current application context
        return new DatabaseAccess1(context.getApplicationContext());
    }

    public void open() {
        this.database = openHelper.getWritableDatabase();
    }

    public void close() {
        if (database != null) {
            this.database.close();
        }
    }

    public List<String> getCities() {
        List<String> list = new ArrayList<>();
        String province = G.preferences.getString("IDDD", "1");
        Cursor cursor = database.rawQuery("SELECT name FROM shahr WHERE ostan_id = ? ORDER BY id", new String[]{province});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}

package com.raizlabs.android.dbflow.structure.database;

// Stand-in for DBFlow 4's DatabaseWrapper: an open Android SQLiteDatabase.

import android.database.sqlite.SQLiteDatabase;

/**
 * A class wrapping SQLiteDatabase in this stub, while in DBFlow DatabaseWrapper is an interface.
 */
public class DatabaseWrapper {

    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String query) {
        database.execSQL(query);
    }

    public void execSQL(String query, Object[] bindArgs) {
        database.execSQL(query, bindArgs);
    }

    public FlowCursor rawQuery(String query, String[] selectionArgs) {
        return new FlowCursor(database.rawQuery(query, selectionArgs));
    }

    public DatabaseStatement compileStatement(String query) {
        return new DatabaseStatement(database.compileStatement(query));
    }
}

// Stand-in for DBFlow's DatabaseDefinition: one SQLite database, named and versioned by the
// @Database annotation on the app's database class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class DatabaseDefinition {
    private final SQLiteOpenHelper helper;
    private DatabaseWrapper wrapper;

    DatabaseDefinition(Context context, Class<?> databaseClass) {
        Database db = databaseClass.getAnnotation(Database.class);
        if (db == null) throw new IllegalArgumentException(databaseClass + " has no @Database");
        // Tables are created by FlowManager as their adapters are made (CREATE TABLE IF NOT EXISTS).
        helper = new SQLiteOpenHelper(context, db.name() + ".db", null, db.version()) {
            @Override
            public void onCreate(SQLiteDatabase sqLiteDatabase) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) wrapper = new DatabaseWrapper(helper.getWritableDatabase());
        return wrapper;
    }

    synchronized void close() {
        helper.close();
        wrapper = null;
    }
}

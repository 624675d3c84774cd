/*
 * Stand-in for ActiveAndroid 3.x (com.activeandroid), which no reachable registry serves.
 * Like the real library it keeps the app's models in the SQLite database "Application.db"
 * through android.database.sqlite. Tables are created from @Table/@Column the first time a
 * model class is used (the real library scans the APK for model classes at start instead).
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public final class ActiveAndroid {
    static final String DATABASE_NAME = "Application.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper sHelper;
    private static Context sContext;
    private static final Map<Class<? extends Model>, TableInfo> sTables = new HashMap<>();

    private ActiveAndroid() {
    }

    /** Opens the database of this application; a new Application object (as in each test) gets its own. */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null && sContext == appContext) {
            return;
        }
        dispose();
        sContext = appContext;
        sHelper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sContext = null;
        sTables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return sHelper.getWritableDatabase();
    }

    /** The table of a model class, created in the database on first use. */
    static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            getDatabase().execSQL(info.createSql());
            sTables.put(type, info);
        }
        return info;
    }
}

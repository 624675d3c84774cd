/*
 * Stand-in for ActiveAndroid 3.x (com.activeandroid), which no reachable registry serves:
 * runs the queries that com.activeandroid.query builds, with their values as parameters.
 */
package com.activeandroid;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class QueryAccess {
    private QueryAccess() {
    }

    public static <T extends Model> List<T> select(Class<? extends Model> type, String where,
                                                   String[] args, String orderBy, String limit) {
        TableInfo info = ActiveAndroid.getTableInfo(type);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().query(info.tableName, null, where, args,
                null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                result.add(Model.<T>fromCursor(type, info, cursor));
            }
        }
        return result;
    }

    public static int delete(Class<? extends Model> type, String where, String[] args) {
        TableInfo info = ActiveAndroid.getTableInfo(type);
        return ActiveAndroid.getDatabase().delete(info.tableName, where, args);
    }
}

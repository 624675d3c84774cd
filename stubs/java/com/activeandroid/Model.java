/*
 * Stand-in for ActiveAndroid 3.x (com.activeandroid), which no reachable registry serves:
 * the base class of stored models. save() inserts or updates the row of this object,
 * delete() removes it; getId() is the row id (null until saved or loaded).
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        TableInfo info = ActiveAndroid.getTableInfo(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insert(info.tableName, null, info.toValues(this));
        } else {
            db.update(info.tableName, info.toValues(this), info.idName + "=?",
                    new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = ActiveAndroid.getTableInfo(getClass());
        ActiveAndroid.getDatabase().delete(info.tableName, info.idName + "=?",
                new String[]{String.valueOf(mId)});
        mId = null;
    }

    final void loadFromCursor(TableInfo info, Cursor cursor) {
        int index = cursor.getColumnIndex(info.idName);
        mId = index < 0 || cursor.isNull(index) ? null : cursor.getLong(index);
        info.load(this, cursor);
    }

    static <T extends Model> T fromCursor(Class<? extends Model> type, TableInfo info, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<? extends Model> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Model model = ctor.newInstance();
            model.loadFromCursor(info, cursor);
            @SuppressWarnings("unchecked")
            T t = (T) model;
            return t;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}

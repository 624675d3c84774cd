/*
 * Stand-in for ActiveAndroid 3.x (com.activeandroid), which no reachable registry serves:
 * the table name, id column and @Column fields of one model class, and the conversion of
 * field values to and from SQLite.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

final class TableInfo {
    final String tableName;
    final String idName;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        tableName = table.name();
        idName = table.id();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                String name = column.name().isEmpty() ? field.getName() : column.name();
                if (!columns.containsKey(name)) {
                    columns.put(name, field);
                }
            }
        }
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(", ").append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == java.util.Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        // A field whose type is a Model subclass falls through to TEXT here and is written with
        // toString(). ActiveAndroid instead stores such a field as the related row's id in an
        // INTEGER column and loads the related model back.
        return "TEXT";
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                String name = e.getKey();
                Object v = e.getValue().get(model);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v ? 1 : 0);
                } else if (v instanceof java.util.Date) {
                    values.put(name, ((java.util.Date) v).getTime());
                } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                    values.put(name, ((Number) v).intValue());
                } else if (v instanceof Long) {
                    values.put(name, (Long) v);
                } else if (v instanceof Float) {
                    values.put(name, (Float) v);
                } else if (v instanceof Double) {
                    values.put(name, (Double) v);
                } else if (v instanceof byte[]) {
                    values.put(name, (byte[]) v);
                } else if (v instanceof Enum) {
                    values.put(name, ((Enum<?>) v).name());
                } else {
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void load(Model model, Cursor cursor) {
        try {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                int index = cursor.getColumnIndex(e.getKey());
                if (index < 0) {
                    continue;
                }
                Field field = e.getValue();
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                    continue;
                }
                Object v;
                if (t == int.class || t == Integer.class) {
                    v = cursor.getInt(index);
                } else if (t == long.class || t == Long.class) {
                    v = cursor.getLong(index);
                } else if (t == short.class || t == Short.class) {
                    v = cursor.getShort(index);
                } else if (t == byte.class || t == Byte.class) {
                    v = (byte) cursor.getInt(index);
                } else if (t == boolean.class || t == Boolean.class) {
                    v = cursor.getInt(index) != 0;
                } else if (t == float.class || t == Float.class) {
                    v = cursor.getFloat(index);
                } else if (t == double.class || t == Double.class) {
                    v = cursor.getDouble(index);
                } else if (t == java.util.Date.class) {
                    v = new java.util.Date(cursor.getLong(index));
                } else if (t == byte[].class) {
                    v = cursor.getBlob(index);
                } else if (t.isEnum()) {
                    v = Enum.valueOf((Class<Enum>) t, cursor.getString(index));
                } else {
                    v = cursor.getString(index);
                }
                field.set(model, v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

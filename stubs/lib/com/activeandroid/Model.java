// Stand-in for ActiveAndroid's Model: one row of the subclass's @Table, saved from and loaded into its @Column fields.
// The row id is transient so Gson and Java serialization of a model ignore it.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class Model {
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : info.fields) {
                Object value = field.get(this);
                TypeSerializer serializer = Cache.getParserForType(field.getType());
                // A field holding another Model goes through put's toString branch and is stored
                // as text in this stub, unlike ActiveAndroid, which stores the referenced row's id
                // and loads that model back on read.
                put(values, TableInfo.columnName(field), serializer != null ? serializer.serialize(value) : value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            mId = Cache.openDatabase().insert(info.name, null, values);
        } else {
            Cache.openDatabase().update(info.name, values, info.idName + " = ?", new String[]{mId.toString()});
        }
        Cache.notifyChange(getClass(), mId);
        return mId;
    }

    public final void delete() {
        TableInfo info = Cache.getTableInfo(getClass());
        Cache.openDatabase().delete(info.name, info.idName + " = ?", new String[]{String.valueOf(mId)});
        Cache.notifyChange(getClass(), mId);
    }

    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(info.idName));
        try {
            for (Field field : info.fields) {
                int index = cursor.getColumnIndex(TableInfo.columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                TypeSerializer serializer = Cache.getParserForType(field.getType());
                Object value = read(cursor, index, serializer != null ? serializer.getSerializedType() : field.getType());
                if (serializer != null) {
                    value = serializer.deserialize(value);
                }
                if (value != null) {
                    field.set(this, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else {
            values.put(column, value.toString());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, cursor.getString(index));
        }
        return cursor.getString(index);
    }
}

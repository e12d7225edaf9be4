// Stand-in for ActiveAndroid's TableInfo: a model's table name, id column and @Column fields (superclasses included).
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class TableInfo {
    final String name;
    final String idName;
    final List<Field> fields = new ArrayList<>();

    TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        idName = table != null ? table.id() : "Id";
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public String getTableName() {
        return name;
    }

    static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            TypeSerializer serializer = Cache.getParserForType(field.getType());
            Class<?> type = serializer != null ? serializer.getSerializedType() : field.getType();
            sql.append(", ").append(columnName(field)).append(' ').append(sqlType(type));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Every other type falls to INTEGER here, byte arrays and Model fields included, unlike
        // ActiveAndroid, which maps byte arrays to BLOB and declares Model fields as references to
        // the other table.
        return "INTEGER";
    }
}

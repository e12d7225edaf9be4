// Stand-in for ActiveAndroid's From: builds and runs one SELECT or DELETE on a model's table, binding the
// arguments as parameters (booleans as 1/0).
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<>();
    private String mOrderBy;
    private Integer mLimit;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append(clause);
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        for (Object arg : args) {
            mArguments.add(arg instanceof Boolean ? ((Boolean) arg ? 1 : 0) : arg);
        }
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    public <T extends Model> List<T> execute() {
        if (mDelete) {
            Cache.openDatabase().execSQL(toSql(null), mArguments.toArray());
            Cache.notifyChange(mType, null);
            return null;
        }
        return query(mLimit);
    }

    public <T extends Model> T executeSingle() {
        List<T> models = query(1);
        return models.isEmpty() ? null : models.get(0);
    }

    private String toSql(Integer limit) {
        StringBuilder sql = new StringBuilder(mDelete ? "DELETE FROM " : "SELECT * FROM ")
                .append(Cache.getTableInfo(mType).getTableName());
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(Integer limit) {
        String[] args = new String[mArguments.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(mArguments.get(i));
        }
        List<T> models = new ArrayList<>();
        try (Cursor cursor = Cache.openDatabase().rawQuery(toSql(limit), args)) {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                // Each row gets a new instance in this stub. ActiveAndroid first reuses a cached
                // model with the same id, so two queries for one row return the same object there
                // but two separate objects here.
                T model = (T) constructor.newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return models;
    }
}

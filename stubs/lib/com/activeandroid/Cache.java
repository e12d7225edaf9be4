// Stand-in for ActiveAndroid's Cache: holds the open database, each model's table and the type serializers.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.serializer.TypeSerializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Cache {
    private static final Map<Class<?>, TableInfo> sTables = new ConcurrentHashMap<>();
    private static final Map<Class<?>, TypeSerializer> sSerializers = new ConcurrentHashMap<>();
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static SQLiteDatabase sDatabase;

    private Cache() {
    }

    static synchronized void initialize(Configuration configuration) {
        dispose();
        sContext = configuration.context;
        try {
            for (Class<? extends TypeSerializer> type : configuration.serializers) {
                TypeSerializer serializer = type.getDeclaredConstructor().newInstance();
                sSerializers.put(serializer.getDeserializedType(), serializer);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        sHelper = new SQLiteOpenHelper(sContext, configuration.databaseName, null, configuration.databaseVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // Version changes run no migrations in this stub, unlike ActiveAndroid, whose helper
            // applies SQL scripts from assets on upgrade; tables here come only from CREATE TABLE
            // IF NOT EXISTS after opening, so an existing table never gains new columns.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sDatabase = sHelper.getWritableDatabase();
        for (Class<? extends Model> type : configuration.models) {
            sDatabase.execSQL(getTableInfo(type).createSql());
        }
    }

    static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        sDatabase = null;
        sContext = null;
        sSerializers.clear();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return sDatabase;
    }

    public static synchronized Context getContext() {
        return sContext;
    }

    public static TableInfo getTableInfo(Class<? extends Model> type) {
        return sTables.computeIfAbsent(type, t -> new TableInfo(type));
    }

    public static TypeSerializer getParserForType(Class<?> type) {
        return sSerializers.get(type);
    }

    public static void notifyChange(Class<? extends Model> type, Long id) {
        getContext().getContentResolver().notifyChange(ContentProvider.createUri(type, id), null);
    }
}

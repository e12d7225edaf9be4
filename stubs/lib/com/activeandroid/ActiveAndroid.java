// Stand-in for ActiveAndroid (a small ORM on SQLite): opens the database for a Configuration and runs transactions.
package com.activeandroid;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Configuration configuration) {
        Cache.initialize(configuration);
    }

    public static void dispose() {
        Cache.dispose();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}

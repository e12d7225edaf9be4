// Stand-in for ActiveAndroid's ContentProvider: content://<package>/<table>[/<id>] URIs that model saves and
// deletes notify, and plain access to the tables behind them.
package com.activeandroid.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.Locale;

public class ContentProvider extends android.content.ContentProvider {

    public static Uri createUri(Class<? extends Model> type, Long id) {
        String uri = "content://" + Cache.getContext().getPackageName() + "/"
                + Cache.getTableInfo(type).getTableName().toLowerCase(Locale.US);
        return Uri.parse(id == null ? uri : uri + "/" + id);
    }

    @Override
    public boolean onCreate() {
        // Initializes nothing here, whereas ActiveAndroid's provider initializes ActiveAndroid on
        // create.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor." + (uri.getPathSegments().size() > 1 ? "item" : "dir")
                + "/vnd." + uri.getAuthority() + "." + table(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = Cache.openDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = ContentUris.withAppendedId(uri, Cache.openDatabase().insert(table(uri), null, values));
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = Cache.openDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = Cache.openDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }
}

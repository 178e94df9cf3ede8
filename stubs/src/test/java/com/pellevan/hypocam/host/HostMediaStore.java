/*
 * Stand-in for the device's media store on the Robolectric host (Robolectric has none): the
 * images table behind MediaStore.Images.Media.EXTERNAL_CONTENT_URI (authority "media"), kept in
 * SQLite, with the columns the app reads and writes. AlbumView lists its rows; Util.addFile
 * inserts into it. HostDevice registers it. The table is the only Uri served: nothing in the app
 * asks for a row by its own Uri, and the app reads the files by their paths.
 */
package com.pellevan.hypocam.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

public class HostMediaStore extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // in memory: every start of the host begins with an empty store
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " title TEXT, _display_name TEXT, datetaken INTEGER, date_added INTEGER,"
                        + " mime_type TEXT, orientation INTEGER DEFAULT 0, width INTEGER DEFAULT 0,"
                        + " height INTEGER DEFAULT 0, latitude REAL, longitude REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any Uri, a row's own included, reads the whole table, where the real media store would
        // return only that row.
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        return MediaStore.Images.Media.CONTENT_TYPE;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}

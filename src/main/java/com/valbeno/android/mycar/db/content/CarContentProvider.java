/*
 * Content provider for car data that exposes its authority and the car table URI as constants so
 * other components can address it. Only onCreate and query return values; insert, update, delete
 * and getType each throw UnsupportedOperationException.
 */
package com.valbeno.android.mycar.db.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class CarContentProvider extends ContentProvider {

    /**
     * Constant to identify the provider
     */
    public static final String PROVIDER_NAME = "com.valbeno.android.mycar.db.content.Car";

    /**
     * The content uri for the car table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME + "/cars");

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Callers get a null Cursor for any uri or selection, so they must check for null before
        // reading rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Noy yet implemented!");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Noy yet implemented!");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Noy yet implemented!");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Noy yet implemented!");
    }
}

package com.jallatix.secure.msg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's media store for a test: photos (real image files) in albums, answered from an in-memory table.
 */
public class MediaFixture extends ContentProvider {
    private static SQLiteDatabase images;

    /** Registers the media provider with no photos. */
    public static void install() {
        images = SQLiteDatabase.create(null);
        images.execSQL("create table images (_id integer primary key, _data text, bucket_display_name text,"
                + " _size integer, datetaken integer, date_added integer)");
        Robolectric.setupContentProvider(MediaFixture.class, "media");
    }

    /** Adds a photo of the given size to an album; returns its content Uri. */
    public static Uri addPhoto(String album, long taken, int width, int height) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), album);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + taken + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb((int) (taken * 40 % 256), 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("bucket_display_name", album);
        values.put("_size", file.length());
        values.put("datetaken", taken);
        values.put("date_added", taken);
        long id = images.insert("images", null, values);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            return images.query("images", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        return images.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Keeps a local SQLite database of stickers and posters in two tables, sticker and poster, each
 * keyed by id. Callers obtain a database from getDatabase and pass it to one static read or insert
 * helper, which closes it when done, so each helper call needs a freshly obtained database.
 */
package com.jallatix.secure.msg.mininphoto.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallatix.secure.msg.mininphoto.athemagic.FavoriteItem;

import java.util.ArrayList;

public class ImageDbHelper extends SQLiteOpenHelper {
    /**
     * Created on first use and shared by all later calls, keeping the context it was first given.
     */
    private static ImageDbHelper instance;

    private ImageDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so concurrent first calls build only one helper; onlyRead chooses a readable
     * over a writable database.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context, boolean onlyRead) {
        if (instance == null) {
            instance = new ImageDbHelper(context, "imageDataBase.db", null, 1);
        }
        return onlyRead ? instance.getReadableDatabase() : instance.getWritableDatabase();
    }

    public static ArrayList<String> readStickerIds(SQLiteDatabase db) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = db.query("sticker", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String s = cursor.getString(cursor.getColumnIndex("id"));
            ids.add(s);
        }
        cursor.close();
        // The database passed in is closed here, so the caller must not reuse it.
        db.close();
        return ids;
    }

    public static void insertSticker(SQLiteDatabase db, String srcName, String id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("srcName", srcName);
        // Because id is the primary key, inserting an id already stored fails and
        // SQLiteDatabase.insert returns -1 without adding a row.
        db.insert("sticker", null, values);
        db.close();
    }

    public static void insertPoster(SQLiteDatabase db, String id, String name, String thumImg, String bigImg) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("srcName", name);
        values.put("srcThumImg", thumImg);
        values.put("srcBigImg", bigImg);
        // The same duplicate-id rule applies to the poster table.
        db.insert("poster", null, values);
        db.close();
    }

    public static ArrayList<String> readAllIds(SQLiteDatabase db) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor stickerCursor = db.query("sticker", null, null, null, null, null, null);
        while (stickerCursor.moveToNext()) {
            String id = stickerCursor.getString(stickerCursor.getColumnIndex("id"));
            ids.add(id);
        }
        // Sticker ids come first, then poster ids; an id present in both tables appears twice.
        Cursor posterCursor = db.query("poster", null, null, null, null, null, null);
        while (posterCursor.moveToNext()) {
            String id = posterCursor.getString(posterCursor.getColumnIndex("id"));
            ids.add(id);
        }
        stickerCursor.close();
        posterCursor.close();
        db.close();
        return ids;
    }

    public static ArrayList<String> readPosterIds(SQLiteDatabase db) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = db.query("poster", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            ids.add(id);
        }
        cursor.close();
        db.close();
        return ids;
    }

    public static ArrayList<FavoriteItem> readPosters(SQLiteDatabase db) {
        ArrayList<FavoriteItem> items = new ArrayList<>();
        // Each row becomes a FavoriteItem of id, thumbnail URL and big image URL; srcName is not
        // read.
        Cursor cursor = db.query("poster", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String thumImgUrl = cursor.getString(cursor.getColumnIndex("srcThumImg"));
            String bigImgUrl = cursor.getString(cursor.getColumnIndex("srcBigImg"));
            FavoriteItem item = new FavoriteItem(id, thumImgUrl, bigImgUrl);
            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Runs once, when the database file is first created, making both tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createPoster = "create table poster (id text primary key not null,srcName text, srcThumImg text,srcBigImg text)";
        String createSticker = "create table sticker (id text primary key not null,srcName text)";
        db.execSQL(createPoster);
        db.execSQL(createSticker);
    }

    /**
     * Empty, so a higher version number would leave the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

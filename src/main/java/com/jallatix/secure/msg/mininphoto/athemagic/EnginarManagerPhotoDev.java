/*
 * Lists image albums (media-store buckets) as a grid, each with a cover path and an image count,
 * largest album first. onCreate collects distinct bucket names, loadAlbums turns each non-empty
 * bucket into an AlbumInfo, and the list is sorted before it reaches the adapter. A tap opens
 * DeerKManagerNomalPaper for that bucket with request code 666. A RESULT_OK answer with data is
 * passed straight through as this screen's own result, so whoever started this picker receives the
 * chosen image URI.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jallatix.secure.msg.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EnginarManagerPhotoDev extends Activity implements AdapterView.OnItemClickListener {
    ArrayList<String> bucketNames = new ArrayList<>();
    /**
     * Built once in onCreate and sorted before display; grid positions index it directly in
     * onItemClick.
     */
    ArrayList<AlbumInfo> albums = new ArrayList<>();

    /**
     * Uses the same filter and ordering as the detail screen, so an album's count and cover match
     * what that screen lists. A null name queries every image. The caller must close the returned
     * cursor.
     */
    public static Cursor queryBucketImages(Context context, String bucketName) {
        String selection = null;
        String[] selectionArgs = null;
        if (bucketName != null) {
            selection = "bucket_display_name = ? and _size > 0";
            selectionArgs = new String[]{bucketName};
        }
        Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " desc");
        return cursor;
    }

    /**
     * Buckets with no matching rows are skipped, and results are appended, so a second call would
     * add duplicate albums.
     */
    public void loadAlbums(ArrayList<String> bucketNames) {
        for (String bucketName : bucketNames) {
            Cursor cursor = queryBucketImages(this, bucketName);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // The first row is the newest by DATE_TAKEN, so its DATA path in column 1
                    // becomes the album cover.
                    cursor.moveToFirst();
                    String coverPath = cursor.getString(1);
                    Log.v("photosssss", bucketName + cursor.getCount() + ":::" + coverPath);
                    AlbumInfo info = new AlbumInfo();
                    info.setPath(coverPath);
                    info.setName(bucketName);
                    info.setCount(cursor.getCount());
                    albums.add(info);
                }
                cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_camera);
        GridView gridView = (GridView) findViewById(R.id.gridview_share_model);
        // DISTINCT is written into the projection so that each bucket name is asked for once;
        // "_size > 0" matches the per-bucket filter used later.
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"DISTINCT bucket_display_name"},
                "_size > 0", null, MediaStore.Images.Media.DATE_ADDED + " desc");
        Log.v("ssssss", cursor.getCount() + "");
        while (cursor.moveToNext()) {
            bucketNames.add(cursor.getString(0));
        }
        cursor.close();
        loadAlbums(bucketNames);
        // Sorts by count descending: for albums with 3 and 10 images, compare returns 10 - 3 = 7,
        // so the 10-image album comes first.
        Collections.sort(albums, new Comparator() {
            public int compareAlbums(AlbumInfo album1, AlbumInfo album2) {
                return album2.getCount() - album1.getCount();
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareAlbums((AlbumInfo) lhs, (AlbumInfo) rhs);
            }
        });
        // Must follow the sort, since onItemClick maps a grid position to the same index in
        // albums.
        gridView.setAdapter(new AlbumAdapter(this, albums));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DeerKManagerNomalPaper.class);
        intent.putExtra("name", albums.get(position).getName());
        // 666 is the request code that onActivityResult checks to recognise the detail screen's
        // answer.
        startActivityForResult(intent, 666);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves this screen open so another album can be
        // chosen.
        if (requestCode == 666 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

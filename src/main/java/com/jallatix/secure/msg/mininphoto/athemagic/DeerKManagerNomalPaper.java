/*
 * Shows the images of one media-store bucket, named by the "name" extra, in a grid with the most
 * recently taken first. Tapping a cell returns that image's content URI to the caller with
 * RESULT_OK. loadPhotos builds the photo list and its adapter, setupViews binds them to the views,
 * and onCreate runs the two in that order before placing a native ad in the layout that setupViews
 * looked up.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.basicfoomai.PhotoGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeerKManagerNomalPaper extends AppCompatActivity {
    private GridView photoGrid;
    private String bucketName;
    private PhotoGridAdapter adapter;
    /**
     * Filled by loadPhotos in cursor order and handed to the adapter as the same list, so a tapped
     * grid position is looked up here directly.
     */
    private List<PhotoItem> photos;
    private TextView titleView;
    private RelativeLayout adLayout;

    private void loadPhotos() {
        photos = new ArrayList<>();
        // Without a "name" extra bucketName stays null, no selection is applied, every external
        // image is listed, and the title is later set to null.
        bucketName = getIntent().getStringExtra("name");
        String selection = null;
        String[] selectionArgs = null;
        if (bucketName != null) {
            selection = "bucket_display_name = ? and _size > 0";
            selectionArgs = new String[]{bucketName};
        }
        // Projection order matters: index 1 read below is DATA, the file path. Sorting by
        // DATE_TAKEN desc puts the newest photo first.
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " desc");
        if (cursor != null && cursor.getCount() > 0) {
            Uri baseUri = Uri.parse("content://media/external/images/media");
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                Uri uri = Uri.withAppendedPath(baseUri, "" + cursor.getInt(cursor.getColumnIndex("_id")));
                PhotoItem item = new PhotoItem(uri, path, "", 0);
                photos.add(item);
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        // Created even when the cursor is null or empty, so setupViews always has an adapter to
        // attach, possibly over an empty list.
        adapter = new PhotoGridAdapter(this, photos);
    }

    private void setupViews() {
        adLayout = (RelativeLayout) findViewById(R.id.show_adver);
        titleView = (TextView) findViewById(R.id.tv_back);
        photoGrid = (GridView) findViewById(R.id.detial_photo);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });
        titleView.setText(bucketName);
        photoGrid.setAdapter(adapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Relies on the adapter showing photos in list order, so grid position equals list
                // index.
                PhotoItem item = photos.get(position);
                Uri uri = item.getUri();
                intent.setData(uri);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photodetial);
        // loadPhotos must come first because setupViews reads bucketName and adapter; the ad call
        // then needs adLayout, which setupViews assigns.
        loadPhotos();
        setupViews();
        AdRouter.getInstance().showNativeAt(AdApplication.appContext, adLayout, 0, AnalyticsEvents.OPEN_CAMERA);
    }
}

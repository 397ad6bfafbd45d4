/*
 * Photo picker screen with two tabs, one for the camera album and one for all albums, filled from
 * MediaStore on background threads. loadAlbumNames collects the distinct bucket names and then
 * calls loadAlbums, which queries each bucket for its image count and newest image path and builds
 * AlbumInfo items. Results reach the fragments through the handler: message 2000 is sent after
 * each Camera bucket, and message 1000 is sent once after every bucket is processed. A result that
 * comes back with request code 666 is passed on as this activity's own result, and the screen
 * closes.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;
import com.selnodex.ad.interstitial.AdRouter;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.AlbumInfo;
import com.jallatix.secure.msg.mininphoto.basicfoomai.FragmentTitlePagerAdapter;
import com.jallatix.secure.msg.mininphoto.basicfoomai.LocalImageFragment;
import com.jallatix.secure.msg.mininphoto.basicfoomai.ShareModelFragment;

import java.util.ArrayList;
import java.util.List;

public class GsMinePhotoSelected extends AppCompatActivity {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private Context context;


    ShareModelFragment albumFragment;
    LocalImageFragment cameraFragment;

    /**
     * Filled by the name-loading thread and then read by the album-loading thread.
     */
    ArrayList<String> bucketNames = new ArrayList<>();
    /**
     * The list object given to albumFragment; it is filled only from the handler, by copying
     * loadedItems.
     */
    ArrayList<AlbumInfo> albumItems = new ArrayList<>();
    /**
     * Built by the worker thread for every bucket that has images, and copied into albumItems when
     * message 1000 arrives.
     */
    ArrayList<AlbumInfo> loadedItems = new ArrayList<>();
    /**
     * Shared with cameraFragment. It gets only buckets whose name equals "Camera", ignoring case.
     */
    ArrayList<AlbumInfo> cameraItems = new ArrayList<>();

    private RelativeLayout headerLayout;

    /**
     * A null bucketName queries all images with no filter; otherwise the query is limited to that
     * bucket and to non-empty files. Rows are sorted newest first by datetaken, so the first row
     * is the newest image, and column 1 holds its _data path.
     */
    public static Cursor queryImages(Context context, String bucketName) {
        String selection;
        String[] selectionArgs;
        if (bucketName != null) {
            selection = "bucket_display_name = ? and _size > 0";
            selectionArgs = new String[]{bucketName};
        } else {
            selection = null;
            selectionArgs = null;
        }
        return MediaStore.Images.Media.query(
                context.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data"},
                selection,
                selectionArgs,
                "datetaken desc");
    }

    // 1000: all albums loaded, 2000: camera album found
    Handler handler = new Handler() {

        // Created in a field initializer, so it uses the looper of the thread that built the
        // activity, and the fragment updates below run there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1000:
                    // Drops any other pending 1000 messages so that the copy into albumItems runs
                    // for this message only.
                    handler.removeMessages(1000);
                    albumItems.addAll(loadedItems);
                    albumFragment.updateItems(albumItems);
                    break;

                case 2000:
                    Log.v("namenamename", "bbbbbbbbbb" + cameraItems.size());
                    // Each Camera bucket sends a 2000; removing the pending ones lets a later
                    // message load the list with everything collected so far.
                    handler.removeMessages(2000);
                    cameraFragment.loadImages(cameraItems, true);
                    break;

            }

        }



    };

    private void initViews(){
        headerLayout = (RelativeLayout) findViewById(R.id.show_adver);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GsMinePhotoSelected.this.finish();
            }
        });
        List<Fragment> fragments = new ArrayList<>();
        // Both fragments receive the same list objects that the handler later fills, then the
        // fragments are told to refresh.
        cameraFragment = new LocalImageFragment(GsMinePhotoSelected.this, cameraItems);
        albumFragment = new ShareModelFragment(GsMinePhotoSelected.this, albumItems);
        fragments.add(cameraFragment);
        fragments.add(albumFragment);

        String[] tabTitles = new String[]{getResources().getString(R.string.str_camera), getResources().getString(R.string.str_album)};
        viewPager.setAdapter(new FragmentTitlePagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the album tab, since the fragments were added camera first;
                // selecting it shows an interstitial ad.
                if(position == 1){

                    AdRouter.getInstance().showInterstitial(AdApplication.appContext, 0, AnalyticsEvents.OPEN_CAMERA);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadAlbumNames() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The DISTINCT prefix in the projection returns each bucket name once, ordered by
                // newest date_added.
                Cursor cursor = MediaStore.Images.Media.query(
                        context.getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"DISTINCT bucket_display_name"},
                        "_size > 0",
                        null,
                        "date_added desc");
                //遍历
                while (cursor.moveToNext()) {
                    bucketNames.add(cursor.getString(0));
                }
                cursor.close();
                // The album pass starts on another thread only after every name has been read.
                loadAlbums(bucketNames);
            }
        }).start();

    }

    public void loadAlbums(ArrayList<String> bucketNames) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String bucketName : bucketNames) {
                    Cursor cursor = queryImages(GsMinePhotoSelected.this, bucketName);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            // The first row is the bucket's newest image and becomes the album
                            // cover; getCount gives the album size, e.g. a bucket of 12 images
                            // gets count 12.
                            cursor.moveToFirst();
                            final String path = cursor.getString(1);
                            Log.v("photosssss", bucketName + "数量" + cursor.getCount() + ":::" + path);
                            AlbumInfo albumItem = new AlbumInfo();

                            albumItem.setPath(path);
                            albumItem.setName(bucketName);
                            albumItem.setCount(cursor.getCount());

                            loadedItems.add(albumItem);


                            // Matches "Camera" in any case, so several buckets can qualify and
                            // each adds an item and a 2000 message.
                            if (bucketName.equalsIgnoreCase("Camera")) {
                                cameraItems.add(albumItem);
                                Log.v("namenamename", "aaaaaa" + cameraItems.size());
                                handler.sendEmptyMessage(2000);
                            }



                        }
                        cursor.close();
                    }
                }
                // Sent once after the loop, including when no bucket had images.
                handler.sendEmptyMessage(1000);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 666 with a successful result and data is forwarded; the returned Uri becomes
        // this activity's result.
        if(requestCode == 666 && resultCode == RESULT_OK && data != null){
            Intent resultIntent = new Intent();
            resultIntent.setData(data.getData());
            setResult(RESULT_OK, resultIntent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView so that the first layout already uses
        // them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.aty_show_mainpage);
        // Must be assigned before loadAlbumNames, because its thread reads context to get the
        // content resolver.
        context = GsMinePhotoSelected.this;
        initViews();
        loadAlbumNames();
        // Runs after initViews, which assigns the headerLayout that the native ad goes into.
        AdRouter.getInstance().showNative(AdApplication.appContext, headerLayout, 0, AnalyticsEvents.OPEN_CAMERA);

    }

}

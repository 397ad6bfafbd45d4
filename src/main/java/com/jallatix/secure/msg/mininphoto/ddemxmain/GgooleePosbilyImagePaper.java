/*
 * Shows an image loaded from the local file path in the "imgurl" extra and lets the user go back,
 * share it or set it as the wallpaper, with a native ad placed in the header area. The file is
 * decoded once in onCreate through loadBitmap, and sharing hands the same path to ImageUtils. The
 * wallpaper is taken from the ImageView's drawing cache, so what gets set is the image as rendered
 * in the view, not the decoded file.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;
import com.selnodex.ad.interstitial.AdRouter;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.basicfoomai.ADoMainPaperAty;
import com.jallatix.secure.msg.mininphoto.helper.ImageUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GgooleePosbilyImagePaper extends ADoMainPaperAty {

    private ImageView shareImage;

    private String imageUrl;

    private RelativeLayout backLayout;

    private RelativeLayout shareLayout;

    private TextView titleView;

    private Button wallpaperButton;

    /**
     * Returns null when src is null, when the file cannot be opened, or when decodeStream cannot
     * decode it. The stream is closed in finally even after a failed decode.
     */
    public static Bitmap loadBitmap(String src) {
        Bitmap bmp = null;
        if (src != null) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(src);
                bmp = BitmapFactory.decodeStream(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bmp;
    }

    private RelativeLayout adverLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bctivity_share);
        adverLayout = (RelativeLayout) findViewById(R.id.show_adver);
        wallpaperButton = (Button) findViewById(R.id.wall_paper);
        shareImage = (ImageView) findViewById(R.id.share_img);
        backLayout = (RelativeLayout) findViewById(R.id.share_back);
        shareLayout = (RelativeLayout) findViewById(R.id.share_share);
        titleView = (TextView) findViewById(R.id.share_title);

        imageUrl = getIntent().getStringExtra("imgurl");
        Bitmap currentBitmap = loadBitmap(imageUrl);
        // On a null bitmap the view keeps whatever the layout gives it.
        if (currentBitmap != null) {
            shareImage.setImageBitmap(currentBitmap);
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtils.shareImage(GgooleePosbilyImagePaper.this, imageUrl);
            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The wallpaper size suggested is the display's pixel size, e.g. a 1080x1920
                    // display suggests 1080 by 1920.
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int height = dm.heightPixels;
                    int width = dm.widthPixels;

                    Log.e("showScreenPix", "width:" + width);
                    Log.e("showScreenPix", "height:" + height);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(GgooleePosbilyImagePaper.this);

                    wallpaperManager.suggestDesiredDimensions(width,
                            height);

                    // Must be enabled before getDrawingCache, so that the call returns a bitmap of
                    // the view's current rendering.
                    shareImage.setDrawingCacheEnabled(true);

                    wallpaperManager.setBitmap(
                            shareImage.getDrawingCache());
                    Toast.makeText(GgooleePosbilyImagePaper.this, ""+getString(R.string.picture_success), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Fills the show_adver layout with a native ad tagged with the share event.
        AdRouter.getInstance().showNativeAt(AdApplication.appContext, adverLayout, 0, AnalyticsEvents.SHARE);

    }

}

/*
 * Detail screen for one sticker group. It reads the group's id, name, header image URL and applied
 * state from the launching intent, then shows the header image, a native ad and a grid of the
 * group's small sticker images loaded from assets. The action button either opens an image picker,
 * after a storage permission check on API 23 and later, or, for a group not yet applied, opens a
 * download screen. A picked image returns through onActivityResult and is forwarded with the group
 * id to the editing activity, and onResume switches the button to apply once the id appears in the
 * local sticker table.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.adcache.AnalyticsEvents;
import com.selnodex.adcache.AdApplication;
import com.squareup.picasso.Picasso;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.FLargeVerticalMainForce;
import com.jallatix.secure.msg.mininphoto.athemagic.MoPobDownTownSrcWebSite;
import com.jallatix.secure.msg.mininphoto.athemagic.OrnamentGroup;
import com.jallatix.secure.msg.mininphoto.athemagic.ResourceItem;
import com.jallatix.secure.msg.mininphoto.athemagic.StickerAdapter;
import com.jallatix.secure.msg.mininphoto.athemagic.StickerPath;
import com.jallatix.secure.msg.mininphoto.ddemxmain.PhotoRotateHelper;
import com.jallatix.secure.msg.mininphoto.ddemxmain.StickerTypeParser;
import com.jallatix.secure.msg.mininphoto.helper.AdManager;
import com.jallatix.secure.msg.mininphoto.helper.BitmapUtils;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;
import com.jallatix.secure.msg.mininphoto.helper.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class KBaseStickerXiangQingAty extends Activity {
    private TextView backButton;
    private GridView resourceGrid;
    private Button actionButton;
    private List<ResourceItem> items;
    private ImageView headerImage;
    private String resName;
    private String stickerIndex;
    private String imageUrl;
    /**
     * Starts from the intent and only ever moves from false to true, in onResume.
     */
    private boolean isApplied;
    private List<OrnamentGroup> stickerGroups;
    private List<StickerPath> stickerItems;
    private StickerAdapter adapter;
    private RelativeLayout adBanner;

    private void readIntentExtras() {
        Intent intent = getIntent();
        resName = intent.getStringExtra("res_name");
        // Defaults to false when the extra is absent, which shows the download label.
        isApplied = intent.getBooleanExtra("res_statue", false);
        stickerIndex = intent.getStringExtra("res_index");
        imageUrl = intent.getStringExtra("detail_img");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data continues; a cancelled pick does nothing.
        if (resultCode == RESULT_OK && data != null) {
            AdManager.notifyImagePicked();
            Intent intent = new Intent(this, FLargeVerticalMainForce.class);
            intent.putExtra("index", stickerIndex);
            intent.setData(data.getData());
            // Request codes 0 to 6 are copied as the tycount extra; any other code starts the
            // activity without it.
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK && data != null) {
                        intent.putExtra("tycount", 0);
                    }
                    break;
                case 1:
                    if (resultCode == RESULT_OK && data != null) {
                        intent.putExtra("tycount", 1);
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK && data != null) {
                        intent.putExtra("tycount", 2);
                    }
                    break;
                case 3:
                    if (resultCode == RESULT_OK && data != null) {
                        intent.putExtra("tycount", 3);
                    }
                    break;
                case 4:
                    if (resultCode == RESULT_OK && data != null) {
                        intent.putExtra("tycount", 4);
                    }
                    break;
                case 5:
                    if (resultCode == RESULT_OK && data != null) {
                        intent.putExtra("tycount", 5);
                    }
                    break;
                case 6:
                    if (resultCode == RESULT_OK && data != null) {
                        intent.putExtra("tycount", 6);
                    }

            }
            ((TPaperManagApplicaBiaoShi)getApplication()).setIndex(1);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure while colouring the status bar is printed and ignored so the screen
            // still builds.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.text_black));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_resouce_show_detail_aty);
        // Extras must be read before isApplied and stickerIndex are used below.
        readIntentExtras();
        actionButton = (Button) findViewById(R.id.doing);
        backButton = (TextView) findViewById(R.id.tv_back);
        resourceGrid = (GridView) findViewById(R.id.res_list);
        headerImage = (ImageView) findViewById(R.id.header);
        adBanner = (RelativeLayout) findViewById(R.id.ad_banner);
        if (isApplied) {
            actionButton.setText(R.string.str_apply);
        } else {
            actionButton.setText(R.string.str_down);
        }

        //load ad
        AdRouter.getInstance().showNativeAt(AdApplication.appContext, adBanner, 0, AnalyticsEvents.STICKER);
        Picasso.with(this).load(imageUrl).placeholder(R.drawable.poster_thum_home).error(R.drawable.poster_thum_home).into(headerImage);
        backButton.setText(resName);
        items = new ArrayList<>();

        stickerGroups = StickerTypeParser.loadStickerTypes(getApplicationContext());
        int currentIndex = 0;
        // Finds the group whose id equals res_index; res_index must be present since equals is
        // called on it, and if no id matches the first group is shown, so the group list must not
        // be empty.
        for (int i = 0; i < stickerGroups.size(); i++) {
            if (stickerIndex.equals(stickerGroups.get(i).getId())) {
                currentIndex = i;
                break;
            }
        }
        stickerItems = stickerGroups.get(currentIndex).getItems();

        for (int i = 0; i < stickerItems.size(); i++) {
            // Each small image is decoded from assets on the main thread, one per sticker, with
            // the path built from the group's name.
            items.add(new ResourceItem(BitmapUtils.loadAssetBitmap(KBaseStickerXiangQingAty.this, stickerItems.get(i).getSmallPath(stickerGroups.get(currentIndex).getName()))));
        }
        adapter = new StickerAdapter(items, this);
        resourceGrid.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isApplied) {
                    // Storage permission is requested at runtime only from API 23; older versions
                    // open the picker directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (PermissionChecker.allPermissionsGranted(storagePermissions, KBaseStickerXiangQingAty.this)) {
                            PhotoRotateHelper.getInstance().startSelectActivity(0, KBaseStickerXiangQingAty.this);
                        } else {
                            // Request code 293 must match the case in onRequestPermissionsResult,
                            // which opens the picker once access is granted.
                            requestPermissions(storagePermissions, 293);
                        }
                    } else {
                        PhotoRotateHelper.getInstance().startSelectActivity(0, KBaseStickerXiangQingAty.this);
                    }
                } else {
                    // A group not yet applied opens the download screen with its name, id, the
                    // type bizhi and the header image URL.
                    Intent intent = new Intent(KBaseStickerXiangQingAty.this, MoPobDownTownSrcWebSite.class);
                    intent.putExtra("name", resName);
                    intent.putExtra("id", stickerIndex);
                    intent.putExtra("type", "bizhi");
                    intent.putExtra("img", imageUrl);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Only read access to external storage is asked for before picking an image.
     */
    private static final String storagePermissions[] = {
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, such as when the request is interrupted, neither warns nor opens the
        // picker.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 293: {
                for (int i = 0; i < permissions.length; i++) {
                    // A single denied permission shows the failure toast and stops; the picker
                    // opens only when every one is granted.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(KBaseStickerXiangQingAty.this,
                                "" + getResources().getString(R.string.str_download_fail_no_read), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                PhotoRotateHelper.getInstance().startSelectActivity(0, KBaseStickerXiangQingAty.this);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new readable database is fetched each time because readStickerIds closes the one it is
        // given.
        SQLiteDatabase db = ImageDbHelper.getDatabase(this, true);
        ArrayList<String> ids = ImageDbHelper.readStickerIds(db);
        // When the id is found in the sticker table the button switches to apply; otherwise the
        // current state is left as it is.
        if (ids.contains(stickerIndex)) {
            isApplied = true;
            actionButton.setText(R.string.str_apply);
        }
    }
}

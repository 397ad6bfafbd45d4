/*
 * Shows one poster in a large view and offers a single action button whose job depends on whether
 * the poster is marked as applied. When it is applied, the button calls startSelectActivity (after
 * READ permission on API 23+); otherwise it opens the download page with the poster's extras
 * (after WRITE permission). Permission answers come back through onRequestPermissionsResult, which
 * runs the same action once every requested permission is granted. onResume re-reads the stored
 * posters and switches the button to apply when this poster's index is among them. A successful
 * result in onActivityResult starts KillerModePosterPanePage with the returned Uri, the index and
 * a tycount taken from the request code.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.FavoriteItem;
import com.jallatix.secure.msg.mininphoto.athemagic.MoPobDownTownSrcWebSite;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KillerModePosterPanePage;
import com.jallatix.secure.msg.mininphoto.basicfoomai.TPaperManagApplicaBiaoShi;
import com.jallatix.secure.msg.mininphoto.helper.AdManager;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;
import com.jallatix.secure.msg.mininphoto.helper.PermissionChecker;

import java.util.ArrayList;

public class DPosterSrcLargeAty extends Activity {

    private TextView backView;
    private  Button actionButton;

    private String posterName;
    /**
     * Poster id taken from "res_index"; onResume compares it against stored poster ids, and it is
     * forwarded as "id" to the download page and as "index" to the poster pane page.
     */
    private String index;
    private String useSrc;
    private String smallImageUrl;
    private String bigImageUrl;
    // true: the poster can be applied directly; false: it has to be downloaded first
    private boolean isApplied;
    private RelativeLayout adverLayout;
    private ImageView headerImage;

    /**
     * Single-entry arrays passed both to PermissionChecker and to requestPermissions; the grant
     * loop in onRequestPermissionsResult walks every entry they produce.
     */
    private static final String[] WRITE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final String[] READ_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Needs the view fields assigned in onCreate first, because it dereferences actionButton,
     * headerImage and backView. The label set here is only the starting one; onResume may later
     * change it to apply.
     */
    private void setupViews(){
        //Different actions by diffirent intent parammeters;
        if(isApplied){
            actionButton.setText(R.string.str_apply);
        } else {
            actionButton.setText(R.string.str_down);
        }

        Log.v("statuesss", "1111111" + isApplied);


        // Picasso loads bigImageUrl asynchronously and shows poster_detail both while loading and
        // when loading fails.
        Picasso.with(DPosterSrcLargeAty.this)
                .load(bigImageUrl)
                .placeholder(R.drawable.poster_detail)
                .error(R.drawable.poster_detail)
                .into(headerImage);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 应用和下载各自响应各自的动作;
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isApplied is read at click time rather than captured at setup, so a switch made
                // in onResume is honoured by the next click.
                if(isApplied){

                    // Runtime permission requests exist only from API 23; on older versions the
                    // action runs at once.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (PermissionChecker.allPermissionsGranted(READ_PERMISSIONS, DPosterSrcLargeAty.this)) {
                            PhotoRotateHelper.getInstance().startSelectActivity(0, DPosterSrcLargeAty.this);
                        } else {
                            // 273 must match the case in onRequestPermissionsResult that resumes
                            // the apply path.
                            requestPermissions(READ_PERMISSIONS, 273);
                        }
                    } else {
                        PhotoRotateHelper.getInstance().startSelectActivity(0, DPosterSrcLargeAty.this);
                    }

                } else {

                    if (Build.VERSION.SDK_INT >= 23) {
                        if (PermissionChecker.allPermissionsGranted(WRITE_PERMISSIONS, DPosterSrcLargeAty.this)) {
                            openDownloadPage();
                        } else {
                            // 546 must match the case in onRequestPermissionsResult that resumes
                            // the download path.
                            requestPermissions(WRITE_PERMISSIONS, 546);
                        }
                    } else {
                        openDownloadPage();
                    }

                }
            }
        });
    }


    /**
     * A missing string extra leaves its field null; a missing "res_statue" defaults to false,
     * which selects the download path.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        posterName = intent.getStringExtra("res_name");
        isApplied = intent.getBooleanExtra("res_statue", false);
        Log.v("statuesss", "4444444444" + isApplied);
        index = intent.getStringExtra("res_index");
        bigImageUrl = intent.getStringExtra("res_bigimg");
        smallImageUrl = intent.getStringExtra("res_small_img");
        useSrc = intent.getStringExtra("res_use_src");

    }

    /**
     * Maps this screen's fields onto the extra names the download page reads; "type" is always
     * "frame".
     */
    public void openDownloadPage(){
        Intent intent = new Intent(DPosterSrcLargeAty.this, MoPobDownTownSrcWebSite.class);
        intent.putExtra("name", posterName);
        intent.putExtra("id", index);
        intent.putExtra("type", "frame");
        intent.putExtra("img", bigImageUrl);
        intent.putExtra("down", useSrc);
        intent.putExtra("use_thum", smallImageUrl);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is ignored and the user stays on this screen.
        if(resultCode == RESULT_OK && data != null){
            AdManager.notifyImagePicked();

            Intent showIntent = new Intent(DPosterSrcLargeAty.this, KillerModePosterPanePage.class);
            showIntent.setData(data.getData());
            showIntent.putExtra("index", index);
            // The request code becomes tycount unchanged, e.g. code 3 gives tycount 3; a code
            // outside 0..6 adds no tycount, but the pane page is still started.
            switch (requestCode) {
                case 0:
                    if (resultCode == RESULT_OK && data != null) {
                        showIntent.putExtra("tycount", 0);
                    }
                    break;
                case 1:
                    if (resultCode == RESULT_OK && data != null) {
                        showIntent.putExtra("tycount", 1);
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK && data != null) {
                        showIntent.putExtra("tycount", 2);
                    }
                    break;
                case 3:
                    if (resultCode == RESULT_OK && data != null) {
                        showIntent.putExtra("tycount", 3);
                    }
                    break;
                case 4:
                    if (resultCode == RESULT_OK && data != null) {
                        showIntent.putExtra("tycount", 4);
                    }
                    break;
                case 5:
                    if (resultCode == RESULT_OK && data != null) {
                        showIntent.putExtra("tycount", 5);
                    }
                    break;
                case 6:
                    if (resultCode == RESULT_OK && data != null) {
                        showIntent.putExtra("tycount", 6);
                    }
                    break;
            }
            ((TPaperManagApplicaBiaoShi) getApplication()).setIndex(1);
            startActivity(showIntent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_show_detail_aty);
        // Runs after setContentView but before the label is set, because posterName comes from the
        // extras.
        readIntentExtras();
        adverLayout = (RelativeLayout) findViewById(R.id.show_adver);
        actionButton = (Button) findViewById(R.id.doing);
        backView = (TextView) findViewById(R.id.tv_back);
        headerImage = (ImageView) findViewById(R.id.header);
        backView.setText(posterName);

        setupViews();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array ends handling with no toast and no action.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 273:

                // Checks grantResults at each index of permissions; the first denied entry shows
                // the matching failure toast and stops, so the action runs only when all were
                // granted.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, ""+getResources().getString(R.string.str_download_fail_no_read), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                PhotoRotateHelper.getInstance().startSelectActivity(0, this);
                break;
            case 546:

                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, ""+getResources().getString(R.string.str_download_fail_no_write), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                openDownloadPage();
                break;



        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the button can switch to apply after the user comes back
        // from another screen and the poster's id is stored by then.
        ArrayList<FavoriteItem> resultItems = ImageDbHelper.readPosters(ImageDbHelper.getDatabase(this, true));
        ArrayList curIndexs = new ArrayList<>();

        for(int i=0; i < resultItems.size(); i++){

            curIndexs.add(resultItems.get(i).getId());
        }
        // contains uses equals against the index string; a match only ever sets the applied state
        // and never clears it.
        if(curIndexs.contains(index)){
            isApplied = true;
            actionButton.setText(R.string.str_apply);
        }
    }
}

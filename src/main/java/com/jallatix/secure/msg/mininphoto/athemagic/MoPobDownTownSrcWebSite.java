/*
 * Activity that downloads one resource, shows progress next to a preview image and a native ad,
 * and records the result in a local image database. For type frame, an AsyncTask first fetches a
 * thumbnail, and its onPostExecute then starts a second task for the full image. Both files go
 * into the public Pictures folder under the app's package name, and progress is reported through a
 * handler as 0-30 for the thumbnail and 30-100 for the full image. For type bizhi, a sticker
 * record is stored at once and a thread simply counts the bar up. The handler also ends the run,
 * and the back key is ignored until then.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.callback.IndexListener;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MoPobDownTownSrcWebSite extends FragmentActivity {
    private String fileName;
    private String fileId;
    private String type;
    private String imgUrl;
    private String downUrl;
    private String useThumUrl;
    private ImageView closeButton;
    private RelativeLayout adContainer;
    private ProgressBar progressBar;
    private TextView statusText;
    private ImageView downloadImage;
    private DownloadTask downloadTask;

    /**
     * Runs on the main thread. Message codes 0-99 are progress values, 100 means success and 101
     * means failure. Once finished is set, later progress messages no longer move the bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                closeButton.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.download_success));
                finished = true;
                progressBar.setProgress(msg.what);
            } else if (msg.what == 101) {
                statusText.setText(getString(R.string.download_fail));
                progressBar.setBackgroundResource(R.drawable.progress_error_style);
                finished = true;
                closeButton.setVisibility(View.VISIBLE);
                // On failure both files are removed. Each path is set only after its download has
                // received a 200 response, so a path that was never reached stays null and is
                // skipped.
                deleteLocalFile(thumPath);
                deleteLocalFile(srcPath);
            }
            if (!finished)
                progressBar.setProgress(msg.what);
        }
    };

    /**
     * Only the types frame and bizhi start anything. The frame task begins at step 1, the
     * thumbnail. The bizhi thread sends 101 messages, 0 to 100, 20 ms apart, so the run lasts
     * about two seconds, and its final 100 is what shows success.
     */
    private void startDownload() {
        if ("frame".equals(type)) {
            downloadTask = new DownloadTask();
            downloadTask.execute(1);
        } else if ("bizhi".equals(type)) {
            ImageDbHelper.insertSticker(ImageDbHelper.getDatabase(this, false), fileName, fileId);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    int index = 0;
                    while (index < 101) {
                        try {
                            sleep(20);
                            handler.sendEmptyMessage(index);
                            index++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Filled by downloadFile, and read by the handler's failure branch and by the poster insert
     * after step 2.
     */
    private String thumPath = null;
    private String srcPath = null;

    /**
     * Returns true when there is nothing to delete (a null path or no such file), otherwise the
     * result of File.delete.
     */
    private boolean deleteLocalFile(String pathUrl) {
        if (pathUrl != null) {
            File file = new File(pathUrl);
            if (file.exists())
                return file.delete();
        }
        return true;
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first. The
     * trailing separator keeps a sibling such as Pictures/appX from passing as inside
     * Pictures/app.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Downloads pathUrl to Pictures/<package>/<fileName><end>.png and returns true only after the
     * whole body has been written. A non-200 status, a target outside that folder or any exception
     * gives false. Progress goes to indexListener on the calling thread.
     */
    private boolean downloadFile(final String pathUrl,
            final String end, IndexListener indexListener) {
        boolean result = false;
        try {
            URL url = new URL(pathUrl);
            HttpURLConnection
                    conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            // Asking for an unencoded body keeps getContentLength equal to the number of bytes
            // read, and the progress math divides by that length.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() == 200) {
                File baseDir = new File(Environment
                        .getExternalStoragePublicDirectory(Environment
                                .DIRECTORY_PICTURES)
                        .getPath()
                        + "/"
                        + getApplicationContext().getPackageName()
                        + "/");
                // A fileName whose path segments resolve outside the package folder is refused
                // before anything is written.
                if (!isInsideFolder(baseDir, new File(baseDir, fileName + end + ".png"))) {
                    conn.disconnect();
                    return false;
                }
                int length = conn.getContentLength();
                Log.e("lookFileLength", "总" + length);
                InputStream is = conn.getInputStream();
                // The path is recorded before writing starts, so a failed write still leaves it
                // for the failure handler to delete.
                if ("Thum".equals(end))
                    thumPath = Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES)
                            .getPath()
                            + "/"
                            + getApplicationContext().getPackageName()
                            + "/"
                            + fileName
                            + end
                            + ".png";
                else
                    srcPath = Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES)
                            .getPath()
                            + "/"
                            + getApplicationContext().getPackageName()
                            + "/"
                            + fileName
                            + end
                            + ".png";
                File fParent = new File(Environment
                        .getExternalStoragePublicDirectory(Environment
                                .DIRECTORY_PICTURES)
                        .getPath()
                        + "/"
                        + getApplicationContext().getPackageName()
                        + "/");
                File file = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getPath()
                                + "/"
                                + getApplicationContext().getPackageName()
                                + "/" + fileName + end + ".png");
                Log.e("look_filePath", "====>"
                        + Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                        .getPath()
                        + "/"
                        + getApplicationContext().getPackageName()
                        + "/"
                        + fileName
                        + end
                        + ".png");
                if (!fParent.exists()) {
                    fParent.mkdirs();
                }
                // Any earlier copy is replaced rather than appended to.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                byte[] buffer = new byte[2048];
                int len = 0;
                int progress = 0;
                FileOutputStream fos = new FileOutputStream(file);
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                    progress += len;
                    // An unknown length (-1) means no progress is reported. With a length of 1000
                    // and 500 bytes read, the thumbnail reports 500 * 30 / 1000 = 15 and the
                    // source reports 500 * 70 / 1000 + 30 = 65.
                    if (length > 0) {
                        // the thumbnail covers 0-30 % of the progress, the source image 30-100 %
                        if ("Thum".equals(end))
                            indexListener.onIndex(progress * 30 / length);
                        else
                            indexListener.onIndex(progress * 70 / length + 30);
                    }
                }

                is.close();
                fos.close();
                result = true;
            } else {
                result = false;
            }
        } catch (MalformedURLException e) {

            result = false;
            e.printStackTrace();
        } catch (IOException e) {

            result = false;
            e.printStackTrace();
        } catch (Exception e) {

            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parameter 1 fetches the thumbnail and 2 fetches the full image. The result is that step
     * number on success or 3 on failure, and onPostExecute turns it into the next step or a
     * handler message.
     */
    class DownloadTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (params[0] == 1) {
                boolean isSuccess = downloadFile(useThumUrl, "Thum",
                        new IndexListener() {
                            @Override
                            public void onIndex(int index) {
                                publishProgress(index);
                            }
                        });
                if (!isSuccess)
                    return 3;
            } else if (params[0] == 2) {
                boolean isSuccess = downloadFile(downUrl, "Src",
                        new IndexListener() {
                            @Override
                            public void onIndex(int index) {
                                publishProgress(index);
                            }
                        });
                if (!isSuccess) {
                    return 3;
                }
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Cleared before a follow-up task may be stored in it.
            downloadTask = null;
            // Step 2 is done: both paths are saved as a poster record, and then success is
            // signalled.
            if (result == 2) {
                ImageDbHelper.insertPoster(
                        ImageDbHelper.getDatabase(MoPobDownTownSrcWebSite.this, false),
                        fileId, fileName, thumPath, srcPath);
                handler.sendEmptyMessage(100);
            } else if (result == 1) {
                // Step 1 is done, so the full image download starts in a new task, because an
                // AsyncTask can be executed only once.
                downloadTask = new DownloadTask();
                downloadTask.execute(2);
            } else if (result == 3) {
                handler.sendEmptyMessage(101);
            }
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Forwards the percentage, already scaled to 0-100 by downloadFile, to the handler as
            // its message code.
            handler.sendEmptyMessage(values[0]);
        }
    }

    /**
     * Needs imgUrl from readIntent for the preview. The close button is the way out once the
     * handler makes it visible.
     */
    private void initViews() {
        closeButton = (ImageView)findViewById(R.id.close_window);
        adContainer = (RelativeLayout)findViewById(R.id.show_ad);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        statusText = (TextView)findViewById(R.id.show_statue);
        downloadImage = (ImageView)findViewById(R.id.dnowimg);
        Picasso.with(this).load(imgUrl).placeholder(R.drawable.poster_detail)
                .error(R.drawable.poster_detail).into(downloadImage);

        AdRouter.getInstance().showNative(AdApplication.appContext, adContainer, 0,
                AnalyticsEvents.DOWNLOAD);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private boolean finished = false;

    /**
     * Reads the extras name, id, type, img, down and use_thum. A missing extra leaves its field
     * null.
     */
    private void readIntent() {
        Intent intent = getIntent();
        fileName = intent.getStringExtra("name");
        fileId = intent.getStringExtra("id");
        type = intent.getStringExtra("type");

        imgUrl = intent.getStringExtra("img");
        downUrl = intent.getStringExtra("down");
        useThumUrl = intent.getStringExtra("use_thum");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initViews looks up its views, and readIntent
        // must fill in the type and URLs before initViews and startDownload use them.
        setContentView(R.layout.activity_download_aty);
        readIntent();
        initViews();
        startDownload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while a download is running and handled normally once the handler has
        // set finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!finished)
                return true;
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}

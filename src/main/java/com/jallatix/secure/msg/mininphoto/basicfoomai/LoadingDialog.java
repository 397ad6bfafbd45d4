/*
 * A save-progress dialog. onCreate inflates the layout and shows a spinner with the picture-save
 * text. showSuccess then swaps the spinner for a success icon and message, and the dialog closes
 * itself 1.5 seconds later. The views are assigned only in onCreate, so showDialog must run before
 * showSuccess.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallatix.secure.msg.R;

public class LoadingDialog extends Dialog {
    private ImageView successIcon;
    private ProgressBar progressBar;
    private TextView messageText;

    private View contentView;
    private Context context;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Called only from onCreate, after contentView is inflated; it sets the initial message and
     * draws it in fake bold.
     */
    private void initViews() {
        successIcon = (ImageView) contentView.findViewById(R.id.show_success);
        progressBar = (ProgressBar) contentView.findViewById(R.id.show_circle);
        messageText = (TextView) contentView.findViewById(R.id.show_text);
        messageText.setText(context.getString(R.string.picture_save));
        messageText.getPaint().setFakeBoldText(true);

    }

    public void showDialog() {
        show();
    }

    /**
     * Requires the dialog to have been shown once, because the views it touches are set in
     * onCreate.
     */
    public void showSuccess() {
        progressBar.setVisibility(View.GONE);
        successIcon.setVisibility(View.VISIBLE);
        messageText.setText( context.getString(R.string.str_save_success));
        // This Handler uses the calling thread's looper, so call this on the main thread; the
        // dismiss runs 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips dismiss if the dialog was already closed during the delay.
                if (isShowing())
                    dismiss();
            }
        }, 1500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(R.layout.a_show_statue_dialog, null);
        setContentView(contentView);
        initViews();
    }
}

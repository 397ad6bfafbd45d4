package com.jallatix.secure.msg.mininphoto;

import static com.jallatix.secure.msg.AppTesting.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.basicfoomai.HomePaperMainAty;
import com.jallatix.secure.msg.mininphoto.basicfoomai.MixedGridAdapter;
import com.jallatix.secure.msg.mininphoto.basicfoomai.SrcItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): launches the launcher in the host against the stand-in server, prints what the
 * home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHome {

    @Test
    public void launch() throws Exception {
        HomePaperMainAty home = Robolectric.buildActivity(HomePaperMainAty.class).setup().get();
        MixedGridAdapter adapter = (MixedGridAdapter) ((GridView) home.findViewById(R.id.home_grid)).getAdapter();
        waitUntil(() -> adapter.getCount() > 0);
        for (int i = 0; i < 10; i++) {
            // lets the thumbnails that Picasso fetched (on its own threads, batched on the host's clock) arrive
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        System.out.println("Home screen of " + home.getString(R.string.app_name) + ":");
        System.out.println("  [" + home.getString(R.string.str_shop) + "]");
        for (int i = 0; i < adapter.getCount(); i++) {
            SrcItem item = adapter.getItems().get(i);
            System.out.println("  " + i + ": " + (item == null ? "(ad)" : item.getSrcId() + " " + item.getSrcName()));
        }
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/home.png");
    }
}

/*
 * Launches the app as the launcher does, prints the gallery count, selected position and preview
 * size, and writes a PNG of the whole window to target/launch.png for inspection; it asserts
 * nothing beyond what launch itself checks.
 */
package com.lorbetor.wallpaper.hdwallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * Launches the app as the launcher does and writes a screenshot to target/launch.png.
 * Run it with: mvn -B test -Dtest=LaunchApp
 */
public class LaunchApp extends AppCase {
    @Test
    public void start() throws Exception {
        Activity activity = launch();
        Gallery gallery = activity.findViewById(R.id.edinburgh);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.operation)).getDrawable()).getBitmap();
        System.out.println("Started " + activity.getClass().getName() + ": " + gallery.getCount() + " thumbnails, selected "
                + gallery.getSelectedItemPosition() + ", preview " + shown.getWidth() + "x" + shown.getHeight());

        View screen = activity.getWindow().getDecorView();
        // The decor view has its size once setup has laid it out; the native graphics mode set on
        // AppCase makes draw fill real pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
    }
}

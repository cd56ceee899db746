/*
 * Exercises the main screen without Play services, so the local config applies: the launch
 * settings, the thumbnail gallery and its preview, setting the selected wallpaper, saving it to
 * Downloads behind the storage permission, and sharing it as a PNG. Wallpapers are told apart by
 * the colour of their top-left pixel, decoded from the drawable and read from the preview or the
 * system wallpaper. Each action that ends on the result screen is checked through the message that
 * screen shows.
 */
package com.lorbetor.wallpaper.hdwallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppCase {
    /**
     * Reads the top-left pixel of the bitmap the preview shows, to compare with colour() of a
     * drawable.
     */
    static int previewColour(divyendu activity) {
        ImageView preview = activity.findViewById(R.id.operation);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Opens the result screen that the activity started and gives the message it shows */
    static String resultMessage(ShadowActivity started) {
        Intent next = started.getNextStartedActivity();
        assertEquals(pixels.class.getName(), next.getComponent().getClassName());
        // pixels shows the string stored under ripped, not anything in the intent, so this reads
        // what the action last stored.
        pixels result = Robolectric.buildActivity(pixels.class, next).setup().get();
        ViewGroup content = result.findViewById(android.R.id.content);
        // pixels sets a bare TextView as its content view, so it is the only child of the content
        // frame.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void launchLoadsSettingsGalleryPreviewAndLocalConfig() {
        divyendu activity = launch();
        assertEquals("admob", prefs().getString("focal", null));
        assertEquals("standby", prefs().getString("pulmonary", null));
        Gallery gallery = activity.findViewById(R.id.edinburgh);
        assertEquals(activity.getResources().getStringArray(R.array.lifted).length, gallery.getCount());
        assertEquals(colour(R.drawable.wallpaper_dawn), previewColour(activity));
        assertEquals("local", new Gson().fromJson(prefs().getString("capita", ""), checksum.class).marianne);
        // Without Play services the remote entry is not applied, so traits holds the local version
        // 100.
        assertEquals(100, prefs().getLong("traits", 0));
    }

    @Test
    public void selectingAThumbnailPreviewsItsWallpaper() {
        divyendu activity = launch();
        ((Gallery) activity.findViewById(R.id.edinburgh)).setSelection(2);
        // idle runs work the selection posted to the main looper before the preview is read.
        idle();
        assertEquals(colour(R.drawable.wallpaper_ocean), previewColour(activity));
    }

    @Test
    public void setAsWallpaperSetsTheSelectedImageAndOpensTheResult() {
        divyendu activity = launch();
        ((Gallery) activity.findViewById(R.id.edinburgh)).setSelection(1);
        idle();
        // monaco sets the selected wallpaper, here the forest one at position 1.
        activity.findViewById(R.id.monaco).performClick();
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(activity));
        assertEquals(colour(R.drawable.wallpaper_forest), wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
        assertEquals("Wallpaper set", resultMessage(shadowOf(activity)));
    }

    @Test
    public void saveAsksForStorageThenCopiesToDownloadsAndRegistersIt() throws Exception {
        divyendu activity = launch();
        activity.findViewById(R.id.strap).performClick();
        // Without the permission the first click only asks for it, so nothing is saved yet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "hdwallpaper_wallpaper_dawn.jpg");
        assertFalse(saved.exists());
        // Clears what launch started so resultMessage reads the activity that the save opens.
        shadowOf(activity).clearNextStartedActivities();

        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        byte[] original = activity.getResources().openRawResource(R.drawable.wallpaper_dawn).readAllBytes();
        // The file matches the resource byte for byte, so the save copies the file rather than
        // re-encoding the bitmap.
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
        ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        // The MediaStore row points its _data column at the saved path.
        assertEquals(saved.getAbsolutePath(), row.getContentValues().getAsString("_data"));
        assertEquals("Saved to Downloads: hdwallpaper_wallpaper_dawn.jpg", resultMessage(shadowOf(activity)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission already held the click saves at once, overwriting the same name with
        // the same bytes.
        activity.findViewById(R.id.strap).performClick();
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void shareOffersThePngThroughTheProvider() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        divyendu activity = launch();
        activity.findViewById(R.id.layup).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PNG written under the cache's shared folder is offered through the app's content
        // provider, whose authority is the package name.
        assertEquals("content://com.lorbetor.wallpaper.hdwallpaper/shared/image.png", image.toString());
        assertEquals("image/png", send.getType());
        assertTrue(new File(activity.getCacheDir(), "shared/image.png").length() > 0);
    }
}

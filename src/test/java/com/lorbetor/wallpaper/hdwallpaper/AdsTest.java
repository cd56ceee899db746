/*
 * Drives the ad placements end to end through launches, with the ad SDKs in this build filling
 * every request that names a unit at once. The start ad shows at launch, or first opens the reward
 * screen when its rule has a reward; the exit ad loads with the config and shows after gallery
 * scrolling; Facebook and Unity rules take the same paths. Counts are read back through AdManager
 * and the ad state through the string under discretion.
 */
package com.lorbetor.wallpaper.hdwallpaper;

import android.app.Activity;
import android.widget.Gallery;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppCase {
    /**
     * The reward field is left off so each case appends it: 0 shows the ad at once, 7 routes
     * through the reward screen and comes back as its puts extra.
     */
    static final String ADMOB_START = "admob,unit/start,5,5,0,1,101,";
    /**
     * Six selection changes: with faiz 3 in the config, the exit impression stays 0 through the
     * first five and reads 1 after the sixth.
     */
    static final int[] SCROLL_PAST_FAIZ = {1, 2, 1, 0, 1, 2};

    /** Opens the reward screen that the start ad asked for, leaves it by its button or by Back, and hands the result back */
    static void passRewardScreen(divyendu activity, boolean accept) {
        // Launch started grin for a result; Robolectric only records that, so the case builds the
        // screen itself and delivers its result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(grin.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(7, request.intent.getLongExtra("puts", 0));
        grin screen = Robolectric.buildActivity(grin.class, request.intent).setup().get();
        assertEquals(prefs().getString("contrib", null), ((TextView) screen.findViewById(R.id.grin_text)).getText().toString());
        // The button sets RESULT_OK; Back leaves the default RESULT_CANCELED, which the launching
        // activity treats as a decline.
        if (accept) screen.findViewById(R.id.grin_watch).performClick();
        else screen.onBackPressed();
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void startAdShowsAtLaunchAndCountsItsImpression() {
        playServices();
        publish(5, config(ADMOB_START + "0", ""));
        divyendu activity = launch();
        assertEquals(1, AdManager.getImpressions(activity, "start"));
        assertEquals(1, AdManager.getImpressions(activity, "total"));
        assertEquals("showing", prefs().getString("discretion", null));
    }

    @Test
    public void startAdWithARewardWaitsForTheRewardScreen() {
        playServices();
        publish(5, config(ADMOB_START + "7", ""));
        divyendu accepted = launch();
        assertEquals("reward", prefs().getString("discretion", null));
        passRewardScreen(accepted, true);
        assertEquals("showing", prefs().getString("discretion", null));

        // The day's cap of 5 allows this second start ad; declining leaves the state at reward
        // rather than showing.
        divyendu declined = launch();
        passRewardScreen(declined, false);
        assertEquals("reward", prefs().getString("discretion", null));
    }

    @Test
    public void exitAdLoadsWithTheConfigAndShowsOnceTheGalleryScrollsPastFaiz() {
        playServices();
        publish(5, config("", "admob,unit/exit,5,5,0,1,101,0"));
        divyendu activity = launch();
        assertTrue(AdManager.isAdReady(activity));
        Gallery gallery = activity.findViewById(R.id.edinburgh);
        for (int position : SCROLL_PAST_FAIZ) {
            assertEquals(0, AdManager.getImpressions(activity, "exit"));
            gallery.setSelection(position);
            idle();
        }
        assertEquals(1, AdManager.getImpressions(activity, "exit"));
        // InterstitialAd.show in this build clears the loaded flag, so once the exit ad has shown
        // none is ready.
        assertFalse(AdManager.isAdReady(activity));
    }

    @Test
    public void facebookStartAdLoadsAndShows() throws Exception {
        playServices();
        publish(5, config("facebook,placement_start,5,5,0,1,101,0", "facebook,placement_exit,5,5,0,1,101,0"));
        Activity activity = launch();
        Field startAd = AdManager.class.getDeclaredField("rewardFacebookAd");
        startAd.setAccessible(true);
        // The start ad's Facebook object reads not loaded because its show cleared the flag, while
        // isAdReady stays true for the loaded exit placement.
        assertFalse(((InterstitialAd) startAd.get(null)).isAdLoaded());
        assertTrue(AdManager.isAdReady(activity));
    }

    @Test
    public void unityStartAdShowsOnceReadyEvenAfterAnExitCheckAndAgainWhenAlreadyReady() {
        playServices();
        publish(5, config("unity,game1#video,5,5,0,1,101,0", ""));
        // create alone leaves the Unity placement unready, since placements become ready only when
        // the posted initialize task runs; idle runs it and the start ad shows, counted as a
        // click.
        Activity first = Robolectric.buildActivity(divyendu.class).create().get();
        assertFalse(AdManager.isAdReady(first));
        idle();
        assertEquals(1, AdManager.getClicks(first, "start"));
        // A second launch finds the placement already ready and shows the start ad again.
        launch();
        assertEquals(2, AdManager.getClicks(first, "start"));
    }

    @Test
    public void unityExitAdCountsItsFinishUnderTheExitTag() {
        playServices();
        publish(5, config("", "unity,game1#video,5,5,0,1,101,0"));
        divyendu activity = launch();
        Gallery gallery = activity.findViewById(R.id.edinburgh);
        for (int position : SCROLL_PAST_FAIZ) {
            gallery.setSelection(position);
            idle();
        }
        assertEquals(1, AdManager.getImpressions(activity, "exit"));
        assertEquals(1, AdManager.getClicks(activity, "exit"));
    }
}

/*
 * Checks the rules AdManager applies before an ad: the count, period and cap gate of
 * shouldShowInterstitial, a day's impression cap on the start ad, and three configs (empty rules,
 * the debug marker, uptime 0) under which launch loads neither placement.
 */
package com.lorbetor.wallpaper.hdwallpaper;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdRulesTest extends AppCase {
    static final String START = "admob,unit/start,5,5,0,1,101,0";
    static final String EXIT = "admob,unit/exit,5,5,0,1,101,0";

    /** Launches with the given config and checks that neither the start nor the exit ad loaded */
    static Activity launchWithoutAds(checksum config) {
        publish(5, config);
        // admobAd is static and outlives earlier cases, so it is cleared first to make the null
        // check speak only for this launch.
        AdManager.admobAd = null;
        Activity activity = launch();
        assertEquals(0, AdManager.getImpressions(activity, "start"));
        assertNull(AdManager.admobAd);
        return activity;
    }

    @Test
    public void interstitialsFollowMinimumLoadsPeriodicityAndRollCap() {
        Activity activity = launch();
        prefs().edit().putLong("authorizesprobe", 50).commit();
        // With 50 stored under authorizesprobe and 60 as the last argument, only the third and
        // sixth of eight calls show.
        boolean[] expected = {false, false, true, false, false, true, false, false};
        for (boolean show : expected) {
            assertEquals(show, AdManager.shouldShowInterstitial(activity, "probe", 2L, 3L, 60L));
        }
        // The ninth call, which that every-third pattern would let through, is refused once the
        // last argument falls to 50, the stored value.
        assertFalse(AdManager.shouldShowInterstitial(activity, "probe", 2L, 3L, 50L));
    }

    @Test
    public void aDaysImpressionCapStopsTheStartAd() {
        playServices();
        // Field 2 of the start rules, impressions a day, is 1, so the second launch may not show
        // again and the count stays 1.
        publish(5, config("admob,unit/start,1,5,0,1,101,0", ""));
        launch();
        Activity again = launch();
        assertEquals(1, AdManager.getImpressions(again, "start"));
    }

    @Test
    public void emptyRulesLoadNothing() {
        playServices();
        launchWithoutAds(config("", ""));
    }

    @Test
    public void theDebugMarkerTurnsDebugOnInsteadOfAds() {
        playServices();
        checksum config = config(START, EXIT);
        config.marianne = "debug";
        launchWithoutAds(config);
        assertTrue(prefs().getBoolean("chakrapani", false));
    }

    @Test
    public void aRollAboveUptimeTurnsAdsOff() {
        playServices();
        checksum config = config(START, EXIT);
        // Uptime 0 leaves the roll above it, so launch stores rotary as false and no ad loads.
        config.uptime = 0;
        launchWithoutAds(config);
        assertFalse(prefs().getBoolean("rotary", true));
    }
}

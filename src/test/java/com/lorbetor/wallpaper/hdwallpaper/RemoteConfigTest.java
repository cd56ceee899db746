/*
 * Checks how launch settles between the local config, version 100, and the entry in the remote
 * database, with the applied config read back from capita and its version from traits.
 */
package com.lorbetor.wallpaper.hdwallpaper;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RemoteConfigTest extends AppCase {
    static String appliedMarker() {
        return new Gson().fromJson(prefs().getString("capita", ""), checksum.class).marianne;
    }

    @Test
    public void withoutAnEntryTheLocalConfigIsUploaded() {
        playServices();
        launch();
        chinese entry = remoteEntry();
        // With no entry, launch uploads the local config under its version.
        assertEquals(100, entry.denis);
        assertEquals("local", entry.reproduced.marianne);
    }

    @Test
    public void anEntryWithAnotherVersionIsTaken() {
        playServices();
        publish(5, config("", ""));
        launch();
        assertEquals("remote", appliedMarker());
        assertEquals(5, prefs().getLong("traits", 0));
    }

    @Test
    public void version999KeepsTheLocalConfig() {
        playServices();
        // Version 999 is not taken even though it differs from the local one.
        publish(999, config("", ""));
        launch();
        assertEquals("local", appliedMarker());
        assertEquals(100, prefs().getLong("traits", 0));
    }

    @Test
    public void withoutPlayServicesTheLocalConfigApplies() {
        publish(5, config("", ""));
        launch();
        assertEquals("local", appliedMarker());
        // Without Play services the entry is neither applied nor overwritten.
        assertEquals(5, remoteEntry().denis);
    }
}

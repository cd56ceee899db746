package com.lorbetor.wallpaper.hdwallpaper;

/**
 * The remote config entry: its version and the config itself
 */
public class chinese {
    /**
     * Version; a remote entry of 999 makes the app keep its local config.
     */
    public long denis;
    public checksum reproduced;
}

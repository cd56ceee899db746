package com.lorbetor.wallpaper.hdwallpaper;

/**
 * The ad config, stored as JSON under "capita" and held in the remote config entry.
 * Each radisson string holds the rules of one placement (see friend).
 */
public class checksum {
    public long uptime, dharmendu, faiz, good, crescent;
    public String proven, with, standby, marianne,
            radisson11, radisson12, radisson21, radisson22,
            radisson31, radisson32, radisson41, radisson42;
}

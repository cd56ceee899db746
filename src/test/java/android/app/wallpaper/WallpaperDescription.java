// Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which the SDK 35
// jar lacks, so setWallpaper ends in NoClassDefFoundError under sdk=35. This empty class lets
// the shadow load; nothing uses it.
package android.app.wallpaper;

/**
 * The package and name must stay exactly as the shadow names them, or it fails to load.
 */
public final class WallpaperDescription {
}

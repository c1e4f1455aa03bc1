package android.app.wallpaper;

/**
 * Empty on purpose: Robolectric 4.18.1's WallpaperManager shadow names this class, which
 * android-all 35 lacks, so without it WallpaperManager.getInstance throws NoClassDefFoundError.
 */
public final class WallpaperDescription {
}

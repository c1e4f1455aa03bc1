/*
 * Build switches exposed through static methods: isChooserSupported and hasFallback always return
 * false here, and launchFallback sends ACTION_SET_WALLPAPER for the system to handle.
 */
package com.mivorio.dev711525.app770883;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo is set as wallpaper when the "set as" chooser cannot be used. This build forces no
 * chooser and configures no fallback, so the wallpaper is then set directly.
 */
public final class WallpaperFallback {
    private static final boolean CHOOSER_FORCED = false;
    private static final boolean FALLBACK_CONFIGURED = false;

    private WallpaperFallback() {
    }

    public static boolean isChooserSupported() {
        return CHOOSER_FORCED;
    }

    public static boolean hasFallback() {
        return FALLBACK_CONFIGURED;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void launchFallback(Activity activity) {
        // startActivity throws ActivityNotFoundException if nothing on the device handles this
        // action.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

/*
 * A constant switch: isDisabled always returns false, so the wallpaper features stay on.
 */
package com.mivorio.dev711525.app770883;

/**
 * Whether this build offers the wallpaper features.
 */
public final class WallpaperSupport {
    private static final boolean DISABLED = false;

    private WallpaperSupport() {
    }

    public static boolean isDisabled() {
        return DISABLED;
    }
}

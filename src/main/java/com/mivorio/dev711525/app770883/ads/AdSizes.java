/*
 * Each size carries its banner height in dp; CONTENT is 50.
 */
package com.mivorio.dev711525.app770883.ads;

/**
 * Banner sizes of the ad slots, with the height a banner takes.
 */
public enum AdSizes {
    CONTENT(50);

    public final int heightDp;

    AdSizes(int heightDp) {
        this.heightDp = heightDp;
    }
}

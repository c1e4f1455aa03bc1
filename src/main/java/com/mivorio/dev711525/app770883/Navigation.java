/*
 * Sends every screen launch through AdManager.showInterstitial, wrapping startActivity in the
 * Runnable that the helper runs when its state says.
 */
package com.mivorio.dev711525.app770883;

import android.app.Activity;
import android.content.Intent;

public final class Navigation {
    private Navigation() {
    }

    /**
     * Starts the activity through the interstitial, which decides whether that happens before or
     * after an ad.
     */
    public static void startActivity(final Activity activity, final Intent intent) {
        AdManager.showInterstitial(activity, new Runnable() {
            @Override
            public void run() {
                // activity and intent are captured as finals because this may run later, after the
                // ad is dismissed.
                activity.startActivity(intent);
            }
        });
    }
}

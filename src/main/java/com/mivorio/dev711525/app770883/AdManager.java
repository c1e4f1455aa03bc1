/*
 * Keeps one shared interstitial helper and one app-wide audio receiver. Both are created lazily by
 * init on the first banner or interstitial call, so either public method may be called first.
 * loadBanner swaps a fresh NetworkBannerView into an ad slot. showInterstitial hands the caller's
 * action to the helper and flags that the next audio pause belongs to the ad.
 * onInterstitialFinished requests the next ad once the current one is done.
 */
package com.mivorio.dev711525.app770883;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.mivorio.dev711525.app770883.ads.AdSizes;
import com.mivorio.dev711525.app770883.ads.NetworkBannerView;
import com.mivorio.dev711525.app770883.ads.NetworkInterstitialHelper;

/**
 * The app's ad layer: banners in the ad slots, the interstitial in front of navigation, and the
 * receiver that notes the audio an interstitial paused.
 */
public final class AdManager {
    /**
     * Package-visible and static so tests can put their own helper here; it is null until init
     * runs, and init only builds the network helper while it is still null.
     */
    static InterstitialHelperBase interstitialHelper;

    private AdManager() {
    }

    /**
     * Replaces whatever the slot holds with a new banner of the ad network.
     */
    public static void loadBanner(Activity activity, LinearLayout adLayout, AdSizes size) {
        init(activity);
        if (adLayout != null) {
            // Clearing first keeps exactly one banner in the slot each time it is refilled, for
            // example on the delayed ad load.
            adLayout.removeAllViews();
            adLayout.addView(new NetworkBannerView(activity, size));
        }
    }

    /**
     * Runs the action through the interstitial; while an ad is about to show, the next audio pause
     * is awaited.
     */
    public static void showInterstitial(Activity activity, Runnable action) {
        init(activity);
        if (interstitialHelper.isAvailable() && interstitialHelper.canShow(activity)) {
            // Set only when the helper reports an ad that is both available and showable. The flag
            // is static on InterstitialHelperBase and is cleared by its audio receiver on the
            // first Paused broadcast.
            InterstitialHelperBase.awaitingAudioPause = true;
        }
        interstitialHelper.showAd(action);
    }

    /**
     * An interstitial was shown, dismissed or failed: request the next one.
     */
    static void onInterstitialFinished() {
        InterstitialHelperBase helper = interstitialHelper;
        // Skips the request when loading is switched off, or when an ad is already loading or
        // loaded, so repeated finish callbacks never stack up requests.
        if (helper != null && helper.loadEnabled && !helper.isLoading() && !helper.isLoaded()) {
            helper.load();
        }
    }

    private static void init(Context context) {
        // appContext also serves as the once-only guard, so the receiver is registered a single
        // time. It uses the application context, so no activity is kept.
        if (InterstitialHelperBase.appContext == null) {
            InterstitialHelperBase.appContext = context.getApplicationContext();
            InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(InterstitialHelperBase.appContext);
            InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
            InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
        }
        if (interstitialHelper == null) {
            interstitialHelper = new NetworkInterstitialHelper();
            interstitialHelper.load();
        }
    }
}

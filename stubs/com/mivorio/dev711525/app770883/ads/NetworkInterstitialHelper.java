/*
 * STAND-IN for the ad network's interstitial, which can't be had here: the network never has an
 * ad, so InterstitialHelperBase.showAd runs the caller's action at once.
 */
package com.mivorio.dev711525.app770883.ads;

import android.app.Activity;
import android.util.Log;

import com.mivorio.dev711525.app770883.AdState;
import com.mivorio.dev711525.app770883.InterstitialHelperBase;

public class NetworkInterstitialHelper extends InterstitialHelperBase {
    @Override
    protected boolean canShow(Activity activity) {
        return !activity.isFinishing();
    }

    @Override
    protected void load() {
        Log.d("AdNetwork", "interstitial requested: no ad to fill it");
    }

    @Override
    protected boolean isLoading() {
        return false;
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected int getState() {
        return AdState.RUN_ON_DISMISS;
    }
}

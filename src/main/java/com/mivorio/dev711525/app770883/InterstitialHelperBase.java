/*
 * Base for interstitial ad helpers. Subclasses supply loading and availability checks plus a state
 * constant, and the base decides when the caller's action runs relative to the ad. showAd stores
 * the action and runs it at once for the RUN_BEFORE_SHOW and RUN_ON_SHOW states or when no ad is
 * available; otherwise it waits for the subclass to call onDismissed or onFailed. Each of these
 * paths tells AdManager the interstitial is finished. Static fields and AudioServiceReceiver hold
 * shared audio-pause tracking.
 */
package com.mivorio.dev711525.app770883;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    /**
     * The action from the latest showAd call, cleared after it runs, so a repeated onDismissed or
     * onFailed doesn't run it twice.
     */
    private Runnable pendingAction;
    boolean loadEnabled;

    public InterstitialHelperBase() {
        loadEnabled = true;
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public String getHelperName() {
        return "developer_forgot_about_this_one";
    }

    protected abstract boolean canShow(Activity activity);
    protected abstract void load();
    protected abstract boolean isLoading();
    protected abstract boolean isLoaded();
    protected abstract boolean isAvailable();
    protected abstract int getState();

    protected final void onFailed() {
        // A failure runs the action only in RUN_ON_DISMISS_OR_FAIL; in RUN_ON_DISMISS the action
        // stays pending.
        if (getState() == AdState.RUN_ON_DISMISS_OR_FAIL) {
            runPendingAction();
        }
        AdManager.onInterstitialFinished();
    }

    protected final void onDismissed() {
        if (getState() == AdState.RUN_ON_DISMISS || getState() == AdState.RUN_ON_DISMISS_OR_FAIL) {
            runPendingAction();
        }
        AdManager.onInterstitialFinished();
    }

    /**
     * Returns whether an ad is available. With RUN_BEFORE_SHOW the action runs first, so the
     * second check finds nothing pending. With no ad available the action runs anyway, so callers
     * never wait on an ad. RUN_BEFORE_SHOW with no ad calls AdManager.onInterstitialFinished
     * twice.
     */
    public final boolean showAd(Runnable action) {
        this.pendingAction = action;
        if (getState() == AdState.RUN_BEFORE_SHOW) {
            runPendingAction();
            AdManager.onInterstitialFinished();
        }
        boolean showing = isAvailable();
        if (!showing || getState() == AdState.RUN_ON_SHOW) {
            runPendingAction();
            AdManager.onInterstitialFinished();
        }
        return showing;
    }

    /**
     * While true, the next Paused broadcast handled by AudioServiceReceiver stores its item in
     * lastAudioItem and clears this flag.
     */
    static boolean awaitingAudioPause;
    static AudioItem lastAudioItem;
    static Context appContext;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver audioReceiver;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("".equals(intent.getAction())) {
                    String playbackState = intent.getStringExtra("");
                    // valueOf throws for a missing or unknown state name; states other than Paused
                    // are ignored.
                    switch (AudioPlayer.PlaybackState.valueOf(playbackState)) {
                        case Paused:
                            if (awaitingAudioPause) {
                                lastAudioItem = intent.getParcelableExtra("");
                                awaitingAudioPause = false;
                            }
                            break;
                    }
                }
            }
        }
    }
}

/*
 * Plain int codes for getState(). Per the tests, the first two both run the action as showAd is
 * called, while RUN_ON_DISMISS skips it when the ad fails.
 */
package com.mivorio.dev711525.app770883;

/**
 * When InterstitialHelperBase runs the caller's action, as returned by getState().
 */
public final class AdState {
    public static final int RUN_BEFORE_SHOW = 0;
    public static final int RUN_ON_SHOW = 1;
    public static final int RUN_ON_DISMISS = 2;
    public static final int RUN_ON_DISMISS_OR_FAIL = 3;

    private AdState() {
    }
}

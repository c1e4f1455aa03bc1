/*
 * Robolectric tests of the ad layer: banner placement on both gallery screens, the
 * tap-to-interstitial flow, the action timing of each AdState, and the static audio-pause flags.
 * Tests inject TestInterstitial through AdManager.interstitialHelper. The @After method resets
 * that field, so the next init builds a fresh NetworkInterstitialHelper. The flags on
 * InterstitialHelperBase are static and outlive a test, so each test that reads them sets them
 * first.
 */
package com.mivorio.dev711525.app770883;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev711525.app770883.ads.NetworkBannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** An interstitial whose ad the test makes available, in the state the test gives. */
    static class TestInterstitial extends InterstitialHelperBase {
        /**
         * Defaults to waiting for dismissal, the case where a tap must not navigate until the ad
         * closes.
         */
        int state = AdState.RUN_ON_DISMISS;
        boolean available = true;
        /**
         * Counts load() calls, which shows whether onInterstitialFinished requested the next ad.
         */
        int loads;

        /**
         * Always showable, and never loading or loaded, so showInterstitial sets the audio flag
         * and onInterstitialFinished always calls load.
         */
        protected boolean canShow(Activity activity) {
            return true;
        }

        protected void load() {
            loads++;
        }

        protected boolean isLoading() {
            return false;
        }

        protected boolean isLoaded() {
            return false;
        }

        protected boolean isAvailable() {
            return available;
        }

        protected int getState() {
            return state;
        }
    }

    /** Counts the runs of the action handed to showAd. */
    static class Action implements Runnable {
        int runs;

        public void run() {
            runs++;
        }
    }

    @After
    public void restoreNetworkInterstitial() {
        // Only the helper is reset; appContext and the receiver stay as init left them.
        AdManager.interstitialHelper = null;
    }

    @Test
    public void bothScreensShowOneBannerAndRefillTheSlotOnTheDelayedAdLoad() {
        // Both screens use the same ad slot id, so one loop checks each of them.
        for (Class<? extends Activity> screen : new Class[]{Gallery183280.class, Gallery183280_Content.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            LinearLayout slot = activity.findViewById(R.id.contentAdLayout);
            View first = slot.getChildAt(0);
            assertEquals(1, slot.getChildCount());
            assertTrue(first instanceof NetworkBannerView);

            // Advances the main looper by exactly the delay so the posted onDelayedAdLoad runs.
            // The new child must be a different banner yet still the only one, which shows the
            // slot was cleared before it was refilled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MivorioActivity.DELAYED_AD_LOAD_MILLIS));
            assertEquals(1, slot.getChildCount());
            assertNotSame(first, slot.getChildAt(0));
        }
    }

    @Test
    public void aTapWaitsForTheInterstitialToBeDismissedThenOpensTheViewerAndLoadsTheNextAd() {
        Gallery183280 index = Robolectric.buildActivity(Gallery183280.class).setup().get();
        TestInterstitial interstitial = new TestInterstitial();
        // Installed after setup, when the activity's own init has already built the network
        // helper; this replaces it.
        AdManager.interstitialHelper = interstitial;
        // Reset because the flag is static and an earlier test may have left it set.
        InterstitialHelperBase.awaitingAudioPause = false;

        ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // RUN_ON_DISMISS holds the action, so nothing has started yet.
        assertNull(shadowOf(index).getNextStartedActivity());
        assertTrue(InterstitialHelperBase.awaitingAudioPause);

        // Dismissal runs the held action and leads to exactly one load() on this helper, as
        // checked below.
        interstitial.onDismissed();
        assertEquals(Gallery183280_Content.class.getName(),
            shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, interstitial.loads);
    }

    @Test
    public void interstitialRunsTheActionAsItsStateSays() {
        // Each row is a state followed by the expected runs of the action after showAd, after
        // dismissal and after failure. For example, RUN_ON_DISMISS_OR_FAIL gives 0, 1, 1: held at
        // show, run on dismiss, run on failure.
        int[][] runsAtShowDismissFail = {
            {AdState.RUN_BEFORE_SHOW, 1, 1, 1},
            {AdState.RUN_ON_SHOW, 1, 1, 1},
            {AdState.RUN_ON_DISMISS, 0, 1, 0},
            {AdState.RUN_ON_DISMISS_OR_FAIL, 0, 1, 1},
        };
        for (int[] rule : runsAtShowDismissFail) {
            TestInterstitial interstitial = new TestInterstitial();
            interstitial.state = rule[0];
            Action dismissed = new Action();
            // showAd returns true while an ad is available and false otherwise, as the last step
            // checks.
            assertTrue(interstitial.showAd(dismissed));
            assertEquals("state " + rule[0] + " on show", rule[1], dismissed.runs);
            interstitial.onDismissed();
            // A second dismissal must not run the action again: each action runs at most once.
            interstitial.onDismissed();
            assertEquals("state " + rule[0] + " on dismiss, once", rule[2], dismissed.runs);

            Action failed = new Action();
            interstitial.showAd(failed);
            interstitial.onFailed();
            assertEquals("state " + rule[0] + " on failure", rule[3], failed.runs);

            // Without an ad, every state runs the action at once, so navigation never waits on a
            // missing ad.
            interstitial.available = false;
            Action noAd = new Action();
            assertFalse(interstitial.showAd(noAd));
            assertEquals("state " + rule[0] + " without an ad", 1, noAd.runs);
        }
    }

    @Test
    public void anActionReplacedBeforeItRanNeverRuns() {
        TestInterstitial interstitial = new TestInterstitial();
        Action replaced = new Action();
        Action replacement = new Action();
        // Only the latest pending action survives; the earlier one is dropped without ever
        // running.
        interstitial.showAd(replaced);
        interstitial.showAd(replacement);
        interstitial.onDismissed();
        assertEquals(0, replaced.runs);
        assertEquals(1, replacement.runs);
    }

    @Test
    public void theFirstPausedBroadcastWhileAwaitingIsTakenAndASecondChangesNothing() {
        // Setting up a screen runs AdManager.init, which registers the audio receiver with
        // LocalBroadcastManager.
        Robolectric.buildActivity(Gallery183280.class).setup();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // The state travels as the enum constant's name, the form the receiver compares.
        Intent paused = new Intent("").putExtra("", AudioPlayer.PlaybackState.Paused.name());
        InterstitialHelperBase.awaitingAudioPause = true;
        InterstitialHelperBase.lastAudioItem = new AudioItem();

        // sendBroadcastSync delivers on this thread before it returns, so the asserts see the
        // receiver's effect.
        manager.sendBroadcastSync(paused);
        assertFalse(InterstitialHelperBase.awaitingAudioPause);
        // The code reads the item under the same "" extra as the state, a String: no item.
        assertNull(InterstitialHelperBase.lastAudioItem);

        AudioItem noted = new AudioItem();
        InterstitialHelperBase.lastAudioItem = noted;
        // With the flag already cleared, the receiver ignores this broadcast and the noted item
        // stays.
        manager.sendBroadcastSync(paused);
        assertSame(noted, InterstitialHelperBase.lastAudioItem);
        assertFalse(InterstitialHelperBase.awaitingAudioPause);
    }
}

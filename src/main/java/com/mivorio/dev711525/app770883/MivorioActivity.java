/*
 * Subclasses answer the abstract questions, and onCreate turns the answers into theme, layout and
 * action bar. A Handler schedules onDelayedAdLoad, and onDestroy removes it so it never fires on a
 * destroyed screen. Up navigation resolves getParentClassNamesArray through reflection and returns
 * to the parent with CLEAR_TOP.
 */
package com.mivorio.dev711525.app770883;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail style, sets the content view, shows the action bar
 * with Up to the parent screen, and calls onDelayedAdLoad once, shortly after onCreate.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    static final long DELAYED_AD_LOAD_MILLIS = 1000;
    /**
     * Created at construction with the current thread's looper, which for an activity is the main
     * thread.
     */
    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Feature switches are bool resources named after the feature, for example R.bool.material.
     */
    public static class FeatureHelper {
        public boolean isEnabled(Context context, String feature) {
            // getIdentifier returns 0 for an unknown name, so a missing resource reads as off
            // instead of throwing.
            int id = context.getResources().getIdentifier(feature, "bool", context.getPackageName());
            return id != 0 && context.getResources().getBoolean(id);
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the window and every view inflated later see the
        // overrides.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                // The Up arrow shows only when getParentClass finds a reachable parent other than
                // this class.
                actionBar.setDisplayHomeAsUpEnabled(getParentClass() != null);
            } else {
                actionBar.hide();
            }
        }
        // Posted once per onCreate; a recreated activity is a new instance with its own handler
        // and its own post.
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Without this removal, the runnable would still fire after destroy and refill the ad
        // slots of a dead screen.
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    /**
     * Called once, DELAYED_AD_LOAD_MILLIS after onCreate; screens fill their ad slot again here.
     */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = getParentClass();
            if (parent != null) {
                // CLEAR_TOP brings back an existing parent instance and drops the screens above
                // it, instead of stacking a new one; finish then closes this screen as well.
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first class of getParentClassNamesArray() other than this one, or null when Up is off.
     */
    private Class<?> getParentClass() {
        if (isParentReachable()) {
            // Order matters: the first name that loads and differs from this class wins, so for
            // the names A and this class, A is returned. Names that fail to load are skipped.
            for (String name : getParentClassNamesArray()) {
                try {
                    Class<?> cls = Class.forName(name);
                    if (cls != getClass()) {
                        return cls;
                    }
                } catch (ClassNotFoundException e) {
                    // Not part of this build
                }
            }
        }
        return null;
    }
}

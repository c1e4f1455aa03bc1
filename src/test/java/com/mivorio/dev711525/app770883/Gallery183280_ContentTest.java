/*
 * Robolectric tests for the photo viewer activity Gallery183280_Content. Before each test, open()
 * registers a media store provider and builds a fresh viewer on photo 1. The tests then drive its
 * pager, menu items, dialogs and permission callbacks, and check what the activity shows or
 * starts. The helpers page, captions and text reach each page through the adapter's fragmentRefs,
 * so they only work for positions whose fragment the pager has already created. The controller and
 * activity fields are rebuilt for every test, and recreate() replaces the activity they point to.
 */
package com.mivorio.dev711525.app770883;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.mivorio.dev711525.app770883.Gallery183280Test.STORAGE;
import static com.mivorio.dev711525.app770883.Gallery183280Test.assertAttachChooser;
import static com.mivorio.dev711525.app770883.Gallery183280Test.asset;
import static com.mivorio.dev711525.app770883.Gallery183280Test.awaitTrue;
import static com.mivorio.dev711525.app770883.Gallery183280Test.emptyFirstPhoto;
import static com.mivorio.dev711525.app770883.Gallery183280Test.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics gives real bitmaps, so the test can check a decoded photo's Bitmap.Config.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery183280_ContentTest {
    /**
     * The controller is kept so a test can recreate the activity. After that the activity field
     * must be reassigned, because every helper reads it.
     */
    private ActivityController<Gallery183280_Content> controller;
    private Gallery183280_Content activity;

    @Before
    public void open() {
        // The provider is registered before the activity is built, so MediaStore queries made
        // during setup already reach the test's LegacyMediaStore.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery183280Test.LegacyMediaStore());
        // index_position names the tapped photo. With 1 the pager must open on item 1, not item 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery183280_Content.class)
            .putExtra("index_position", 1);
        controller = Robolectric.buildActivity(Gallery183280_Content.class, intent).setup();
        activity = controller.get();
    }

    @Test
    public void opensOnTheTappedPhotoLoadedByGlideWithTitleAndCaptionAndSwipes() throws Exception {
        assertEquals(1, activity.pager.getCurrentItem());
        // The margin is 16dp turned into pixels and truncated by the int cast. At density 2 that
        // is 32.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
            activity.getResources().getDisplayMetrics()), activity.pager.getPageMargin());
        final ImageView photo = (ImageView) page(1).findViewById(R.id.photo);
        // Glide decodes off the main thread, so the test waits until the ImageView holds a
        // GlideBitmapDrawable before it reads the bitmap.
        awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() instanceof GlideBitmapDrawable;
            }
        });
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
        assertEquals("Rye", text(1, R.id.title));
        // Captions are matched by position in R.array.Gallery183280_photo_captions, so page 1 must
        // show entry 1.
        assertEquals(activity.getResources().getStringArray(R.array.Gallery183280_photo_captions)[1], text(1, R.id.caption));

        activity.pager.setCurrentItem(2);
        // Idling the main looper lets the pager finish the page change before page 2's title is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Brioche", text(2, R.id.title));
    }

    @Test
    public void captionsToggleHidesOnEveryLivePageAnimatedOnTheCurrentAndShowsAgain() {
        shadowOf(activity).clickMenuItem(R.id.captions);
        // Pages 0 to 2 are the ones alive around item 1, and the toggle must reach all of them.
        for (int i = 0; i <= 2; i++) {
            assertEquals(View.GONE, captions(i).getVisibility());
        }
        // Only the current page animates its caption panel; its neighbour 0 just switches
        // visibility.
        assertNotNull(captions(1).getAnimation());
        assertNull(captions(0).getAnimation());

        shadowOf(activity).clickMenuItem(R.id.captions);
        for (int i = 0; i <= 2; i++) {
            assertEquals(View.VISIBLE, captions(i).getVisibility());
        }
    }

    @Test
    public void hiddenCaptionsStayHiddenAfterRecreationAndOnLaterPages() {
        shadowOf(activity).clickMenuItem(R.id.captions);
        // The hidden state must survive recreation, so it cannot live only in the old activity's
        // views.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i <= 2; i++) {
            assertEquals(View.GONE, captions(i).getVisibility());
        }
        // Page 3 did not exist when captions were hidden, so it must pick up the hidden state when
        // it is created.
        activity.pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captions(3).getVisibility());
    }

    @Test
    public void setAsWallpaperExplainsAndAsksForStorageThenOffersTheCopyFromMenuAndLongPress() {
        // With a rationale requested, the activity must show its explanation dialog first, which
        // is why no permission request is seen yet.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // This drains any intent already started, so the null check below sees only what the
        // denial starts.
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The permission is granted in the shadow application before the callback, so a permission
        // check made inside the handler also passes.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertAttachChooser(shadowOf(activity).getNextStartedActivity());

        // In the long-press dialog, item 0 is set as wallpaper and item 1 is share.
        longPressPhoto().clickOnItem(0);
        assertAttachChooser(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareCopiesIntoFilesAndSendsAFileProviderUriFromActionAndLongPress() throws Exception {
        MenuItem share = shadowOf(activity).getOptionsMenu().findItem(R.id.share);
        assertNotNull(share.getIcon());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertSharedRye(shadowOf(activity).getNextStartedActivity());

        longPressPhoto().clickOnItem(1);
        assertSharedRye(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyPhotoEntryIsNoPhotoToShare() {
        // This viewer gets no index_position extra, and its resources have the first photo entry
        // emptied; sharing must then start nothing.
        Gallery183280_Content viewer = Robolectric.buildActivity(EmptyFirstPhotoViewer.class).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    /**
     * The class is public and static so Robolectric can construct it as an activity.
     */
    public static class EmptyFirstPhotoViewer extends Gallery183280_Content {
        private Resources resources;

        @Override
        public Resources getResources() {
            // The altered resources are built on the first call and reused after that, so every
            // caller sees the same object.
            return resources != null ? resources : (resources = emptyFirstPhoto(super.getResources()));
        }
    }

    @Test
    public void upReturnsToTheIndexWhichHasNoUpItself() {
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        // Up goes to the index with CLEAR_TOP, so an existing index is reused instead of stacking
        // a new one.
        assertEquals(Gallery183280.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        Gallery183280 index = Robolectric.buildActivity(Gallery183280.class).setup().get();
        assertFalse((index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    /**
     * The chooser wraps the real ACTION_SEND in EXTRA_INTENT. Reading the shared URI back must
     * give exactly the bytes of the rye.jpg asset, which proves the copy made for sharing is
     * complete.
     */
    private void assertSharedRye(Intent chooser) throws Exception {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        assertArrayEquals(asset("rye.jpg"), read(activity.getContentResolver().openInputStream(stream)));
    }

    /**
     * The long press acts on the current page's photo. Idling lets the dialog appear before the
     * latest alert dialog is fetched.
     */
    private ShadowAlertDialog longPressPhoto() {
        page(activity.pager.getCurrentItem()).findViewById(R.id.photo).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private View page(int position) {
        // A position whose fragment was never created or is no longer held fails here instead of
        // returning a view.
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private View captions(int position) {
        return page(position).findViewById(R.id.caption_panel);
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }
}

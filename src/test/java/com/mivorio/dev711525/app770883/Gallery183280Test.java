/*
 * End-to-end Robolectric tests of the gallery index screen: launch, tapping through to the viewer,
 * and the long-press menu for setting a photo as wallpaper or sharing it. They also cover the
 * storage permission paths and the direct wallpaper path when no chooser activity exists. Every
 * test starts from a fresh activity with a fake MediaStore registered first, and reads results
 * from shadows: started intents, dialogs, toasts, logs and written files. Native graphics mode
 * lets real bitmaps decode, which the thumbnail and wallpaper checks depend on.
 */
package com.mivorio.dev711525.app770883;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivorio.dev711525.app770883.ads.NetworkBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery183280Test {
    /**
     * The one permission the wallpaper copy needs, used both when granting it and as the
     * permissions list in the results below.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Gallery183280 activity;
    private RecyclerView recycler;

    @Before
    public void launch() {
        // Registered before the activity starts, so the wallpaper copy reaches this fake when it
        // inserts into and queries MediaStore.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
        activity = Robolectric.buildActivity(Gallery183280.class).setup().get();
        recycler = activity.findViewById(R.id.recycler);
    }

    @Test
    public void launchShowsTitleGridOfLoadedSquareThumbnailsAndBanner() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        // Confirms that the manifest makes this screen the launcher entry.
        assertEquals(Gallery183280.class.getName(), activity.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        assertEquals("Bread Recipes", activity.getSupportActionBar().getTitle().toString());
        int photos = activity.getResources().getStringArray(R.array.Gallery183280_photo_index_files).length;
        // There is one grid child per photo_index_files entry, so every entry must be laid out on
        // the test screen.
        assertEquals(photos, recycler.getChildCount());
        for (int i = 0; i < photos; i++) {
            final ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // Thumbnails are made square by their layout params.
            assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
            // Thumbnails are filled from work done off the main thread, so the test polls instead
            // of idling once.
            awaitTrue(new Callable<Boolean>() {
                public Boolean call() {
                    return thumbnail.getDrawable() != null;
                }
            });
        }
        LinearLayout adSlot = activity.findViewById(R.id.contentAdLayout);
        assertEquals(1, adSlot.getChildCount());
        assertTrue(adSlot.getChildAt(0) instanceof NetworkBannerView);
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() {
        recycler.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery183280_Content.class.getName(), started.getComponent().getClassName());
        // The tapped position travels as the index_position extra; the default of -1 makes a
        // missing extra fail the check.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void setAsWallpaperCopiesToPicturesCountingUpAndOffersTheMediaUri() throws Exception {
        // Granting first lets the copy run straight away, with no request.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        AlertDialog menu = longPress(1);
        assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        // Two entries: set as wallpaper first and share second, which the later clicks on items 0
        // and 1 rely on.
        assertEquals(2, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(0);

        // The copy must be offered through a chooser wrapping ATTACH_DATA on a MediaStore image
        // Uri.
        assertAttachChooser(shadowOf(activity).getNextStartedActivity());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bread Recipes");
        // The first copy is named wallpaper.jpg, and a byte-for-byte match shows the asset was
        // copied unchanged.
        assertArrayEquals(asset("rye.jpg"), read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
        // An analytics log line names the action and the asset path.
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("Photo / Set picture as / Gallery183280/gallery_62/rye.jpg"));

        // A second copy in the same folder gets the next name, wallpaper1.jpg, instead of
        // overwriting the first.
        shadowOf(longPress(2)).clickOnItem(0);
        assertArrayEquals(asset("brioche.jpg"), read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
    }

    @Test
    public void permissionIsRequestedAndOnlyAGrantGoesOn() {
        shadowOf(longPress(0)).clickOnItem(0);
        // Without a grant, a request with code 2 goes out.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains any intent started so far, so the later check sees only what the results below
        // start.
        shadowOf(activity).getNextStartedActivity();

        // A denial and an empty result, as from a cancelled request, must both start nothing.
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, STORAGE, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Only a GRANTED result for code 2 goes on to the chooser.
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rationaleDialogRequestsOnItsPositiveButton() {
        // With a rationale due, the request waits behind a dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        shadowOf(longPress(0)).clickOnItem(0);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // No request yet: the dialog's positive button makes it.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click through a Handler, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoActivityForTheChooserTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception {
        Application application = activity.getApplication();
        shadowOf(application).grantPermissions(STORAGE);
        // checkActivities makes startActivity fail for intents that nothing resolves, which sends
        // the code down the direct path.
        shadowOf(application).checkActivities(true);
        shadowOf(longPress(3)).clickOnItem(0);
        // The photo's bitmap has been set as the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Two change broadcasts, yet the assert below expects a single toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Broadcast delivery is queued on the main looper, so it is idled before counting toasts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStreamsThePhotoThroughFileAssetProvider() throws Exception {
        shadowOf(longPress(1)).clickOnItem(1);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri is the provider's authority followed by the asset path, which FileAssetProvider
        // maps back to the asset by dropping the leading slash.
        assertEquals("content://com.mivorio.dev711525.app770883.provider.FileAssetProvider/Gallery183280/gallery_62/rye.jpg",
            stream.toString());
        // Reading through the resolver goes through openAssetFile and must give back the asset's
        // bytes.
        assertArrayEquals(asset("rye.jpg"), read(activity.getContentResolver().openInputStream(stream)));
        // getType guesses the type from the .jpg name.
        assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
    }

    @Test
    public void anEmptyPhotoEntryIsNoPhotoToSetAs() {
        // Launches the subclass whose resources blank the first photo entry.
        Gallery183280 index = Robolectric.buildActivity(EmptyFirstPhotoIndex.class).setup().get();
        shadowOf(index.getApplication()).grantPermissions(STORAGE);
        // longPress uses the recycler field, so it is pointed at this screen's grid.
        recycler = index.findViewById(R.id.recycler);
        shadowOf(longPress(0)).clickOnItem(0);
        // The empty entry starts nothing, even though the permission is granted.
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    public static class EmptyFirstPhotoIndex extends Gallery183280 {
        private Resources resources;

        @Override
        public Resources getResources() {
            // Wraps once and caches the result, so every call sees the same altered Resources.
            return resources != null ? resources : (resources = emptyFirstPhoto(super.getResources()));
        }
    }

    /** The app's resources, with the first photo_files entry empty as a resource gives it: not interned. */
    static Resources emptyFirstPhoto(Resources base) {
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] array = super.getStringArray(id);
                if (id == R.array.Gallery183280_photo_files) {
                    // A fresh instance, equal to the literal under equals but not under ==, so the
                    // check under test must compare content.
                    array[0] = new String("");
                }
                return array;
            }
        };
    }

    /**
     * The MediaStore of a device as an app targeting SDK 28 sees it: rows keyed by their _data
     * path. Robolectric's own media provider refuses _data, as newer targets must.
     */
    static class LegacyMediaStore extends ContentProvider {
        /**
         * Row ids are list index plus one, so the first insert gets id 1 and its Uri ends in /1.
         */
        private final List<String> paths = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Expects one selection argument, the _data path, and a one-column projection. A known
            // path yields one row holding its id; an unknown one yields an empty cursor.
            if (paths.contains(selectionArgs[0])) {
                cursor.addRow(new Object[]{paths.indexOf(selectionArgs[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A repeated path is appended again, but query still finds the first one through
            // indexOf.
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private AlertDialog longPress(int position) {
        // The menu appears only after the posted work runs, so the looper is idled before the
        // latest dialog is read.
        recycler.getChildAt(position).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A "set as" chooser for the copy's row in the MediaStore. */
    static void assertAttachChooser(Intent chooser) {
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Compares everything before the last slash, so any row id passes as long as the Uri is a
        // MediaStore image item.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
            attach.getData().toString().substring(0, attach.getData().toString().lastIndexOf('/')));
    }

    static byte[] asset(String name) throws IOException {
        // All photos of this screen live under this asset folder.
        return read(RuntimeEnvironment.getApplication().getAssets().open("Gallery183280/gallery_62/" + name));
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Idles the main looper until the condition holds, for work finished off the main thread. */
    static void awaitTrue(Callable<Boolean> condition) throws Exception {
        // Up to 200 tries of a 10 ms sleep plus a looper idle, about two seconds, before the final
        // check.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails with an assertion instead of passing silently.
        assertTrue(condition.call());
    }
}

/*
 * Shows a swipeable pager of bundled asset photos and lets the user toggle captions, share the
 * current photo or set it as wallpaper. Each page is a PhotoViewerFragment built from three
 * parallel string arrays of file names, titles and captions. Sharing copies the asset into
 * app-private storage and passes a FileProvider URI to a chooser. Setting a wallpaper passes
 * through the storage-permission check, saves a public copy, registers it with the media store and
 * offers an ACTION_ATTACH_DATA chooser, falling back to WallpaperManager.setStream. The adapter
 * keeps weak references to live fragments so caption changes reach off-screen pages, and a
 * wallpaper-changed receiver turns the wallpaperPending flag into a success toast.
 */
package com.mivorio.dev711525.app770883;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev711525.app770883.ads.AdSizes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery183280_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy; it shows
     * a toast only while wallpaperPending is set by a direct WallpaperManager write.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Static, so every instance shares it; isParentReachable asks it whether the "material"
     * feature is on for this activity.
     */
    private static MivorioActivity.FeatureHelper featureHelper = new MivorioActivity.FeatureHelper();
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Read once at construction; it gates the wallpaper item in both menus and every wallpaper
     * path.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    /**
     * Caption visibility on a fresh start; when false, the captions toggle is removed from the
     * options menu.
     */
    private boolean captionsDefault = true;

    /**
     * Set to 2 by ensureStoragePermission and used by the rationale dialog's request, so the
     * result reaches case 2 of onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /*
     *  Called after the request from ensureStoragePermission is completed.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {

        // Request code 2 is the one ensureStoragePermission uses; any other code is handed to the
        // superclass.
        switch (requestCode) {
            case 2: {
                // The grant array can be empty when the request is interrupted; in that case, and
                // on denial, nothing happens and the wallpaper action is dropped without a
                // message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermissionGranted();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Starts the wallpaper flow. If write-external-storage is already granted it goes straight to
     * onStoragePermissionGranted; otherwise it requests the permission, first through a rationale
     * dialog when Android says one should be shown. In the request case the wallpaper work resumes
     * later, in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both dialog buttons share this listener, so only OK triggers the
                                // request and Cancel just dismisses.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery183280_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            }
        } else {
            onStoragePermissionGranted();
        }
    }

    /**
     * Uses the page showing when the permission arrives, which differs from the page the user
     * asked about if they swiped in the meantime.
     */
    private void onStoragePermissionGranted() {
        setAsWallpaper(pager.getCurrentItem());
    }

    int currentPosition = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by
     * WallpaperSetReceiver, so the success toast follows a write started here.
     */
    private boolean wallpaperPending = false;

    /**
     * Starts from captionsDefault, is then overwritten from saved state in onCreate and
     * onRestoreInstanceState, and is flipped by the captions menu item.
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Built in onCreate and passed to every fragment the adapter creates.
     */
    private ViewerSettings viewerSettings = null;

     @Override
    protected boolean isParentReachable() {
        return featureHelper.isEnabled(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(PHOTO_CONTEXT_WALLPAPER_GROUP_ID, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(PHOTO_CONTEXT_SHARE_GROUP_ID, 0, 0, R.string.photo_context_menu_share);
        }
    }

    private static final int PHOTO_CONTEXT_WALLPAPER_GROUP_ID = 1;
    private static final int PHOTO_CONTEXT_SHARE_GROUP_ID = 3;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Acts on the current pager page, not on the view the menu was opened for.
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case PHOTO_CONTEXT_WALLPAPER_GROUP_ID:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;

                // Group 2 is consumed without any action.
                case 2:
                    return true;

                case PHOTO_CONTEXT_SHARE_GROUP_ID:
                    if (shareEnabled) {
                        Intent chooser = buildShareChooser(position);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    return true;
            }
        }

        // Fall through to let any unhandled items bubble up
        return super.onContextItemSelected(item);
    }

    private Uri saveImageToPictures(int position, boolean isWallpaper) {
        Uri imageUri = null;
        String assetFileName = getPhotoAssetPath(position);
        File pictureFile = null;
        if (assetFileName != "" && (imageUri = Uri.parse(assetFileName)) != null) {
            String fileName = imageUri.getLastPathSegment();
            // The extension keeps its dot, e.g. ".png"; the code assumes the name contains a dot,
            // because lastIndexOf would give -1 and substring(-1) would throw.
            String extension = fileName.substring(fileName.lastIndexOf("."));
            String filenameBase = "";
            if (isWallpaper) {
                filenameBase = "wallpaper";
                if (fileName != null && !"".equals(fileName)) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    filenameBase = "wallpaper";
                } else {
                    extension = ".jpg";
                }
            } else {
                if (fileName != null && !"".equals(fileName)) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    filenameBase = fileName;
                } else {
                    filenameBase = "image";
                    extension = ".jpg";
                }
            }
            File wallpaperDirectory;
            // API 8 and later get the public Pictures directory from the platform; earlier
            // versions build the same path by hand under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                wallpaperDirectory = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), File.separator + "Bread Recipes");
            }
            else {
                wallpaperDirectory = new File(
                        Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bread Recipes");
            }

            // The mkdirs result is not checked; if the folder can't be made, the later
            // FileOutputStream throws and the catch deletes the target.
            if(!wallpaperDirectory.exists()) {
                wallpaperDirectory.mkdirs();
            }

            String absPath = wallpaperDirectory.getAbsolutePath();
            if (absPath != null) {
                absPath = uniqueFileName(absPath, filenameBase, extension);
            }
            if (absPath != null) {
                imageUri = Uri.parse(absPath);
                if (imageUri != null) {
                    pictureFile = new File(imageUri.getPath());
                }
            } else {
                imageUri = null;
            }

            if (pictureFile != null) {
                try {
                    // openFd only works for assets stored uncompressed in the APK; a compressed
                    // asset throws here and lands in the catch.
                    AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(assetFileName);
                    copyStream(assetFileDescriptor, pictureFile);
                    // Asks the media scanner to index the new file so the media store and gallery
                    // apps can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    pictureFile.delete();
                }
            }
        }

        return imageUri;
    }

    // Finds the media store entry for a file, or if one can't be found and the file exists, insert a new one
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        // Matches the DATA column against the exact absolute path; the first hit's _ID is appended
        // to the table URI, so id 42 gives .../images/media/42. The scan requested by
        // saveImageToPictures runs asynchronously, so the row may not exist yet.
        String imagePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { imagePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            cursor.close();
            return uri;
        }
        if (cursor != null) {
            cursor.close();
        }

        // The file is not in the media store or MediaScanner is not available.
        // Try to save it in the media store.
        if (imageFile.exists()) {
            // Only the DATA column is set, and insert's result is returned as is.
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, imagePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    private static String uniqueFileName(String path, String name, String extension) {
        File file = null;
        String filename = name + extension;
        int i = 0;
        file = new File(path, filename);
        while(file.exists()) {
            ++i;
            filename = name + i + extension;
            file = new File(path, filename);
        }

        return "file://" + path + File.separator + filename;
    }

    /**
     * Ignores positions outside 0..count-1, which covers the position+1 call from onPageScrolled
     * on the last page. instantiateItem hands back the adapter's existing fragment for the
     * position and records it in fragmentRefs.
     */
    private void updateFragmentState(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (frag != null) {
                frag.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Copies the asset's bytes into destFile in 8 KB chunks, replacing any previous content;
     * errors are printed and rethrown so saveImageToPictures can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor sourceFd, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(sourceFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes the last partial chunk to disk.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items come from the XML menu and are removed when disabled; share is instead added in
        // code with a toolbar icon.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Wraps the share intent in a system chooser; returns null when sharing is off or the intent
     * couldn't be built.
     */
    private Intent buildShareChooser(int position) {
        if (shareEnabled) {
            Intent intent = buildShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Copies the asset into the app's private files directory under a millisecond-timestamp name
     * that keeps the asset's extension, e.g. 12345.jpg. It then exposes the copy through the
     * FileProvider authority packageName + ".provider" and grants the receiver read access. Any
     * exception, such as a missing asset or a path the provider doesn't cover, returns null, so
     * the caller starts nothing.
     */
    private Intent buildShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetFileName = getPhotoAssetPath(position);

            if (assetFileName != "") {
                String extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                String tempFileName = System.currentTimeMillis() + extension;
                File tempFile = new File(getFilesDir(), tempFileName);
                try (InputStream is = getAssets().open(assetFileName);
                     FileOutputStream fos = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[1024];
                    int count;

                    while ((count = is.read(buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, count);
                    }

                    Uri uri = FileProvider.getUriForFile(getApplicationContext(),getPackageName() + ".provider", tempFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return shareIntent;

                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Maps a pager position to an asset path under Gallery183280/gallery_62/ using the photo_files
     * array; an out-of-range position or an empty entry gives "".
     */
    private String getPhotoAssetPath(int position) {
        String[] photoUrls = getResources().getStringArray(R.array.Gallery183280_photo_files);
        if (position >= 0 && position < photoUrls.length && !"".equals(photoUrls[position])) {
            return "Gallery183280/gallery_62/" + photoUrls[position];
        }
        return "";
    }

    /**
     * On Gingerbread and later, or when WallpaperFallback reports chooser support, it hands off to
     * setAsPicture's chooser flow. Only on older platforms without that does it write the asset
     * directly with WallpaperManager.setStream, marking wallpaperPending so the change broadcast
     * shows the success toast.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.isChooserSupported()) {
                setAsPicture(position);
                return;
            } else {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        AssetManager assets = getResources().getAssets();
                        try (InputStream in = assets.open(assetPath)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(in);
                        }
                        // The event is logged twice, once with the asset path as label and once
                        // without.
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetPath);
                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                        return;
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Saves a public copy of the photo, gets a content URI for it from the media store and opens a
     * "set as" chooser for ACTION_ATTACH_DATA with read and write grants. If no activity takes the
     * chooser, it launches WallpaperFallback when one exists. Otherwise it writes the asset
     * straight to the wallpaper, as setAsWallpaper does on old platforms.
     */
    private void setAsPicture(int position) {
        if (wallpaperEnabled) {
            String assetFileName = getPhotoAssetPath(position);
            if (assetFileName != "") {
                Uri uri = saveImageToPictures(position, wallpaperEnabled);
                Uri imageUri = findOrInsertMediaUri(this, new File(uri.getPath()));
                if (imageUri != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(imageUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent wrapperIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    wrapperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as", assetFileName);
                    Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as");
                    try {
                        startActivity(wrapperIntent);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperFallback.hasFallback()) {
                            WallpaperFallback.launchFallback(this);
                        } else {
                            // No app can handle the chooser, so set the wallpaper directly
                            try {
                                if (assetFileName != "") {
                                    try {
                                        wallpaperPending = true;
                                        AssetManager assets = getResources().getAssets();
                                        try (InputStream in = assets.open(assetFileName)) {
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(in);
                                        }
                                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetFileName);
                                        Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The captions case flips the flag, animates the change on the visible page and applies it
        // without animation to every other page still held in fragmentRefs. Pages not yet created
        // pick up captionsVisible in getItem.
        switch (item.getItemId()) {
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int current = pager.getCurrentItem();
                updateFragmentState(current, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    // References are cleared by destroyItem or by garbage collection, so a null
                    // fragment is skipped.
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = fragRef != null ? (PhotoViewerFragment) fragRef.get() : null;
                    if (i != current && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;

            // Same permission-gated path as the context menu's wallpaper item.
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;

            case R.id.share:
                Intent chooser = buildShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // CaptionState defaults to true when absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState (outState);
        if (outState != null) {
            // Same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending flag; any wallpaper
     * change while the flag is set counts as success.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Creates one PhotoViewerFragment per photo. Beside the base class's own fragment handling, it
     * keeps a position-keyed map of weak references so the activity can reach live pages without
     * keeping destroyed ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are pager positions; entries are cleared rather than removed, so a lookup can
         * return a reference whose target is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WeakReference<Fragment> fragRef;
            // The base class returns its existing fragment for this position, or else one made by
            // getItem.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment)obj;
                fragRef = fragmentRefs.get(position);
                if (fragRef != null) {
                    fragRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
                fragRef.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of photo_files; getItem indexes titles and captions by
            // the same position, so those arrays must be at least this long.
            return getResources().getStringArray(R.array.Gallery183280_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] photoUrls = res.getStringArray(R.array.Gallery183280_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery183280_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery183280_photo_captions);
                if (photoUrls != null && photoTitles != null && photoCaptions != null) {
                    String assetPath = "Gallery183280/gallery_62/" + photoUrls[position];
                    // captionsVisible is read when the page is created, so new pages start in the
                    // current caption state.
                    return PhotoViewerFragment.newInstance(assetPath, photoTitles[position], photoCaptions[position], captionsVisible, viewerSettings);
                }
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The caption state and viewerSettings are set before the adapter is attached, because
        // getItem reads both whenever the pager creates pages.
        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Gallery183280_activity_title);

        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }
        viewerSettings = ViewerSettings.from(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        // Sets a 16 dp gap between pages, converted for this screen's density; at density 2.0 it
        // is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // The start page comes from the "index_position" extra and is set without animation; -1 or
        // a missing extra leaves the pager on page 0.
        if (useIntentIndex) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            int pos = -1;
            if (extras != null) {
                pos = extras.getInt("index_position", -1);
            }
            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }

        // The banner is loaded here and again in onDelayedAdLoad.
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdSizes.CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps either unpinned detail style for its pinned counterpart; any other style ID is
        // returned unchanged.
        int resId = super.getDetailOverridesResId();
        switch (resId) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
                break;
            case R.style.DetailOverrides_UnpinnedNoImage:
                resId = R.style.DetailOverrides_PinnedNoImage;
                break;
        }
        return resId;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery183280_activity_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdSizes.CONTENT);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showPermissionRationale(String message, OnClickListener onclickCallback)
    {
        // OK and Cancel share one listener, which tells them apart by its which argument.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onclickCallback)
                .setNegativeButton(android.R.string.cancel, onclickCallback)
                .create()
                .show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, the page at position and the one to its right can both be visible, so
        // both get the current caption state without animation.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        pager.activeView = null;
        updateFragmentState(position, captionsVisible, false);
    }
}

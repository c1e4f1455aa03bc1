/*
 * Shows the gallery's photos as a grid of square thumbnails named by a string-array resource and
 * read from assets, and lets the user open a photo, set it as wallpaper or share it. onCreate
 * sizes the tiles from the display, builds the RecyclerView with PhotoAdapter and registers a
 * receiver for wallpaper-changed broadcasts. The view holders send taps to onItemClick and build a
 * context menu whose group id names the action and whose item id carries the adapter position,
 * which onContextItemSelected decodes. The wallpaper action checks write-storage permission first
 * and keeps selectedPosition so onRequestPermissionsResult can resume it. setAsWallpaper then
 * either streams the asset to WallpaperManager or copies it into Pictures, registers it in
 * MediaStore and offers an attach-data chooser, while wallpaperPending lets WallpaperReceiver show
 * one success toast.
 */
package com.mivorio.dev711525.app770883;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev711525.app770883.ads.AdSizes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements ItemClickListener so the activity itself is handed to PhotoAdapter and receives
 * thumbnail taps through onItemClick.
 */
public class Gallery183280 extends MivorioActivity implements ItemClickListener {
    /**
     * Computed once when the class loads. It decides whether the wallpaper menu entry is added,
     * and both setAsWallpaper and setPhotoAs do nothing while it is false.
     */
    private static boolean contextMenuEnabled = !WallpaperSupport.isDisabled();
    /**
     * Gates the share entry. Together with contextMenuEnabled it decides whether a holder
     * registers a context-menu listener at all.
     */
    private static boolean shareEnabled = true;
    /**
     * Shared by all instances and read only by isParentReachable.
     */
    private static MivorioActivity.FeatureHelper featureHelper = new MivorioActivity.FeatureHelper();
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means the id has not been fetched yet, so onCreate looks it up through AppInfo only while
     * it still holds this value.
     */
    int appId = -1;
    private int unusedIndex = -1;
    // Save-to-device-Permissions related
    private static final int PERMISSIONS_REQUEST_COPY_FILE = 2;
    /**
     * Read by the rationale dialog's listener when the user presses OK, which happens after
     * onContextItemSelected has returned.
     */
    int permissionRequestCode;
    /**
     * Set to true just before a direct WallpaperManager.setStream and reset to false when that
     * fails or once WallpaperReceiver has shown its toast. The chooser path in setPhotoAs leaves
     * it untouched, so no success toast follows a chooser.
     */
    private boolean wallpaperPending = false;
    /**
     * Created with the activity; onCreate registers it and onDestroy unregisters it, and those two
     * calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Edge length in pixels of each square thumbnail, set in onCreate before the adapter is built
     * and passed to every view holder.
     */
    private int tileSize = 0;
    /**
     * Number of grid columns, derived in onCreate from the display width and the first tile
     * estimate.
     */
    private int spanCount = 0;
    // 0 = list, 1 = grid
    private int layoutType = 1;

    /**
     * Binds the entries of the photo_index_files array to thumbnails. The item count is the length
     * of that array, and the same position later indexes photo_files in getPhotoPath, so both
     * arrays must list the photos in the same order.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Holds one grid cell. It forwards taps and context-menu requests together with the
         * current adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            /**
             * Registers the click listener on every cell, but the context-menu listener only when
             * at least one menu entry could be shown. It also forces the thumbnail to a tileSize
             * by tileSize square.
             */
            public PhotoViewHolder(View itemView, int tileSize, ItemClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (contextMenuEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Uses LinearLayout params, so the thumbnail's parent in index_grid_entry is
                    // expected to be a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(tileSize, tileSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than at bind time, because a
                    // recycled holder may now show a different item. While a layout is pending it
                    // can be RecyclerView.NO_POSITION, and it is forwarded unchanged.
                    final int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Captured when the menu opens and stored as each entry's item id. A NO_POSITION
                // value here is caught in onContextItemSelected and handed to the superclass.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (contextMenuEnabled) {
                    // The group id carries the action and the item id carries the adapter
                    // position. This matches case Menu.FIRST in onContextItemSelected.
                    menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    // Menu.FIRST + 2 matches the share case in onContextItemSelected.
                    menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Obtained through ImageLoader.getInstance, so holders draw on that loader's cache instead
         * of decoding every bind from scratch.
         */
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        /**
         * Resource of thumbnail file names. Its length drives getItemCount.
         */
        int fileArrayId = R.array.Gallery183280_photo_index_files;
        Resources res;
        String[] photoFiles;
        private int tileSize;
        private ItemClickListener listener;

        public PhotoAdapter(Context context, int tileSize, ItemClickListener listener) {
            super();
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            res = context.getResources();
            // Read once in the constructor, so the item count stays fixed for the adapter's
            // lifetime.
            photoFiles = res.getStringArray(fileArrayId);
            this.tileSize = tileSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null) {
                if (holder.thumbnail != null) {
                    // Asset-relative path built with the same folder prefix that getPhotoPath uses
                    // for full photos, e.g. entry "photo_3.png" gives
                    // "Gallery183280/gallery_62/photo_3.png".
                    String url = "Gallery183280/gallery_62/" + photoFiles[position];
                    ImageLoadListener listener = new ImageLoadListener(holder.thumbnail, url);
                    // The tag records which url this view is waiting for; it stays set unless a
                    // cached drawable is applied right away below.
                    holder.thumbnail.setTag(url);
                    // A non-null result is a drawable available now and is set directly. On null
                    // nothing is drawn here, and the view keeps its url tag for the listener
                    // created above.
                    final BitmapDrawable cached = imageLoader.loadDrawable(url, listener);
                    if (cached != null) {
                        holder.thumbnail.setImageDrawable(cached);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself; the parent is
            // passed only so the layout params in index_grid_entry are resolved.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, tileSize, listener);
        }

    }

    // Copy a resource from assets into android storage.

    /**
     * Copy local file to Pictures and notify the system about it.
     * <p>
     * If destination file already exists a number suffix will be added to file name.
     *
     * @param storageImageIndex index of resource in this app
     * @param isWallpaper       set to true to save the file as wallpaper (wallpaper.jpg)
     * @return <code>Uri</code> of the copied file, or null
     */
    private Uri copyPhotoToPictures(int storageImageIndex, boolean isWallpaper) {
        // Empty when the photo_files entry is empty, and in that case no file is created and null
        // is returned.
        String photoPath = getPhotoPath(storageImageIndex);

        Uri resourceUri = null;
        File file = null;
        Uri dstImageUri = null;

        if (photoPath != "") {
            resourceUri = Uri.parse(photoPath);
            if (resourceUri != null) {
                String localResource = resourceUri.getLastPathSegment();
                String localResourceName = localResource;
                // The extension keeps its dot, e.g. "photo_3.png" gives ".png".
                String localResourceNameExt = localResource.substring(localResource.lastIndexOf("."));

                // For wallpaper saves only the base name changes: "photo_3.png" becomes
                // "wallpaper.png", and uniqueFileName may turn that into "wallpaper1.png".
                if (isWallpaper) {
                    // Save as "wallpaper.jpg"
                    if (localResource == null || "".equals(localResourceName)) {
                        // No resource name? Something gone wrong
                        localResourceNameExt = ".jpg";
                        localResourceName = "wallpaper";
                    } else {
                        localResourceNameExt = localResource.substring(localResource.lastIndexOf("."));
                        localResourceName = "wallpaper";
                    }
                } else {
                    // For normal saves the original asset name is kept unless it is empty, in
                    // which case "image.jpg" is used as the base.
                    if (localResource == null || "".equals(localResourceName)) {
                        // No resource name? Something gone wrong
                        localResourceNameExt = ".jpg";
                        localResourceName = "image";
                    }
                }

                // Create the Pictures folder if it doesn't exist
                File appDirectory = null;
                // Fixed subfolder of the public Pictures directory that receives every copied
                // photo.
                String FILES_FOLDER_NAME = "Bread Recipes";

                // Environment.getExternalStoragePublicDirectory exists from FROYO on; older builds
                // assemble the same Pictures path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + FILES_FOLDER_NAME);
                } else {
                    appDirectory = new File(Environment.getExternalStorageDirectory() +
                        File.separator + Environment.DIRECTORY_PICTURES + File.separator + FILES_FOLDER_NAME);
                }

                if (!appDirectory.exists()) {
                    // The result of mkdirs is not checked. If the folder cannot be created,
                    // opening the output file fails later and the IOException path deletes the
                    // file.
                    appDirectory.mkdirs();
                }

                String appDirectoryPath = appDirectory.getAbsolutePath();
                if (appDirectoryPath != null) {
                    localResource = uniqueFileName(appDirectoryPath, localResourceName, localResourceNameExt);
                }

                if (localResource != null) {
                    // We use this after file copying to add it to MediaStore
                    dstImageUri = Uri.parse(localResource);
                }

                if (dstImageUri != null) {
                    file = new File(dstImageUri.getPath());
                }
            }
        }

        if (file != null) {
            try {
                // openFd only opens assets stored uncompressed; for compressed ones it throws, and
                // that IOException lands in the catch below. On IOException a partial copy is
                // deleted and the destination URI is still returned; findOrInsertMediaUri inserts
                // it only if the file exists.
                AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(photoPath);
                // Copies the bytes and closes both streams; any read, write or close failure
                // reaches the catch below.
                copyAsset(assetFileDescriptor, file);

                // Notify the system about file
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstImageUri);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                // Removes a partly written file so findOrInsertMediaUri will not register it.
                file.delete();
            }
        }
        // Null only when there was no photo path. Otherwise the destination URI is returned even
        // if the copy failed.
        return dstImageUri;
    }

    /**
     * Finds media's URI in MediaStorage or creates necessary fields and registers the media.
     *
     * @param context <code>Context</code> to use
     * @param file    file to find or add
     * @return URI to the media
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        // Looks the file up by its absolute path in the DATA column and reuses an existing row.
        // Only when there is no row and the file exists is a new row inserted, so the result is
        // null when both fail.
        Uri res = null;
        String absolutePath = file.getAbsolutePath();

        // Look for media in media storage
        Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
            MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Found, use it
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                res = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }

        // Add to the store if the file has been saved successfully and still exists
        if (res == null && file.exists()) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
            res = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return res;
    }

    /**
     * Returns file name based on target folder, filename and file extension.
     * <p>
     * If such file already exists, a number suffix will be added to file name. Ex.: filename, filename1, filename2
     *
     * @param localResourcePath targeted folder
     * @param localResourceName targeted filename
     * @param extension         extension
     * @return combined and decorated filename with suffix (if needed)
     */
    private static String uniqueFileName(String localResourcePath, String localResourceName, String extension) {
        // Probes names with a rising counter until one is free. For example, with "image.jpg" and
        // "image1.jpg" already present, the loop tries 1 and then 2 and returns ".../image2.jpg".
        String localResourceNamewithExt = localResourceName + extension;

        File localResourceFile = new File(localResourcePath, localResourceNamewithExt);

        int idx = 0;

        while (localResourceFile.exists()) {
            idx++;

            localResourceNamewithExt = localResourceName + idx + extension;
            localResourceFile = new File(localResourcePath, localResourceNamewithExt);
        }

        return "file://" + localResourcePath + File.separator + localResourceNamewithExt;
    }


    /**
     * Streams the asset into the destination file through an 8 KB buffer. Errors are printed and
     * rethrown so the caller can delete the file, and the input stream is closed before the output
     * stream.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            // read returns -1 at end of stream, and only the n bytes actually read are written, so
            // a short final chunk is copied exactly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }

            try {
                if (out != null) {
                    // Closing the buffered stream flushes its last bytes. An IOException here
                    // still propagates, so a file whose tail was lost is deleted by the caller.
                    out.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Maps an adapter position to a full photo path through the photo_files array. A position
     * outside the array throws, which is why onContextItemSelected filters NO_POSITION first.
     */
    private String getPhotoPath(int position) {
        String[] photoArray = getResources().getStringArray(R.array.Gallery183280_photo_files);
        String fileName = photoArray[position];

        // An empty entry yields "", which the callers test for to skip that photo.
        return !"".equals(fileName) ? "Gallery183280/gallery_62/" + fileName : "";
    }

    /**
     * Picks between two ways of setting the wallpaper. Builds below GINGERBREAD without chooser
     * support stream the asset straight into WallpaperManager, and all other builds go through
     * setPhotoAs and a chooser.
     */
    private void setAsWallpaper(int position) {
        if (contextMenuEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isChooserSupported()) {
                String wallpaperPath = getPhotoPath(position);

                if (wallpaperPath != "") {
                    try {
                        // Raised before setStream, since the wallpaper-changed broadcast that
                        // WallpaperReceiver waits for can arrive once the stream has been applied.
                        wallpaperPending = true;
                        // try-with-resources closes the asset stream whether setStream succeeds or
                        // throws.
                        try (InputStream in = getResources().getAssets().open(wallpaperPath)) {
                            WallpaperManager.getInstance(this).setStream(in);
                        }

                        // Analytics
                        Analytics.trackEvent("Photo", "Set as wallpaper", wallpaperPath);
                        // Logs the same action twice, once with the asset path and once without
                        // it.
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // Cleared so a later, unrelated wallpaper change does not show this
                        // activity's success toast.
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else {
                setPhotoAs(position);
            }
        }
    }

    /**
     * Sets the photo using an ACTION_ATTACH_DATA chooser. If no activity handles the chooser
     * (ActivityNotFoundException), an alternative is opened when available, otherwise the
     * photo is set as wallpaper directly.
     *
     * @param position index of the photo from photo_files array
     */
    private void setPhotoAs(int position) {
        // Copies the photo to Pictures, makes sure MediaStore has a row for it and offers an
        // ACTION_ATTACH_DATA chooser for that content URI.
        if (contextMenuEnabled) {
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                // contextMenuEnabled is always true here because of the check above, so the copy
                // is always saved under the "wallpaper" base name.
                final Uri pictureUri = copyPhotoToPictures(position, contextMenuEnabled);
                final File wallpaperFile = new File(pictureUri.getPath());
                Uri wallpaperUri = findOrInsertMediaUri(this, wallpaperFile);

                // Null when the copy failed and MediaStore had no matching row; in that case
                // nothing is shown and no event is logged.
                if (wallpaperUri != null) {
                    final Intent pickerIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    pickerIntent.setDataAndType(wallpaperUri, "image/*");
                    pickerIntent.putExtra("mimeType", "image/*");
                    // Grants the chosen app access to the MediaStore URI for the duration of the
                    // handling activity.
                    pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooserIntent = Intent.createChooser(pickerIntent, Gallery183280.this.getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Analytics
                    Analytics.trackEvent("Photo", "Set picture as", photoPath);
                    Analytics.trackEvent("Photo", "Set picture as");

                    try {
                        // The chooser normally returns right away and the user's choice is handled
                        // by the other app, so wallpaperPending stays false on this path.
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // No activity handles the chooser, use the alternative if there is one
                        if (WallpaperFallback.hasFallback()) {
                            WallpaperFallback.launchFallback(this);
                            return;
                        }
                        try {
                            // The direct-set fallback mirrors setAsWallpaper's old-build path,
                            // including the pending flag and the failure toast.
                            if (photoPath != "") {
                                try {
                                    wallpaperPending = true;
                                    try (InputStream in = getResources().getAssets().open(photoPath)) {
                                        WallpaperManager.getInstance(this).setStream(in);
                                    }

                                    // Analytics
                                    Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
                                    Analytics.trackEvent("Photo", "Set as wallpaper");
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        } catch (NullPointerException ne) {
                            // ignore
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Resolves the detail activity by name at run time. If the class cannot be found, the tap
        // is silently dropped.
        try {
            Class cls = Class.forName("com.mivorio.dev711525.app770883.Gallery183280_Content");
            Intent intent = new Intent(Gallery183280.this, cls);
            // CLEAR_TOP brings an existing detail activity to the front and clears the activities
            // above it instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped adapter position from the "index_position" extra.
            intent.putExtra("index_position", position);
            Navigation.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
            // Ignore if the content activity class is missing
        }
    }


    /**
     * Getter methods
     */

    @Override
    protected String getActivityTitleForAnalytics() {
        // Reports the toolbar title to analytics.
        return this.getString(R.string.Gallery183280_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label grouping this screen with other photo index screens in analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Supplies the parent class names from the activity_000_classes resource for navigation up
        // the hierarchy.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reachable only while the "material" feature is enabled.
        return featureHelper.isEnabled(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Event handling methods
     */

    @Override
    public void onBackPressed() {
        // Only delegates; back handling is the superclass's.
        super.onBackPressed();
    }

    /**
     * Position of the photo waiting for storage permission. It is written before the request so
     * onRequestPermissionsResult can set that same photo once permission is granted.
     */
    private int selectedPosition;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position that the view holder stored when it built the menu.
        final int position = item.getItemId();
        // NO_POSITION is the value getAdapterPosition returns for a holder with no bound
        // position. Such items are passed to the superclass.
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // The group id selects the action: Menu.FIRST sets the wallpaper and Menu.FIRST + 2
        // shares.
        switch (item.getGroupId()) {
            case Menu.FIRST:
                // set wallpaper
                if (contextMenuEnabled) {
                    // Stored in a field so the dialog listener below can read it later. Here it
                    // always equals PERMISSIONS_REQUEST_COPY_FILE.
                    permissionRequestCode = PERMISSIONS_REQUEST_COPY_FILE;
                    selectedPosition = position;
                    // Three outcomes. With permission already granted the wallpaper is set at
                    // once; otherwise either a rationale dialog or a direct request is shown, and
                    // the result arrives in onRequestPermissionsResult under
                    // PERMISSIONS_REQUEST_COPY_FILE.
                    if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String saveToDeviceRequest = getString(R.string.file_save_permission_request);
                            // Runs after onContextItemSelected has returned, so it reads the
                            // request code from the field instead of a local.
                            DialogInterface.OnClickListener permissionRequestListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery183280.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                            // Cancel closes the dialog without a request, so the wallpaper is not
                            // set and selectedPosition simply waits for the next attempt.
                            alertBuilder.setMessage(saveToDeviceRequest).setPositiveButton(android.R.string.ok, permissionRequestListener).setNegativeButton(android.R.string.cancel, permissionRequestListener).create().show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_COPY_FILE);
                            // The callback method gets the result of the request.
                        }
                    } else {
                        // Storage permission is already held, so the wallpaper is set right away.
                        setAsWallpaper(selectedPosition);
                    }
                }
                // The item counts as handled even when the wallpaper feature is off.
                return true;
            case Menu.FIRST + 1:
                // No Menu.FIRST + 1 entry is added by the view holder. The item is consumed with no
                // action.
                return true;
            case Menu.FIRST + 2:
                // share
                if (shareEnabled) {
                    // Shares the photo through a chooser without copying it to storage first.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("image/jpeg");
                    // Share the asset through the app's content provider
                    String photoPath = getPhotoPath(position);
                    if (photoPath != "") {
                        // The shared URI is the provider authority followed by the asset path,
                        // e.g. ".../Gallery183280/gallery_62/photo_3.png", so the provider has to
                        // serve files straight from assets.
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev711525.app770883.provider.FileAssetProvider/" + photoPath));
                        sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                    } else {
                        // A null intent means there is nothing to share, and the start below is
                        // skipped.
                        sendIntent = null;
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                return true;
        }
        // Any group id not handled above falls through to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver stays registered for the activity's whole lifetime and is removed in
        // onDestroy.
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Fetched only while still at its -1 default.
        if (appId == -1) {
            appId = AppInfo.getAppId(Gallery183280.this);
        }

        // Set the toolbar title
        this.setToolbarTitle(R.string.Gallery183280_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Calculate the size of a thumbnail given the available width with no partial item

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The first estimate is a third of the shorter side. For example, on a 1000x1920
            // display it is min(333, 640) = 333, so 1000 / 333 gives 3 columns.
            tileSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Now compute the width for each tile given whole number of tiles per row. We don't use
            // partial tiles at the end of row.
            spanCount = (display.getWidth() / tileSize);
            // Now add a column if the spanCount is less than the available width
            if (spanCount < (double) display.getWidth() / tileSize) {
                spanCount++;
            }

            // Stretches or shrinks tiles to fill the row exactly: 1000 / 4 = 250 pixels per tile.
            // Integer division leaves at most spanCount - 1 pixels unused.
            tileSize = display.getWidth() / spanCount;

            // setHasFixedSize lets RecyclerView skip remeasuring itself when items change.
            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1, so the grid branch is the one taken.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity is passed as listener so taps end in onItemClick.
            photoAdapter = new PhotoAdapter(this, tileSize, this);
            if (layoutType == 1) {
                // Spacing between grid items
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // Insert ad
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Loads a content-sized banner into the ad container as the screen is built.
        AdManager.loadBanner(this, adLayout, AdSizes.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        // Runs the superclass's delayed work, then loads the banner again into the same container.
        super.onDelayedAdLoad();

        // Insert ad
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout, AdSizes.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate, otherwise the receiver outlives the
        // activity.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fires on every wallpaper change while the activity is registered, including changes made by
     * other apps, but it shows a toast only while wallpaperPending is set and then clears it, so
     * one set gives one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully,
                    Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Matches the code used by both the direct request and the rationale dialog in
        // onContextItemSelected.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_COPY_FILE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    setAsWallpaper(selectedPosition);
                }

            }
            break;

            default: {
                // Other request codes belong to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Chooses the photo index layout, which holds the recycler and the ad container found in
        // onCreate.
        this.setContentView(R.layout.photo_index_main);
    }

}

/*
 * Decodes images from the app's assets on one background thread and caches them in an LRU keyed by
 * asset path. One instance serves the whole process, and results reach ImageLoadListener on the
 * main thread. A caller uses the returned drawable at once when it is cached, and otherwise waits
 * for the listener. A failed decode leaves both the cache and the listener untouched.
 */
package com.mivorio.dev711525.app770883;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads asset images off the main thread and keeps them in a memory cache shared by the app.
 */
public final class ImageLoader {
    private static ImageLoader instance;
    private final Context context;
    /**
     * Holds up to 32 entries, counted one per drawable because sizeOf is not overridden, so the
     * 33rd put evicts the least recently used.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(32);
    /**
     * A single worker runs decodes one at a time. Two requests for the same uncached path both
     * decode, one after the other, because the worker does not recheck the cache.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        // Keeps the application context so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable, or null after starting a background load that hands the
     * drawable to the listener on the main thread.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadListener listener) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(assetPath);
                if (drawable != null) {
                    // The put runs on the worker thread; LruCache's own locking covers gets from
                    // the main thread at the same time.
                    cache.put(assetPath, drawable);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageLoaded(drawable);
                        }
                    });
                }
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        Resources res = context.getResources();
        try {
            InputStream in = res.getAssets().open(assetPath);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode, which becomes a null result
                // and no callback.
                return bitmap != null ? new BitmapDrawable(res, bitmap) : null;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Guards against recycled views: the url is fixed at construction and compared with the view's tag
 * when the image arrives.
 */
package com.mivorio.dev711525.app770883;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a loaded image unless the view was rebound to another url meanwhile (its tag tells).
 */
public class ImageLoadListener {
    private final ImageView imageView;
    private final String url;

    public ImageLoadListener(ImageView imageView, String url) {
        this.imageView = imageView;
        this.url = url;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        // url must be non-null; a null or different tag simply skips the update.
        if (url.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}

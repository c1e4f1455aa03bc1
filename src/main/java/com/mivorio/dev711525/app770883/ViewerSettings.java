/*
 * A snapshot of viewer resources, taken once by from(). Holding just an int, it can be serialized
 * into each page's Bundle.
 */
package com.mivorio.dev711525.app770883;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;

/**
 * What the photo viewer reads from resources, handed to each page in its arguments.
 */
public class ViewerSettings implements Serializable {
    final int backgroundColor;

    private ViewerSettings(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public static ViewerSettings from(Context context) {
        return new ViewerSettings(ContextCompat.getColor(context, R.color.viewer_background));
    }
}

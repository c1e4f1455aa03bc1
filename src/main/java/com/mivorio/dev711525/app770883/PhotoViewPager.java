/*
 * A ViewPager with a package-visible activeView field and the two constructors needed for creation
 * from code and from XML.
 */
package com.mivorio.dev711525.app770883;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {
    View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

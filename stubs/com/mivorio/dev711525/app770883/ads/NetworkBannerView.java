/*
 * STAND-IN for the ad network's banner, which can't be had here: a plain placeholder view of the
 * slot's height that says "Ad". It loads nothing.
 */
package com.mivorio.dev711525.app770883.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NetworkBannerView extends TextView {
    public NetworkBannerView(Context context, AdSizes size) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(0xFF333333);
        setBackgroundColor(0xFFE0E0E0);
        int height = (int) (size.heightDp * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}

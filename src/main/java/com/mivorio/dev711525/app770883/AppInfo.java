/*
 * Reads the app's numeric id from the integer resource app_id, through any context.
 */
package com.mivorio.dev711525.app770883;

import android.content.Context;

public final class AppInfo {
    private AppInfo() {
    }

    public static int getAppId(Context context) {
        return context.getResources().getInteger(R.integer.app_id);
    }
}

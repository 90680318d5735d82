/*
 * Reads the boolean manifest meta-data X5_AND_CACHE_WEBVIEW of the app's own package; a failed
 * package lookup gives false, and Bundle.getBoolean gives false for a missing key.
 */
package com.zennolio.mobile.handler;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's webview choice, the boolean meta-data X5_AND_CACHE_WEBVIEW of the manifest.
 */
public class WebviewSelectHandler {

    public static boolean isX5andCacheWebview(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getBoolean("X5_AND_CACHE_WEBVIEW");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

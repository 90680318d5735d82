/*
 * Holds a reference to the activity it is built with.
 */
package com.zennolio.mobile.webview.js;

import android.app.Activity;

/**
 * The object that game pages reach as "xinAnd".
 */
public class WebJs {

    private Activity mActivity;

    public WebJs(Activity activity) {
        mActivity = activity;
    }
}

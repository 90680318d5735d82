/*
 * Two diagnostic checks that log their answer under the tag xinxin and return it: one asks a view
 * for its X5 extension object, the other asks QbSdk whether the TBS core is initialised.
 */
package com.zennolio.mobile.webview;

import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

/**
 * Reports which core the X5 webview runs on.
 */
public class X5Handler {

    /**
     * True when the view runs on the X5 core, false when X5 fell back to the system webview.
     */
    public static boolean checkIX5WebViewLoadedSuccess(WebView webView) {
        boolean loaded = webView.getX5WebViewExtension() != null;
        Log.i("xinxin", "X5 core loaded: " + loaded);
        return loaded;
    }

    public static boolean checkIsTbsCoreInited() {
        boolean inited = QbSdk.isTbsCoreInited();
        Log.i("xinxin", "TBS core inited: " + inited);
        return inited;
    }
}

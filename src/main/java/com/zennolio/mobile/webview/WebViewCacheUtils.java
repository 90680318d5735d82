/*
 * Thin wrapper over the interceptor singleton for the game webviews. init prepares the shared
 * instance and should come before any interception. loadWebview tells the interceptor about the
 * page and then loads it into the view, while loadWebviewWidthUserAgent only informs the
 * interceptor and leaves the load to the caller.
 */
package com.zennolio.mobile.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.mobile.webview.inter.WebViewLoadProcess;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * Joins the game webviews to the cache interceptor, and builds the per-user part of the game URL.
 */
public class WebViewCacheUtils {

    public static void init(Context context) {
        WebViewCacheInterceptorInst.getInstance().init(context);
    }

    public static WebViewClient getWebViewClient(WebView webView, WebViewLoadProcess callback) {
        return new TwWebViewClient(callback);
    }

    public static void loadWebview(WebView webView, String url) {
        WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
    }

    public static void loadWebviewWidthUserAgent(String url, String userAgent) {
        WebViewCacheInterceptorInst.getInstance().loadUrl(url, userAgent);
    }

    /**
     * The part of the game URL that follows BaseService.INGAME for this user.
     */
    public static String getUrl(XxUser user) {
        // Both values are form-encoded: uid "a b" and token "x&y=z" give ?uid=a+b&token=x%26y%3Dz.
        // A null uid or token throws NullPointerException.
        return "?uid=" + URLEncoder.encode(user.getUid(), StandardCharsets.UTF_8)
                + "&token=" + URLEncoder.encode(user.getToken(), StandardCharsets.UTF_8);
    }
}

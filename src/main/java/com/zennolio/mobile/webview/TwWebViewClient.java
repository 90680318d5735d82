/*
 * A platform WebViewClient that sends both shouldInterceptRequest overloads to the
 * WebViewCacheInterceptorInst singleton; when it returns null, the WebView loads the resource
 * itself. Finished pages whose URL is neither empty nor about:blank are reported to the callback
 * passed at construction.
 */
package com.zennolio.mobile.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolio.mobile.webview.inter.WebViewLoadProcess;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * 拦截webview的资源请求交给缓存处理，并在页面加载完成时回调
 */

public class TwWebViewClient extends WebViewClient {
    /**
     * Fixed at construction; it must not be null, because onPageFinished calls it for every
     * non-blank page.
     */
    private WebViewLoadProcess mH5WebviewLoadCallback;

    public TwWebViewClient(WebViewLoadProcess callback) {
        super();
        mH5WebviewLoadCallback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("xinxin", "load finish");
        // The check uses view.getUrl() rather than the url argument, and it skips about:blank, so
        // a loadBlank call never reports a finished load.
        if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank")) {
            Log.i("xinxin", "url isn't blank");
            mH5WebviewLoadCallback.onLoadFinish();
        }
        super.onPageFinished(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // On API 21 and above the full request goes to the interceptor, so its headers are also
        // available to the cache.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }
}

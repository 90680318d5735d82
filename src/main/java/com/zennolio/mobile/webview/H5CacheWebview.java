/*
 * A platform WebView that implements IWebview for the H5 game. Construction sets up JavaScript,
 * DOM storage and cache-first loading and exposes a WebJs bridge. Page loads and the WebViewClient
 * come from WebViewCacheUtils. setCallback must be called to install a client at all, loadwebUrl
 * turns a path into a game URL, and onDestroy drops the stored references.
 */
package com.zennolio.mobile.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.widget.XxLoadingDialog;
import com.zennolio.mobile.webview.inter.IWebview;
import com.zennolio.mobile.webview.inter.WebViewLoadProcess;
import com.zennolio.mobile.webview.js.WebJs;

import java.util.ArrayList;

public class H5CacheWebview extends WebView implements IWebview {

    /**
     * It must be an Activity: initwebview casts it for WebJs and throws ClassCastException for any
     * other Context.
     */
    private Context mContext;
    private ArrayList<String> loadHistoryUrls = new ArrayList<String>();
    private int cnt;
    private int mWebCnt;
    private String mBasicUrl;
    private WebViewLoadProcess mH5WebviewLoadCallback;
    private XxLoadingDialog twLoadingDialog;


    public H5CacheWebview(Context context) {
        super(context);
        Log.i("xinxin", "H5CacheWebview webview");
        mContext = context;
        initwebview();

    }

    public H5CacheWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("xinxin", "H5CacheWebview webview");
        mContext = context;
        initwebview();

    }

    private H5CacheWebview initwebview() {
        // The cache helper is set up on every construction, before the settings are changed.
        WebViewCacheUtils.init(mContext);
        Log.i("xinxin", "H5CacheWebview init");

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);

        getSettings().setSupportZoom(true);

        getSettings().setBuiltInZoomControls(true); // 产生右下角缩放按钮
        getSettings().setLoadWithOverviewMode(true);

        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        // Cached resources are used whenever they exist, even expired ones; the network is used
        // only when nothing is cached.
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        getSettings().setJavaScriptEnabled(true);
        // Pages reach the WebJs methods through the global name xinAnd; this needs the JavaScript
        // setting enabled on the line above.
        addJavascriptInterface(new WebJs((Activity) mContext), "xinAnd"); // 供H5页面调用的JS通道

        setWebChromeClient(new WebChromeClient());
        return this;
    }

    @Override
    public H5CacheWebview setBasicUrl(String url) {
        mBasicUrl = url;
        return this;
    }

    private void setUa() {
        String oldStr = getSettings().getUserAgentString();
        String newStr = "";
        try {
            newStr = " XX_Webview/" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName + "." + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getSettings().setUserAgentString(oldStr + newStr);
    }


    private boolean parseAlipayScheme(String url) {
        if (url.contains("alipays:")) {
            return true;
        }
        Log.i("pay", "alipay return fasle ");
        return false;
    }


    @Override
    public void setCallback(WebViewLoadProcess callback) {
        mH5WebviewLoadCallback = callback;
        // The client is built from this view and the callback; with no setCallback there is no
        // client, and a new callback rebuilds it.
        setWebViewClient(WebViewCacheUtils.getWebViewClient(this, mH5WebviewLoadCallback));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void loadwebUrl(String url) {
        // The path is simply appended to BaseService.INGAME with no separator added, so any slash
        // or query must be in url.
        String gameUrl = BaseService.INGAME + url;
        Log.i("xinxin", "gameUrl is " + gameUrl);
        WebViewCacheUtils.loadWebview(this, gameUrl);
    }

    @Override
    public void loadBlank() {
        Log.i("xinxin", "gameUrl is loadBlank");
        // The page is blank but the view stays usable; the activity loads a new game URL into it
        // after the next login.
        loadUrl("about:blank");
    }

    @Override
    public void setBackgroundResource(int resourceId) {
        super.setBackgroundResource(resourceId);
    }

    @Override
    public void onDestroy() {
        // Only the stored references are cleared; members that read mContext must not run after
        // this.
        mContext = null;
        mH5WebviewLoadCallback = null;
    }
}

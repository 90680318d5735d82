/*
 * The IWebview contract on the com.tencent.smtt WebView, with the same settings and the same
 * xinAnd JavaScript bridge as H5CacheWebview. Here initwebview installs its own WebViewClient.
 * That client sends every resource request to the WebViewCacheInterceptorInst singleton, using
 * adapters to convert between the smtt request and response types and the cache library's. It also
 * reports finished page loads to the stored callback. Because that client reads the callback field
 * on each load, setCallback only has to store it and may be called at any time. loadwebUrl runs
 * the X5Handler checks and then loads BaseService.INGAME plus the path.
 */
package com.zennolio.mobile.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.widget.XxLoadingDialog;
import com.zennolio.mobile.webview.inter.IWebview;
import com.zennolio.mobile.webview.inter.WebViewLoadProcess;
import com.zennolio.mobile.webview.js.WebJs;

import java.util.ArrayList;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class H5X5CacheWebview extends WebView implements IWebview {

    /**
     * It must be an Activity, because initwebview casts it for WebJs.
     */
    private Context mContext;
    private ArrayList<String> loadHistoryUrls = new ArrayList<>();
    private int cnt;
    private int mWebCnt;
    private String mBasicUrl;
    private WebViewLoadProcess mH5WebviewLoadCallback;
    private XxLoadingDialog twLoadingDialog;


    public H5X5CacheWebview(Context context) {
        super(context);
        Log.i("xinxin", "H5X5CacheWebview webview");
        mContext = context;
        initwebview();

    }

    public H5X5CacheWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("xinxin", "H5X5CacheWebview webview");
        mContext = context;
        initwebview();

    }

    private void initwebview() {
        // The cache helper is set up before any request can reach the interceptor below.
        WebViewCacheUtils.init(mContext);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);

        getSettings().setSupportZoom(true);

        getSettings().setBuiltInZoomControls(true); // 产生右下角缩放按钮
        getSettings().setLoadWithOverviewMode(true);

        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new WebJs((Activity) mContext), "xinAnd"); // 供H5页面调用的JS通道

        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // String overload: the interceptor's response is converted to the smtt type; a
                // null result means the view fetches the resource itself.
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The smtt request is wrapped so the cache interceptor can read it, and its answer
                // is converted back the same way.
                WebResourceRequestAdapter adapter = WebResourceRequestAdapter.adapter(request);
                return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(adapter));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("xinxin", "load finish");
                // Empty URLs and about:blank are skipped, so loadBlank on logout never reports a
                // finished load. Nothing is reported before setCallback or after onDestroy.
                if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank")
                        && mH5WebviewLoadCallback != null) {
                    mH5WebviewLoadCallback.onLoadFinish();
                }
                // The callback runs before the superclass handler.
                super.onPageFinished(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient());
    }

    private boolean parseAlipayScheme(String url) {
        if (url.contains("alipays:")) {
            return true;
        }
        Log.i("pay", "alipay return fasle ");
        return false;
    }


    @Override
    public H5X5CacheWebview setBasicUrl(String url) {
        mBasicUrl = url;
        return this;
    }

    private void setUa() {
        String oldStr = getSettings().getUserAgentString();
        String newStr = "";
        try {
            newStr = " TW_Webview(wzcq)/" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName + "." + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSettings().setUserAgentString(oldStr + newStr);
    }

    @Override
    public void onDestroy() {
        // Clearing the callback also stops onPageFinished from reporting any further loads.
        mContext = null;
        mH5WebviewLoadCallback = null;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setCallback(WebViewLoadProcess callback) {
        // The client is not rebuilt: it reads this field when each page finishes, so a new
        // callback applies from the next load.
        mH5WebviewLoadCallback = callback;
    }


    @Override
    public void loadwebUrl(String url) {
        //判断X5内核初始是否加载 成功
        X5Handler.checkIX5WebViewLoadedSuccess(this);
        //检查X5内核是否已初始化
        X5Handler.checkIsTbsCoreInited();
        // The two X5Handler checks above run on every load, and their results are not used here.
        String gameUrl = BaseService.INGAME + url;
        Log.i("xinxin", " webview is H5X5CacheWebview , gameUrl is " + gameUrl);
        // Both branches start the load; below API 21 the URL and this view's user-agent string are
        // also handed to WebViewCacheUtils afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadUrl(gameUrl);
        } else {
            loadUrl(gameUrl);
            WebViewCacheUtils.loadWebviewWidthUserAgent(gameUrl, getSettings().getUserAgentString());
        }
    }

    @Override
    public void loadBlank() {
        Log.i("xinxin", "gameUrl is loadBlank");
        loadUrl("about:blank");
    }

    @Override
    public void setBackgroundResource(int resourceId) {
        super.setBackgroundResource(resourceId);
    }
}

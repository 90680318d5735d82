/*
 * Lets the game activity drive any of its webviews the same way; setBasicUrl returns an IWebview,
 * which lets calls chain.
 */
package com.zennolio.mobile.webview.inter;

/**
 * What the game activity asks of its game webview, whichever core it runs on.
 */
public interface IWebview {

    IWebview setBasicUrl(String url);

    void setCallback(WebViewLoadProcess callback);

    void setVisibility(int visibility);

    /**
     * Loads BaseService.INGAME followed by url.
     */
    void loadwebUrl(String url);

    void loadBlank();

    void setBackgroundResource(int resourceId);

    void onDestroy();
}

/*
 * A single method, so a lambda or method reference can implement it.
 */
package com.zennolio.mobile.webview.inter;

/**
 * Told when a game page, not about:blank, has finished loading.
 */
public interface WebViewLoadProcess {
    void onLoadFinish();
}

/*
 * Turns a platform WebResourceResponse into X5's response type by handing all six of its parts to
 * the X5 constructor, so a response built for the system webview can be returned from an X5
 * client.
 */
package com.zennolio.mobile.webview;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * The cache interceptor's platform WebResourceResponse handed to X5 as its own type.
 */
public class WebResourceResponseAdapter extends WebResourceResponse {

    /**
     * Each getter is read once here; the stream from getData is passed on as it is, not read.
     */
    private WebResourceResponseAdapter(android.webkit.WebResourceResponse response) {
        super(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
    }

    /**
     * Null for null, which lets X5 fetch the resource itself.
     */
    public static WebResourceResponseAdapter adapter(android.webkit.WebResourceResponse response) {
        return response == null ? null : new WebResourceResponseAdapter(response);
    }
}

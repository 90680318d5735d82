/*
 * Replacement for the web cache library's WebViewCacheInterceptorInst, which no registry serves:
 * own code written from the app's calls. Static resources that a page asks for over http or https
 * are kept on disk under the app's cache dir and served from there afterwards; everything else is
 * left to the webview.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("json", "application/json");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("ico", "image/x-icon");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("wav", "audio/wav");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("ttf", "font/ttf");
        MIME_TYPES.put("otf", "font/otf");
        MIME_TYPES.put("woff", "font/woff");
        MIME_TYPES.put("woff2", "font/woff2");
    }

    private volatile File mCacheDir;
    private volatile String mReferer;
    private volatile String mUserAgent;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the cache folder the first time; later calls keep it.
     */
    public synchronized void init(Context context) {
        if (mCacheDir == null) {
            mCacheDir = new File(context.getCacheDir(), "cachewebview");
        }
    }

    public void loadUrl(WebView webView, String url) {
        loadUrl(url, webView.getSettings().getUserAgentString());
        webView.loadUrl(url);
    }

    /**
     * Remembers the page and the user agent that the following resource fetches send.
     */
    public void loadUrl(String url, String userAgent) {
        mReferer = url;
        mUserAgent = userAgent;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return intercept(request.getMethod(), request.getUrl());
    }

    public WebResourceResponse interceptRequest(String url) {
        return intercept("GET", Uri.parse(url));
    }

    /**
     * The resource from its disk copy, fetched and stored first when there is none; null for what
     * is not cached, and when the fetch fails. Requests run on the webview's threads at once: each
     * fetch writes a file of its own and moves it into place whole.
     */
    private WebResourceResponse intercept(String method, Uri uri) {
        String scheme = uri.getScheme();
        String mimeType = mimeTypeOf(uri.getPath());
        if (mCacheDir == null || !"GET".equalsIgnoreCase(method) || mimeType == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return null;
        }
        String url = uri.toString();
        File file = new File(mCacheDir, sha1(url));
        try {
            if (!file.exists() && !fetch(url, file)) {
                return null;
            }
            return new WebResourceResponse(mimeType, null, 200, "OK", new HashMap<String, String>(),
                    new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    private boolean fetch(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (mReferer != null) {
                connection.setRequestProperty("Referer", mReferer);
            }
            if (mUserAgent != null) {
                connection.setRequestProperty("User-Agent", mUserAgent);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            mCacheDir.mkdirs();
            File part = File.createTempFile(file.getName(), ".part", mCacheDir);
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } finally {
            connection.disconnect();
        }
    }

    private static String mimeTypeOf(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot <= path.lastIndexOf('/') ? null : MIME_TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

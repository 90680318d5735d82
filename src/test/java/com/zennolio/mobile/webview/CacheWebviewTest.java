/*
 * Tests how the game webviews are wired to the cache interceptor, using a real local HTTP server.
 * The server counts requests per path in hits and keeps the last Referer, so a test can tell a
 * disk hit (the count stays at 1) from a refetch and see which page a fetch claimed. Requests are
 * dynamic proxies of WebResourceRequest, and finished-page callbacks add to finished. startGame
 * grants permissions and idles a second, so the game URL is already loaded before a test inspects
 * the webview.
 */
package com.zennolio.mobile.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.mobile.activity.XinxinH5GameActivity;
import com.zennolio.xinxinh5demo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CacheWebviewTest {

    private HttpServer server;
    private String base;
    /**
     * Concurrent because the server's handler thread writes while the test thread reads.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * volatile for the same cross-thread reason; only the latest request's header is kept.
     */
    private volatile String referer;
    private final AtomicInteger finished = new AtomicInteger();

    /** Serves "body of PATH" for every path but /missing.js, which is not found, and counts requests. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // merge starts a path at 1 and adds 1 for each later request.
            hits.merge(path, 1, Integer::sum);
            referer = exchange.getRequestHeaders().getFirst("Referer");
            byte[] body = ("body of " + path).getBytes(StandardCharsets.UTF_8);
            // The length is the exact body size. /missing.js still sends a body, but with status
            // 404, so the client sees a failed fetch.
            exchange.sendResponseHeaders(path.equals("/missing.js") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, so the next test can start its own.
        server.stop(0);
    }

    private static XinxinH5GameActivity startGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XinxinH5GameActivity activity = Robolectric.buildActivity(XinxinH5GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** A GET or other request, as the webview core hands it to its client. */
    private static <T> T request(Class<T> type, String method, String url) {
        // Only the URL, method and headers carry real values; every other method answers false.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "getUrl":
                    return Uri.parse(url);
                case "getMethod":
                    return method;
                case "getRequestHeaders":
                    return Collections.emptyMap();
                default:
                    return false;
            }
        }));
    }

    /**
     * Matches what the server writes for the same path.
     */
    private byte[] body(String path) {
        return ("body of " + path).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(WebResourceResponse response) throws IOException {
        // readAllBytes drains the stream, so each response can be read only once.
        return response.getData().readAllBytes();
    }

    @Test
    public void gameWebviewCachesScriptsAndReportsFinishedPages() throws IOException {
        XinxinH5GameActivity activity = startGame();
        H5CacheWebview view = activity.findViewById(R.id.tw_game_webview);
        String gameUrl = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();

        // The first GET of a .js file goes to the server and comes back typed as JavaScript.
        WebResourceResponse first = client.shouldInterceptRequest(view, request(WebResourceRequest.class, "GET", base + "/game.js"));
        assertEquals("application/javascript", first.getMimeType());
        assertArrayEquals(body("/game.js"), read(first));
        // The fetch sent the game page's URL as Referer, taken from the webview's earlier load.
        assertEquals(gameUrl, referer);
        // The String overload must serve the same URL from disk: the server still counts one hit.
        assertArrayEquals(body("/game.js"), read(client.shouldInterceptRequest(view, base + "/game.js")));
        assertEquals(1, (int) hits.get("/game.js"));
        // An .html page is not cached, so null leaves the load to the webview itself.
        assertNull(client.shouldInterceptRequest(view, request(WebResourceRequest.class, "GET", base + "/index.html")));

        view.setCallback(finished::incrementAndGet);
        // Read again because setCallback may replace the client.
        client = shadowOf(view).getWebViewClient();
        view.loadBlank();
        client.onPageFinished(view, "about:blank");
        // A finished about:blank must not count as a game page.
        assertEquals(0, finished.get());
        view.loadUrl(base + "/index.html");
        client.onPageFinished(view, base + "/index.html");
        assertEquals(1, finished.get());
    }

    @Test
    public void cacheLeavesOtherMethodsAndFailedFetchesToTheWebview() {
        XinxinH5GameActivity activity = startGame();
        H5CacheWebview view = activity.findViewById(R.id.tw_game_webview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // POST is never intercepted and never reaches the server.
        assertNull(client.shouldInterceptRequest(view, request(WebResourceRequest.class, "POST", base + "/post.js")));
        assertNull(hits.get("/post.js"));
        assertNull(client.shouldInterceptRequest(view, base + "/missing.js"));
        assertNull(client.shouldInterceptRequest(view, base + "/missing.js"));
        // A 404 is not stored, so each of the two calls fetches again and both return null.
        assertEquals(2, (int) hits.get("/missing.js"));
    }

    @Test
    public void x5WebviewLoadsGameAndCachesThroughTheAdapters() throws IOException {
        XinxinH5GameActivity activity = startGame();
        // Built directly rather than found in the layout, so the test reaches the X5 view whatever
        // the manifest flag says.
        H5X5CacheWebview x5 = new H5X5CacheWebview(activity);
        x5.setCallback(finished::incrementAndGet);
        x5.loadwebUrl("?uid=1");
        // Read as an android.webkit.WebView so Robolectric's shadow can report its loads and
        // client.
        WebView inner = (WebView) x5.getView();
        // loadwebUrl puts INGAME in front of the query it is given.
        assertEquals(BaseService.INGAME + "?uid=1", shadowOf(inner).getLastLoadedUrl());

        WebViewClient client = shadowOf(inner).getWebViewClient();
        client.onPageFinished(inner, BaseService.INGAME + "?uid=1");
        assertEquals(1, finished.get());
        x5.loadBlank();
        client.onPageFinished(inner, "about:blank");
        // Still 1: about:blank is not reported.
        assertEquals(1, finished.get());
        x5.loadwebUrl("?uid=2");
        x5.onDestroy();
        client.onPageFinished(inner, BaseService.INGAME + "?uid=2");
        // After onDestroy a finished game page is no longer reported, so the count stays at 1.
        assertEquals(1, finished.get());

        WebResourceRequest script = request(WebResourceRequest.class, "GET", base + "/x5.js");
        // The request and response go through both adapters. The second call is served from disk,
        // so the server sees one hit.
        assertArrayEquals(body("/x5.js"), read(client.shouldInterceptRequest(inner, script)));
        assertArrayEquals(body("/x5.js"), read(client.shouldInterceptRequest(inner, script)));
        assertEquals(1, (int) hits.get("/x5.js"));
    }

    @Test
    public void gameUrlEncodesUserAndToken() {
        // Unencoded, & and = in a value would split the query into extra parameters.
        assertEquals("?uid=a+b&token=x%26y%3Dz", WebViewCacheUtils.getUrl(new XxUser("a b", "x&y=z")));
    }
}

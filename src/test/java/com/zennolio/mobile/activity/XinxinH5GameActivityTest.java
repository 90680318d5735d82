/*
 * Robolectric tests of the game activity's whole flow: launch, permission check, SDK init, delayed
 * login, loading the game URL into tw_game_webview, and replacing the ready page with the game
 * when the page finishes. SDK answers arrive as posts to the main looper, so every test idles that
 * looper, fully or for a set time, before asserting. Results that only an SDK screen would send,
 * such as a failed login, a logout or a payment, are delivered by hand through
 * XxAPI.getInstance().getCallBack(). launch keeps its controller in a field, so later steps drive
 * the same activity.
 */
package com.zennolio.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;


import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.xinxinh5demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XinxinH5GameActivityTest {

    /**
     * The same two permissions PermissionHandler checks; granting both lets the activity skip the
     * request.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set by launch, so configurationChange and the teardown calls act on the activity that was
     * launched.
     */
    private ActivityController<XinxinH5GameActivity> controller;

    /** Starts the activity as the launcher does, with the permissions granted or not. */
    private XinxinH5GameActivity launch(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            // Must be done before setup, because the permission check runs while the activity is
            // being created.
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // The launcher's own intent rather than a bare one, so the activity starts as it would
        // from the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(XinxinH5GameActivity.class, launcher).setup();
        return controller.get();
    }

    private static void idleFor(long millis) {
        // Runs every main-looper task due within millis of simulated time. 1000 ms covers init and
        // the timed login in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static WebView game(XinxinH5GameActivity activity) {
        return activity.findViewById(R.id.tw_game_webview);
    }

    private static View readyPage(XinxinH5GameActivity activity) {
        return activity.findViewById(R.id.tw_homepage_readypage);
    }

    private static String loaded(XinxinH5GameActivity activity) {
        return shadowOf(game(activity)).getLastLoadedUrl();
    }

    private static void assertGameUrl(String url) {
        // \Q and \E quote INGAME so its dots and slashes match literally. uid and token must each
        // be a non-empty run without &, which holds because getUrl encodes & as %26.
        assertTrue(url, url.matches("\\Q" + BaseService.INGAME + "\\E\\?uid=[^&]+&token=[^&]+"));
    }

    /** Launches with permissions, lets init and the delayed login run, and finishes the page. */
    private XinxinH5GameActivity launchAndPlay() {
        XinxinH5GameActivity activity = launch(true);
        idleFor(1000);
        WebView game = game(activity);
        // The shadow webview never finishes a page on its own, so the client is told directly,
        // with the URL it was given.
        shadowOf(game).getWebViewClient().onPageFinished(game, loaded(activity));
        return activity;
    }

    @Test
    public void startShowsReadyPageThenLogsInAndShowsGame() {
        XinxinH5GameActivity activity = launch(true);
        // No looper idling has happened yet, so the init and login answers are still queued: only
        // the ready page shows, and nothing is loaded.
        assertEquals(View.VISIBLE, readyPage(activity).getVisibility());
        assertEquals(View.GONE, game(activity).getVisibility());
        assertNull(loaded(activity));

        idleFor(1000);
        String url = loaded(activity);
        assertGameUrl(url);

        WebView game = game(activity);
        shadowOf(game).getWebViewClient().onPageFinished(game, url);
        assertEquals(View.GONE, readyPage(activity).getVisibility());
        assertEquals(View.VISIBLE, game.getVisibility());
    }

    @Test
    public void startWithoutTheCacheWebviewSelectedStillShowsGame() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the manifest flag to false before launch, so WebviewSelectHandler answers false;
        // the game must still appear on that branch. This relies on the manifest having a
        // meta-data bundle to change.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("X5_AND_CACHE_WEBVIEW", false);
        XinxinH5GameActivity activity = launchAndPlay();
        assertEquals(View.GONE, readyPage(activity).getVisibility());
        assertEquals(View.VISIBLE, game(activity).getVisibility());
    }

    @Test
    public void readyPageTapLogsInOnlyBeforeLogin() {
        XinxinH5GameActivity activity = launch(true);
        // idle runs only tasks that are already due, so init completes but the timed login does
        // not, and the ready page stays up.
        shadowOf(Looper.getMainLooper()).idle();
        readyPage(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String url = loaded(activity);
        assertGameUrl(url);

        // A second tap after login must not log in again: each login carries a fresh uid and
        // token, so an unchanged URL shows that none happened.
        readyPage(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, loaded(activity));
    }

    @Test
    public void failedLoginShowsRetryDialogWhoseOkLogsIn() {
        XinxinH5GameActivity activity = launch(true);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed login carries a null user; the activity must handle it and show the retry
        // dialog.
        XxAPI.getInstance().getCallBack().onLoginResult(null, false);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络请求超时", shadowOf(dialog).getTitle().toString());
        assertEquals("点击确定重新登陆", shadowOf(dialog).getMessage().toString());
        // Not cancelable, so back or an outside touch cannot dismiss it, and OK is the only way
        // out.
        assertFalse(shadowOf(dialog).isCancelable());

        // OK must close the dialog and start a new login that ends in a loaded game URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertGameUrl(loaded(activity));
    }

    @Test
    public void logoutCode8ReturnsToReadyPageAndLogsInAgain() {
        XinxinH5GameActivity activity = launchAndPlay();
        String url = loaded(activity);
        XxSDKCallBack callBack = XxAPI.getInstance().getCallBack();

        // Any code but 8 is ignored: same URL, and the game stays visible.
        callBack.onLogoutResult(7);
        assertEquals(url, loaded(activity));
        assertEquals(View.VISIBLE, game(activity).getVisibility());

        callBack.onLogoutResult(8);
        // Code 8 acts at once, with no idling before these checks: the webview is blanked and
        // hidden, and the ready page returns.
        assertEquals("about:blank", loaded(activity));
        assertEquals(View.GONE, game(activity).getVisibility());
        assertEquals(View.VISIBLE, readyPage(activity).getVisibility());

        // The timed login then runs again for a new user, so the new URL differs from the first.
        idleFor(1000);
        assertGameUrl(loaded(activity));
        assertFalse(url.equals(loaded(activity)));
    }

    @Test
    public void payResultsShowTheirToasts() {
        launch(true);
        shadowOf(Looper.getMainLooper()).idle();
        XxSDKCallBack callBack = XxAPI.getInstance().getCallBack();
        // Each pay code paired with the toast text expected for it.
        String[][] cases = {{"10", "支付成功"}, {"11", "支付失败"}, {"33", "支付取消"}};
        for (String[] c : cases) {
            callBack.onPayResult(Integer.parseInt(c[0]));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // A code outside the three shows no toast, so the count stays at the three from the loop.
        callBack.onPayResult(12);
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void backAsksToExitAndContinueKeepsPlaying() {
        XinxinH5GameActivity activity = launch(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Back must be consumed (true) and must open the exit dialog instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏?", shadowOf(dialog).getTitle().toString());
        // Here the positive button is the choice to keep playing, so afterwards the activity must
        // not be finishing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedAndGrantingStartsTheSdk() {
        XinxinH5GameActivity activity = launch(false);
        // Without grants, the request is sent during setup with request code 1, the code
        // PermissionHandler uses.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        idleFor(1000);
        // While the request is pending the SDK is not started, so even a second of idling loads
        // nothing.
        assertNull(loaded(activity));

        // Grants are set on the application before the callback, so a recheck of live permission
        // state also finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleFor(1000);
        assertGameUrl(loaded(activity));
    }

    @Test
    public void refusedPermissionsToastAndFinish() {
        XinxinH5GameActivity activity = launch(false);
        // Nothing was granted on the application, so a recheck of live state agrees with the
        // denials passed here.
        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请前往设置权限界面批准权限再重启游戏", ShadowToast.getTextOfLatestToast());
        // After the toast, the activity must finish itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationSwapsBackgrounds() {
        XinxinH5GameActivity activity = launch(true);
        // The same activity object is checked after the change, so the test expects the activity
        // to handle orientation in onConfigurationChanged rather than be recreated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        assertBackground(R.drawable.h5background_land, readyPage(activity));
        assertBackground(R.drawable.h5background_land, game(activity));

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(activity.getResources().getConfiguration());
        assertBackground(R.drawable.h5background, readyPage(activity));
        assertBackground(R.drawable.h5background, game(activity));
    }

    private static void assertBackground(int drawable, View view) {
        // Compares the resource id Robolectric records for the bitmap, which requires the
        // background to be a BitmapDrawable.
        assertEquals(drawable, shadowOf(((BitmapDrawable) view.getBackground()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void pauseStopAndDestroyRunWithoutFault() {
        launchAndPlay();
        // Passes if the teardown callbacks throw nothing after a full game start.
        controller.pause().stop().destroy();
    }
}

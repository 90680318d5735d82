/*
 * Hosts an H5 game: the activity shows a ready page, starts the game SDK, logs the user in and
 * loads a per-user game URL into a web view that replaces the ready page once the page finishes
 * loading. Control runs from onCreate through setContentView, which assigns mWebView, then into
 * initSDK, either at once or from onRequestPermissionsResult after the permission grant. From
 * there onInitResult schedules delayLogin, and onLoginResult loads the URL and sets mHasLogin. A
 * logout with code 8 reverses this and schedules a new login. Each lifecycle callback is forwarded
 * to the XxAPI singleton after the super call.
 */
package com.zennolio.mobile.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennolio.game.sdk.XXConfig;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.dialog.XxCommomDialog;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.mobile.handler.PermissionHandler;
import com.zennolio.mobile.handler.WebviewSelectHandler;
import com.zennolio.mobile.webview.H5CacheWebview;
import com.zennolio.mobile.webview.WebViewCacheUtils;
import com.zennolio.mobile.webview.inter.ITmer;
import com.zennolio.mobile.webview.inter.IWebview;
import com.zennolio.mobile.webview.inter.WebViewLoadProcess;
import com.zennolio.mobile.webview.timer.TimerHandler;
import com.zennolio.xinxinh5demo.R;

public class XinxinH5GameActivity extends XinxinH5BaseActivity {
    private IWebview mWebView;
    private RelativeLayout mReadyPage;
    /**
     * Keeps the creation bundle so initSDK gets the same one when the SDK starts late, from the
     * permission result rather than from onCreate.
     */
    private Bundle mSavedInstanceState;
    /**
     * Set only after a successful login and cleared only on logout code 8; it stops taps on the
     * ready page from starting a second login while a game is loaded.
     */
    private boolean mHasLogin = false;//是否已经登录
    /**
     * Kept in a field so the confirm listener can dismiss the dialog it belongs to; each login
     * failure replaces it with a new instance.
     */
    private XxCommomDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before anything else so the permission path in onRequestPermissionsResult can
        // pass it on.
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        XXConfig.setAppInfo(this);
        // 根据配置加载带缓存的webview布局
        setContentView();

        // These lookups and the setCallback call below depend on setContentView() having inflated
        // the layout and assigned mWebView; without it mWebView is null and setCallback throws.
        mReadyPage = findViewById(R.id.tw_homepage_readypage);

        mReadyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before login the ready page doubles as a manual login button; after login, taps
                // are ignored.
                if (!mHasLogin) {
                    Log.i("xinxin", "clickLogin====================");
                    XxAPI.getInstance().login(XinxinH5GameActivity.this);
                }
            }
        });

        // The web view stays hidden until the game page reports it has finished, then the two
        // views swap visibility.
        mWebView.setCallback(new WebViewLoadProcess() {
            @Override
            public void onLoadFinish() {
                Log.i("xinxin", "onLoadedFinish");
                mReadyPage.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        });

        //兼容Android6.0+，检查是否需要动态获取权限
        if (!PermissionHandler.isNeedrequestPermissons(this)) {
            // When permissions still have to be requested, startup waits for
            // onRequestPermissionsResult instead.
            initSDK(savedInstanceState);
        }
    }

    private void initSDK(Bundle savedInstanceState) {

        Log.e("xinxin", "initSDK");

        // The orientation is set before initSDK so the SDK starts with portrait.
        XxAPI.getInstance().setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

        XxAPI.getInstance().initSDK(XinxinH5GameActivity.this, savedInstanceState, new XxSDKCallBack() {

            @Override
            public void onInitResult(int i) {
                Log.e("xinxin", "init success and login");
                // The init result code is not checked, so any value leads to a login, which
                // delayLogin starts 1000 ms later.
                delayLogin();
            }

            @Override
            public void onLoginResult(XxUser user, boolean success) {
                if (success) {
                    // Only the path is built here; the web views prefix it with BaseService.INGAME
                    // in loadwebUrl.
                    String loadUrl = WebViewCacheUtils.getUrl(user);
                    mWebView.loadwebUrl(loadUrl);
                    // The flag is set as soon as the load starts, not when the page finishes.
                    mHasLogin = true;
                } else {
                    Log.i("login fail", " login aggain");
                    // A failed login opens a dialog whose only button retries the login.
                    loginfail();
                }
            }

            @Override
            public void onLogoutResult(int i) {
                // Only code 8 resets the screen; any other value leaves the game page and
                // mHasLogin as they are.
                if (i == 8) {
                    Log.i("xinxin", "onLogoutResult success");
                    //BACK TO HOMEPAGE
                    mWebView.loadBlank();
                    mWebView.setVisibility(View.GONE);
                    mReadyPage.setVisibility(View.VISIBLE);
                    delayLogin();
                    mHasLogin = false;
                }
            }

            @Override
            public void onPayResult(int i) {
                // Codes 10, 11 and 33 show success, failure and cancel toasts; any other code
                // shows nothing.
                switch (i) {
                    case 10:
                        ToastUtils.toastShow(XinxinH5GameActivity.this, "支付成功");

                        break;
                    case 11:
                        ToastUtils.toastShow(XinxinH5GameActivity.this, "支付失败");
                        break;
                    case 33:
                        ToastUtils.toastShow(XinxinH5GameActivity.this, "支付取消");
                        break;
                }
            }

            @Override
            public void onExitResult(boolean b) {
                // The boolean from the SDK is ignored; every exit request asks the player through
                // this dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(XinxinH5GameActivity.this);
                builder.setTitle("退出游戏?");
                // A cancelable dialog closes on back, just as with the continue button.
                builder.setCancelable(true);
                builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                    // An empty listener: the dialog only closes and the game keeps running.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                        // Ending the whole process, not just this activity, also ends whatever the
                        // SDK left running in it.
                        System.exit(0);

                    }
                });

                builder.show();
            }
        });
    }

    //延迟登陆
    public void delayLogin(){
        //延迟多少毫秒后再登陆
        new TimerHandler().start(XinxinH5GameActivity.this, 1000L, new ITmer() {
            @Override
            public void onTimesUp() {
                // This runs after the 1000 ms passed to TimerHandler.start; both the init and the
                // logout paths log in this way.
                XxAPI.getInstance().login(XinxinH5GameActivity.this);
            }
        });
    }

    /**
     * @desc 针对android6.0以上注册用户动态申请权限后的回调监听
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i("xinxin", "onRequestPermissionsResult===== thread.name is " + Thread.currentThread().getName()
                + "thread.id is" + Thread.currentThread().getId());
        // Only request code 1 is handled; results for other codes do nothing.
        switch (requestCode) {
            case 1:
                if (PermissionHandler.isPermissionResultByGranted(this)) {
                    Log.i("xinxin", "onRequestPermissionsResult PermissionResultByGranted");
                    // Granted: the SDK starts with the bundle saved in onCreate.
                    initSDK(mSavedInstanceState);
                } else {
                    //若有未通过的权限，在此处理操作,友情提醒用户返回去重启游戏便于重新获取权限
                    Log.i("xinxin", "onRequestPermissionsResult not PermissionResultByGranted");
                    Toast.makeText(XinxinH5GameActivity.this, "请前往设置权限界面批准权限再重启游戏", Toast.LENGTH_SHORT).show();
                    // Denied: the activity closes after the toast, so the game never starts
                    // without the permissions.
                    XinxinH5GameActivity.this.finish();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("xinxin", "onkeydown");
            // The back key is consumed here by returning true, and exiting goes through the SDK's
            // onExitResult dialog.
            XxAPI.getInstance().exit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("xinxin", "onBackPressed");
        XxAPI.getInstance().exit(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        XxAPI.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XxAPI.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("xinxin", "xinxinH5GameActivity onResume");
        XxAPI.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XxAPI.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XxAPI.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view releases its context and callback before the SDK is torn down.
        mWebView.onDestroy();
        XxAPI.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XxAPI.getInstance().onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // For orientations other than landscape or portrait, the backgrounds stay unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            Log.i("xinxin", "ORIENTATION_LANDSCAPE");

            mReadyPage.setBackgroundResource(R.drawable.h5background_land);
            mWebView.setBackgroundResource(R.drawable.h5background_land);


        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            Log.i("xinxin", "ORIENTATION_PORTRAIT");

            mReadyPage.setBackgroundResource(R.drawable.h5background);
            mWebView.setBackgroundResource(R.drawable.h5background);
        }

        // The SDK is told about the change after both backgrounds have been switched.
        XxAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        XxAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XxAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XxAPI.getInstance().onWindowFocusChanged(hasFocus);
    }

    private void loginfail() {
        loginDialog = new XxCommomDialog();
        loginDialog.setConfig("网络请求超时", "点击确定重新登陆", true, null,
                //设置点击确定按钮后需要做的处理
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XxAPI.getInstance().login(XinxinH5GameActivity.this);
                        loginDialog.dismiss();
                    }
                });
        // Not cancelable, so the only way to close it is the confirm button, which always retries
        // the login.
        loginDialog.setCancelable(false);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(loginDialog, getClass().getSimpleName());
        // commitAllowingStateLoss lets the dialog be shown even after onSaveInstanceState, where
        // commit() would throw IllegalStateException; the dialog may then be missing after a
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setContentView() {

        // Both branches inflate the same layout and cast to H5CacheWebview, so mWebView is the
        // platform WebView subclass whatever the check returns; a different view type under that
        // id would throw ClassCastException.
        if (WebviewSelectHandler.isX5andCacheWebview(this)) {
            Log.i("xinxin", "setContentView() X5andCacheWebview");
            setContentView(R.layout.game_cache);
            mWebView = (H5CacheWebview) findViewById(R.id.tw_game_webview);
        } else {
            // No layout without the cache ships, so the caching one serves this choice too.
            setContentView(R.layout.game_cache);
            mWebView = (H5CacheWebview) findViewById(R.id.tw_game_webview);
        }
    }
}

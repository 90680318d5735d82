/*
 * Stand-in for the game SDK's XxAPI, which no registry serves. It has no sign-in, payment or
 * account screens of its own: init and exit succeed, and login signs in a new guest user. Logout,
 * pay results and failed logins come only from the real SDK's screens, so only a test delivers
 * them, through getCallBack(). Answers come on the main thread.
 */
package com.zennolio.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;

import java.util.UUID;

public class XxAPI {

    private static final XxAPI INSTANCE = new XxAPI();

    private XxSDKCallBack mCallBack;

    public static XxAPI getInstance() {
        return INSTANCE;
    }

    public void setScreenOrientation(int orientation) {
    }

    public void initSDK(Activity activity, Bundle savedInstanceState, XxSDKCallBack callBack) {
        mCallBack = callBack;
        answer(new Runnable() {
            @Override
            public void run() {
                mCallBack.onInitResult(0);
            }
        });
    }

    public void login(Activity activity) {
        final XxUser guest = new XxUser("guest-" + UUID.randomUUID(), UUID.randomUUID().toString());
        answer(new Runnable() {
            @Override
            public void run() {
                mCallBack.onLoginResult(guest, true);
            }
        });
    }

    public void exit(Activity activity) {
        answer(new Runnable() {
            @Override
            public void run() {
                mCallBack.onExitResult(true);
            }
        });
    }

    /**
     * The callback kept by initSDK, null before it.
     */
    public XxSDKCallBack getCallBack() {
        return mCallBack;
    }

    /**
     * Nothing is answered before initSDK has given a callback.
     */
    private void answer(Runnable answer) {
        if (mCallBack != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }

    public void onStart() {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}

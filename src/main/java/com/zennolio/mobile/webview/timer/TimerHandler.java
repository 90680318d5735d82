/*
 * Each start makes a new main-looper Handler and posts with postDelayed. The callback therefore
 * runs once after at least millis ms, and this class keeps nothing it could cancel it with.
 */
package com.zennolio.mobile.webview.timer;

import android.content.Context;
import android.os.Handler;

import com.zennolio.mobile.webview.inter.ITmer;

/**
 * Calls ITmer.onTimesUp once, on the main thread, after a delay.
 */
public class TimerHandler {

    public void start(Context context, long millis, final ITmer timer) {
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                timer.onTimesUp();
            }
        }, millis);
    }
}

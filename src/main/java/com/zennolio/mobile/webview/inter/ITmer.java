/*
 * Runs on the main looper, so its body may touch views.
 */
package com.zennolio.mobile.webview.inter;

/**
 * Told by TimerHandler when its delay has passed.
 */
public interface ITmer {
    void onTimesUp();
}

/*
 * Stand-in for the game SDK's XXConfig, which no registry serves. The real SDK reads the app's
 * registration from it; the stand-in has no platform to register with.
 */
package com.zennolio.game.sdk;

import android.app.Activity;

public class XXConfig {

    public static void setAppInfo(Activity activity) {
    }
}

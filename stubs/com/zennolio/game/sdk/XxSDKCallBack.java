/*
 * Stand-in for the game SDK's XxSDKCallBack, which no registry serves: only the callbacks that
 * the app overrides.
 */
package com.zennolio.game.sdk;

import com.zennolio.game.sdk.verify.XxUser;

public interface XxSDKCallBack {

    void onInitResult(int code);

    void onLoginResult(XxUser user, boolean success);

    /**
     * Code 8: the player logged out.
     */
    void onLogoutResult(int code);

    /**
     * Code 10: paid; 11: the payment failed; 33: the player cancelled it.
     */
    void onPayResult(int code);

    void onExitResult(boolean exit);
}

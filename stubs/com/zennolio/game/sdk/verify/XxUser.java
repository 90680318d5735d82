/*
 * Stand-in for the game SDK's XxUser, which no registry serves: the signed-in user.
 */
package com.zennolio.game.sdk.verify;

public class XxUser {

    private final String mUid;
    private final String mToken;

    public XxUser(String uid, String token) {
        mUid = uid;
        mToken = token;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }
}

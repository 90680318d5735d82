/*
 * Stand-in for the game SDK's BaseService, which no registry serves: only the game server's
 * address, set with the system property xinxin.ingame.
 */
package com.zennolio.gamesdk.net.service;

public class BaseService {

    /**
     * The game page's address; the webviews put it before what they load.
     */
    public static final String INGAME = System.getProperty("xinxin.ingame", "http://localhost:8080/game/");
}

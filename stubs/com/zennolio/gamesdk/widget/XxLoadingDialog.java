/*
 * Stand-in for the game SDK's XxLoadingDialog, which no registry serves: the app only declares
 * fields of this type.
 */
package com.zennolio.gamesdk.widget;

public class XxLoadingDialog {
}

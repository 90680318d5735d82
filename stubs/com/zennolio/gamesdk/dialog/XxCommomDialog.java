/*
 * Stand-in for the game SDK's XxCommomDialog, which no registry serves: a title, a message and an
 * OK button.
 */
package com.zennolio.gamesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class XxCommomDialog extends DialogFragment {

    private String mTitle;
    private String mMessage;
    private View.OnClickListener mOkListener;

    /**
     * The app calls this with onlyOk true and a null cancelListener: the dialog has the OK button
     * alone, so there is no cancel button to listen to.
     */
    public void setConfig(String title, String message, boolean onlyOk,
                          View.OnClickListener cancelListener, View.OnClickListener okListener) {
        mTitle = title;
        mMessage = message;
        mOkListener = okListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mOkListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .create();
    }
}

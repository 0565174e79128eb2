// Stand-in for the Facebook SDK's ShareDialog: a plain dialog shows the link content; "Share" reports success, "Cancel" a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // The CallbackManager is ignored; the SDK delivers results through it from
        // onActivityResult, but here the dialog's buttons call the callback directly.
        this.callback = callback;
    }

    /** Shows the content's title, text and link; the button pressed answers the registered callback. */
    public void show(ShareLinkContent content) {
        new AlertDialog.Builder(activity)
                .setTitle(content.contentTitle)
                .setMessage(content.contentDescription + "\n" + content.contentUrl)
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null)
                            callback.onSuccess(new Sharer.Result());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null)
                            callback.onCancel();
                    }
                })
                .show();
    }
}

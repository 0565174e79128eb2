// Stand-in for the Facebook SDK's ShareDialog: there is no Facebook app to share with, so it cannot show.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /** Answers the registered callback with onCancel(), through its CallbackManager. */
    public void show(ShareLinkContent content) {
        if (callback != null)
            callbackManager.postCancel(callback);
    }
}

// Stand-in for the Facebook SDK's ShareDialog: with no Facebook app, link content opens the web share dialog, as the SDK's fallback does.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    /** Stand-in only: the web share dialog's address; the link and text go in its query. */
    public static final String WEB_DIALOG_URL = "https://m.facebook.com/dialog/share";

    private final Activity activity;
    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Link content can always be shown: the web dialog needs no Facebook app. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /**
     * Opens the web share dialog with the content's link (href) and text (quote). Nobody posts
     * from it here, so the registered callback is answered with onCancel().
     */
    public void show(ShareLinkContent content) {
        Uri uri = Uri.parse(WEB_DIALOG_URL).buildUpon()
                .appendQueryParameter("href", String.valueOf(content.contentUrl))
                .appendQueryParameter("quote", String.valueOf(content.contentDescription))
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        if (callback != null)
            callbackManager.postCancel(callback);
    }
}

// Stand-in for the Facebook SDK's LoginManager: no identity is configured, so every login is cancelled.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /** Answers the registered callback with onCancel(), through its CallbackManager. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null)
            callbackManager.postCancel(callback);
    }

    public void logOut() {
    }
}

// Stand-in for the Facebook SDK's LoginManager: a login signs in as the machine's test identity, or is cancelled without one.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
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

    /** Answers the registered callback through its CallbackManager (see CallbackManager.postLogin). */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null)
            callbackManager.postLogin(callback);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

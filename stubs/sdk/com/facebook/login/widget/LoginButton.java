// Stand-in for the Facebook SDK's LoginButton: a click starts a login like LoginManager's.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The permissions are ignored here, while the SDK requests them when the login starts.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * Ignored here; the SDK starts its login from this fragment.
     */
    public void setFragment(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /** The login answers through the callback's CallbackManager (see CallbackManager.postLogin). */
    @Override
    public boolean performClick() {
        super.performClick();
        if (callback != null)
            callbackManager.postLogin(callback);
        return true;
    }
}

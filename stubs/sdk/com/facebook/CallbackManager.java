// Stand-in for the Facebook SDK's CallbackManager: the object login and share callbacks are registered with.
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginResult;

import org.json.JSONObject;

public class CallbackManager {

    /** Results never come back through activities here, so there is nothing to dispatch. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Stand-in only: answers a login or share started with this manager as cancelled, on the main looper. */
    public void postCancel(final FacebookCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }

    /**
     * Stand-in only: answers a login started with this manager, on the main looper. With a test
     * identity (FacebookSdk.testIdentity) it succeeds with that identity's token, which becomes
     * the current one; without, it is cancelled.
     */
    public void postLogin(final FacebookCallback<LoginResult> callback) {
        JSONObject identity = FacebookSdk.testIdentity();
        if (identity == null) {
            postCancel(callback);
            return;
        }
        final AccessToken token = new AccessToken(identity.optString("token"));
        AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

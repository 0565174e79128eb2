// Stand-in for the Facebook SDK's CallbackManager: the object login and share callbacks are registered with.
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class CallbackManager {

    /** Results never come back through activities here, so there is nothing to dispatch. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Stand-in only: answers a login or share started with this manager. No Facebook identity
     * is configured, so every one ends as cancelled, posted on the main looper.
     */
    public void postCancel(final FacebookCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

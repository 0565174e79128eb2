// Stand-in for the Facebook SDK's GraphRequest: "me" is the test identity's profile, for its token only.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    /**
     * Answers the callback on the main looper: the test identity's fields but its token, with
     * "name", when the request carries that identity's token; else a null object (no user data).
     */
    public void executeAsync() {
        JSONObject identity = FacebookSdk.testIdentity();
        final JSONObject me = identity != null && accessToken != null && accessToken.getToken().equals(identity.optString("token"))
                ? identity : null;
        if (me != null) {
            me.remove("token");
            try {
                me.put("name", me.optString("first_name") + " " + me.optString("last_name"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}

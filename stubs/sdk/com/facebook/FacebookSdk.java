// Stand-in for the Facebook SDK's FacebookSdk: nothing to set up; names the test identity this machine signs in as.
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSdk {

    /**
     * Stand-in only: the system property naming the Facebook user of this machine, as
     * "id=…;token=…;first_name=…;last_name=…;email=…;gender=…". Unset, every login is cancelled.
     */
    public static final String TEST_IDENTITY_PROPERTY = "facebook.test.identity";

    public static void sdkInitialize(Context context) {
    }

    /** Stand-in only: the test identity's fields, or null when none is set. */
    public static JSONObject testIdentity() {
        String setting = System.getProperty(TEST_IDENTITY_PROPERTY);
        if (setting == null || setting.isEmpty())
            return null;
        JSONObject identity = new JSONObject();
        try {
            for (String pair : setting.split(";")) {
                int eq = pair.indexOf('=');
                identity.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return identity;
    }
}

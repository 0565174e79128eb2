// Stand-in for the Adjust SDK's AdjustConfig: nothing is sent anywhere, so the settings are not kept.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}

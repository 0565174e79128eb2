package eu.valvolix.web.baseactivity;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

/**
 * This class overrides Application Object and is responsible for initializing Adjust SDK
 */
public class GOLOTTOApp extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Adjust is set up once per process here, before any activity starts.
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        // Adjust distinguishes "sandbox" from "production"; this build reports as production.
        String environment = "production";
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);
    }
}

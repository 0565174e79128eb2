/*
 * Hosts the payment web view screen: it sets the layout and places a WebViewFragment in its
 * container. The public constants are key strings namespaced with the package name.
 */
package com.cynotec.sofortbankingmobile.ui;

import android.app.Activity;
import android.os.Bundle;

import com.cynotec.R;

public class SofortWebViewActivity extends Activity {

    public static final String PAYMENT_URL = "com.cynotec.sofortbankingmobile.PAYMENT_URL";
    public static final String USER_CONFIRM_CLOSE_ACTIVE = "com.cynotec.sofortbankingmobile.USER_CONFIRM_CLOSE_ACTIVE";
    public static final String USER_CONFIRM_LEAVE_ACTIVE = "com.cynotec.sofortbankingmobile.USER_CONFIRM_LEAVE_ACTIVE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sofort_web_view);
        // On recreation, such as after a rotation, the fragment manager restores the existing
        // fragment. Adding one here as well would stack a second WebViewFragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new WebViewFragment())
                    .commit();
        }
    }
}

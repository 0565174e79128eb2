/*
 * Checks that, with the gateway's alert switched on, the app opens the emergency message page with
 * the alert's page and title, and goes to the home screen once OK is tapped.
 */
package eu.valvolix.web.emergency;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class EmergencyMessageTest extends AppTest {

    @Override
    protected String[] gatewayOptions() {
        return new String[] {"alert"};
    }

    @Test
    public void alertOpensTheMessagePageThenHome() {
        EmergencyMessageActivity message = startApp(EmergencyMessageActivity.class);

        WebView page = (WebView) message.findViewById(R.id.emergencyMessageWebView);
        // The page is loaded from the gateway's web base URL, and the shadow records the last
        // loaded URL.
        assertEquals(gateway.webBaseUrl() + "alert.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(gateway.state.alertTitle, message.getActionBar().getTitle().toString());

        message.findViewById(R.id.emergencyMessageOkButton).performClick();
        next(HomeActivity.class);
    }
}

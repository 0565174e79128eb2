/*
 * Checks that the start following four saved runs shows the rate dialog, and that its positive
 * button opens the store's rate page for this package as a view intent.
 */
package eu.valvolix.web.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class RateTest extends AppTest {

    @Test
    public void fifthStartAsksToRateAndOpensTheStoreLink() {
        service.getPermanentStorage().saveAskToRateRunsNumber(4);
        HomeActivity home = startApp(HomeActivity.class);
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("RateDialogFragment") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) home.getFragmentManager().findFragmentByTag("RateDialogFragment")).getDialog();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted on the main thread, so the started intent exists when it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(gateway.webBaseUrl() + "store/rate?id=eu.valvolix.web", store.getDataString());
    }
}

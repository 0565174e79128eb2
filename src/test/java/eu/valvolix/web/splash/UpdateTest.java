/*
 * Checks the two update dialogs the gateway's update status selects, and the link each one opens.
 * Status F at splash gives a ForceUpdateDialogFragment whose link is the store's web page under
 * the gateway's web base. Status R, with the store package installed, gives a
 * RecommendUpdateDialogFragment on home whose link uses the market: scheme. Both go through
 * clickUpdate, which presses the positive button while System.exit is turned into an exception,
 * then reads the ACTION_VIEW intent the app started.
 */
package eu.valvolix.web.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.baseactivity.ForceUpdateDialogFragment;
import eu.valvolix.web.baseactivity.RecommendUpdateDialogFragment;
import eu.valvolix.web.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

    @Test
    public void forcedUpdateOpensTheStoresWebPage() {
        gateway.state.updateStatus = "F";
        SplashActivity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        waitUntil(() -> splash.getFragmentManager().findFragmentByTag("ForceUpdateDialogFragment") != null);

        DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag("ForceUpdateDialogFragment");
        assertTrue(dialog instanceof ForceUpdateDialogFragment);
        assertEquals(gateway.webBaseUrl() + "store/details?id=eu.valvolix.web", clickUpdate(dialog));
    }

    @Test
    public void recommendedUpdateOpensTheInstalledStore() {
        gateway.state.updateStatus = "R";
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        // With the store package installed the expected link is market: rather than a web page, in
        // contrast to the forced case.
        shadowOf(app.getPackageManager()).installPackage(store);
        HomeActivity home = startApp(HomeActivity.class);

        // The recommend dialog is looked up under the same tag as the forced one; the class check
        // tells them apart.
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("ForceUpdateDialogFragment");
        assertTrue(dialog instanceof RecommendUpdateDialogFragment);
        assertEquals("market://details?id=eu.valvolix.web", clickUpdate(dialog));
    }

    /**
     * Clicks the dialog's update button and returns the link it opened. The app ends itself after
     * opening the store (System.exit); that one exit is stopped here.
     */
    private String clickUpdate(DialogFragment dialog) {
        assertTrue(dialog.getDialog().isShowing());
        // The previous manager is restored in finally, so later tests run without the exit trap
        // even when an assertion fails.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Throwing here keeps the exit from ending the test JVM; the exception leaves
                // performClick or idle and lands in the catch.
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the app did not end after opening the store");
        } catch (SecurityException exit) {
            // expected
        } finally {
            System.setSecurityManager(old);
        }
        // The store intent was started before the exit, so it is still queued.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }
}

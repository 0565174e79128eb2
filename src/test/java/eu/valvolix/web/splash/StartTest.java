package eu.valvolix.web.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.baseactivity.NetworkErrorDialogFragment;
import eu.valvolix.web.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launcherAsksBrandInfoAndOpensHome() {
        HomeActivity home = startApp(HomeActivity.class);
        assertNotNull(home);
    }

    @Test
    public void withoutConnectionShowsNetworkErrorUntilOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        waitUntil(() -> splash.getFragmentManager().findFragmentByTag("NetworkErrorDialogFragment") != null);

        DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag("NetworkErrorDialogFragment");
        assertTrue(dialog instanceof NetworkErrorDialogFragment);
        assertTrue(dialog.getDialog().isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        next(HomeActivity.class);
        assertFalse(dialog.isAdded());
    }
}

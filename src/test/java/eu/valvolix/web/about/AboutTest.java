/*
 * Checks, in a development build, that the about dialog shows client, server and environment
 * versions. It also checks that five taps on the dialog make the next app start offer the server
 * chooser again, even though its "don't show" box was ticked. The static Settings the test changes
 * are copied into fields when the test instance is created and written back after each test,
 * because later tests in the same process read them.
 */
package eu.valvolix.web.about;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.AppTest;
import eu.valvolix.web.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTest {

    private final boolean productionMode = Settings.isInProductionMode;
    private final boolean serverChanger = Settings.useServerChanger;
    private final boolean stealthMode = Settings.useServerChangerStealthMode;
    private final int server = Settings.mServerToUse;
    private final boolean logger = Settings.useLogger;
    private final boolean errorLog = Settings.useErrorLog;
    private final boolean sendError = Settings.sendErrorToServer;

    /**
     * Restores every copied setting, including the server choice that the QA button changes.
     */
    @After
    public void restoreSettings() {
        Settings.isInProductionMode = productionMode;
        Settings.useServerChanger = serverChanger;
        Settings.useServerChangerStealthMode = stealthMode;
        Settings.mServerToUse = server;
        Settings.useLogger = logger;
        Settings.useErrorLog = errorLog;
        Settings.sendErrorToServer = sendError;
    }

    @Test
    public void versionsShowAndFiveTapsBringBackTheServerChooser() {
        // a development build: not in production mode, with the server chooser
        Settings.isInProductionMode = false;
        Settings.useServerChanger = true;
        SplashActivity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        // "Don't show" is ticked before choosing production, so the taps are the only reason the
        // chooser appears again.
        View chooser = dialog(splash, "ChangeServerDialogFragment");
        ((CheckBox) chooser.findViewById(R.id.changeServerDontShowCheckBox)).setChecked(true);
        chooser.findViewById(R.id.changeServerProductionButton).performClick();
        HomeActivity home = next(HomeActivity.class);

        drawer(home, 19);
        View about = dialog(home, "AboutDialogFragment");
        assertEquals("App version: A1.3.5.9", text(about, R.id.aboutClientVersionTextView));
        assertEquals("Server version: " + gateway.state.serverVersion, text(about, R.id.aboutServerVersionTextView));
        assertEquals("Server environment: LOCAL-STUB", text(about, R.id.aboutServerEnvironmentTextView));
        for (int tap = 0; tap < 5; tap++) {
            about.findViewById(R.id.aboutLinearLayout).performClick();
        }

        // Counted before the second start, so the assertion below measures only that start's
        // BrandInfo requests, which must be exactly one.
        int brandInfos = brandInfoCalls();
        SplashActivity again = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        dialog(again, "ChangeServerDialogFragment").findViewById(R.id.changeServerQAButton).performClick();
        next(HomeActivity.class);
        // Choosing QA on the chooser switches the server setting.
        assertEquals(Settings.QA_SERVER, Settings.mServerToUse);
        assertEquals(brandInfos + 1, brandInfoCalls());
    }

    /** The view of the dialog fragment once the screen shows it. */
    private static View dialog(android.app.Activity screen, String tag) {
        // The fragment can be found by tag before its view exists, so both are awaited. This
        // helper uses the platform fragment manager, not the support one.
        waitUntil(() -> screen.getFragmentManager().findFragmentByTag(tag) != null
                && screen.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    private int brandInfoCalls() {
        // Locks the gateway's state object, the same lock the other tests hold when they read or
        // change it.
        synchronized (gateway.state) {
            return (int) gateway.state.calls.stream().filter(call -> call.operation.equals("BrandInfo")).count();
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Drives a full app start against a separately running gateway and prints the home screen as text.
 * The service is built first and handed to Robolectric as the binder for bindService on it, so the
 * splash and home screens talk to this one instance. The splash screen is then set up, and the
 * home screen is built from the intent the splash started. Once its news feed has filled, its
 * teaser fragments, news rows, the service's logged events and its push id are written to standard
 * output.
 */
package eu.valvolix.web;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.LogEvent;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.home.NewsfeedListItem;
import eu.valvolix.web.service.LottoService;
import eu.valvolix.web.splash.SplashActivity;

/**
 * Starts the app from its launcher under Robolectric against a gateway that runs on its own, waits
 * for the home screen and prints what it shows. Not a test (no "Test" in its name, so `mvn test`
 * skips it); see the README:
 * mvn test -Dtest=RunApp -Dlotto.server=http://127.0.0.1:8089/
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        // Fails at once, showing the expected form of the flag, when the gateway address is not
        // given.
        assertNotNull("set -D" + Settings.LOCAL_SERVER_PROPERTY + "=http://127.0.0.1:<port>/",
                System.getProperty(Settings.LOCAL_SERVER_PROPERTY));
        Application app = RuntimeEnvironment.getApplication();
        LottoService service = Robolectric.buildService(LottoService.class).create().get();
        // the start command that the splash screen's startService gives the service on a device
        service.onStartCommand(new Intent(app, LottoService.class), 0, 1);
        // Without this, bindService would find no service under Robolectric; registering this
        // binder makes the screens reach the instance started above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LottoService.class), service.onBind(null));

        Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup();
        Intent[] started = new Intent[1];
        AppTest.waitUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so intents for other screens
            // are dropped while polling. The one kept is the home screen's, which the home screen
            // is then built with.
            started[0] = shadowOf(app).getNextStartedActivity();
            return started[0] != null && HomeActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup().get();
        AppTest.waitUntil(() -> home.mNewsfeedListItemsVector.size() > 1);

        StringBuilder screen = new StringBuilder("\n== Home screen (" + System.getProperty(Settings.LOCAL_SERVER_PROPERTY) + ")\n");
        for (Fragment teaser : home.getSupportFragmentManager().getFragments()) {
            if (!teaser.getClass().getSimpleName().endsWith("HomeScreenGameFragment")) {
                screen.append("Dialog: ").append(teaser.getClass().getSimpleName()).append('\n');
                continue;
            }
            // A teaser's label drops both name parts: a class named XNormalHomeScreenGameFragment
            // prints as "Teaser X: upper / middle".
            screen.append("Teaser ").append(teaser.getClass().getSimpleName().replace("HomeScreenGameFragment", "").replace("Normal", ""))
                    .append(": ").append(text(teaser.getView(), R.id.upperTextTextView))
                    .append(" / ").append(text(teaser.getView(), R.id.middleTextTextView)).append('\n');
        }
        for (Object row : home.mNewsfeedListItemsVector) {
            if (row instanceof NewsfeedListItem) {
                // Only NewsfeedListItem rows are printed; any other row kinds in the vector are
                // skipped.
                screen.append("News: ").append(text((View) row, R.id.newsfeedTextView)).append('\n');
            }
        }
        List<LogEvent> events = service.databaseTools.selectAllFromDB();
        // A null result from the database counts as zero events.
        screen.append("Events logged: ").append(events == null ? 0 : events.size())
                .append(", push registration id: ").append(service.getPermanentStorage().getRegistrationId()).append('\n');
        System.out.println(screen);
    }

    /**
     * The view must hold a TextView with this id, or the cast fails.
     */
    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}

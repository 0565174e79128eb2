/*
 * Follows one player through a refused login, a good login and a new process start. The player is
 * created in the stub with balanceCents 1250, which the drawer must show as 12,50. The wrong
 * password brings the gateway's error text in a dialog. The right password stores username and
 * password, and nextStart must then show the player logged in without typing.
 */
package eu.valvolix.web.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;

/** Log in from the login screen; keep-logged-in logs in by itself at the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTest {

    @Test
    public void wrongPasswordShowsGatewayErrorThenLoginShowsPlayerAndNextStartLogsIn() {
        newPlayer("anna@example.org", "Geheim123").balanceCents = 1250;
        HomeActivity home = startApp(HomeActivity.class);
        drawer(home, 9);
        LoginActivity login = next(LoginActivity.class);

        type(login, R.id.emailEditText, "anna@example.org");
        type(login, R.id.passwordEditText, "Falsch123");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("E-Mail oder Passwort falsch.", dialogMessage());

        type(login, R.id.passwordEditText, "Geheim123");
        // The checkbox starts ticked; the test never ticks it.
        assertTrue(((CheckBox) login.findViewById(R.id.keepMeLoggedCheckBox)).isChecked());
        login.findViewById(R.id.loginButton).performClick();
        home = next(HomeActivity.class);
        String drawer = drawerText(home);
        // The drawer text is passed as the message, so a failure shows what the drawer held.
        assertTrue(drawer, drawer.contains("Anna Muster") && drawer.contains("12,50"));
        assertEquals("anna@example.org", service.getPermanentStorage().getUsername());
        assertEquals("Geheim123", service.getPermanentStorage().getPassword());

        home = nextStart(HomeActivity.class, home);
        assertTrue(drawerText(home).contains("Anna Muster"));
    }
}

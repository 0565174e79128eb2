/*
 * Checks two rules on their own. The first is whether the login button is enabled for the typed
 * e-mail and password. The second is that a key deleted from permanent storage is gone.
 */
package eu.valvolix.web.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.service.PermanentStorage;

/** What logging in and out rest on: the login screen's input checks and deleting stored data. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest extends AccountTest {

    @Test
    public void loginNeedsAnEmailAddressAndAPasswordOf6To25Characters() {
        drawer(startApp(HomeActivity.class), 9);
        LoginActivity login = next(LoginActivity.class);
        // An address without @ keeps the button disabled, even with a valid password.
        type(login, R.id.emailEditText, "anna.example.org");
        type(login, R.id.passwordEditText, "Geheim123");
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());

        type(login, R.id.emailEditText, "anna@example.org");
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        // Lengths at the edges: 5 characters disable the button, 6 enable it, and 26 disable it
        // again.
        type(login, R.id.passwordEditText, "Kurz5");
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        type(login, R.id.passwordEditText, "Sechs6");
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        type(login, R.id.passwordEditText, "x".repeat(26));
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void deletedStoredObjectIsGone() {
        PermanentStorage storage = service.getPermanentStorage();
        // After deleting, reading the key returns null rather than the old value.
        storage.putToPermanentStorage("key.facebook.info", "stored");
        assertEquals("stored", storage.getFromPermanentStorage("key.facebook.info"));
        storage.deleteFromPermanentStorage("key.facebook.info");
        assertNull(storage.getFromPermanentStorage("key.facebook.info"));
    }
}

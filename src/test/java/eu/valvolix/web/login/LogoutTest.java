/*
 * Logs in, then logs out through drawer entry 9, which leads back to the home screen. The test
 * waits until the stub holds no sessions. It checks that the stored password is empty and
 * auto-login is off, then restarts the process with nextStart.
 */
package eu.valvolix.web.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.home.HomeActivity;

/** Log out from the drawer: the session ends, stored player data go, the next start stays logged out. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AccountTest {

    @Test
    public void logOutClearsStoredDataAndNextStartDoesNotLogIn() {
        newPlayer("anna@example.org", "Geheim123");
        HomeActivity home = logIn("anna@example.org", "Geheim123");
        assertEquals("Geheim123", service.getPermanentStorage().getPassword());

        drawer(home, 9);
        home = next(HomeActivity.class);
        waitUntil(() -> {
            synchronized (gateway.state) {
                return gateway.state.sessions.isEmpty();
            }
        });
        assertEquals("", service.getPermanentStorage().getPassword());
        assertFalse(service.getPermanentStorage().getShouldAutoLogin());

        home = nextStart(HomeActivity.class, home);
        String drawer = drawerText(home);
        assertTrue(drawer, drawer.contains("Log in") && !drawer.contains("Anna"));
        synchronized (gateway.state) {
            // Exactly one Login call reaches the stub in the whole test, so the restart sent none.
            assertEquals(1, gateway.state.calls.stream().filter(c -> c.operation.equals("Login")).count());
        }
    }
}

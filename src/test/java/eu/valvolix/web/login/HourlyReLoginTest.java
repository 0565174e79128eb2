package eu.valvolix.web.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import eu.valvolix.web.dataobjects.LoginInfoDO;

/** A login lasts the hour from that login; then the service logs the kept-logged-in player in again. */
@RunWith(RobolectricTestRunner.class)
public class HourlyReLoginTest extends AccountTest {

    @Test
    public void serviceLogsInAgainAnHourAfterTheLogin() {
        newPlayer("anna@example.org", "Geheim123");
        // The app has run for more than an hour with nobody logged in.
        backAnHour();
        logIn("anna@example.org", "Geheim123");
        long firstSession = ((LoginInfoDO) service.fetchFromStorage("key.lotto.login.info")).Player.InternalSessionID;
        // The next check (every 10 s) leaves the new session.
        sleep(10500);
        assertEquals(firstSession, ((LoginInfoDO) service.fetchFromStorage("key.lotto.login.info")).Player.InternalSessionID);

        // An hour after the login.
        backAnHour();
        waitUntil(() -> {
            LoginInfoDO info = (LoginInfoDO) service.fetchFromStorage("key.lotto.login.info");
            return info != null && info.Player != null && info.Player.InternalSessionID != firstSession;
        });
        long secondSession = ((LoginInfoDO) service.fetchFromStorage("key.lotto.login.info")).Player.InternalSessionID;
        assertNotEquals(firstSession, secondSession);
        synchronized (gateway.state) {
            assertTrue(gateway.state.sessions.containsKey(secondSession));
        }
    }

    private void backAnHour() {
        long started = ReflectionHelpers.getField(service, "mStartSeconds");
        ReflectionHelpers.setField(service, "mStartSeconds", started - 3601);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

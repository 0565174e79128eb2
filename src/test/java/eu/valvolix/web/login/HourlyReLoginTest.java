package eu.valvolix.web.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import eu.valvolix.web.dataobjects.LoginInfoDO;

/** After an hour of running, the service logs the kept-logged-in player in again, once an hour. */
@RunWith(RobolectricTestRunner.class)
public class HourlyReLoginTest extends AccountTest {

    @Test
    public void serviceLogsInAgainAfterAnHour() {
        newPlayer("anna@example.org", "Geheim123");
        logIn("anna@example.org", "Geheim123");
        long firstSession = ((LoginInfoDO) service.fetchFromStorage("key.lotto.login.info")).Player.InternalSessionID;

        // The service started more than an hour ago.
        long started = ReflectionHelpers.getField(service, "mStartSeconds");
        ReflectionHelpers.setField(service, "mStartSeconds", started - 3601);
        waitUntil(() -> {
            LoginInfoDO info = (LoginInfoDO) service.fetchFromStorage("key.lotto.login.info");
            return info != null && info.Player != null && info.Player.InternalSessionID != firstSession;
        });
        long secondSession = ((LoginInfoDO) service.fetchFromStorage("key.lotto.login.info")).Player.InternalSessionID;
        assertNotEquals(firstSession, secondSession);
        synchronized (gateway.state) {
            assertTrue(gateway.state.sessions.containsKey(secondSession));
        }

        // The re-login starts the next hour: the following check (every 10 s) leaves the session.
        sleep(10500);
        assertEquals(secondSession, ((LoginInfoDO) service.fetchFromStorage("key.lotto.login.info")).Player.InternalSessionID);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

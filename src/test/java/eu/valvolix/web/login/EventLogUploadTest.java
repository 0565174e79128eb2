/*
 * Checks that when the login answer asks for the event log, the app uploads its logged events to
 * the stub gateway. The player's flag is set under the gateway state's lock before login. The test
 * then polls until events arrive. It checks that all of them belong to that player, and that they
 * include a BrandInfo request with a time and the Login response carrying the flag.
 */
package eu.valvolix.web.login;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lottostub.State;

/** A login answer that asks for the event log makes the app send its logged events. */
@RunWith(RobolectricTestRunner.class)
public class EventLogUploadTest extends AccountTest {

    @Test
    public void requestedEventLogReachesTheGateway() {
        State.Player player = newPlayer("anna@example.org", "Geheim123");
        // The stub's state is reached from other threads as well, so every read or write here
        // holds its lock.
        synchronized (gateway.state) {
            player.eventDumpRequested = true;
        }
        logIn("anna@example.org", "Geheim123");
        waitUntil(() -> {
            synchronized (gateway.state) {
                return !gateway.state.clientEvents.isEmpty();
            }
        });
        synchronized (gateway.state) {
            assertTrue(gateway.state.clientEvents.stream().allMatch(e -> e.playerId == player.id));
            assertTrue(gateway.state.clientEvents.stream().anyMatch(e -> e.eventType.equals("ApiCallRequest")
                    && e.actionUrl.endsWith("/BrandInfo") && !e.eventDateTime.isEmpty()));
            assertTrue(gateway.state.clientEvents.stream().anyMatch(e -> e.eventType.equals("ApiCallResponse")
                    && e.actionUrl.endsWith("/Login") && e.eventData.contains("\"ClientEventDumpRequested\":true")));
        }
    }
}

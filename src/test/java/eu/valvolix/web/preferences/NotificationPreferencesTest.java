/*
 * Saves a changed Lotto jackpot alarm and reads it back. The preferences open from drawer entry 8
 * with the gateway's defaults selected. New spinner positions are submitted, after which the
 * gateway's player holds the setting under key 130. Reopening the page through home must show the
 * saved positions.
 */
package eu.valvolix.web.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import lottostub.State;

@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesTest extends AppTest {

    @Test
    public void changedJackpotAlarmIsSavedAndReadBack() {
        State.Player anna = newPlayer("anna@example.com", "geheim123");
        HomeActivity home = logIn("anna@example.com", "geheim123");

        drawer(home, 8);
        PreferencesActivity prefs = next(PreferencesActivity.class);
        Spinner sum = prefs.findViewById(R.id.notificationPreferencesLottoJackpotAlarmSumSpinner);
        Spinner channel = prefs.findViewById(R.id.notificationPreferencesLottoJackpotAlarmMethodSpinner);
        // the gateway's defaults: 10 million (position 1), push (position 2)
        waitUntil(() -> sum.getSelectedItemPosition() == 1 && channel.getSelectedItemPosition() == 2);

        // Sum position 3 and channel position 1 are stored as the pair {1, 20}, as checked below.
        sum.setSelection(3);
        channel.setSelection(1);
        prefs.findViewById(R.id.notificationPreferencesSubmitButton).performClick();
        // The save reaches the gateway asynchronously, so the test polls under the lock until key
        // 130 appears.
        waitUntil(() -> {
            synchronized (gateway.state) {
                return anna.appEventSettings.containsKey(130);
            }
        });
        synchronized (gateway.state) {
            assertArrayEquals(new int[] {1, 20}, anna.appEventSettings.get(130));
        }

        // Going home and opening the page again forces a fresh load instead of reusing the
        // spinners on screen.
        drawer(prefs, 0);
        drawer(next(HomeActivity.class), 8);
        PreferencesActivity again = next(PreferencesActivity.class);
        Spinner sumAgain = again.findViewById(R.id.notificationPreferencesLottoJackpotAlarmSumSpinner);
        Spinner channelAgain = again.findViewById(R.id.notificationPreferencesLottoJackpotAlarmMethodSpinner);
        // Waiting for the sum first means the settings have arrived before the channel is read.
        waitUntil(() -> sumAgain.getSelectedItemPosition() == 3);
        assertEquals(1, channelAgain.getSelectedItemPosition());
    }
}

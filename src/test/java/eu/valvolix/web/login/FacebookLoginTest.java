/*
 * Drives the Facebook paths of login, registration and the profile against the stub gateway.
 * Before each test, the system property FacebookSdk.TEST_IDENTITY_PROPERTY is set to an identity
 * for FACEBOOK_ID. After each test it is cleared and the LoginManager is logged out. Stub players
 * are linked to that ID through socialKey. Results are read from the gateway's state, from the
 * login info the service keeps, and from what the screens show.
 */
package eu.valvolix.web.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import eu.valvolix.web.R;
import eu.valvolix.web.dataobjects.FacebookInfo;
import eu.valvolix.web.dataobjects.LoginInfoDO;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.player.PlayerProfileActivity;
import eu.valvolix.web.player.RegisterStepOneActivity;
import eu.valvolix.web.player.RegisterStepTwoActivity;
import eu.valvolix.web.AppTest;
import lottostub.State;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest extends AppTest {

    /**
     * The Facebook user ID of the test identity; stub players are linked to it and looked up by
     * it.
     */
    private static final String FACEBOOK_ID = "1000123";

    @Before
    public void signInToFacebookOnThisMachine() {
        // The identity is a list of semicolon-separated key=value pairs; its id must equal
        // FACEBOOK_ID, or no linked stub player is found.
        System.setProperty(FacebookSdk.TEST_IDENTITY_PROPERTY, "id=" + FACEBOOK_ID
                + ";token=EAAtoken42;first_name=Anna;last_name=Muster;email=anna.fb@example.com;gender=female");
    }

    @After
    public void signOut() {
        System.clearProperty(FacebookSdk.TEST_IDENTITY_PROPERTY);
        // LoginManager is a single shared instance, so logging it out keeps one test's Facebook
        // login from reaching the next test.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void facebookButtonLogsInTheConnectedPlayer() {
        State.Player anna = connectedPlayer();
        // Drawer entry 9 opens the login screen while nobody is logged in.
        drawer(startApp(HomeActivity.class), 9);
        next(LoginActivity.class).findViewById(R.id.fbLoginButton).performClick();

        next(HomeActivity.class);
        // The service's stored login info must name the stub player linked to FACEBOOK_ID.
        assertEquals(anna.id, loggedIn().Player.PlayerExternalID);
    }

    @Test
    public void facebookButtonRegistersANewPlayer() {
        HomeActivity home = startApp(HomeActivity.class);
        // Drawer entry 20 opens the first registration step; the terms checkbox is ticked before
        // the Facebook button is pressed.
        drawer(home, 20);
        RegisterStepOneActivity register = next(RegisterStepOneActivity.class);
        ((CheckBox) register.findViewById(R.id.acceptAGBCheckBox)).setChecked(true);
        register.findViewById(R.id.fbRegisterStepOneButton).performClick();

        next(RegisterStepTwoActivity.class);
        synchronized (gateway.state) {
            State.Player player = gateway.state.playerBySocialKey(FACEBOOK_ID);
            // The Facebook path must record "S" as the way the player registered, and must leave
            // the new player logged in.
            assertEquals("S", player.registeredThrough);
            assertEquals(player.id, loggedIn().Player.PlayerExternalID);
        }
    }

    @Test
    public void profileConnectsAndDisconnectsFacebook() {
        State.Player anna = newPlayer("anna@example.com", "geheim123");
        // On a logged-in home screen, drawer entry 7 opens the profile.
        drawer(logIn("anna@example.com", "geheim123"), 7);
        PlayerProfileActivity profile = next(PlayerProfileActivity.class);

        profile.findViewById(R.id.fbConnectButton).performClick();
        // Connecting answers asynchronously, so the test polls the stub, under its lock, until the
        // player's socialKey becomes FACEBOOK_ID.
        waitUntil(() -> {
            synchronized (gateway.state) {
                return FACEBOOK_ID.equals(anna.socialKey);
            }
        });
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fbAbandonButtonFrameLayout).getVisibility());

        // a refused password leaves Facebook connected
        disconnect(profile, "falsch123");
        // awaitAnswers lets the refused request finish before the checks: the abandon frame still
        // shows and the stored Facebook info keeps its ID.
        awaitAnswers();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fbAbandonButtonFrameLayout).getVisibility());
        assertEquals(FACEBOOK_ID, ((FacebookInfo) service.getPermanentStorage().getFromPermanentStorage("key.facebook.info")).id);

        disconnect(profile, "geheim123");
        // After the right password, the connect button shows again and the stub clears the
        // player's socialKey.
        waitUntil(() -> profile.findViewById(R.id.fbConnectButton).getVisibility() == View.VISIBLE);
        synchronized (gateway.state) {
            assertNull(anna.socialKey);
        }
    }

    @Test
    public void startLogsInWithTheStoredFacebookInfo() {
        State.Player anna = connectedPlayer();
        FacebookInfo stored = new FacebookInfo();
        stored.id = FACEBOOK_ID;
        stored.token = "EAAtoken41";
        // The Facebook info is put into permanent storage before the start, and the start must log
        // in with it.
        service.getPermanentStorage().putToPermanentStorage("key.facebook.info", stored);

        startApp(HomeActivity.class);
        assertEquals(anna.id, loggedIn().Player.PlayerExternalID);
        // the start's 30 s wait for Facebook is over: nothing more opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // After idling past that wait, no started activity may be queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Login with Facebook and registration rest on this: an unknown Facebook user is sent to registration. */
    @Test
    public void facebookLoginOfAnUnknownUserRegistersThem() {
        drawer(startApp(HomeActivity.class), 9);
        next(LoginActivity.class).findViewById(R.id.fbLoginButton).performClick();

        // The unknown user passes through both registration steps, and the stub player created for
        // FACEBOOK_ID ends up logged in.
        next(RegisterStepOneActivity.class);
        next(RegisterStepTwoActivity.class);
        synchronized (gateway.state) {
            assertEquals(gateway.state.playerBySocialKey(FACEBOOK_ID).id, loggedIn().Player.PlayerExternalID);
        }
    }

    /**
     * Presses the abandon button, types the password into both fields of the password dialog, and
     * submits; it does not wait for the answer.
     */
    private void disconnect(PlayerProfileActivity profile, String password) {
        profile.findViewById(R.id.fbAbandonButton).performClick();
        // The dialog fragment is added asynchronously, so its view is read only after the tag is
        // found.
        waitUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("SubmitPasswordDialog") != null);
        View dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("SubmitPasswordDialog")).getView();
        ((TextView) dialog.findViewById(R.id.socialSubmitPasswordEditText)).setText(password);
        ((TextView) dialog.findViewById(R.id.socialSubmitConfirmPasswordEditText)).setText(password);
        dialog.findViewById(R.id.socialSubmitPasswordButton).performClick();
    }

    /**
     * Creates a stub player and links it to FACEBOOK_ID under the gateway lock, so a Facebook
     * login finds an existing account.
     */
    private State.Player connectedPlayer() {
        State.Player anna = newPlayer("anna@example.com", "geheim123");
        synchronized (gateway.state) {
            anna.socialKey = FACEBOOK_ID;
        }
        return anna;
    }

    /**
     * Reads the login info kept under key.lotto.login.info; its PlayerExternalID is compared with
     * stub player IDs.
     */
    private LoginInfoDO loggedIn() {
        return (LoginInfoDO) service.fetchFromStorage("key.lotto.login.info");
    }
}

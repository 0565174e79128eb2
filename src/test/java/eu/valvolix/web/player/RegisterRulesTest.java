/*
 * Exercises the registration screens' own checks and one refusal that comes from the gateway. Step
 * one is opened from drawer entry 20 while logged out. A mismatched confirmation and an unticked
 * terms box each end in a toast, and no Register call is made. Only fully valid input sends the
 * request, and the existing account for that email then brings the gateway's error dialog. Step
 * two is reached by logging in as a player added through addPlayer; without a birth date its
 * button shows a toast and sends no PlayerDetailsUpdate.
 */
package eu.valvolix.web.player;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.login.AccountTest;

/** The registration screens' own checks, and the gateway's refusal shown on step one. */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest extends AccountTest {

    @Test
    public void stepOneRefusesDifferingPasswordsMissingTermsAndTakenEmail() {
        // Creating this account first makes the later valid submission fail as a duplicate email.
        newPlayer("anna@example.org", "Geheim123");
        drawer(startApp(HomeActivity.class), 20);
        RegisterStepOneActivity stepOne = next(RegisterStepOneActivity.class);
        type(stepOne, R.id.emailEditText, "anna@example.org");
        type(stepOne, R.id.passwordEditText, "Geheim123");
        type(stepOne, R.id.confirmPasswordEditText, "Geheim124");
        ((CheckBox) stepOne.findViewById(R.id.acceptAGBCheckBox)).setChecked(true);
        stepOne.findViewById(R.id.nextButton).performClick();
        assertEquals(stepOne.getString(R.string.password_does_not_match_confirmation_toast), ShadowToast.getTextOfLatestToast());

        // Fixing the confirmation while unticking the box leaves the terms check as the only rule
        // that fails.
        type(stepOne, R.id.confirmPasswordEditText, "Geheim123");
        ((CheckBox) stepOne.findViewById(R.id.acceptAGBCheckBox)).setChecked(false);
        stepOne.findViewById(R.id.nextButton).performClick();
        assertEquals(stepOne.getString(R.string.register_step_two_accept_agb_toast), ShadowToast.getTextOfLatestToast());
        // Neither refusal so far may have produced a Register call.
        assertEquals(0, calls("Register"));

        ((CheckBox) stepOne.findViewById(R.id.acceptAGBCheckBox)).setChecked(true);
        stepOne.findViewById(R.id.nextButton).performClick();
        // This text comes from the gateway's reply and is shown in a dialog, not in a toast.
        assertEquals("Mit dieser E-Mail-Adresse ist bereits ein Konto registriert.", dialogMessage());
    }

    @Test
    public void stepTwoRefusesMissingBirthDate() {
        synchronized (gateway.state) {
            gateway.state.addPlayer("neu@example.org", "Geheim123");
        }
        // For this player the same drawer entry 20 leads to step two instead of step one.
        drawer(logIn("neu@example.org", "Geheim123"), 20);
        RegisterStepTwoActivity stepTwo = next(RegisterStepTwoActivity.class);
        ((Spinner) stepTwo.findViewById(R.id.personTitleSpinner)).setSelection(1);
        type(stepTwo, R.id.firstNameEditText, "Bert");
        type(stepTwo, R.id.lastNameEditText, "Beispiel");
        type(stepTwo, R.id.addressStreetHouseEditText, "Gartenweg 7");
        type(stepTwo, R.id.zipNumberEditText, "80331");
        type(stepTwo, R.id.addressPlaceEditText, "München");
        ((CheckBox) stepTwo.findViewById(R.id.acceptPrivacyPolicyCheckBox)).setChecked(true);
        // Every field except the birth date is filled, so the missing date is the only reason for
        // the refusal.
        stepTwo.findViewById(R.id.doRegisterButton).performClick();

        assertEquals(stepTwo.getString(R.string.please_set_correct_birth_date), ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("PlayerDetailsUpdate"));
    }

    /**
     * Counts the recorded gateway calls with the given operation name, holding the state lock
     * because the gateway thread appends to the list.
     */
    private long calls(String operation) {
        synchronized (gateway.state) {
            return gateway.state.calls.stream().filter(c -> c.operation.equals(operation)).count();
        }
    }
}

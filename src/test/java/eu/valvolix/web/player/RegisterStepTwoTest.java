/*
 * Completes a partial player through registration step two. A player created with addPlayer logs
 * in and reaches step two through drawer entry 20. The title, the names and the birth date are
 * set, the activity is recreated, and the address fields are filled on the recreated instance.
 * Submitting leads back home. The gateway's player must then no longer be partial and must hold
 * every field as entered, and the drawer must show the new name.
 */
package eu.valvolix.web.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.login.AccountTest;
import lottostub.State;

/** Registration step two from the drawer of a partial player: PlayerDetailsUpdate completes the player. */
@RunWith(RobolectricTestRunner.class)
public class RegisterStepTwoTest extends AccountTest {

    @Test
    public void stepTwoDataCompleteThePlayer() {
        synchronized (gateway.state) {
            gateway.state.addPlayer("neu@example.org", "Geheim123");
        }
        HomeActivity home = logIn("neu@example.org", "Geheim123");
        drawer(home, 20);
        RegisterStepTwoActivity stepTwo = next(RegisterStepTwoActivity.class);

        ((Spinner) stepTwo.findViewById(R.id.personTitleSpinner)).setSelection(2);
        type(stepTwo, R.id.firstNameEditText, "Berta");
        type(stepTwo, R.id.lastNameEditText, "Beispiel");
        stepTwo.findViewById(R.id.datePickerTextView).performClick();
        // The date picker is a framework DialogFragment, which is why getFragmentManager is used
        // here and not the support manager.
        waitUntil(() -> stepTwo.getFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) stepTwo.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // DatePicker months count from zero, so month 2 here is stored as March, giving 1985-03-09
        // below.
        picker.getDatePicker().updateDate(1985, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close makes sure the picked date has been handed back before
        // the activity is recreated.
        waitUntil(() -> !picker.isShowing());
        // a rotation keeps the names and the birth date
        RegisterStepTwoActivity turned = recreate(stepTwo);
        type(turned, R.id.addressStreetHouseEditText, "Gartenweg 7");
        type(turned, R.id.zipNumberEditText, "80331");
        type(turned, R.id.addressPlaceEditText, "München");
        type(turned, R.id.cellularPhoneEditText, "0171 2345678");
        ((CheckBox) turned.findViewById(R.id.acceptPrivacyPolicyCheckBox)).setChecked(true);
        turned.findViewById(R.id.doRegisterButton).performClick();
        // Arriving back home means PlayerDetailsUpdate went through.
        home = next(HomeActivity.class);

        synchronized (gateway.state) {
            State.Player player = gateway.state.player("neu@example.org");
            assertFalse(player.partial);
            // Joining the fields into one string lets a single assertion report every mismatch at
            // once.
            assertEquals("Berta Beispiel F 1985-03-09", player.firstName + " " + player.lastName + " " + player.gender + " " + player.birthDate);
            assertEquals("Gartenweg 7 80331 München 0171 2345678", player.address + " " + player.zipCode + " " + player.city + " " + player.cellPhone);
        }
        // The drawer must show the name taken from the updated player.
        assertTrue(drawerText(home).contains("Berta Beispiel"));
    }
}

/*
 * Edits the address on the profile's data tab. It checks the save at the stub, and again after the
 * screen is left and reopened. The test waits for the stub player's stored address to appear
 * before editing. The save counts as done when the updated-toast text appears. The player's names
 * are checked as well, since fields the edit did not touch must stay as they were.
 */
package eu.valvolix.web.player;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.login.AccountTest;
import lottostub.State;

/** Profile data tab: the player's data show after VerificationStatus; edits are saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDataTest extends AccountTest {

    @Test
    public void editedDataAreSavedAndReadBack() {
        State.Player player = newPlayer("anna@example.org", "Geheim123");
        HomeActivity home = logIn("anna@example.org", "Geheim123");
        drawer(home, 7);
        PlayerProfileActivity profile = next(PlayerProfileActivity.class);
        // The fields fill asynchronously, so the test polls until the street shows the stub's
        // value.
        waitUntil(() -> text(profile, R.id.editPersonalDataAddressStreetHouseEditText).equals("Hauptstr. 1"));
        assertEquals("Berlin", text(profile, R.id.editPersonalDataAddressPlaceEditText));

        type(profile, R.id.editPersonalDataAddressStreetHouseEditText, "Seeweg 12");
        type(profile, R.id.editPersonalDataZipNumberEditText, "20095");
        type(profile, R.id.editPersonalDataAddressPlaceEditText, "Hamburg");
        profile.findViewById(R.id.editPersonalDataSubmitButton).performClick();
        waitUntil(() -> profile.getString(R.string.edit_personal_data_is_updated_toast).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (gateway.state) {
            // Street, zip code and city are joined with spaces, so the stub's three fields are
            // compared in one assertion.
            assertEquals("Seeweg 12 20095 Hamburg", player.address + " " + player.zipCode + " " + player.city);
            assertEquals("Anna Muster", player.firstName + " " + player.lastName);
        }

        // After leaving and returning, the fields must show the saved values once they fill again.
        leaveAndReturn(profile);
        waitUntil(() -> text(profile, R.id.editPersonalDataAddressStreetHouseEditText).equals("Seeweg 12"));
        assertEquals("20095 Hamburg", text(profile, R.id.editPersonalDataZipNumberEditText) + " " + text(profile, R.id.editPersonalDataAddressPlaceEditText));
    }

    /**
     * Returns a field's text as a String for comparisons.
     */
    private static String text(PlayerProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}

/*
 * Round-trips the auto-login credentials through PermanentStorage. The saved username and password
 * must read back unchanged, non-ASCII characters included. The raw "password" entry in the shared
 * preferences file must differ from the plain text. Saving an empty password must read back as
 * empty.
 */
package eu.valvolix.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keep-logged-in credentials go through CryptLib into PermanentStorage and come back. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsStoreTest {

    @Test
    public void credentialsAreStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        PermanentStorage storage = new PermanentStorage(context);
        storage.saveUsername("anna@example.org");
        storage.savePassword("Geheim-123 äöü");

        assertEquals("anna@example.org", storage.getUsername());
        assertEquals("Geheim-123 äöü", storage.getPassword());
        // Reads the stored value directly from the preferences file, not through PermanentStorage,
        // to see what was actually written.
        String stored = context.getSharedPreferences("eu.valvolix.web.start.auto.login.encrypted.preferences",
                Context.MODE_PRIVATE).getString("password", "");
        // The written value must not be the plain password.
        assertNotEquals("Geheim-123 äöü", stored);

        // Logging out stores the empty password, which must read back empty.
        storage.savePassword("");
        assertEquals("", storage.getPassword());
    }
}

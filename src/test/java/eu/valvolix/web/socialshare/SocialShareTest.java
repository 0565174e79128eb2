/*
 * Checks that one newsfeed item's share chooser hands the same ticket message and link to four
 * targets, each in its own shape. The test seeds a Lotto ticket on the gateway, registers a
 * WhatsApp package and a mailto handler with the Robolectric package manager, logs in and opens
 * the newsfeed. Every share goes through tap, which opens the first row's chooser and presses one
 * button. The three intent-based targets also go through share, which waits for the intent the app
 * starts. The first button instead shows a confirmation dialog, and its positive button leads to
 * an Adjust event.
 */
package eu.valvolix.web.socialshare;

import static eu.valvolix.web.ticketshistory.Lists.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.adjust.sdk.Adjust;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.playernewsfeed.PlayerNewsfeedActivity;
import eu.valvolix.web.playernewsfeed.PlayerNewsfeedListItem;
import eu.valvolix.web.ticketshistory.TicketSeeds;
import lottostub.State;

@RunWith(RobolectricTestRunner.class)
public class SocialShareTest extends AppTest {

    @Test
    public void anItemGoesToFacebookGooglePlusWhatsAppAndEmailWithItsTextAndLink() {
        State.Player player = newPlayer("anna@example.de", "geheim123");
        State.Ticket ticket = TicketSeeds.lotto(gateway, player, "4711081", TicketSeeds.nextLottoDraw(gateway), 1, "1,2,3,4,5,6");
        String text = "Ihr Spielschein Lotto 6aus49 (Nr. 4711081) ist eingegangen.";
        // The link ends in the seeded ticket's transaction id, which TicketSeeds takes from the
        // gateway's counter, so it is read back rather than written out.
        String link = gateway.webBaseUrl() + "news/" + ticket.transactionId;
        // Registered before any screen opens, so every package-manager query the app makes during
        // the run already sees both.
        deviceHasWhatsAppAndMail();
        HomeActivity home = logIn("anna@example.de", "geheim123");
        home.startPlayerNewsfeedActivity();
        PlayerNewsfeedActivity feed = next(PlayerNewsfeedActivity.class);
        ListView list = (ListView) feed.findViewById(R.id.playerNewsfeedListView);
        waitUntil(() -> rows(list) > 0);
        // Login and opening the newsfeed leave started intents queued; clearing them makes share
        // return only intents caused by the share buttons.
        shadowOf(app).clearNextStartedActivities();

        tap(feed, list, R.id.socialShareFbButton);
        AlertDialog facebook = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text + "\n" + link, shadowOf(facebook).getMessage().toString());
        facebook.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the most recently tracked Adjust event is checked, so the wait ends once the
        // confirmation has produced the expected token.
        waitUntil(() -> Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1).token.equals("ADJUST_EVENT_TOKEN"));

        Intent plus = share(feed, list, R.id.socialShareGpButton);
        assertEquals(Intent.ACTION_SEND, plus.getAction());
        assertEquals(text + "\n" + link, plus.getStringExtra(Intent.EXTRA_TEXT));

        Intent whatsApp = share(feed, list, R.id.socialShareWsButton);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // WhatsApp gets text and link joined with nothing between them, unlike the newline used
        // for the dialog and the send intent.
        assertEquals(text + link, whatsApp.getStringExtra(Intent.EXTRA_TEXT));

        Intent mail = share(feed, list, R.id.socialShareEmailButton);
        // The mail intent splits the message: text as subject, link as body, and no recipients.
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[0], mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** Taps the share arrow of the first item, then the chooser's button; returns what the app starts. */
    private Intent share(PlayerNewsfeedActivity feed, ListView list, int button) {
        tap(feed, list, button);
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep what it polls; getNextStartedActivity removes
        // the intent from the queue, so the value that ends the wait must be kept rather than
        // fetched again.
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Taps the share arrow of the first item, then the chooser's button, which closes the chooser. */
    private void tap(PlayerNewsfeedActivity feed, ListView list, int button) {
        // A fresh row view is built from the adapter for the first position after the header, and
        // its arrow is clicked directly instead of the view on screen.
        PlayerNewsfeedListItem item = (PlayerNewsfeedListItem) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        item.mArrowImageView.performClick();
        waitUntil(() -> chooser(feed) != null && chooser(feed).getDialog() != null);
        chooser(feed).getDialog().findViewById(button).performClick();
        // Waiting for the chooser to go ensures the next tap opens a new one rather than finding
        // this fragment by tag.
        waitUntil(() -> chooser(feed) == null);
    }

    private static SocialShareChooser chooser(PlayerNewsfeedActivity feed) {
        return (SocialShareChooser) feed.getFragmentManager().findFragmentByTag("SocialShareChooser");
    }

    /** WhatsApp installed and an e-mail app that takes mailto: links, as on the user's phone. */
    private void deviceHasWhatsAppAndMail() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }
}

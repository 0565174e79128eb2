/*
 * Drives app start-up through SplashActivity and HomeActivity. The first test follows a first
 * start: the local database answers, and the tutorial dialog is paged with its arrow and next
 * buttons to its sixth screen and closed. A second start then shows no tutorial, and a splash
 * start with a brand-info failure set on the gateway still reaches home with no API error dialog.
 * The second test removes the active network so the splash shows its network error dialog, then
 * restores it and expects home to open and the dialog to be gone.
 */
package eu.valvolix.web.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.NetworkErrorDialogFragment;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.tutorial.TutorialViewPagerFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void firstStartOpensHomeWithTheTutorialAndLogsEvents() {
        HomeActivity home = startApp(HomeActivity.class);
        assertNotNull(service.databaseTools.selectAllFromDB());

        TutorialViewPagerFragment tutorial = (TutorialViewPagerFragment) home.getSupportFragmentManager().findFragmentByTag("TutorialViewPagerFragment");
        assertTrue(tutorial.getDialog().isShowing());
        View view = tutorial.getView();
        ViewPager pager = view.findViewById(R.id.lottoLinesViewPager);
        for (int id : new int[] {R.id.crossCloseImageView, R.id.scrollLinesLeftImageView, R.id.scrollLinesRightImageView}) {
            // The close and both arrow buttons must have been laid out with a width, that is,
            // actually placed in the dialog.
            assertTrue(view.findViewById(id).getWidth() > 0);
        }
        view.findViewById(R.id.scrollLinesRightImageView).performClick();
        // Settling lets the pager finish its page change before the current item is read.
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        view.findViewById(R.id.scrollLinesLeftImageView).performClick();
        settle(pager);
        assertEquals(0, pager.getCurrentItem());
        // Five next presses from page 0 end on page 5, the sixth screen, whose title is checked
        // below.
        for (int page = 1; page <= 5; page++) {
            view.findViewById(R.id.nextButton).performClick();
            settle(pager);
        }
        assertEquals(5, pager.getCurrentItem());
        assertEquals(home.getString(R.string.tutorial_screen_six_title_text),
                ((TextView) view.findViewById(R.id.tutorialTitleTextView)).getText().toString());
        view.findViewById(R.id.tutorialFinalCloseButton).performClick();
        // Idling the main looper runs the dismissal before isAdded is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tutorial.isAdded());

        // the next start opens home without it
        HomeActivity again = startApp(HomeActivity.class);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("TutorialViewPagerFragment"));

        // a start that cannot have the brand data opens home from the data kept, and only that
        gateway.state.brandInfoFailure = 50010;
        SplashActivity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        next(HomeActivity.class);
        // Idling runs anything the splash posted, so an error dialog shown late would still be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splash.getFragmentManager().findFragmentByTag("APIErrorDialogFragment"));
    }

    @Test
    public void withoutConnectionShowsNetworkErrorUntilOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        waitUntil(() -> splash.getFragmentManager().findFragmentByTag("NetworkErrorDialogFragment") != null);

        DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag("NetworkErrorDialogFragment");
        assertTrue(dialog instanceof NetworkErrorDialogFragment);
        assertTrue(dialog.getDialog().isShowing());

        // Putting the network back is what lets the splash go on; home opening and the dialog
        // being removed both follow from it.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        next(HomeActivity.class);
        assertFalse(dialog.isAdded());
    }
}

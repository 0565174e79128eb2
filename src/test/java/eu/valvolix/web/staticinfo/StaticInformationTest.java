/*
 * Checks that each of nine static information states loads its page in the activity's web view.
 * States with a drawer item are opened by selecting that item from one home screen; states marked
 * 0 are launched directly with the state extra. Either way the activity's state extra and the web
 * view's last loaded URL must match the table row.
 */
package eu.valvolix.web.staticinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.R;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.AppTest;

@RunWith(RobolectricTestRunner.class)
public class StaticInformationTest extends AppTest {

    /** Per state 1..9: the page it loads and the drawer item that opens it (0: none does). */
    private static final Object[][] PAGES = {
        {1, "http://static.gamingportal.example/faq/?a=71", 0},
        {2, "https://helpcenter.example/hc/de", 13},
        {3, "http://static.gamingportal.example/faq/?a=72", 0},
        {4, "https://helpcenter.example/hc/de/requests/new", 17},
        {5, "https://www.gamingportal.example/allgemein/spielsuchtpraevention", 18},
        {6, "https://www.gamingportal.example/allgemein/impressum", 10},
        {7, "https://www.gamingportal.example/allgemein/agb", 11},
        {8, "https://www.gamingportal.example/allgemein/policy", 23},
        {9, "https://www.gamingportal.example/allgemein/jugendschutz", 24},
    };

    @Test
    public void helpAndLegalItemsLoadTheirPages() {
        HomeActivity home = startApp(HomeActivity.class);
        for (Object[] page : PAGES) {
            StaticInformationActivity info;
            // The table holds Objects, so the drawer item is cast back to Integer before it is
            // compared with 0.
            if ((Integer) page[2] > 0) {
                drawer(home, (Integer) page[2]);
                info = next(StaticInformationActivity.class);
            } else {
                info = launch(StaticInformationActivity.class, new Intent(app, StaticInformationActivity.class).putExtra("state", (Integer) page[0]));
            }
            // page[0] is an Integer and the extra is boxed, so equals compares values; the default
            // 0 matches no row, so a missing extra fails.
            assertEquals(page[0], info.getIntent().getIntExtra("state", 0));
            assertEquals(page[1], shadowOf((WebView) info.findViewById(R.id.staticInfoWebView)).getLastLoadedUrl());
        }
    }
}

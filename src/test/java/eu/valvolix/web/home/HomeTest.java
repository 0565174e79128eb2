/*
 * Checks the home screen against a stub gateway: the newsfeed rows, the three game teasers, and
 * the side drawer's items. Each teaser shows a jackpot, a draw day and a countdown picture under a
 * fixed clock. Each check ends by tapping through to the screen it should open, which next() then
 * expects. texts and firstText turn a list's rows into the first text each row shows, so the
 * assertions compare plain strings.
 */
package eu.valvolix.web.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Clock;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.ejpten.EurojackpotTenActivity;
import eu.valvolix.web.gsp.GlucksspiraleTicketActivity;
import eu.valvolix.web.lottolines.LottoLinesActivity;
import eu.valvolix.web.staticinfo.StaticInformationActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    @Test
    public void newsfeedShowsTheGatewaysItems() {
        synchronized (gateway.state) {
            // Added before the app starts, so the feed fetched on start already holds it.
            gateway.state.addNews("Sonderauslosung: 100 Reisen zu gewinnen.");
        }
        HomeActivity home = startApp(HomeActivity.class);
        ListView list = (ListView) home.findViewById(R.id.newsfeedListView);
        // The feed loads after start; more than one row means the items have arrived beside the
        // first row.
        waitUntil(() -> list.getAdapter().getCount() > 1);

        List<String> shown = texts(list);
        // There are six rows: the teasers' row, the two jackpot items, the added news and two more
        // rows. The first row is dropped so that the indexes in shown start at the items.
        assertEquals(6, shown.size());
        shown.remove(0);
        // startsWith is used because the draw date follows the amount.
        assertTrue(shown.get(0), shown.get(0).startsWith("Jackpot Lotto 6aus49: 8 Mio. € am "));
        assertTrue(shown.get(1), shown.get(1).startsWith("Jackpot Eurojackpot: 45 Mio. € am "));
        assertEquals("Sonderauslosung: 100 Reisen zu gewinnen.", shown.get(2));

        // a tap on the teasers' row opens nothing and leaves the items tappable
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Adapter row 1 is the Lotto jackpot item, so this tap opens the Lotto lines screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        next(LottoLinesActivity.class);
    }

    /** Tuesday 4 March 2025, 12:30:20 in Berlin: cut-offs Wednesday 18:00, Friday and Saturday 19:00. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teasersShowJackpotAndCountdownAndOpenTheirGames() {
        // 11:30:20 UTC is 12:30:20 in Berlin (UTC+1 in early March). Wednesday 18:00 is then 1 day
        // 5 h 29 min away, shown as "in 1 days 5 h" without the minutes.
        gateway.state.clock = Clock.fixed(ZonedDateTime.of(2025, 3, 4, 11, 30, 20, 0, ZoneOffset.UTC).toInstant(), ZoneOffset.UTC);
        synchronized (gateway.state) {
            // Jackpots are keyed by game id: 1 for Lotto and 5 for Eurojackpot, the same ids the
            // cart tests see.
            gateway.state.jackpots.put(1, 12000000L);
            gateway.state.jackpots.put(5, 90000000L);
        }
        HomeActivity home = startApp(HomeActivity.class);

        teaser(home, LottoNormalHomeScreenGameFragment.class, "12 Mio. €", "AM MITTWOCH", "in 1 days 5 h",
                Color.rgb(220, 0, 31), LottoLinesActivity.class);
        // Friday 19:00 is 3 days 6 h 29 min away.
        teaser(home, EurojackpotHomeScreenGameFragment.class, "90 Mio. €", "AM FREITAG", "in 3 days 6 h",
                Color.WHITE, EurojackpotTenActivity.class);
        // No jackpot is put for Glücksspirale, and its teaser shows a fixed monthly amount;
        // Saturday 19:00 is 4 days 6 h 29 min away.
        teaser(home, GlucksspiraleHomeScreenGameFragment.class, "10.000 € monatlich", "AM SAMSTAG", "in 4 days 6 h",
                Color.WHITE, GlucksspiraleTicketActivity.class);
    }

    @Test
    public void drawerListsItsItemsAndOpensTheChosenScreen() {
        HomeActivity home = startApp(HomeActivity.class);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        ListView menu = (ListView) home.findViewById(R.id.left_drawer);
        // The action bar's home item opens the drawer, and settle runs before isDrawerOpen is
        // checked.
        shadowOf(home).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(menu));

        List<String> items = texts(menu);
        for (int label : new int[] {R.string.slide_menu_home, R.string.slide_menu_lotto, R.string.slide_menu_ejp,
                R.string.slide_menu_gsp, R.string.slide_menu_results, R.string.slide_menu_my_settings,
                R.string.slide_menu_new_user_registration, R.string.slide_menu_log_in, R.string.slide_menu_help,
                R.string.slide_menu_imprint, R.string.slide_menu_privacy, R.string.slide_menu_about_versions}) {
            // Only presence is checked, so the order of the items and any further items don't
            // matter.
            assertTrue(home.getString(label) + " in " + items, items.contains(home.getString(label)));
        }

        // The row is looked up by its label, so its position can change without breaking the tap.
        int help = items.indexOf(home.getString(R.string.slide_menu_help));
        menu.performItemClick(menu.getAdapter().getView(help, null, menu), help, help);
        settle(drawer);
        StaticInformationActivity page = next(StaticInformationActivity.class);
        // 0 is returned if the extra is missing.
        assertEquals(StaticInformationActivity.STATE_HELP_SECTION, page.getIntent().getIntExtra("state", 0));
    }

    /** Checks one teaser's texts and countdown (drawn as a picture in the teaser's colour), then taps it. */
    private void teaser(HomeActivity home, Class<? extends HomeScreenGameBaseFragment> type, String jackpot, String day,
            String countdown, int color, Class<? extends Activity> game) {
        // Keeps the last fragment of the given type among the support fragments.
        HomeScreenGameBaseFragment teaser = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                teaser = (HomeScreenGameBaseFragment) fragment;
            }
        }
        View view = teaser.getView();
        assertEquals(jackpot, ((TextView) view.findViewById(R.id.upperTextTextView)).getText().toString());
        assertEquals(day, ((TextView) view.findViewById(R.id.middleTextTextView)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.timerImageView)).getDrawable()).getBitmap();
        // The countdown is compared pixel by pixel with the picture the fragment itself draws for
        // the expected text and colour; native graphics mode makes both real renderings.
        assertTrue(type.getSimpleName() + " countdown", shown.sameAs(teaser.drawTextToBitmap(countdown, color)));

        view.performClick();
        // The tap must open the teaser's game screen.
        next(game);
    }

    /** The first text of each row that the list shows. */
    private static List<String> texts(ListView list) {
        // getView with no recycled view builds every row, including rows that are not on screen.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(firstText(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Searches depth first and returns the first non-empty TextView in child order, or null if the
     * row has none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}

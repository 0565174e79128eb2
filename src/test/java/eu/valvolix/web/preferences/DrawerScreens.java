package eu.valvolix.web.preferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import java.time.Duration;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.R;
import eu.valvolix.web.drawermenu.DrawerMenuListAdapter;

/** For the preference, results, information, about and Facebook jobs: choosing a drawer item. */
public abstract class DrawerScreens extends AppTest {

    /** Opens the screen's drawer, taps the item with the menu id and lets the drawer close. */
    protected static void drawer(Activity screen, int menuItemId) {
        DrawerLayout layout = screen.findViewById(R.id.drawer_layout);
        ListView list = screen.findViewById(R.id.left_drawer);
        layout.openDrawer(Gravity.START);
        settle(layout);
        DrawerMenuListAdapter adapter = (DrawerMenuListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.menuItemList.get(i).mSlideMenuItemId == menuItemId) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                settle(layout);
                return;
            }
        }
        throw new AssertionError("no drawer item " + menuItemId);
    }

    /** Runs the drawer's slide: the device's frames would call computeScroll while it moves. */
    private static void settle(DrawerLayout layout) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }
}

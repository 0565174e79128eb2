/*
 * Supplies the two preference pages, with notifications at index 0 and limits at index 1, in the
 * same order as the activity's two tabs.
 */
package eu.valvolix.web.preferences;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PreferencesPagerAdapter extends FragmentPagerAdapter {

    public PreferencesPagerAdapter(FragmentManager fm) {

        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment mFragment;
        
        // getItem is called to instantiate the fragment for the given page.
        switch (position) {

            case 0:
                mFragment = new NotificationPreferencesFragment();
                break;

            case 1:
                mFragment = new LimitsPreferencesFragment();
                break;

            // Any position other than 0 or 1 falls back to the notification page.
            default:
                mFragment = new NotificationPreferencesFragment();
                break;
        }
        
        return mFragment;
    }

    @Override
    public int getCount() {

        // Show 2 total pages.
        return 2;
    }
}

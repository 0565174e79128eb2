/*
 * Supplies the three draw-results pages to the activity's ViewPager: Lotto at 0, Eurojackpot at 1
 * and Glücksspirale at 2, which matches the order in which the activity adds its tabs.
 */
package eu.valvolix.web.drawresults;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class DrawResultsPagerAdapter extends FragmentPagerAdapter {

	public DrawResultsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment;
        switch (i) {
            case 0: {
                fragment = new LottoDrawResultsTabFragment();
                break;
            }
            case 1: {
                fragment = new EurojackpotDrawResultsTabFragment();
                break;
            }
            case 2: {
                fragment = new GlucksspiraleDrawResultsTabFragment();
                break;
            }
            default: {
                fragment = new LottoDrawResultsTabFragment();
                break;
            }
        }
        return fragment;
	}

	@Override
	public int getCount() {
		// This count must equal the number of tabs, since tabs and pages map one-to-one by
		// position.
		return 3;
	}
}

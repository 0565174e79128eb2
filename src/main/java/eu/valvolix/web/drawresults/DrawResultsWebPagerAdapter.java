/*
 * Supplies the pages of the draw-results pager: each of the three positions gets a new tab
 * fragment built with one game constant, which decides the page that fragment loads.
 * FragmentPagerAdapter calls getItem only when no fragment for that position exists yet.
 */
package eu.valvolix.web.drawresults;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class DrawResultsWebPagerAdapter extends FragmentPagerAdapter {

    public DrawResultsWebPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment mDrawResultsTabFragment;
        switch (position) {
            case 0:
                mDrawResultsTabFragment = new DrawResultsWebTabFragment(
                        DrawResultsWebTabFragment.LOTTO_6_OF_49);
                break;
            case 1:
                mDrawResultsTabFragment = new DrawResultsWebTabFragment(
                        DrawResultsWebTabFragment.EJP);
                break;
            case 2:
                mDrawResultsTabFragment = new DrawResultsWebTabFragment(
                        DrawResultsWebTabFragment.GSP);
                break;
            // Any position outside 0 to 2 gets a Lotto fragment, although getCount limits the
            // pager to positions 0, 1 and 2.
            default:
                mDrawResultsTabFragment = new DrawResultsWebTabFragment(
                        DrawResultsWebTabFragment.LOTTO_6_OF_49);
        }
        return mDrawResultsTabFragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

}

/*
 * Supplies the club tab's content by inflating a fixed layout. attachToRoot is false, so the
 * fragment manager attaches the returned view itself.
 */
package eu.valvolix.web.lottolines;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.valvolix.web.R;

public class ClubTabFragment extends Fragment {

	public ClubTabFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.club_tab_fragment, container, false);

		return view;
	}
}

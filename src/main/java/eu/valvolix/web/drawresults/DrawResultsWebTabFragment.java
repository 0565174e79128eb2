/*
 * A fragment that shows one game's draw results in a WebView. The game constructor builds the page
 * URL from the server web address plus a gateway path naming the game. onCreateView inflates the
 * layout and calls setUpWebView, which shows the progress bar, configures the WebView and loads
 * the URL. The web client hides the bar when a page finishes. The URL is saved under "url" and
 * read back on recreation.
 */
package eu.valvolix.web.drawresults;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.Settings;

public class DrawResultsWebTabFragment extends Fragment {

	public static final int LOTTO_6_OF_49 = 1;
	public static final int EJP = 2;
	public static final int GSP = 3;

	private String mDrawResultsURL = "";
	private View mMainView;
	private WebView mWebView;
	private ProgressBar mProgressBar;

	/**
	 * Used when the fragment is recreated by the system. The URL then comes only from the saved
	 * state read in onCreateView.
	 */
	public DrawResultsWebTabFragment() {
	}

	public DrawResultsWebTabFragment(int drawResultsGame) {

		// Cases 1, 2 and 3 are LOTTO_6_OF_49, EJP and GSP. Any other value leaves the URL at its
		// initial value.
		switch (drawResultsGame) {
		case 1: {
			mDrawResultsURL = Settings.getServerWebUrl()
					+ "anonymousePlayerGateway?redirectTo=LottoDrawResults";
			break;
		}
		case 2: {
			mDrawResultsURL = Settings.getServerWebUrl()
					+ "anonymousePlayerGateway?redirectTo=EJPDrawResults";
			break;
		}
		case 3: {
			mDrawResultsURL = Settings.getServerWebUrl()
					+ "anonymousePlayerGateway?redirectTo=GSPDrawResults";
			break;
		}
		default:
		}
		if (Settings.useLogger) {
			Log.w("Lotto:", "DrawResultsWebTabFragment ---> "
					+ mDrawResultsURL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (Settings.useLogger) {
			Log.w("Lotto:",
					"DrawResultsWebTabFragment onCreateView() ---> Called");
		}
		// A saved URL replaces whatever the constructor set, so a recreated fragment reloads the
		// same game's page.
		if (savedInstanceState != null) {
			mDrawResultsURL = savedInstanceState.getString("url");
		}
		mMainView = inflater.inflate(R.layout.draw_results_web_fragment_layout,
				container, false);
		setUpWebView();
		return mMainView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", mDrawResultsURL);
	}

	private void setUpWebView() {

		mProgressBar = (ProgressBar) mMainView
				.findViewById(R.id.drawResultsProgressBar);
		// Shown before loading starts and hidden by LottoWebViewClient when the page finishes.
		mProgressBar.setVisibility(View.VISIBLE);

		mWebView = (WebView) mMainView.findViewById(R.id.drawResultsWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setEnabled(true);

		mWebView.setWebChromeClient(new LottoChromeClient());
		// With a WebViewClient set, links the page follows load inside this WebView instead of
		// being handed to another app.
		mWebView.setWebViewClient(new LottoWebViewClient());
		mWebView.loadUrl(mDrawResultsURL);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity sets the visible hint and calls onResume when this page is selected, so the
		// log appears only for the page in view.
		if (getUserVisibleHint()) {
			if (Settings.useLogger) {
				Log.w("Lotto:",
						"DrawResultsWebTabFragment onResume() ---> Called");
			}
		}
	}

	private class LottoWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// This runs for every finished load in this WebView, and nothing shows the bar again
			// afterwards.
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private class LottoChromeClient extends WebChromeClient {

	}

}

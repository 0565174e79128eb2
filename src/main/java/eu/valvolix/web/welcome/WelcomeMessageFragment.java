/*
 * Shows an untitled, borderless dialog that loads the page at the shared static URL in a web view,
 * with a spinner that stays visible until the page finishes loading. The URL is read only when the
 * view is created, so it must be assigned before the dialog is shown. However the dialog closes,
 * three activities' ticket-details flags are cleared.
 */
package eu.valvolix.web.welcome;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.playernewsfeed.PlayerNewsfeedActivity;
import eu.valvolix.web.ticketshistory.MyTicketsActivity;

public class WelcomeMessageFragment extends DialogFragment {

	/**
	 * Static, so one value is shared by every instance; whatever it holds when the view is created
	 * is passed straight to loadUrl.
	 */
	public static String mURL = "";
	private ProgressBar mProgressBar;
	private WebView mWelcomeMessageWebView;

	public WelcomeMessageFragment() {
		// Set in the constructor so the no-title style is in place before the dialog is built.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.web_view_fragment_layout,
				container, false);

		mProgressBar = (ProgressBar) view.findViewById(R.id.welcomeProgressBar);
		// Starts visible; only the web view client's onPageFinished hides it.
		mProgressBar.setVisibility(View.VISIBLE);

		// A transparent window background leaves only the inflated layout visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		mWelcomeMessageWebView = (WebView) view.findViewById(R.id.fragmentWebView);
		mWelcomeMessageWebView.getSettings().setJavaScriptEnabled(true);
		mWelcomeMessageWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWelcomeMessageWebView.getSettings().setAllowFileAccess(true);
		mWelcomeMessageWebView.setEnabled(true);
		mWelcomeMessageWebView.setWebChromeClient(new LottoChromeClient());
		mWelcomeMessageWebView.setWebViewClient(new LottoWebViewClient());
		// Loading starts after both clients are attached, so the page-finished callback reaches
		// this fragment's client.
		mWelcomeMessageWebView.loadUrl(mURL);
		if (Settings.useLogger) {
			Log.w("Lotto:", "WelcomeMessageFragment onCreateView() ---> " + mURL);
		}

		Button closeButton = (Button) view.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing leads to onDismiss below, which resets the flags.
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// All three flags are cleared whichever activity opened the dialog, because the fragment
		// does not record its opener.
		HomeActivity.mIsShowingTicketDetails = false;
		MyTicketsActivity.mIsShowingTicketDetails = false;
		PlayerNewsfeedActivity.mIsShowingTicketDetails = false;
	}

	private class LottoWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for each finished page, including later navigations inside the web view.
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Overrides nothing, so every callback keeps its default behaviour.
	 */
	private class LottoChromeClient extends WebChromeClient {
	}
}

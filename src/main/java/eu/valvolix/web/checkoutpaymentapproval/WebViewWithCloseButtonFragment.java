/*
 * Shows a web page inside a title-less dialog with a transparent window background and a button
 * that dismisses it. A link passed to the constructor loads once the view is created, and loadURL
 * can load another page later.
 */
package eu.valvolix.web.checkoutpaymentapproval;

import android.app.Dialog;
import android.graphics.Color;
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

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.Settings;

public class WebViewWithCloseButtonFragment extends DialogFragment {

	private WebView mWebView;

	private String mLink = null;

	/**
	 * Setting the style in the constructor makes it apply before the dialog is built. Here mLink
	 * stays null, so nothing loads until loadURL is called.
	 */
	public WebViewWithCloseButtonFragment() {

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	public WebViewWithCloseButtonFragment(String link) {

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		mLink = link;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.web_view_fragment_layout, container, false);
		Dialog dialog = getDialog();
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		mWebView = (WebView)v.findViewById(R.id.fragmentWebView);

		// JavaScript, script-opened windows and file access are enabled on this WebView.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setEnabled(true);
		mWebView.setWebChromeClient(new LottoChromeClient());
		// With a WebViewClient set, links the page follows load inside this WebView rather than in
		// an external browser.
		mWebView.setWebViewClient(new LottoWebViewClient());

		if (mLink != null) {
			mWebView.loadUrl(mLink);
		}

		Button closeButton = (Button)v.findViewById(R.id.closeButton);
		closeButton.setText(getString(R.string.close_disclaimers_button_text));
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();				
			}
		});

		return v;

	}

	/**
	 * Must be called only after onCreateView has run, since mWebView is assigned there.
	 */
	public void loadURL(String link) {
		if (Settings.useLogger) {
			Log.w("Lotto:", "WebViewWithCloseButtonFragment() ---> loadURL: " + link);
		}
		mWebView.loadUrl(link);
	}

	/**
	 * This client and LottoWebViewClient add no overrides, so they keep the default behaviour.
	 */
	private class LottoChromeClient extends WebChromeClient
	{

	}
	private class LottoWebViewClient extends WebViewClient
	{

	}
}

/*
 * A title-less dialog that displays the page at the static mURL in a WebView with a transparent
 * background. A progress bar shows until the page finishes loading. The close button dismisses the
 * dialog. Dismissal clears the static "showing ticket details" flags of three activities, the same
 * flags StaticInformationActivity clears on pause. Because onCreateView reads mURL only once, the
 * URL must be assigned before the dialog's view is created.
 */
package eu.valvolix.web.ticketshistory;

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

public class MyTicketOverlayWebPopupFragment extends DialogFragment {

	private WebView     mMyTicketWebView;
	private ProgressBar mProgressBar;
	/**
	 * Shared by all instances. The last value assigned before onCreateView is the page shown.
	 */
	public static String mURL= "";

	public MyTicketOverlayWebPopupFragment(){
		super();
		// Setting the style in the constructor ensures it is in place before the dialog is built.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);   // removes the title bar of the dialog
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.my_ticket_overlay_web_popup_fragment, container, false);
		// A transparent window lets only the inflated layout and the transparent WebView show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		setUpButtons(v);

		mProgressBar = (ProgressBar)v.findViewById(R.id.myTicketOverlayWebPopupProgressBar);
		mProgressBar.setVisibility(View.VISIBLE);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mMyTicketWebView = (WebView) v.findViewById(R.id.myTicketOverlayWebPopupWebView);
		// Fully transparent page background, so the dialog's own layout shows behind the content.
		mMyTicketWebView.setBackgroundColor(0x00000000);
		mMyTicketWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	    mMyTicketWebView.getSettings().setJavaScriptEnabled(true);
	    mMyTicketWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    mMyTicketWebView.getSettings().setAllowFileAccess(true);
	    mMyTicketWebView.setEnabled(true);
	    mMyTicketWebView.setWebChromeClient(new LottoChromeClient());
	    mMyTicketWebView.setWebViewClient(new LottoWebViewClient());
	    // Loading starts immediately, and the progress bar stays visible until onPageFinished.
	    mMyTicketWebView.loadUrl(mURL); 
		
		// DEBUG
		if(Settings.useLogger == true){
			Log.w("Lotto:", "WelcomeMessageFragment onCreateView() ---> " + mURL);
		}

		// Setting a listener replaces the one from setUpButtons, and both call dismiss().
		Button closeButton = (Button)v.findViewById(R.id.myTicketOverlayWebPopupCloseButton); 
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}

	private void setUpButtons(View v){

		Button closeButton = (Button)v.findViewById(R.id.myTicketOverlayWebPopupCloseButton); 
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs however the dialog closes, whether by the button or by another dismissal.
		super.onDismiss(dialog);
		
		// disable ticket pop-up indicator
		HomeActivity.mIsShowingTicketDetails = false;
		MyTicketsActivity.mIsShowingTicketDetails = false;
		PlayerNewsfeedActivity.mIsShowingTicketDetails = false;
	}

	private class LottoWebViewClient extends WebViewClient {
		
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	// On each finished load, the progress bar is hidden and the WebView is made visible.
	    	mProgressBar.setVisibility(View.GONE);
	    	mMyTicketWebView.setVisibility(View.VISIBLE);
	    }
	}

	/**
	 * Adds no overrides, so it behaves as a plain WebChromeClient.
	 */
	private class LottoChromeClient extends WebChromeClient {
	
	}
}

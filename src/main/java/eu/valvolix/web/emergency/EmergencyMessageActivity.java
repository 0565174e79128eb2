/*
 * Shows a client alert message as a full-screen web page. The title, link and button behaviour all
 * come from the brand info loaded when the activity is created. The link loads in a WebView with
 * JavaScript enabled, and the progress bar is hidden once the page finishes. The OK button's
 * action depends on the alert state string.
 */
package eu.valvolix.web.emergency;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.dataobjects.BrandInfoDO;

/**
 * Activity that shows the emergency_message_activity_layout
 */
public class EmergencyMessageActivity extends BaseActivity {

    private Button mOKButton;
    private String mTitle;
    private String mURL;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_message_activity_layout);
        // Must follow setContentView, because setUpUI looks up views that only exist once the
        // layout is inflated.
        setUpUI();
    }

    private void setUpUI() {
        BrandInfoDO brandInfo = checkForBrandInfo();
        mTitle = brandInfo.ClientAlertMessageTitle;
        mURL = brandInfo.ClientAlertMessageLink;
        mOKButton = (Button) findViewById(R.id.emergencyMessageOkButton);
        // Declared final so the anonymous click listener can capture it.
        final String stateAction = brandInfo.ClientAlertMessageState;
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "DSP" opens the home activity with argument 0 before finishing. "EXT" only
                // finishes. Any other state leaves the button doing nothing.
                if (stateAction.equalsIgnoreCase("DSP")) {
                    getBaseActivity().startHomeActivity(0);
                    finish();
                } else if (stateAction.equalsIgnoreCase("EXT")) {
                    finish();
                }
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.emergencyMessageProgressBar);
        mWebView = (WebView) findViewById(R.id.emergencyMessageWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setEnabled(true);
        mWebView.setWebChromeClient(new LottoChromeClient());
        mWebView.setWebViewClient(new LottoWebViewClient());
        // With no link, no page load starts, so onPageFinished never runs and the progress bar
        // stays as laid out.
        if (mURL != null) {
            mWebView.loadUrl(mURL);
        }
        actionBarSetup();
    }

    private void actionBarSetup() {
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionbar.setIcon(R.drawable.action_bar_main_icon);
        // A missing title leaves the action bar's default title in place.
        if (mTitle != null) {
            actionbar.setTitle(mTitle);
        }
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Overrides nothing, so the WebView gets default WebChromeClient behaviour.
     */
    private class LottoChromeClient extends WebChromeClient {
    }

    private class LottoWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Nothing in this class shows the bar again, so later page loads run without it.
            mProgressBar.setVisibility(View.GONE);
        }
    }
}

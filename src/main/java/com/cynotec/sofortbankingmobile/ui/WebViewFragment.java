/*
 * Hosts the payment web page and surrounds it with a URL field, a progress bar, a cancel button
 * and a lock icon. onCreateView reads the payment URL and two confirmation flags from the hosting
 * activity's intent, rejects an invalid URL with a closing dialog, or else wires the WebView to a
 * SofortWebViewClient, starts a root CA pinning check and loads the page. The client then calls
 * back into this fragment: urlChanged refreshes the URL text and certificate icon,
 * transactionCompleted sets RESULT_OK and closes, and handleByOsRequest hands links to other apps.
 * A failed pinning check and the cancel button both end in closePage, which finishes the activity,
 * optionally after a yes/no dialog.
 */
package com.cynotec.sofortbankingmobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynotec.R;
import com.cynotec.sofortbankingmobile.Certificate.CertificateDetails;
import com.cynotec.sofortbankingmobile.Certificate.CertificateDetailsExtractor;
import com.cynotec.sofortbankingmobile.Certificate.CertificateDialogFragment;
import com.cynotec.sofortbankingmobile.Certificate.IRootCAPinningResult;
import com.cynotec.sofortbankingmobile.Certificate.RootCAPinning;
import com.cynotec.sofortbankingmobile.HandledByOsRequestListener;
import com.cynotec.sofortbankingmobile.PaymentUrlValidator;
import com.cynotec.sofortbankingmobile.SofortUrlWorkflowHandler;
import com.cynotec.sofortbankingmobile.SofortUserAgent;
import com.cynotec.sofortbankingmobile.SofortWebViewClient;
import com.cynotec.sofortbankingmobile.TransactionCompletedListener;
import com.cynotec.sofortbankingmobile.UrlWatcher;

/**
 * Implements several listener interfaces so that this single fragment receives the web client's
 * URL changes, transaction completion, hand-off requests and the pinning result.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends Fragment implements View.OnClickListener, UrlWatcher, UrlListener, TransactionCompletedListener, HandledByOsRequestListener, IRootCAPinningResult {

    /**
     * Used when the intent carries no value, so both confirmation dialogs are on by default.
     */
    private static final boolean USER_CONFIRM_CLOSE_DEFAULT = true;
    private static final boolean USER_CONFIRM_LEAVE_DEFAULT = true;

    /**
     * The extractor turns the WebView's SslCertificate into the CertificateDetails shown in the
     * dialog and used for the lock colour.
     */
    protected CertificateDetailsExtractor certExtractor = new CertificateDetailsExtractor();
    protected PaymentUrlValidator paymentUrlValidator = new PaymentUrlValidator();
    /**
     * Created with the fragment, registered in the constructor for completion events and later
     * added as a URL listener, so it sees each page change.
     */
    protected SofortUrlWorkflowHandler urlWorkflowHandler = new SofortUrlWorkflowHandler();
    protected Button cancelBtn;
    protected TextView urlTextField;
    protected ProgressBar progressbarWebView;
    protected ImageView ivCertIcon;

    /**
     * Supplies the suffix appended to the WebView's default user agent string in onCreateView.
     */
    protected SofortUserAgent sofortUserAgent;

    /**
     * Replaced on every page change by loadCertificateDetailsForNewPage; null until the first
     * change arrives.
     */
    private CertificateDetails currentCertificateDetails;

    /**
     * Both flags are overwritten from the intent in onCreateView before any page is loaded.
     */
    protected Boolean EnabledUserConfirmClose;
    protected Boolean EnabledUserConfirmLeave;

    public CertificateDetails getCurrentCertificateDetails() {
        return currentCertificateDetails;
    }

    /**
     * Also refreshes the lock icon, so it may only be called after onCreateView has bound
     * ivCertIcon.
     */
    public void setCurrentCertificateDetails(CertificateDetails currentCertificateDetails) {
        this.currentCertificateDetails = currentCertificateDetails;
        updateLockSymbol();
    }

    /**
     * Registering here means completion events reach this fragment from the first page load
     * onward.
     */
    public WebViewFragment() {
        urlWorkflowHandler.addTransactionCompletedListener(this);
        this.sofortUserAgent = new SofortUserAgent();
        EnabledUserConfirmClose = USER_CONFIRM_CLOSE_DEFAULT;
    }

    public String getPassedArgumentUrl() {
        Bundle extras = getActivity().getIntent().getExtras();
        // Returns null when the intent has no payment URL, which the validator then has to reject.
        return extras.getString(SofortWebViewActivity.PAYMENT_URL);
    }

    public Boolean getPassedArgumentUserConfirmClose() {
        Bundle extras = getActivity().getIntent().getExtras();
        // The stored default applies when the key is absent, for example no extra means
        // confirmation stays on.
        return extras.getBoolean(SofortWebViewActivity.USER_CONFIRM_CLOSE_ACTIVE, USER_CONFIRM_CLOSE_DEFAULT);
    }

    public Boolean getPassedArgumentUserConfirmLeave() {
        Bundle extras = getActivity().getIntent().getExtras();
        return extras.getBoolean(SofortWebViewActivity.USER_CONFIRM_LEAVE_ACTIVE, USER_CONFIRM_LEAVE_DEFAULT);
    }

    /**
     * Only an extended-validation certificate gets the green lock; no certificate or a normal one
     * shows the black lock.
     */
    private void updateLockSymbol() {
        if (this.currentCertificateDetails != null && this.currentCertificateDetails.IsEV) {
            setGreenLock();
        } else {
            setBlackLock();
        }
    }

    private void setBlackLock() {
        ivCertIcon.setImageResource(R.drawable.lock64);
    }

    private void setGreenLock() {
        ivCertIcon.setImageResource(R.drawable.lockev64);
    }

    /**
     * One listener serves both clickable views, told apart by view id.
     */
    @Override
    public void onClick(View view) {
        int senderId = view.getId();
        if (senderId == R.id.btnCancel) {
            closePage(this.EnabledUserConfirmClose);
        } else if (senderId == R.id.ivCertIcon) {
            displayCertificatePopup(view);
        }
    }

    /**
     * With confirmation, the positive button re-enters this method with false, which finishes the
     * activity; the negative button only dismisses the dialog and the page stays open.
     */
    void closePage(Boolean confirmAbort) {
        if (confirmAbort) {
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(R.string.abort_payment_process)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closePage(false);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            this.getActivity().finish();
        }
    }

    /**
     * Passes the details of the page currently shown; if none have been extracted yet, the dialog
     * shows empty fields.
     */
    void displayCertificatePopup(View view) {
        FragmentManager fm = getFragmentManager();
        CertificateDialogFragment certDetailsFragment = new CertificateDialogFragment(getCurrentCertificateDetails());
        certDetailsFragment.show(fm, "fragment_certificate_dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here; the platform adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_sofort_web_view, container, false);

        String url = getPassedArgumentUrl();
        // The flags must be read before the URL check because closePage and handleByOsRequest
        // depend on them later.
        this.EnabledUserConfirmClose = getPassedArgumentUserConfirmClose();
        this.EnabledUserConfirmLeave = getPassedArgumentUserConfirmLeave();

        // On an invalid URL none of the views are bound and nothing is loaded; both OK and
        // cancelling the dialog with back finish the activity.
        if (!paymentUrlValidator.isValid(url)) {
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(R.string.invalid_payment_url)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closePage(false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            closePage(false);
                        }
                    })
                    .show();
        } else {
            WebView webView = (WebView) rootView.findViewById(R.id.sofortWebView);

            ivCertIcon = (ImageView) rootView.findViewById(R.id.ivCertIcon);
            urlTextField = (TextView) rootView.findViewById(R.id.tvUrl);
            cancelBtn = (Button) rootView.findViewById(R.id.btnCancel);
            progressbarWebView = (ProgressBar) rootView.findViewById(R.id.progressbarWebView);

            cancelBtn.setOnClickListener(this);
            ivCertIcon.setOnClickListener(this);

            // Moves focus into the WebView so keyboard input goes to the page rather than the URL
            // field.
            webView.requestFocus(View.FOCUS_DOWN);
            // The watcher gets this fragment so it can react to the URL text that urlChanged
            // writes.
            urlTextField.addTextChangedListener(new UrlTextFieldTextWatcher(this));

            ivCertIcon.setOnClickListener(this);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            String currentUserAgentString = webSettings.getUserAgentString();
            // The extension is appended after a space, so a default agent A and extension B become
            // "A B", and the server still sees the normal browser agent.
            String newUserAgent = currentUserAgentString + " " + sofortUserAgent.GetUserAgentExtension();
            webSettings.setUserAgentString(newUserAgent);

            SofortWebViewClient webViewClient = new SofortWebViewClient(urlWorkflowHandler);

            // Order of registration: this fragment is added before the workflow handler, so both
            // learn of each new page.
            webViewClient.addUrlListener(this);
            webViewClient.addUrlListener(urlWorkflowHandler);
            // Requests to open a URL outside the WebView come back to handleByOsRequest.
            webViewClient.addExecuteThroughNativeAppListener(this);

            webView.setWebViewClient(webViewClient);

            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // The progress value reported by the WebView goes straight to the bar;
                    // urlChanged resets it to zero.
                    progressbarWebView.setProgress(progress);
                }
            });

            // RootCA pinning
            RootCAPinning rootCAPinning = new RootCAPinning();
            // The result reaches this fragment through processPinngingResult, which is why the
            // delegate is set before the check is started.
            rootCAPinning.delegate = this;
            rootCAPinning.execute(url);

            // Loading is started here regardless of the pinning outcome; a failed check only
            // closes the page through the dialog in processPinngingResult.
            webView.loadUrl(url);
        }

        return rootView;
    }

    @Override
    public String GetCurrentUrl() {
        String result = null;

        View someView = this.getView();
        if (someView != null) {
            WebView webView = (WebView) someView.findViewById(R.id.sofortWebView);
            if (webView != null) {
                result = webView.getUrl();
            }
        }

        return result;
    }

    @Override
    public void urlChanged(String url) {
        urlTextField.setText(url);
        loadCertificateDetailsForNewPage();
        hideProgressBar();
    }

    /**
     * Sets the progress to zero rather than changing the bar's visibility.
     */
    private void hideProgressBar() {
        progressbarWebView.setProgress(0);
    }

    private void loadCertificateDetailsForNewPage() {
        // Both null checks make this a no-op when called before the view exists.
        View someView = this.getView();
        if (someView != null) {
            WebView webView = (WebView) someView.findViewById(R.id.sofortWebView);
            if (webView != null) {
                // The WebView returns null for a page without an SSL certificate; the result of
                // extract then decides the lock colour.
                SslCertificate cert = webView.getCertificate();
                CertificateDetails certificateDetails = certExtractor.extract(cert);
                setCurrentCertificateDetails(certificateDetails);
            }
        }
    }

    @Override
    public void transactionCompleted() {
        this.getActivity().setResult(Activity.RESULT_OK);
        closePage(false);
    }

    /**
     * The url parameter is final so the dialog's button listener can use it.
     */
    @Override
    public void handleByOsRequest(final String url) {
        // With confirmation on, declining keeps the user on the current page and nothing is
        // opened.
        if (this.EnabledUserConfirmLeave) {
            new AlertDialog.Builder(WebViewFragment.this.getActivity())
                    .setTitle(R.string.leave_the_app_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            executeInNativeApp(url);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            executeInNativeApp(url);
        }
    }

    private void executeInNativeApp(String url) {
        // An ACTION_VIEW intent lets the system pick whatever installed app handles the URL's
        // scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            WebViewFragment.this.getView().getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no installed app handles this URL; stay on the payment page
        }
    }

    /**
     * A true result leaves the page as it is; on false, both the positive button and cancelling
     * with back finish the activity, so the user cannot continue past a failed check.
     */
    @Override
    public void processPinngingResult(Boolean result) {
        if (!result) {
            new AlertDialog.Builder(this.getActivity())
                    .setTitle(R.string.attention)
                    .setMessage(R.string.certificate_pinning_text)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closePage(false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            closePage(false);
                        }
                    })
                    .show();
        }
    }

}

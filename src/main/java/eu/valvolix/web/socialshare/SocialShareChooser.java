package eu.valvolix.web.socialshare;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.share.widget.ShareButton;
import com.google.android.gms.plus.PlusShare;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.dataobjects.NewsFeed;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.playernewsfeed.PlayerNewsfeedActivity;

/**
 * Dialog offering Facebook, Google Plus, WhatsApp and email sharing of one news item. The
 * three-argument constructors set exactly one parent activity. The context-only constructor sets
 * neither parent and leaves all share strings empty, so the email and Google Plus actions then do
 * nothing.
 */
public class SocialShareChooser extends DialogFragment {

    /** General button for sharing items via Facebook */
    private ShareButton mFbButton;
    /** General button for sharing items via Google Plus */
    private Button mGpButton;
    /** General button for sharing items via WhatsApp */
    private Button mWsButton;
    /** General button for sharing items via other email client */
    private Button mEmailButton;

    /** The body text to be shared for current social component */
    private String textToShare = "";
    /** The URL to be shared for current social component */
    private String urlToShare = "";
    /** The image url to be shared for current social component */
    private String imageUrlToShare = "";
    /** The title to be shared for current social component */
    private String titleToShare = "";

    /**
     * At most one of these two is non-null. Email and Google Plus sharing check the home parent
     * first.
     */
    private HomeActivity mHomeParent;
    private PlayerNewsfeedActivity mPlayerNewsfeedParent;
    Context mContext;

    // Constructors
    /**
     * Empty constructor used by the system when it recreates the fragment.
     */
    public SocialShareChooser() {
    }

    /**
     * Constructor for a non-cancelable chooser.
     * @param context base activity reference
     */
    public SocialShareChooser(Context context) {
        mContext = context;
        // Only this constructor disables cancelling. The other two keep the default.
        setCancelable(false);
    }

    /**
     * Constructor
     * @param context base activity reference
     * @param homeActivity the HomeActivity parent of the fragment
     * @param currentNewsItem the news item to be shared
     */
    public SocialShareChooser(Context context, HomeActivity homeActivity, NewsFeed currentNewsItem) {
        mContext = context;
        mHomeParent = homeActivity;
        // currentNewsItem must be non-null. A null field here later becomes the text "null" in the
        // WhatsApp message.
        textToShare = currentNewsItem.SocialShareBody;
        urlToShare = currentNewsItem.SocialShareLinkUrl;
        imageUrlToShare = currentNewsItem.SocialShareImageUrl;
        titleToShare = currentNewsItem.SocialShareTitle;
        // 0 selects the default theme for the no-title style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Constructor
     * @param context base activity reference
     * @param playerNewsfeedActivity the PlayerNewsfeedActivity parent of the fragment
     * @param currentNewsItem the news item to be shared
     */
    public SocialShareChooser(Context context, PlayerNewsfeedActivity playerNewsfeedActivity, NewsFeed currentNewsItem) {
        mContext = context;
        mPlayerNewsfeedParent = playerNewsfeedActivity;
        textToShare = currentNewsItem.SocialShareBody;
        urlToShare = currentNewsItem.SocialShareLinkUrl;
        imageUrlToShare = currentNewsItem.SocialShareImageUrl;
        titleToShare = currentNewsItem.SocialShareTitle;
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Basic method to inflate the fragment to the content and members instantiation
     * @param inflater layout inflater
     * @param container view group container
     * @param savedInstanceState saved instance state used to restore if needed the state
     * @return the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_share_dialog_fragment, container);

        // Makes the dialog background transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Setups the features
        setUpButtons(view);

        return view;
    }

    /**
     * Sets up buttons attributes
     * @param view the view on which the social components are added
     */
    private void setUpButtons(View view) {
        mFbButton = (ShareButton) view.findViewById(R.id.socialShareFbButton);
        mFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both parents are passed, one of them null.
                BaseActivity.getBaseActivity().shareViaFacebookSDK(mHomeParent, mPlayerNewsfeedParent, titleToShare, textToShare, urlToShare, imageUrlToShare);
                dismiss();
            }
        });

        mGpButton = (Button) view.findViewById(R.id.socialShareGpButton);
        mGpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaGooglePlus();
                dismiss();
            }
        });

        // Checked once, when the view is created. If WhatsApp is removed while the dialog is open,
        // the catch in shareViaWhatsApp absorbs the failure.
        boolean whatsAppFound = BaseActivity.isAppInstalled(getActivity(), "com.whatsapp");
        mWsButton = (Button) view.findViewById(R.id.socialShareWsButton);
        mWsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaWhatsApp();
                dismiss();
            }
        });
        if (!whatsAppFound) {
            mWsButton.setVisibility(View.GONE);
        }

        mEmailButton = (Button) view.findViewById(R.id.socialShareEmailButton);
        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaEmail();
                dismiss();
            }
        });
    }

    /**
     * Shares the text with WhatsApp
     */
    private void shareViaWhatsApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, textToShare + urlToShare);
        try {
            // A missing target is swallowed, so the tap just closes the dialog.
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Shares the text via email
     */
    private void shareViaEmail() {
        // With an empty recipient list, the user fills in the address. ACTION_SENDTO with
        // "mailto:" limits handlers to email apps.
        final String[] emails = new String[0];
        Intent sharingIntent = new Intent(Intent.ACTION_SENDTO);
        sharingIntent.setData(Uri.parse("mailto:"));
        sharingIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
        // The subject carries the body text, and the mail body carries only the URL.
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, textToShare);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);

        // Picks the parent activity
        if (mHomeParent != null) {
            // Verifies the intent will resolve to an activity
            if (sharingIntent.resolveActivity(mHomeParent.getPackageManager()) != null) {
                // The resolve check avoids ActivityNotFoundException. If no app matches, nothing
                // is launched.
                startActivity(sharingIntent);
            }
        } else if (mPlayerNewsfeedParent != null) {
            // Verifies the intent will resolve to an activity
            if (sharingIntent.resolveActivity(mPlayerNewsfeedParent.getPackageManager()) != null) {
                startActivity(sharingIntent);
            }
        }
    }

    /**
     * Shares the text via Google Plus
     */
    private void shareViaGooglePlus() {
        // Picks the parent activity
        Intent shareIntent;
        if (mHomeParent != null) {
            // urlToShare must be non-null, because Uri.parse requires a string.
            shareIntent = new PlusShare.Builder(mHomeParent.getApplicationContext())
                    .setType("text/plain")
                    .setText(textToShare)
                    .setContentUrl(Uri.parse(urlToShare))
                    .getIntent();
            startActivityForResult(shareIntent, 0);
        } else if (mPlayerNewsfeedParent != null) {
            shareIntent = new PlusShare.Builder(mPlayerNewsfeedParent.getApplicationContext())
                    .setType("text/plain")
                    .setText(textToShare)
                    .setContentUrl(Uri.parse(urlToShare))
                    .getIntent();
            startActivityForResult(shareIntent, 0);
        }
    }
}

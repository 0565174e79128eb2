/*
 * Shows an untitled About dialog that lists a fixed client version and client API version next to
 * the server version and environment read from the stored brand info. onCreateView inflates the
 * layout, fills the text views, wires the OK button and attaches a tap counter to the outer
 * layout. When Settings.useServerChanger is on, five taps on that layout turn the server chooser
 * back on through BaseActivity and its service storage.
 */
package eu.valvolix.web.about;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.BrandInfoDO;

public class AboutDialogFragment extends DialogFragment
{

    private Button mAboutOkButton;
    private TextView mAboutClientVersionTextView;
    private TextView mAboutServerVersionTextView;
    private TextView mAboutClientAPIVersionTextView;
    private TextView mAboutServerEnvironmentTextView;

    Context mContext;

    /**
     * Counts taps on the outer layout. The click listener shares it, and it goes back to zero
     * after each fifth tap and each time the view is created.
     */
    private int tapCounter = 0;


    /**
     * Both constructors request STYLE_NO_TITLE here because the style must be set before the
     * dialog is built; it removes the window's title bar.
     */
    public AboutDialogFragment()
    {
        setStyle(STYLE_NO_TITLE, 0);
    }

    public AboutDialogFragment(Context context)
    {
        mContext = context;
        setStyle(STYLE_NO_TITLE, 0);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.about_dialog_fragment, container);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpTextViews(view);
        setUpButtons(view);
        getDialog().setTitle(getString(R.string.about_screen_title));
        LinearLayout aboutLinearLayout = (LinearLayout) view.findViewById(R.id.aboutLinearLayout);
        aboutLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Settings.useServerChanger)
                {
                    tapCounter++;

                    // Example: taps one to four only raise the count. The fifth tap shows the
                    // toast, saves that the chooser should show again, turns off its stealth mode
                    // and restarts the count, so the tenth tap triggers it again.
                    if (tapCounter == 5) {
                        tapCounter = 0;
                        BaseActivity.getBaseActivity().makeToast("You Will See Server Chooser Again..");
                        BaseActivity.getBaseActivity().saveShouldShowServerChanger(true);
                        BaseActivity.getBaseActivity().getService().getPermanentStorage().saveIsServerChangerInStealthMode(false);

                    }
                }
            }
        });
        tapCounter = 0;
        return view;
    }

    private void setUpButtons(View view)
    {
        mAboutOkButton = (Button) view.findViewById(R.id.aboutOkButton);
        mAboutOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
            }
        });
    }

    /**
     * Fills the four version lines from the BrandInfoDO stored under key.lotto.branding.info.do.
     * When nothing is stored, the text views keep their inflated text.
     */
    private void setUpTextViews(View view)
    {
        mAboutClientVersionTextView = (TextView) view.findViewById(R.id.aboutClientVersionTextView);
        mAboutServerVersionTextView = (TextView) view.findViewById(R.id.aboutServerVersionTextView);
        mAboutClientAPIVersionTextView = (TextView) view.findViewById(R.id.aboutClientAPIVersionTextView);
        mAboutServerEnvironmentTextView = (TextView) view.findViewById(R.id.aboutServerEnvironmentTextView);

        BrandInfoDO brandInfoDO =(BrandInfoDO) BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do");

        if(brandInfoDO != null)
        {
            // If reading ServerInfo throws, the lines already set keep their new text and the rest
            // stay as inflated. The failure is only logged, and only when Settings.useLogger is
            // on.
            try
            {
                // The client version is a fixed literal rather than a value read from the
                // installed package, so changing what is shown means editing this string.
                String mClientVersion = "A1.3.5.9";
                mAboutClientVersionTextView.setText(getString(R.string.about_client_version) + " " + mClientVersion);

                String mServerVersion = brandInfoDO.ServerInfo.ServerVersion;
                mAboutServerVersionTextView.setText(getString(R.string.about_server_version) + " " + mServerVersion);

                String mClientAPIVersion = "1";
                mAboutClientAPIVersionTextView.setText(getString(R.string.about_client_api_version) + " " + mClientAPIVersion);

                String mServerEnvironment = brandInfoDO.ServerInfo.ServerEnvironment;
                mAboutServerEnvironmentTextView.setText(getString(R.string.about_server_environment) + " " + mServerEnvironment);
            }
            catch (Exception e)
            {
                if(Settings.useLogger)
                {
                    Log.w("Lotto:", "AboutDialogFragment ---> setUpTextViews(View view)");
                }
            }
        }
    }




}

/*
 * Shows a picker that cannot be cancelled, in which the user chooses the server number used during
 * splash start-up. Each button writes the number into the static Settings.mServerToUse and has the
 * owning SplashActivity store it and start the brand info request. The button then stores whether
 * the picker should appear again, based on the check box, and dismisses. The SplashActivity comes
 * from the two-argument constructor or, failing that, from the hosting activity in onCreateView,
 * and every button handler calls into it.
 */
package eu.valvolix.web.splash;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.service.LottoService;

public class ChangeServerDialogFragment extends DialogFragment {
    /**
     * Set by the constructors and replaced by the host activity in onCreateView; it is not read
     * anywhere in this class.
     */
    Context mContext;

    private Button mQAButton;
    private Button mDevButton;
    private Button mStagingButton;
    private Button mProductionButton;
    private Button mInstallButton;

    /**
     * Must be non-null before any button is pressed, since every click handler calls into it.
     */
    private SplashActivity mParent;

    private CheckBox mDoNotShowCheckBox;

    public ChangeServerDialogFragment() {
    }

    /**
     * This constructor leaves mParent null. The button handlers call into mParent, so the picker
     * needs the two-argument constructor or a SplashActivity host.
     */
    public ChangeServerDialogFragment(Context context) {
        mContext = context;
        // Only the buttons close the picker, and only they start the brand info request, so back
        // or an outside tap must not dismiss it and leave the splash waiting.
        this.setCancelable(false);
    }

    public ChangeServerDialogFragment(Context context, SplashActivity parent) {
        mContext = context;
        mParent = parent;
        this.setCancelable(false);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recovers the parent when a constructor without it was used, for example when the
        // framework recreates the fragment; only a SplashActivity host qualifies.
        if (mParent == null && getActivity() instanceof SplashActivity) {
            mParent = (SplashActivity) getActivity();
            mContext = mParent;
        }
        // The window gets color 0, which has zero alpha, so only the layout's own drawing shows
        // around the picker.
        View v = inflater.inflate(R.layout.change_server_dialog_fragment,
                container);
        ((DialogFragment) this).getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(0));
        setUpCheckBox(v);
        setUpButtons(v);
        getDialog().setTitle(getString(R.string.about_screen_title));
        return v;
    }

    /**
     * All five buttons run the same steps and differ only in the server number (QA 1, Dev 2,
     * Staging 0, Production 3, Install 0); Install also raises LottoService.shouldDownloadUpdate.
     */
    private void setUpButtons(View v) {
        mQAButton = (Button) v.findViewById(R.id.changeServerQAButton);
        mQAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the in-memory value and the stored value are updated, so this run and later
                // runs that skip the picker use the same choice.
                Settings.mServerToUse = 1;
                mParent.saveCurrentServer(1);
                mParent.getFromServerBrandInfo();

                // Checked means do not show again: the stored flag becomes false and
                // checkIsDeviceOnline skips the picker on later starts; unchecked keeps it true.
                if(mDoNotShowCheckBox.isChecked()) {
                    mParent.saveShouldShowServerChanger(false);
                } else {
                    mParent.saveShouldShowServerChanger(true);
                }

                dismiss();
            }
        });

        mDevButton = (Button) v.findViewById(R.id.changeServerDevButton);
        mDevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.mServerToUse = 2;
                mParent.saveCurrentServer(2);
                mParent.getFromServerBrandInfo();

                if(mDoNotShowCheckBox.isChecked()) {
                    mParent.saveShouldShowServerChanger(false);
                } else {
                    mParent.saveShouldShowServerChanger(true);
                }

                dismiss();
            }
        });

        mStagingButton = (Button) v.findViewById(R.id.changeServerStagingButton);
        mStagingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.mServerToUse = 0;
                mParent.saveCurrentServer(0);
                mParent.getFromServerBrandInfo();

                if(mDoNotShowCheckBox.isChecked()) {
                    mParent.saveShouldShowServerChanger(false);
                } else {
                    mParent.saveShouldShowServerChanger(true);
                }

                dismiss();
            }
        });

        mProductionButton = (Button) v.findViewById(R.id.changeServerProductionButton);
        mProductionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.mServerToUse = 3;
                mParent.saveCurrentServer(3);
                mParent.getFromServerBrandInfo();

                if(mDoNotShowCheckBox.isChecked()) {
                    mParent.saveShouldShowServerChanger(false);
                } else {
                    mParent.saveShouldShowServerChanger(true);
                }

                dismiss();
            }
        });

        mInstallButton = (Button) v.findViewById(R.id.changeServerInstallButton);
        mInstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same server number as Staging; the flag below is what sets it apart.
                Settings.mServerToUse = 0;
                mParent.saveCurrentServer(0);
                mParent.getFromServerBrandInfo();

                if(mDoNotShowCheckBox.isChecked()) {
                    mParent.saveShouldShowServerChanger(false);
                } else {
                    mParent.saveShouldShowServerChanger(true);
                }

                // A static field, so it stays set for the rest of the process unless other code
                // clears it.
                LottoService.shouldDownloadUpdate = true;

                dismiss();
            }
        });
    }

    private void setUpCheckBox(View v) {
        // Kept in a field because the click handlers read its state at the moment a button is
        // pressed.
        mDoNotShowCheckBox = (CheckBox) v.findViewById(R.id.changeServerDontShowCheckBox);

    }
}

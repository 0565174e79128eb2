/*
 * Asks what to do when the user tries to leave the popup while the shown line is only partly
 * filled. Back only closes this overlay; random fill and clear forward to the popup's fillTheLine
 * and clearCurrentLine, then close it. The popup reference lives only in a field, so a framework
 * recreation through the no-arg constructor leaves it null, and onStart then closes the overlay at
 * once.
 */
package eu.valvolix.web.ejpten;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.valvolix.web.R;

public class EurojackpotTenPopupOverlayFragment extends DialogFragment {

    private EurojackpotTenPopupDialogFragment mPopup;
    private int mCurrentLine;

    public EurojackpotTenPopupOverlayFragment() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * The line index is captured when the overlay opens. Fill uses it, while clear acts on
     * whichever page the popup is showing.
     */
    public EurojackpotTenPopupOverlayFragment(EurojackpotTenPopupDialogFragment popup, int line) {
        setStyle(STYLE_NO_TITLE, 0);
        mPopup = popup;
        mCurrentLine = line;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ticket_not_ready_buttons_overlay_layout, container, false);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // make the background of the main dialog transparent

        setUpButtons(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPopup == null) {
            // Recreated by the platform without its popup, so there is nothing to act on.
            dismiss();
        }
    }

    private void setUpButtons(View view) {

        Button backButton = (Button) view.findViewById(R.id.overlayBackToEditButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button randomFillButton = (Button)view.findViewById(R.id.overlayRandomFillButton);
        randomFillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.fillTheLine(mCurrentLine);
                dismiss();
            }
        });

        Button clearButton = (Button)view.findViewById(R.id.overlayClearLineButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.clearCurrentLine();
                dismiss();
            }
        });

    }


}

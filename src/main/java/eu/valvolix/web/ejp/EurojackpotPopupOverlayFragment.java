/*
 * Offers three ways out when the user tries to leave an incomplete line: go back to editing, fill
 * the line at random, or clear it. It acts on the EurojackpotPopupDialogFragment and the line
 * index given to its two-argument constructor, and its last two buttons call back into that popup
 * before closing the overlay.
 */
package eu.valvolix.web.ejp;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.valvolix.web.R;

public class EurojackpotPopupOverlayFragment extends DialogFragment {

    /**
     * Set only by the two-argument constructor; null after a platform re-creation, which onStart
     * handles.
     */
    private EurojackpotPopupDialogFragment mPopup;
    private int mCurrentLine;

    public EurojackpotPopupOverlayFragment() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPopup == null) {
            // Recreated by the platform without its popup, so there is nothing to act on.
            dismiss();
        }
    }

    /**
     * The line is captured when the overlay opens and is used for the random fill.
     */
    public EurojackpotPopupOverlayFragment(EurojackpotPopupDialogFragment popup, int currentLine) {

        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        mPopup = popup;
        mCurrentLine = currentLine;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ticket_not_ready_buttons_overlay_layout,
                container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setUpButtons(rootView);

        return rootView;
    }

    private void setUpButtons(View v) {

        Button backToEditTicketButton = v.findViewById(R.id.
                overlayBackToEditButton);
        // Closes only the overlay; the popup stays locked on the incomplete line.
        backToEditTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button randomFillButton = v.findViewById(R.id.
                overlayRandomFillButton);
        randomFillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the captured line, which makes the popup rebuild its pages, and then
                // closes the overlay.
                mPopup.fillTheLine(mCurrentLine);
                dismiss();
            }
        });

        Button clearLineButton = v.findViewById(R.id.
                overlayClearLineButton);
        clearLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearCurrentLine empties the page the popup shows, leaving an empty line that
                // counts as ready.
                mPopup.clearCurrentLine();
                dismiss();
            }
        });
    }
}

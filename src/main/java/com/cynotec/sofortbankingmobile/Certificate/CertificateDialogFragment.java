/*
 * Shows a dialog that lists who a site certificate was issued to, who issued it and its validity
 * dates, taken from a CertificateDetails object handed in at construction. The details are kept in
 * a field and are only copied into the inflated layout's text views when the dialog view is
 * created. If no details are present, the labels keep whatever text the layout gives them.
 */
package com.cynotec.sofortbankingmobile.Certificate;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynotec.R;

public class CertificateDialogFragment extends DialogFragment {

    /**
     * Set only through the one-argument constructor; null when built through the no-argument
     * constructor, which is also the one the platform uses when it recreates a fragment.
     */
    private CertificateDetails certificate;

    /**
     * Needed by the platform to re-instantiate the fragment; an instance made this way has no
     * certificate and shows an empty form.
     */
    public CertificateDialogFragment() {
    }

    /**
     * The usual entry point; the caller passes the details of the page currently shown, which may
     * be null.
     */
    public CertificateDialogFragment(CertificateDetails cert) {
        this();
        certificate = cert;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both the static captions and the empty content views that are filled in
        // below.
        View view = inflater.inflate(R.layout.fragment_certificate_dialog, container);

        getDialog().setTitle(R.string.certificateViewerTitle);

        // Guards every lookup and setText below, so a null certificate simply leaves the content
        // views untouched instead of failing.
        if (certificate != null) {
            // labels TO
            TextView issuedToCommonName = (TextView) view.findViewById(R.id.lbl_issuedTo_common_name_content);
            // Each content view is looked up by id from the layout just inflated; a missing id
            // would make findViewById return null and the setText below would throw.
            TextView issuedToOrganisation = (TextView) view.findViewById(R.id.lbl_issuedTo_organisation_content);
            TextView issuedToOrganisationalUnit = (TextView) view.findViewById(R.id.lbl_issuedTo_organisational_unit_content);
            // labels BY
            TextView issuedByCommonName = (TextView) view.findViewById(R.id.lbl_issuedBy_common_name_content);
            TextView issuedByOrganisation = (TextView) view.findViewById(R.id.lbl_issuedBy_organisation_content);
            TextView issuedByOrganisationalUnit = (TextView) view.findViewById(R.id.lbl_issuedBy_organisational_unit_content);
            // labels VALIDITY
            TextView validNotBefore = (TextView) view.findViewById(R.id.lbl_validity_notBefore_content);
            TextView validNotAfter = (TextView) view.findViewById(R.id.lbl_validity_notAfter_content);

            // the datum
            issuedToCommonName.setText(certificate.IssuedToCommonName);
            issuedToOrganisation.setText(certificate.IssuedToOrganisation);
            issuedToOrganisationalUnit.setText(certificate.IssuedToOrganisationalUnit);

            issuedByCommonName.setText(certificate.IssuedByCommonName);
            issuedByOrganisation.setText(certificate.IssuedByOrganisation);
            issuedByOrganisationalUnit.setText(certificate.IssuedByOrganisationalUnit);

            validNotBefore.setText(certificate.ValidNotBefore);
            validNotAfter.setText(certificate.ValidNotAfter);
        }

        return view;
    }
}

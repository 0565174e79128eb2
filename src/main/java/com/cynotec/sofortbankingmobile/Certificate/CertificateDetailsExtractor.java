/*
 * Copies an Android SslCertificate's subject, issuer and validity period into a new
 * CertificateDetails and turns the two dates into display text. Names come from the certificate's
 * DName objects, and the dates pass through formatDate.
 */
package com.cynotec.sofortbankingmobile.Certificate;

import android.net.http.SslCertificate;

import java.text.DateFormat;
import java.util.Date;

public class CertificateDetailsExtractor {

    public CertificateDetailsExtractor() {
    }

    /**
     * Returns null for a null certificate (plain http page, or nothing loaded yet).
     * IsEV stays false: the EV policy is not checked.
     */
    public CertificateDetails extract(SslCertificate cert) {
        if (cert == null) {
            return null;
        }
        CertificateDetails details = new CertificateDetails();

        SslCertificate.DName issuedTo = cert.getIssuedTo();
        // A missing subject leaves the three IssuedTo fields null instead of failing; the issuer
        // is handled the same way below.
        if (issuedTo != null) {
            details.IssuedToCommonName = issuedTo.getCName();
            details.IssuedToOrganisation = issuedTo.getOName();
            details.IssuedToOrganisationalUnit = issuedTo.getUName();
        }

        SslCertificate.DName issuedBy = cert.getIssuedBy();
        if (issuedBy != null) {
            details.IssuedByCommonName = issuedBy.getCName();
            details.IssuedByOrganisation = issuedBy.getOName();
            details.IssuedByOrganisationalUnit = issuedBy.getUName();
        }

        details.ValidNotBefore = formatDate(cert.getValidNotBeforeDate());
        details.ValidNotAfter = formatDate(cert.getValidNotAfterDate());
        return details;
    }

    private String formatDate(Date date) {
        // A null date gives a null field instead of an exception from the formatter.
        if (date == null) {
            return null;
        }
        // Uses the default date and time style and the device's default locale, so the text varies
        // by device and is for display, not for parsing back.
        return DateFormat.getDateTimeInstance().format(date);
    }
}

/*
 * Plain holder for a certificate's subject and issuer names, EV flag and validity dates; any field
 * may stay null.
 */
package com.cynotec.sofortbankingmobile.Certificate;

public class CertificateDetails {

    public boolean IsEV;

    public String IssuedToCommonName;
    public String IssuedToOrganisation;
    public String IssuedToOrganisationalUnit;

    public String IssuedByCommonName;
    public String IssuedByOrganisation;
    public String IssuedByOrganisationalUnit;

    /**
     * Dates are locale-formatted display text, not Date values, so they can't be compared.
     */
    public String ValidNotBefore;
    public String ValidNotAfter;
}

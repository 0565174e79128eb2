/*
 * Holds a player's personal and contact details together with the session they are sent with;
 * every field is public and unchecked.
 */
package eu.valvolix.web.dataobjects;

public class PlayerDetailsData {
    public String address;
    public String cellPhone;
    public String city;
    public String email;
    public String firstName;
    public String gender;
    public String languageCode;
    public String lastName;
    public SessionData sessionData;
    public String zipCode;

    /**
     * These defaults hold only when a caller leaves the fields alone: country "DE", currency
     * "EUR", empty phone and birth date, marketing email off.
     */
    public String countryCode = "DE";
    public String homePhone = "";
    public String birthDate = "";
    public String currencyCode = "EUR";
    public boolean allowMarketingEmail = false;
}

// Stand-in for the LottoApi.svc gateway: registration, login, sessions, player data, passwords, PINs.
package lottostub;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Account operations. Error ids are the client's (GatewayAPI constants); ids 506xx are the
 * stand-in's own for PIN mistakes (above 50000, so the client shows the text).
 */
public class Accounts {

    private static final String DEPOSIT_OPTIONS = "5,10,15,20,25,30,50,75,100,150";

    private final State state;

    Accounts(State state) {
        this.state = state;
    }

    // ---------------------------------------------------------------- operations

    /** Step one: e-mail and password (or a Facebook id) make a partial player, logged in at once. */
    JsonObject register(JsonObject request) {
        checkBrand(request);
        State.Player p;
        if (isSocial(request)) {
            String key = Gateway.text(request, "socialNetworkKey");
            if (key == null || key.isEmpty()) {
                throw new Gateway.Fail(50251, "Registrierung fehlgeschlagen", "Die Facebook-Anmeldung fehlt.");
            }
            if (state.playerBySocialKey(key) != null) {
                throw new Gateway.Fail(50003, "Registrierung fehlgeschlagen", "Dieses Facebook-Konto ist bereits registriert.");
            }
            String email = orEmpty(Gateway.text(request, "email")).trim();
            if (!email.isEmpty()) {
                checkNewEmail(email);
            }
            p = state.addPlayer(email, "");
            p.socialKey = key;
            p.registeredThrough = "S";
        } else {
            String email = orEmpty(Gateway.text(request, "email")).trim();
            checkNewEmail(email);
            String password = orEmpty(Gateway.text(request, "password"));
            checkPassword(password, Gateway.text(request, "confirmPassword"));
            p = state.addPlayer(email, password);
        }
        p.languageCode = language(request, p.languageCode);
        return loginInfo(p, state.openSession(p));
    }

    /** E-mail and password, or a known Facebook id ("F"); opens a new session. */
    JsonObject login(JsonObject request) {
        checkBrand(request);
        State.Player p;
        if (isSocial(request)) {
            String key = Gateway.text(request, "socialNetworkKey");
            p = key == null || key.isEmpty() ? null : state.playerBySocialKey(key);
        } else {
            String email = Gateway.text(request, "email");
            p = email == null ? null : state.player(email);
            if (p != null && (p.password.isEmpty() || !p.password.equals(Gateway.text(request, "password")))) {
                p = null;
            }
        }
        if (p == null) {
            throw new Gateway.Fail(50251, "Login fehlgeschlagen", "E-Mail oder Passwort falsch.");
        }
        if (p.disabled) {
            throw new Gateway.Fail(50253, "Konto gesperrt", "Ihr Konto ist gesperrt. Bitte wenden Sie sich an den Kundendienst.");
        }
        if (p.selfExcluded) {
            throw new Gateway.Fail(50254, "Spielpause", "Sie haben sich selbst vom Spiel ausgeschlossen.");
        }
        p.languageCode = language(request, p.languageCode);
        return loginInfo(p, state.openSession(p));
    }

    JsonObject logout(JsonObject request) {
        Gateway.loggedIn(state, request);
        state.sessions.remove(Gateway.number(Gateway.object(request, "sessionData"), "internalSessionId"));
        return new JsonObject();
    }

    /**
     * Step two and profile edits: absent fields stay as they are (also an empty birth date); the
     * result must be a complete, valid player, which then is no longer partial.
     */
    JsonObject playerDetailsUpdate(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        String email = orEmpty(Gateway.text(request, "email")).trim();
        if (!email.isEmpty() && !email.equalsIgnoreCase(p.email)) {
            checkNewEmail(email);
        }
        String firstName = update(request, "firstName", p.firstName);
        String lastName = update(request, "lastName", p.lastName);
        String address = update(request, "address", p.address);
        String city = update(request, "city", p.city);
        String zipCode = update(request, "zipCode", p.zipCode);
        String countryCode = update(request, "countryCode", p.countryCode);
        String cellPhone = update(request, "cellPhone", p.cellPhone);
        String homePhone = update(request, "homePhone", p.homePhone);
        String gender = update(request, "gender", p.gender);
        String languageCode = update(request, "languageCode", p.languageCode);
        String currencyCode = update(request, "currencyCode", p.currencyCode);
        String birthDate = orEmpty(Gateway.text(request, "birthDate")).trim();
        if (birthDate.isEmpty()) {
            birthDate = p.birthDate;
        }

        Gateway.Fail fail = null;
        fail = check(fail, firstName.length() >= 2 && firstName.length() <= 50, 50006, "Bitte geben Sie Ihren Vornamen ein (2 bis 50 Zeichen).");
        fail = check(fail, lastName.length() >= 2 && lastName.length() <= 50, 50007, "Bitte geben Sie Ihren Nachnamen ein (2 bis 50 Zeichen).");
        fail = check(fail, address.length() >= 3 && address.length() < 50, 50008, "Bitte geben Sie Straße und Hausnummer ein.");
        fail = check(fail, city.length() >= 3 && city.length() < 50, 50009, "Bitte geben Sie Ihren Wohnort ein.");
        fail = check(fail, zipCode.matches("\\d{5}"), 50010, "Die Postleitzahl muss fünf Ziffern haben.");
        fail = check(fail, countryCode.matches("[A-Za-z]{2}"), 50011, "Das Land ist unbekannt.");
        fail = check(fail, gender.isEmpty() || gender.equals("M") || gender.equals("F"), 50012, "Die Anrede ist ungültig.");
        fail = check(fail, isAdult(birthDate), 50013, "Sie müssen mindestens 18 Jahre alt sein (Geburtsdatum JJJJ-MM-TT).");
        fail = check(fail, languageCode.matches("[A-Za-z]{2}"), 50014, "Die Sprache ist unbekannt.");
        fail = check(fail, currencyCode.equals("EUR"), 50015, "Die Währung ist unbekannt.");
        fail = check(fail, homePhone.isEmpty() || homePhone.matches("[+0-9 /-]{6,20}"), 50016, "Die Telefonnummer ist ungültig.");
        fail = check(fail, cellPhone.isEmpty() || cellPhone.matches("[+0-9 /-]{6,20}"), 50017, "Die Mobilnummer ist ungültig.");
        if (fail != null) {
            throw fail;
        }

        boolean changed = !p.partial;
        if (!email.isEmpty()) {
            p.email = email;
        }
        p.firstName = firstName;
        p.lastName = lastName;
        p.address = address;
        p.city = city;
        p.zipCode = zipCode;
        p.countryCode = countryCode.toUpperCase();
        p.cellPhone = cellPhone;
        p.homePhone = homePhone;
        p.gender = gender;
        p.birthDate = birthDate;
        p.languageCode = languageCode.toUpperCase();
        p.currencyCode = currencyCode;
        if (request.has("allowMarketingEmail")) {
            p.allowMarketingEmail = request.get("allowMarketingEmail").getAsBoolean();
        }
        if (p.partial) {
            p.partial = false;
            p.verificationStatus = "UNV";
            p.permissionLevel = "INT";
        }
        if (changed) {
            state.addPlayerNews(p, 120, "Ihre persönlichen Daten wurden geändert.", "");
        }
        return playerUpdate(p, Gateway.number(Gateway.object(request, "sessionData"), "internalSessionId"));
    }

    /** The player's data, mainly the current balance. */
    JsonObject playerDetailsGet(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        return playerUpdate(p, Gateway.number(Gateway.object(request, "sessionData"), "internalSessionId"));
    }

    /** Sets a new password for the session's player; no old password is asked for. */
    JsonObject passwordChange(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        String password = orEmpty(Gateway.text(request, "password"));
        checkPassword(password, Gateway.text(request, "confirmPassword"));
        p.password = password;
        p.passwordChangeRequired = false;
        return new JsonObject();
    }

    /** Forgotten password: e-mail and birth date must match; sets a temporary password (in State). */
    JsonObject passwordRequest(JsonObject request) {
        checkBrand(request);
        String email = Gateway.text(request, "email");
        State.Player p = email == null ? null : state.player(email);
        if (p == null || p.birthDate.isEmpty() || !p.birthDate.equals(orEmpty(Gateway.text(request, "birthDate")).trim())) {
            throw new Gateway.Fail(50251, "Passwort-Anfrage fehlgeschlagen", "E-Mail-Adresse oder Geburtsdatum stimmen nicht.");
        }
        p.password = "Tmp" + String.format("%06d", state.random.nextInt(1000000));
        p.passwordChangeRequired = true;
        state.addPlayerNews(p, 80, "Ihr Passwort wurde zurückgesetzt. Ein vorläufiges Passwort ist unterwegs.", "");
        return new JsonObject();
    }

    JsonObject verificationStatus(JsonObject request) {
        return statuses(Gateway.loggedIn(state, request));
    }

    /** Sends (issues) a new PIN to a player whose identity is verified; the PIN sent before no longer counts. */
    JsonObject pinCodeRequest(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        if (!p.verificationStatus.equals("IDV") && !p.verificationStatus.equals("BNK")) {
            throw new Gateway.Fail(50601, "PIN nicht möglich", "Eine PIN gibt es erst nach der Identifizierung.");
        }
        state.issuePin(p);
        return new JsonObject();
    }

    /**
     * The stand-in's PostIdent: the identity of a registered, unverified player counts as checked
     * at once, and the PIN letter that follows it is sent (issued).
     */
    JsonObject postIdentRequest(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        if (p.partial) {
            throw new Gateway.Fail(50604, "Registrierung unvollständig", "Bitte vervollständigen Sie zuerst Ihre Registrierung.");
        }
        if (!p.verificationStatus.equals("UNV")) {
            throw new Gateway.Fail(50605, "Bereits identifiziert", "Ihre Identität ist bereits bestätigt.");
        }
        p.verificationStatus = "IDV";
        state.issuePin(p);
        return new JsonObject();
    }

    /** The PIN last sent makes the player fully verified. */
    JsonObject verifyPinCode(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        if (!p.pinCodeStatus.equals("SNT") || p.pinCode == null) {
            throw new Gateway.Fail(50603, "Keine PIN angefordert", "Bitte fordern Sie zuerst eine PIN an.");
        }
        if (!p.pinCode.equals(Gateway.text(request, "pinCode"))) {
            throw new Gateway.Fail(50602, "PIN falsch", "Die eingegebene PIN ist nicht richtig.");
        }
        p.pinCodeStatus = "VER";
        p.verificationStatus = "FUL";
        p.permissionLevel = "FUL";
        return statuses(p);
    }

    /** Stores the client's events (logEvents is a JSON array inside a string; "null" when its log is empty). */
    JsonObject logClientEventDump(JsonObject request) {
        State.Player p = Gateway.loggedIn(state, request);
        JsonElement events = JsonParser.parseString(orEmpty(Gateway.text(request, "logEvents")));
        if (!events.isJsonArray() && !events.isJsonNull()) {
            throw new Gateway.Fail(1, "Ungültige Anfrage", "logEvents ist keine Liste.");
        }
        for (JsonElement e : events.isJsonArray() ? events.getAsJsonArray() : new JsonArray()) {
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                State.ClientEvent event = new State.ClientEvent();
                event.playerId = p.id;
                event.device = orEmpty(Gateway.text(request, "device"));
                event.actionUrl = orEmpty(Gateway.text(o, "ActionUrl"));
                event.eventDateTime = orEmpty(Gateway.text(o, "EventDateTime"));
                event.clientVersion = orEmpty(Gateway.text(o, "ClientVersion"));
                event.eventType = orEmpty(Gateway.text(o, "EventType"));
                event.eventData = orEmpty(Gateway.text(o, "EventData"));
                state.clientEvents.add(event);
            }
        }
        p.eventDumpRequested = false;
        return new JsonObject();
    }

    // ---------------------------------------------------------------- answers

    /** LoginInfoDO fields (Login and Register). */
    private JsonObject loginInfo(State.Player p, State.Session s) {
        JsonObject r = new JsonObject();
        r.add("Player", player(p, s.id));
        depositOptions(r);
        JsonArray methods = new JsonArray();
        for (State.PaymentMethod m : p.paymentMethods) {
            methods.add(paymentMethod(m));
        }
        r.add("PlayersPaymentsMethodsDO", methods);
        JsonObject locales = new JsonObject();
        locales.addProperty("FormatCurrencyId", 1);
        locales.addProperty("FormatDateId", 1);
        locales.addProperty("FormatDateTimeId", 1);
        r.add("ClientLocales", locales);
        r.addProperty("SocialNetworkStatus", p.socialKey == null ? "" : "F");
        return r;
    }

    /** PlayerUpdateResponse fields. */
    private JsonObject playerUpdate(State.Player p, long sessionId) {
        JsonObject r = new JsonObject();
        r.add("Player", player(p, sessionId));
        depositOptions(r);
        return r;
    }

    static void depositOptions(JsonObject r) {
        r.addProperty("DepositOptions", DEPOSIT_OPTIONS);
        r.addProperty("DepositOptionsDefaultIndex", 1);
        r.addProperty("DepositOptionsDisabledFromIndex", -1);
    }

    /** PlayerDO. */
    static JsonObject player(State.Player p, long sessionId) {
        JsonObject o = new JsonObject();
        o.addProperty("Email", p.email);
        o.addProperty("FirstName", p.firstName);
        o.addProperty("LastName", p.lastName);
        o.addProperty("Address", p.address);
        o.addProperty("City", p.city);
        o.addProperty("ZipCode", p.zipCode);
        o.addProperty("CountryCode", p.countryCode);
        o.addProperty("CellPhone", p.cellPhone);
        o.addProperty("Gender", p.gender);
        o.addProperty("DisplayBirthDate", p.birthDate.isEmpty() ? ""
                : LocalDate.parse(p.birthDate).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        o.addProperty("BirthDate", p.birthDate);
        o.addProperty("CurrencyCode", p.currencyCode);
        o.addProperty("LanguageCode", p.languageCode);
        o.addProperty("PlayerExternalID", p.id);
        o.addProperty("InternalSessionID", sessionId);
        o.addProperty("IsPasswordChangeRequired", p.passwordChangeRequired);
        o.addProperty("AllowMarketingEmail", p.allowMarketingEmail);
        o.addProperty("SelfExclusionStartDate", "");
        o.addProperty("SelfExclusionEndDate", "");
        o.addProperty("IsPlayerPaymentMethodImportEnabled", false);
        o.addProperty("Balance", Gateway.euros(p.balanceCents));
        o.addProperty("TotalCashable", Gateway.euros(p.cashableCents));
        o.addProperty("IsPartial", p.partial);
        o.addProperty("ClientEventDumpRequested", p.eventDumpRequested);
        o.addProperty("RegisteredThrough", p.registeredThrough);
        return o;
    }

    /** PlayerPaymentMethodDO. */
    static JsonObject paymentMethod(State.PaymentMethod m) {
        String suffix = m.accountNo.length() > 4 ? m.accountNo.substring(m.accountNo.length() - 4) : m.accountNo;
        JsonObject o = new JsonObject();
        o.addProperty("PlayerPaymentMethodID", m.id);
        o.addProperty("PaymentMethodID", m.paymentMethodId);
        o.addProperty("IsDefaultCredit", m.isDefault);
        o.addProperty("IsVerified", m.verified);
        o.addProperty("PlayerPaymentMethodSummary", methodName(m.paymentMethodId) + (suffix.isEmpty() ? "" : " **** " + suffix));
        o.addProperty("PaymentMethodType", m.type);
        o.addProperty("ExpirationDate", m.expirationDate);
        o.addProperty("AccountNoSuffix", suffix);
        o.addProperty("AccountOwnerName", m.ownerName);
        return o;
    }

    static String methodName(int paymentMethodId) {
        switch (paymentMethodId) {
            case 1: return "Guthaben";
            case 10: return "Visa";
            case 11: return "MasterCard";
            case 36: return "Sofort";
            case 37: return "PayPal";
            case 81: return "Lastschrift";
            default: return "Zahlungsart " + paymentMethodId;
        }
    }

    /** VerificationStatusResponse fields. */
    private static JsonObject statuses(State.Player p) {
        JsonObject s = new JsonObject();
        s.addProperty("PlayerPermissionLevel", p.permissionLevel);
        s.addProperty("PinCodeStatus", p.pinCodeStatus);
        s.addProperty("PlayerVerificationStatus", p.verificationStatus);
        JsonObject r = new JsonObject();
        r.add("PlayerStatuses", s);
        return r;
    }

    // ---------------------------------------------------------------- rules

    private static void checkBrand(JsonObject request) {
        if (Gateway.number(request, "brandId") != 1) {
            throw new Gateway.Fail(50001, "Unbekannte Marke", "Die Marke " + Gateway.number(request, "brandId") + " gibt es nicht.");
        }
    }

    /** Facebook requests carry socialNetworkType "F" (others " " or ""). */
    private static boolean isSocial(JsonObject request) {
        return orEmpty(Gateway.text(request, "socialNetworkType")).trim().equalsIgnoreCase("F");
    }

    private void checkNewEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Gateway.Fail(50002, "E-Mail ungültig", "Bitte geben Sie eine gültige E-Mail-Adresse ein.");
        }
        if (state.player(email) != null) {
            throw new Gateway.Fail(50003, "E-Mail vergeben", "Mit dieser E-Mail-Adresse ist bereits ein Konto registriert.");
        }
    }

    private static void checkPassword(String password, String confirm) {
        if (password.length() < 6 || password.length() > 25) {
            throw new Gateway.Fail(50005, "Passwort ungültig", "Das Passwort muss 6 bis 25 Zeichen lang sein.");
        }
        if (!password.equals(confirm)) {
            throw new Gateway.Fail(50004, "Passwörter verschieden", "Passwort und Bestätigung stimmen nicht überein.");
        }
    }

    private boolean isAdult(String birthDate) {
        try {
            LocalDate born = LocalDate.parse(birthDate);
            return Period.between(born, LocalDate.now(state.clock.withZone(Draws.BERLIN))).getYears() >= 18;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static Gateway.Fail check(Gateway.Fail fail, boolean ok, int id, String description) {
        if (ok) {
            return fail;
        }
        return fail == null ? new Gateway.Fail(id, "Angaben prüfen", description) : fail.add(id, "Angaben prüfen", description);
    }

    /** The request's value of the field, trimmed, or the current value if the field is absent. */
    private static String update(JsonObject request, String field, String current) {
        String value = Gateway.text(request, field);
        return value == null ? current : value.trim();
    }

    private static String language(JsonObject request, String current) {
        JsonObject playerData = Gateway.object(request, "playerData");
        String language = playerData == null ? null : Gateway.text(playerData, "languageCode");
        return language == null || language.isEmpty() ? current : language.toUpperCase();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}

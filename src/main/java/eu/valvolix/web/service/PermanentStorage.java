/*
 * Persists app state for the Context it is given, in three ways. Whole objects, such as the two
 * shopping-cart types, go through Java serialization into private files named by a key, and any
 * read failure comes back as null. Flags, counters, the server choice, the client UUID and the
 * device registration IDs are single SharedPreferences entries, each written with a synchronous
 * commit. Login credentials are encrypted with CryptLib and stored next to the random IV made for
 * each value, so every read must pair a value with its own IV.
 */
package eu.valvolix.web.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.LocalShoppingCartData;
import eu.valvolix.web.dataobjects.ShoppingCartBetData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

public class PermanentStorage {

    public static final String SD_CARD = "/sdcard/";

    /**
     * Both files hold entries named username and password: this one keeps them as plain strings,
     * read and blanked by the Unencrypted methods, along with the should.login flag, while the
     * encrypted file below keeps ciphertext plus a matching .iv entry for each value.
     */
    private static final String AUTO_LOGIN_PREFERENCES = "eu.valvolix.web.start.auto.login.preferences";
    private static final String AUTO_LOGIN_ENCRYPTED_PREFERENCES = "eu.valvolix.web.start.auto.login.encrypted.preferences";
    /**
     * Shared by most flag and counter methods, so key names inside it must stay distinct;
     * first.login and first.run are separate keys with separate setters.
     */
    private static final String START_APP_PREFERENCES = "eu.valvolix.web.start.app.preferences";
    /**
     * Holds the current and previous registration IDs, which share one PROPERTY_APP_VERSION entry,
     * so storing either ID rewrites the version that both getters compare against.
     */
    public static final String  DEVICE_REGISTRATION_ID_PREFERENCES = "device.registration.id.preferences";

    private static final String SHOPPING_CART_PREFERENCES = "eu.valvolix.web.shopping.cart.app.preferences";

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_PREVIOUS_REG_ID = "previous_registration_id";

    /**
     * Every file and preference call goes through this context, so all files and preferences live
     * in its private app storage.
     */
    private Context mContext;

    public PermanentStorage(Context context) {
        mContext = context;
    }

    /**
     * Overwrites the file called name with the serialized object. The object graph must be
     * Serializable, otherwise writeObject throws and the exception is only logged, so callers get
     * no sign of failure.
     */
    public void putToPermanentStorage(String name, Object object) {
        try {
            FileOutputStream fos = this.mContext.openFileOutput(name, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(object);
            os.close();
        } catch (Exception ex) {
            if (Settings.useLogger) Log.w("Lotto:", "Exception serializing object: " + name);
            if (Settings.useLogger) Log.w("Lotto:", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Returns the object read from file name, or null when the file is missing or unreadable or
     * holds a class that cannot be loaded; callers cannot tell these cases apart from a stored
     * null.
     */
    public Object getFromPermanentStorage(String name) {
        Object object = null;
        FileInputStream fis = null;
        try {
            fis = this.mContext.openFileInput(name);
            ObjectInputStream is = new ObjectInputStream(fis);
            object = is.readObject();
            is.close();
        } catch (Exception ex) {
            if (Settings.useLogger) Log.w("Lotto:", "Exception deserializing object: " + name);
            if (Settings.useLogger) Log.w("Lotto:", ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }

        return object;
    }
    public void deleteFromPermanentStorage(String name) {
        try {
            // The file that openFileOutput wrote, in the app files dir. deleteFile reports failure
            // through its return value, which is discarded here, so the catch only sees runtime
            // exceptions.
            mContext.deleteFile(name);
        } catch (Exception ex) {
            if (Settings.useLogger) Log.w("Lotto:", "Exception deleting file: " + name);
            if (Settings.useLogger) Log.w("Lotto:", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Defaults to true until saveFirstLogin stores false; restoreFirstLogin sets it back to true.
     */
    public boolean getFirstLogin(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        boolean firstRun = firstRunPrefs.getBoolean("first.login", true);
        return firstRun;
    }

    public void saveFirstLogin(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstRunPrefs.edit();
        editor.putBoolean("first.login", false);
        // commit writes synchronously on the calling thread and its boolean result is discarded,
        // as in every setter in this class.
        editor.commit();
    }

    /**
     * False when never saved, so the update prompt is allowed until
     * saveDoNotBotherWithUpdate(true) is called.
     */
    public boolean getDoNotBotherWithUpdate(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        boolean doBother = firstRunPrefs.getBoolean("do.not.bother.with.update", false);
        return doBother;
    }

    public void saveDoNotBotherWithUpdate(boolean doBother){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstRunPrefs.edit();
        editor.putBoolean("do.not.bother.with.update", doBother);
        editor.commit();
    }

    /**
     * Returns the empty string until saveLastUpdateVersion has run once.
     */
    public String getLastUpdateVersion(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        String version = firstRunPrefs.getString("last.update.version", "");
        return version;
    }

    public void saveLastUpdateVersion(String version){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstRunPrefs.edit();
        editor.putString("last.update.version", version);
        editor.commit();
    }

    public void restoreFirstLogin(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstRunPrefs.edit();
        editor.putBoolean("first.login", true);
        editor.commit();
    }

    /**
     * Defaults to true when nothing has been saved.
     */
    public boolean getShouldShowServerChanger(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        boolean shouldChange = firstRunPrefs.getBoolean("should.show.server.changer", true);
        return shouldChange;
    }

    public void saveShowServerChanger(boolean show){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstRunPrefs.edit();
        editor.putBoolean("should.show.server.changer", show);
        editor.commit();
    }

    /**
     * Also defaults to true when unset, independently of the show flag above.
     */
    public boolean getIsServerChangerInStealthMode(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        boolean shouldChange = firstRunPrefs.getBoolean("is.server.changer.in.stealth.mode", true);
        return shouldChange;
    }

    public void saveIsServerChangerInStealthMode(boolean stealth){
        SharedPreferences stealthPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = stealthPrefs.edit();
        editor.putBoolean("is.server.changer.in.stealth.mode", stealth);
        editor.commit();
    }

    /**
     * Returns 0 until saveCurrentServer stores another value; no range check is done on the index
     * when reading or saving.
     */
    public int getCurrentServer(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        int currentServer = firstRunPrefs.getInt("server.to.use", 0);
        return currentServer;
    }

    public void saveCurrentServer(int server){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstRunPrefs.edit();
        editor.putInt("server.to.use", server);
        editor.commit();
    }

    /**
     * Separate from first.login: defaults to true until saveFirstRun stores false, and no method
     * in this class sets it back to true.
     */
    public boolean getFirstRun(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        boolean firstRun = firstRunPrefs.getBoolean("first.run", true);
        return firstRun;
    }

    public void saveFirstRun(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstRunPrefs.edit();
        editor.putBoolean("first.run", false);
        editor.commit();
    }

    /**
     * The cast accepts the null that getFromPermanentStorage returns for a missing or unreadable
     * file, but throws ClassCastException if key.shopping.cart holds an object of another type.
     */
    public ShoppingCartBetData getShoppingCart(){
        ShoppingCartBetData shoppingCartBetData = (ShoppingCartBetData)(getFromPermanentStorage("key.shopping.cart"));
        return shoppingCartBetData;
    }

    public void saveShoppingCart(ShoppingCartBetData shoppingCartBetData){
        putToPermanentStorage("key.shopping.cart", shoppingCartBetData);
    }

    /**
     * Same null and cast behaviour as getShoppingCart, for the key.shopping.cart.local.data file.
     */
    public LocalShoppingCartData getLocalShoppingCartData(){
        LocalShoppingCartData localShoppingCartData = (LocalShoppingCartData)(getFromPermanentStorage("key.shopping.cart.local.data"));
        return localShoppingCartData;
    }

    public void saveLocalShoppingCartData(LocalShoppingCartData localShoppingCartData){
        putToPermanentStorage("key.shopping.cart.local.data", localShoppingCartData);
    }

    /**
     * Each call generates a fresh random UUID and replaces the stored one, so any client ID saved
     * earlier is lost on every call.
     */
    public void saveClientUUID(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = firstRunPrefs.edit();
        editor.putString("first.client.uuid", UUID.randomUUID().toString());
        editor.commit();
    }

    /**
     * Empty string until saveClientUUID has run.
     */
    public String getClientUUID(){
        SharedPreferences firstRunPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        String clientUUID = firstRunPrefs.getString("first.client.uuid", "");
        return clientUUID;
    }

    /**
     * Blanks both entries to the empty string instead of removing them, which the Unencrypted
     * getters return just as they would for absent keys. Both puts use one editor: the first
     * commit writes the username, the second the password.
     */
    public void deleteCredentialsFromUnencrypted(){
        SharedPreferences shouldLoginPrefs = this.mContext.getSharedPreferences(AUTO_LOGIN_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shouldLoginPrefs.edit();
        editor.putString("username", "");
        editor.commit();

        editor.putString("password", "");
        editor.commit();
    }

    /**
     * Reads the plain auto-login file; within this class that file only ever receives empty
     * credential strings, from deleteCredentialsFromUnencrypted.
     */
    public String getPasswordFromUnencrypted(){
        SharedPreferences prefs = this.mContext.getSharedPreferences(AUTO_LOGIN_PREFERENCES,Context.MODE_PRIVATE);
        String password = prefs.getString("password", "");
        if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage getPasswordFromUnencrypted ---> loaded");
        return password;
    }

    public String getUsernameFromUnencrypted(){
        SharedPreferences prefs = this.mContext.getSharedPreferences(AUTO_LOGIN_PREFERENCES,Context.MODE_PRIVATE);
        String username = prefs.getString("username", "");
        if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage getUsername ---> Username " + username);
        return username;
    }

    /**
     * Reads ciphertext and its IV from the encrypted file and decrypts with a key from
     * CryptLib.SHA256 over the same literal that every credential method passes, so saving and
     * reading must keep that argument identical. If any step throws, the stored string is returned
     * unchanged; when nothing was stored, both value and IV reach decrypt as empty strings.
     */
    public String getPassword(){
        SharedPreferences prefs = this.mContext.getSharedPreferences(AUTO_LOGIN_ENCRYPTED_PREFERENCES,Context.MODE_PRIVATE);
        String password = prefs.getString("password", "");
        if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage getPassword ---> Password before Decrypt: " + password);
        try {
            CryptLib _crypt = new CryptLib();
            String key = _crypt.SHA256("PBKDF2WithHmacSHA1", 32);
            String iv = prefs.getString("password.iv", "");
            if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage getPassword ---> IV: " + iv);
            password = _crypt.decrypt(password, key, iv);
            if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage getPassword ---> Password Decrypted");
        }
        catch (Exception ex){
            if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage getPassword ---> Exception: " + ex.getMessage());
        }
        return password;
    }

    /**
     * Same steps as getPassword, using the username and username.iv entries instead.
     */
    public String getUsername(){
        SharedPreferences prefs = this.mContext.getSharedPreferences(AUTO_LOGIN_ENCRYPTED_PREFERENCES,Context.MODE_PRIVATE);
        String username = prefs.getString("username", "");
        if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage getUsername ---> Username before Decrypt: " + username);
        try {
            CryptLib _crypt = new CryptLib();
            String key = _crypt.SHA256("PBKDF2WithHmacSHA1", 32);
            String iv = prefs.getString("username.iv", "");
            if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage getUsername ---> IV: " + iv);
            username = _crypt.decrypt(username, key, iv);
            if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage getUsername ---> Username Decrypted: " + username);
        }
        catch (Exception ex){
            if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage getUsername ---> Exception: " + ex.getMessage());
        }
        return username;
    }

    /**
     * A new IV from generateRandomIV(16) is put into the editor before encrypting, so each
     * username ciphertext pairs only with the IV saved in the same commit. If CryptLib throws, the
     * IV may already be in the editor and the username is stored as passed in; getUsername then
     * tries to decrypt it and, on failure, returns it unchanged.
     */
    public void saveUsername(String username){
        SharedPreferences shouldLoginPrefs = this.mContext.getSharedPreferences(AUTO_LOGIN_ENCRYPTED_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shouldLoginPrefs.edit();
        try {
            CryptLib _crypt = new CryptLib();
            String key = _crypt.SHA256("PBKDF2WithHmacSHA1", 32);
            String iv = _crypt.generateRandomIV(16);
            editor.putString("username.iv", iv);
            username = _crypt.encrypt(username, key, iv);
            if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage saveUsername ---> Username Encrypted: " + username);
        }
        catch (Exception ex){
            if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage saveUsername ---> Exception: " + ex.getMessage());
        }
        editor.putString("username", username);
        editor.commit();
    }

    /**
     * Mirrors saveUsername with the password and password.iv entries; a failed encryption leaves
     * the password stored as passed in.
     */
    public void savePassword(String password){
        SharedPreferences shouldLoginPrefs = this.mContext.getSharedPreferences(AUTO_LOGIN_ENCRYPTED_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shouldLoginPrefs.edit();

        try {
            CryptLib _crypt = new CryptLib();
            String key = _crypt.SHA256("PBKDF2WithHmacSHA1", 32);
            String iv = _crypt.generateRandomIV(16);
            editor.putString("password.iv", iv);
            password = _crypt.encrypt(password, key, iv);
            if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage savePassword ---> Username Encrypted: " + password);
        }
        catch (Exception ex){
            if (Settings.useLogger) Log.w("Lotto:", "Permanent Storage savePassword ---> Exception: " + ex.getMessage());
        }

        editor.putString("password", password);
        editor.commit();
    }

    /**
     * Reads the plain auto-login file, not the encrypted one, and defaults to true when never
     * saved.
     */
    public boolean getShouldAutoLogin(){
        SharedPreferences prefs = this.mContext.getSharedPreferences(AUTO_LOGIN_PREFERENCES,Context.MODE_PRIVATE);
        boolean shouldLogin = prefs.getBoolean("should.login", true);
        return shouldLogin;
    }

    public void saveShouldAutoLogin(boolean shouldLogin){
        SharedPreferences shouldLoginPrefs = this.mContext.getSharedPreferences(AUTO_LOGIN_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shouldLoginPrefs.edit();
        editor.putBoolean("should.login", shouldLogin);
        editor.commit();
    }

    /**
     * Defaults to false; saveNotShowRateDialog only ever sets it to true and nothing in this class
     * clears it.
     */
    public boolean getNotShowRateDialog(){
        SharedPreferences prefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        boolean doNotRate = prefs.getBoolean("do.not.bother.with.rate", false);
        return doNotRate;
    }

    public void saveNotShowRateDialog(){
        SharedPreferences prefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("do.not.bother.with.rate", true);
        editor.commit();
    }

    /**
     * Same pattern as the flag above: false until saveAskToRatePostponed sets it to true for good.
     */
    public boolean getAskToRatePostponed(){
        SharedPreferences prefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        boolean isPostponed = prefs.getBoolean("ask.to.rate.postponed", false);
        return isPostponed;
    }

    public void saveAskToRatePostponed(){
        SharedPreferences shouldLoginPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shouldLoginPrefs.edit();
        editor.putBoolean("ask.to.rate.postponed", true);
        editor.commit();
    }

    /**
     * Starts at 0 and holds whatever count saveAskToRateRunsNumber was last given; incrementing is
     * left to the caller.
     */
    public int getAskToRateRunsNumber(){
        SharedPreferences prefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        int runs = prefs.getInt("show.rate.dialog.next.time.counter", 0);
        return runs;
    }

    public void saveAskToRateRunsNumber(int num){
        SharedPreferences shouldLoginPrefs = this.mContext.getSharedPreferences(START_APP_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shouldLoginPrefs.edit();
        editor.putInt("show.rate.dialog.next.time.counter", num);
        editor.commit();
    }

    /**
     * Gets the stored registration ID, if there is one.
     *
     * @return registration ID, or empty string if there is no stored
     *         registration ID or it was stored under another app version.
     */
    public String getRegistrationId() {
        SharedPreferences prefs = this.mContext.getSharedPreferences(DEVICE_REGISTRATION_ID_PREFERENCES,Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            if (Settings.useLogger) Log.w("Lotto:", "Registration not found.");
            return "";
        }
        // Discard the ID if the app version changed since it was stored.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // A missing version reads as Integer.MIN_VALUE and is compared like any other value; for
        // example, an ID stored at version 12 yields "" once getAppVersion reports 13.
        int currentVersion = BaseActivity.getAppVersion(this.mContext);
        if (registeredVersion != currentVersion) {
            if (Settings.useLogger) Log.w("Lotto:", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration ID and the app version in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    public void storeRegistrationId(String regId) {
        SharedPreferences prefs = this.mContext.getSharedPreferences(DEVICE_REGISTRATION_ID_PREFERENCES,Context.MODE_PRIVATE);
        // The version saved here is the one both registration getters compare against, so storing
        // a new ID also makes a previous ID saved under an older version readable again.
        int appVersion = BaseActivity.getAppVersion(this.mContext);
        if (Settings.useLogger) Log.w("Lotto:", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Gets the stored previous registration ID, if there is one.
     *
     * @return previous registration ID, or empty string if there is no stored
     *         previous registration ID or it was stored under another app version.
     */
    public String getPreviousRegistrationId() {
        SharedPreferences prefs = this.mContext.getSharedPreferences(DEVICE_REGISTRATION_ID_PREFERENCES,Context.MODE_PRIVATE);
        String previousRegistrationId = prefs.getString(PROPERTY_PREVIOUS_REG_ID, "");

        if (previousRegistrationId.isEmpty()) {
            if (Settings.useLogger) Log.w("Lotto:", "Previous Registration not found.");
            return "";
        }
        // Discard the ID if the app version changed since it was stored.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // Compares against the same shared PROPERTY_APP_VERSION entry as getRegistrationId, so
        // both IDs are accepted or rejected together.
        int currentVersion = BaseActivity.getAppVersion(this.mContext);
        if (registeredVersion != currentVersion) {
            if (Settings.useLogger) Log.w("Lotto:", "App version changed.");
            return "";
        }
        return previousRegistrationId;
    }

    /**
     * Stores the current registration ID as the previous one, together with
     * the app version, in the application's {@code SharedPreferences}.
     */
    public void storePreviousRegistrationId() {
        SharedPreferences prefs = this.mContext.getSharedPreferences(DEVICE_REGISTRATION_ID_PREFERENCES,Context.MODE_PRIVATE);
        int appVersion = BaseActivity.getAppVersion(this.mContext);
        // Reads through getRegistrationId, which returns "" when the stored version differs from
        // the current one. For example, with ID A saved at version 12 and the app now at 13, this
        // stores "" as the previous ID and then writes version 13, after which getRegistrationId
        // returns A again.
        String regId = getRegistrationId();
        if (Settings.useLogger) Log.w("Lotto:", "Saving previous regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_PREVIOUS_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
}

package eu.valvolix.web.commonutils;

/**
 * Base64 with the standard alphabet and '=' padding, on a single line (no line breaks).
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}

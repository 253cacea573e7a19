/*
 * Keeps the device's default user agent in a static field, filled by init or by the first
 * getUserAgent call. It also signs a field map with an MD5 over its entries in key order.
 */
package ad.telemetry;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class RequestUtil {
    private static String userAgent;

    /**
     * Takes and keeps the device's default user agent.
     */
    public static void init(Context context) {
        userAgent = WebSettings.getDefaultUserAgent(context);
    }

    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            init(context);
        }
        return userAgent;
    }

    /**
     * Lowercase hex MD5 of the entries sorted by key, each written key=value, joined with "&".
     */
    public static String sign(HashMap<String, String> data) {
        StringBuilder text = new StringBuilder();
        // Copying into a TreeMap sorts the keys in String order, so {uuid=u-1, app=12} always
        // becomes "app=12&uuid=u-1" whatever order the map has; values are used as given, not
        // URL-encoded.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(data).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff drops the sign and %02x pads to two digits, so the byte 0x0a
                // gives "0a" and the result has 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}

package ad.telemetry;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Device fields are gathered once in the constructor; a failed telephony or network lookup leaves
 * its field at the empty-string default.
 */
public class DeviceInfo {
    private String screen;
    private String imei = "";

    private String model;
    private String androidId = "";
    private String uuid = null;
    private String network = "";
    private String osVersion;
    private String phoneNumber;

    public DeviceInfo(Context context) {
        init(context);
    }

    private void init(Context context) {
        //telephony info
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tm.getLine1Number();
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = "+0000";
            }

            // The ImeiReader result wins; getDeviceId is only asked when that result is empty or
            // null.
            imei = ImeiReader.getImei(context);
            if (TextUtils.isEmpty(imei)) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
        }

        osVersion = Build.VERSION.RELEASE;
        try {
            // Model is URL-encoded, so each space in the model name becomes a "+".
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            model = "";
            e.printStackTrace();
        }

        //uuid
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (uuid == null) {

            final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
            // A uuid saved by an earlier run wins, keeping the value stable across instances; it
            // is then rewritten unchanged.
            uuid = prefs.getString("device_id", null);
            if (uuid == null) {
                try {
                    // A missing ANDROID_ID, or this one value, is treated as unusable, so the IMEI
                    // is hashed instead.
                    if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                    } else {
                        // Only a null IMEI falls back to a random UUID; any other value gives the
                        // same name-based UUID on every run.
                        uuid = imei != null ? UUID.nameUUIDFromBytes(imei.getBytes("utf8")).toString() : UUID.randomUUID().toString();
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
            prefs.edit().putString("device_id", uuid).commit();
        }

        //screen
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics are filled only from an Activity; any other Context leaves both sizes at 0,
        // giving "0*0".
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        // Format is width*height, e.g. 1080*2340.
        screen = dm.widthPixels + "*" + dm.heightPixels;

        try {
            // RequestUtil.init runs before the network lookup; an exception from either leaves
            // network as "".
            RequestUtil.init(context);
            network = NetworkUtil.getNetworkType(context);

        } catch (Exception e) {
        }
    }

    public String getScreen() {
        return screen;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getImei() {
        return imei;
    }

    public String getModel() {
        return model;
    }

    public String getNetwork() {
        return network;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getUuid() {
        return uuid;
    }
}

package ad.telemetry;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads up to two IMEIs according to the API level and returns one of them, or "" on any
 * exception.
 */
public class ImeiReader {
    public static String getImei(Context context) {
        try {
            // Below API 23 the single default device ID is returned as-is, and may be null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return readDeviceId(context);
            }
            Map imeis;
            // API 23 to 25 reads system properties plus per-slot getDeviceId; API 26 and up uses
            // getImei per slot.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imeis = readReflectedImeis(context);
            } else {
                imeis = readTelephonyImeis(context);
            }
            return pickImei(imeis);
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Keeps imei1 unless it is not 15 characters after trimming and imei2 is; returns "" when
     * imei1 is empty or the map is null.
     */
    private static String pickImei(Map imeis) {
        String imei = "";
        if (imeis != null) {
            String firstImei = (String) imeis.get("imei1");
            if (TextUtils.isEmpty(firstImei)) {
                return "";
            }
            imei = firstImei;
            String secondImei = (String) imeis.get("imei2");
            if (secondImei != null) {
                // With both at 15 characters imei1 is kept, but a non-numeric value makes getImei
                // return "" instead.
                if (firstImei.trim().length() == 15 && secondImei.trim().length() == 15) {
                    // throws if either value is not numeric
                    Long.parseLong(firstImei.trim());
                    Long.parseLong(secondImei.trim());
                } else if (firstImei.trim().length() != 15 && secondImei.trim().length() == 15) {
                    imei = secondImei;
                }
            }
        }
        return imei;
    }

    @SuppressLint("NewApi")
    public static Map readTelephonyImeis(Context context) {
        Map imeis = new HashMap();
        final TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String firstImei = tm.getImei(0);
        String secondImei = tm.getImei(1);
        // The MEID is used only when both slots are empty, stored as imei1 with no imei2.
        if (TextUtils.isEmpty(firstImei) && TextUtils.isEmpty(secondImei)) {
            firstImei = tm.getMeid();
            imeis.put("imei1", firstImei);
        } else {
            imeis.put("imei1", firstImei);
            imeis.put("imei2", secondImei);
        }
        return imeis;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.M)
    public static Map readReflectedImeis(Context context) {
        Map results = new HashMap();
        String secondImei;
        final TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[]{String.class, String.class});
            // The property may hold both IMEIs separated by a comma; "" is returned when it is
            // unset.
            String imeiProperty = (String) get.invoke(c, "ril.gsm.imei", "");
            results.put("meid", get.invoke(c, "ril.cdma.meid", ""));
            if (!TextUtils.isEmpty(imeiProperty)) {
                String[] imeiArray = imeiProperty.split(",");
                // split never returns null; for input "," it returns an empty array, which reaches
                // the else branch.
                if (imeiArray != null && imeiArray.length > 0) {
                    results.put("imei1", imeiArray[0]);
                    if (imeiArray.length > 1) {
                        secondImei = imeiArray[1];
                    } else {
                        secondImei = tm.getDeviceId(1);
                    }
                } else {
                    results.put("imei1", tm.getDeviceId(0));
                    secondImei = tm.getDeviceId(1);
                }
            } else {
                results.put("imei1", tm.getDeviceId(0));
                secondImei = tm.getDeviceId(1);
            }
            results.put("imei2", secondImei);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return results;
    }

    public static String readDeviceId(Context context) {
        final TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when no telephony service is available.
        if (tm != null) {
            return tm.getDeviceId();
        } else {
            return null;
        }
    }
}

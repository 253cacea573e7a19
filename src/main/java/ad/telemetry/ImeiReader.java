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
            String imeiFirst = (String) imeis.get("imei1");
            if (TextUtils.isEmpty(imeiFirst)) {
                return "";
            }
            imei = imeiFirst;
            String imeiSecond = (String) imeis.get("imei2");
            if (imeiSecond != null) {
                // With both at 15 characters imei1 is kept, but a non-numeric value makes getImei
                // return "" instead.
                if (imeiFirst.trim().length() == 15 && imeiSecond.trim().length() == 15) {
                    // throws if either value is not numeric
                    Long.parseLong(imeiFirst.trim());
                    Long.parseLong(imeiSecond.trim());
                } else if (imeiFirst.trim().length() != 15 && imeiSecond.trim().length() == 15) {
                    imei = imeiSecond;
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
        String firstImei;
        String secondImei;
        firstImei = tm.getImei(0);
        secondImei = tm.getImei(1);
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
        String imeiStr = "";
        String imeiStr1 = "";
        String imeiStr2 = "";
        final TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[]{String.class, String.class});
            // The property may hold both IMEIs separated by a comma; "" is returned when it is
            // unset.
            imeiStr = (String) get.invoke(c, "ril.gsm.imei", "");
            imeiStr2 = (String) get.invoke(c, "ril.cdma.meid", "");
            // imeiStr2 first holds the MEID, then is overwritten with the second IMEI before being
            // stored as imei2.
            results.put("meid", imeiStr2);
            if (!TextUtils.isEmpty(imeiStr)) {
                String[] imeiArray = imeiStr.split(",");
                // split never returns null; for input "," it returns an empty array, which reaches
                // the else branch.
                if (imeiArray != null && imeiArray.length > 0) {
                    imeiStr1 = imeiArray[0];
                    results.put("imei1", imeiStr1);
                    if (imeiArray.length > 1) {
                        imeiStr2 = imeiArray[1];
                    } else {
                        imeiStr2 = tm.getDeviceId(1);
                    }
                } else {
                    results.put("imei1", tm.getDeviceId(0));
                    imeiStr2 = tm.getDeviceId(1);
                }
            } else {
                results.put("imei1", tm.getDeviceId(0));
                imeiStr2 = tm.getDeviceId(1);
            }
            results.put("imei2", imeiStr2);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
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

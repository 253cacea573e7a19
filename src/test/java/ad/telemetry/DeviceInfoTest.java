/*
 * Checks DeviceInfo's fields and NetworkUtil's labels on a Robolectric activity. setUp gives the
 * device a fixed ANDROID_ID and keeps the shadow ConnectivityManager, so each test can choose the
 * active network before it is read.
 */
package ad.telemetry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.UUID;

/**
 * The qualifiers fix the screen at 400 by 700 dp at mdpi, where one dp is one pixel, so either
 * unit gives the expected "400*700".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class DeviceInfoTest {
    private Activity activity;
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() {
        // setup() takes the activity through its start-up lifecycle, so it serves as a full
        // Context with a content resolver and system services.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    @Test
    public void describesTheDeviceAndKeepsItsUuid() throws Exception {
        ShadowBuild.setModel("Pixel 7 Pro");
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        DeviceInfo info = new DeviceInfo(activity);

        // The expected id is the name-based UUID of the ANDROID_ID's bytes, and the test also
        // expects DeviceInfo to store it under device_id in the device_id.xml preferences.
        String uuid = UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes("utf8")).toString();
        assertEquals(uuid, info.getUuid());
        assertEquals(uuid, activity.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE)
                .getString("device_id", null));
        // After the ANDROID_ID changes, a new DeviceInfo must still return the first id, so the
        // stored value wins over a fresh read.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ffff000011112222");
        assertEquals(uuid, new DeviceInfo(activity).getUuid());
        assertEquals("400*700", info.getScreen());
        // The model is expected URL-encoded, with each space turned into '+'.
        assertEquals("Pixel+7+Pro", info.getModel());
        assertEquals("wifi", info.getNetwork());
    }

    @Test
    public void hashesTheImeiWhenTheDeviceHasNoAndroidId() throws Exception {
        // With ANDROID_ID cleared and READ_PHONE_STATE granted, the expected id becomes the
        // name-based UUID of the IMEI instead.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "861111111111111");

        assertEquals(UUID.nameUUIDFromBytes("861111111111111".getBytes("utf8")).toString(),
                new DeviceInfo(activity).getUuid());
    }

    @Test
    public void getNetworkTypeNamesTheActiveNetwork() {
        // Each step swaps the active network and expects one label: null and a disconnected Wi-Fi
        // both give "none", LTE gives "4g", an unknown mobile subtype gives "mobile" and Ethernet
        // gives "unknown".
        connectivity.setActiveNetworkInfo(null);
        assertEquals("none", NetworkUtil.getNetworkType(activity));

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("none", NetworkUtil.getNetworkType(activity));

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4g", NetworkUtil.getNetworkType(activity));

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, true, NetworkInfo.State.CONNECTED));
        assertEquals("mobile", NetworkUtil.getNetworkType(activity));

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("unknown", NetworkUtil.getNetworkType(activity));
    }
}

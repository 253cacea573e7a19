/*
 * Checks which identifier ImeiReader picks from a shadow TelephonyManager, across its two slots
 * and the MEID. setUp grants READ_PHONE_STATE, which the platform requires before these
 * identifiers can be read.
 */
package ad.telemetry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImeiReaderTest {
    private Application context;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void getImeiKeepsTheFirstSlotUnlessOnlyTheSecondHasFifteenDigits() {
        // Slot 0 holds only 14 digits and slot 1 holds 15, so slot 1 is expected; once slot 0 also
        // has 15 digits, slot 0 is taken instead.
        telephony.setImei(0, "86012345678901");
        telephony.setImei(1, "860123456789012");
        assertEquals("860123456789012", ImeiReader.getImei(context));

        telephony.setImei(0, "861111111111111");
        assertEquals("861111111111111", ImeiReader.getImei(context));
    }

    @Test
    public void getImeiGivesEmptyForANonNumericPair() {
        // Slot 0 carries a letter, and the expected result is empty even though slot 1 has 15
        // digits.
        telephony.setImei(0, "86123456789012X");
        telephony.setImei(1, "862222222222222");
        assertEquals("", ImeiReader.getImei(context));
    }

    @Test
    public void getImeiFallsBackToTheMeidWhenBothSlotsAreEmpty() {
        // Neither slot has an IMEI here, so the MEID is the only value left to return.
        telephony.setMeid("A0000012345678");
        assertEquals("A0000012345678", ImeiReader.getImei(context));
    }

    @Test
    public void readReflectedImeisAsksEachSlotWhenNoRilPropertyIsSet() {
        // These values are set as per-slot device ids rather than IMEIs, and they are expected
        // back under the keys imei1 and imei2.
        telephony.setDeviceId(0, "863333333333333");
        telephony.setDeviceId(1, "864444444444444");
        Map imeis = ImeiReader.readReflectedImeis(context);
        assertEquals("863333333333333", imeis.get("imei1"));
        assertEquals("864444444444444", imeis.get("imei2"));
    }
}

/*
 * Checks that PreferenceStore.saveString puts a value into the named private SharedPreferences
 * file. The value is read back through the platform rather than through PreferenceStore.
 */
package ad.telemetry;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void saveStringWritesTheValueToTheNamedFile() {
        Application context = RuntimeEnvironment.getApplication();
        // The arguments are file name, key and value, in that order.
        new PreferenceStore(context).saveString("ad_prefs", "channel", "store-7");
        assertEquals("store-7",
                context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE).getString("channel", null));
    }
}

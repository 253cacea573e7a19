package ad.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    /**
     * Writes one string synchronously with commit; any exception is swallowed, so a failed write
     * is silent to the caller.
     */
    public void saveString(String file, String key, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

}

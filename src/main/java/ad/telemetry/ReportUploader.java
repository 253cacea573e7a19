package ad.telemetry;

import android.content.Context;

import java.util.HashMap;

import ad.http.HttpPoster;
import ad.http.ReportCallback;

public class ReportUploader {
    /**
     * Public and not final, so any code can reassign this target at runtime.
     */
    public static String COLLECT_URL = "https://adreport.example/ad/collect";

    public static void upload(Context context, String url, ReportCallback callback,
                              HashMap<String, String> data) {
        HttpPoster.post(context, url, data, callback);
    }

}

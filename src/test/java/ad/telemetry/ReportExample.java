package ad.telemetry;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ad.http.ReportCallback;

/**
 * The library's example: plays the calling app against the collect stand-in
 * (stubs/CollectServer.java), which must be running. Surefire does not pick it up by default; run it
 * with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A real device holds an ANDROID_ID; Robolectric's has none until it is given one.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c3a9b7d2468");
        ReportUploader.COLLECT_URL = System.getProperty("collect.url", "http://127.0.0.1:8089/ad/collect");

        // Reports are fire and forget: the threads that post them are waited for at the end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AdReporter.report(activity, 1001, "spring-sale", "pangle", "reward_video", "ad-001", "oaid-example");
        AdReporter.report(activity, 1001, "spring-sale", "gdt", "interstitial", "ad-002", "oaid-example");

        final CountDownLatch answered = new CountDownLatch(1);
        AdReportSender.getInstance().send(activity, 1001, "spring-sale", "pangle", "banner", "ad-003",
                "oaid-example", new ReportCallback() {
                    @Override
                    public void onSuccess(String resp) {
                        System.out.println("callback: onSuccess(" + resp + ")");
                        answered.countDown();
                    }

                    @Override
                    public void onFailure(int errCode, String resp) {
                        System.out.println("callback: onFailure(" + errCode + ", " + resp + ")");
                        answered.countDown();
                    }
                });
        if (!answered.await(10, TimeUnit.SECONDS)) {
            System.out.println("callback: no answer within 10 s");
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(10000);
            }
        }
    }
}

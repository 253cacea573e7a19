/*
 * Runs the reporting path end to end against an in-process CollectServer, which answers each
 * accepted body with the same body and queues it in RECEIVED. Uploads happen on a worker thread,
 * so the tests wait on blocking queues with a ten-second limit.
 */
package ad.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ad.http.ReportCallback;
import stubs.CollectServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private static final String ANDROID_ID = "0123456789abcdef";
    private HttpServer server;
    private String base;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port. The static COLLECT_URL and the RECEIVED queue are shared by
        // every test, so both are reset here before each one.
        server = CollectServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ReportUploader.COLLECT_URL = base + "/ad/collect";
        CollectServer.RECEIVED.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void reportPostsTheSignedFieldsToTheCollectServer() throws Exception {
        AdReporter.report(activity, 12, "camp-3", "pangle", "reward", "ad 9", "oaid-5");

        String body = CollectServer.RECEIVED.poll(10, TimeUnit.SECONDS);
        assertNotNull("the collect server got no report", body);
        HashMap<String, String> fields = new HashMap<String, String>();
        // Decoding each pair once undoes the form encoding, so "ad 9" comes back with its space.
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        assertEquals("12", fields.get("app"));
        assertEquals("camp-3", fields.get("campaign_id"));
        assertEquals("pangle", fields.get("ad_channel"));
        assertEquals("reward", fields.get("ad_type"));
        assertEquals("ad 9", fields.get("ad_id"));
        assertEquals("oaid-5", fields.get("oaid"));
        // idfa is expected to be sent as an empty string rather than left out.
        assertEquals("", fields.get("idfa"));
        assertEquals(UUID.nameUUIDFromBytes(ANDROID_ID.getBytes("utf8")).toString(), fields.get("uuid"));
        assertEquals(WebSettings.getDefaultUserAgent(activity), fields.get("user_agent"));
        // Once sign is removed, the 15 remaining fields must sign to the same value, so the
        // signature covers every field except itself and uses the values as they were before form
        // encoding.
        String sign = fields.remove("sign");
        assertEquals(15, fields.size());
        assertEquals(RequestUtil.sign(fields), sign);
    }

    @Test
    public void sendTellsTheCallbackHowTheUploadEnded() throws Exception {
        String answer = send();
        // CollectServer answers with the body it received, so a success must read "ok " followed
        // by that same body.
        assertEquals("ok " + CollectServer.RECEIVED.poll(10, TimeUnit.SECONDS), answer);
        assertTrue(answer.contains("campaign_id=camp-3"));

        ReportUploader.COLLECT_URL = base + "/elsewhere";
        // Any other path gets a 404 with the body "not found", and that result arrives through
        // onFailure.
        assertEquals("failed 404 not found", send());

        // Binding port 0 and then closing the socket leaves a port that was just free with nothing
        // listening, so the post is expected to fail with code -1. startsWith holds even when the
        // exception's message is null, because concatenation writes "null".
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        ReportUploader.COLLECT_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/ad/collect";
        assertTrue(send().startsWith("failed -1 "));
    }

    /** Sends one report and returns what its callback heard: "ok BODY" or "failed CODE BODY". */
    private String send() throws Exception {
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        AdReportSender.getInstance().send(activity, 12, "camp-3", "pangle", "reward", "ad-9", "oaid-5",
                new ReportCallback() {
                    @Override
                    public void onSuccess(String resp) {
                        heard.add("ok " + resp);
                    }

                    @Override
                    public void onFailure(int errCode, String resp) {
                        heard.add("failed " + errCode + " " + resp);
                    }
                });
        // The callback runs on the upload thread, so the queue carries its answer back; a null
        // after ten seconds means neither callback ran.
        String outcome = heard.poll(10, TimeUnit.SECONDS);
        assertNotNull("the callback heard nothing", outcome);
        return outcome;
    }
}

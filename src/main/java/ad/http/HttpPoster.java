/*
 * Sends a map of fields as a form-encoded POST and reports the outcome to a ReportCallback. post
 * starts one new thread per call, and that thread builds the body with formBody, writes it, takes
 * the status and reads the reply with read. The callbacks run on that worker thread, not on the
 * caller's thread.
 */
package ad.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpPoster {
    /**
     * Posts the fields as a UTF-8 form body on a thread of its own, since Android forbids network
     * work on the main thread. A 2xx answer gives onSuccess with its body, any other status
     * onFailure with that status and the error body, and a request that cannot be made
     * onFailure(-1, the exception's message).
     */
    public static void post(Context context, final String url, final HashMap<String, String> data,
                            final ReportCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(formBody(data).getBytes("UTF-8"));
                    out.close();
                    code = connection.getResponseCode();
                    // getInputStream throws for error statuses, so any status outside 2xx is read
                    // from the error stream instead; a 404 gives 404 / 100 = 4 and passes its
                    // error body on.
                    body = read(code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                } catch (Exception e) {
                    callback.onFailure(-1, e.getMessage());
                    return;
                }
                // Calling back outside the try means an exception thrown by onSuccess is not
                // caught here and reported a second time as onFailure(-1).
                if (code / 100 == 2) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(code, body);
                }
            }
        }).start();
    }

    private static String formBody(HashMap<String, String> data) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // URLEncoder turns a space into '+', so "ad 9" goes out as ad+9; pairs follow the
            // map's iteration order, which a HashMap does not fix.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String read(InputStream in) throws Exception {
        // getErrorStream can return null when there is no error body, and that case reads as an
        // empty string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Bytes are collected first and decoded once at the end, so a UTF-8 character split across
        // two reads stays whole.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}

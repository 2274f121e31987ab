/*
 * Wraps HttpURLConnection so the SDK can send a request without blocking its caller. The two
 * public methods differ only in the method name and whether a body is passed, and both hand off to
 * request. On a fresh thread, request connects, writes any body, checks the status and reads the
 * reply. Calls share no state, so several requests can be in flight at once.
 */
package com.alvaza.platform.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the SDK: each request runs on its own background thread and answers through
 * HttpCallbackListener on that thread. A non-2xx answer or an IOException goes to onError.
 */
public class CandyNetworkUtils {

    public interface HttpCallbackListener {
        void onFinish(String response);

        void onError(String e);
    }

    public static void httpGetRequestAsync(final String url, final HttpCallbackListener listener) {
        // A null body keeps a GET from opening the output stream, so no body is sent with it.
        request(url, "GET", null, listener);
    }

    public static void httpPostRequestAsync(final String url, final String body, final HttpCallbackListener listener) {
        // Any non-null body is written, so an empty string still opens the output stream and sends
        // zero bytes.
        request(url, "POST", body, listener);
    }

    private static void request(final String url, final String method, final String body, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // Both limits are 8000 ms. A stalled server ends in a SocketTimeoutException,
                    // which is an IOException and therefore reaches onError.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    if (body != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // getResponseCode blocks until the status line arrives. A code outside
                    // 200–299, such as 404, reaches the listener as "http 404", the body is never
                    // read, and the finally block still disconnects.
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        listener.onError("http " + code);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    // The reply is gathered in 4096-byte chunks and decoded only once at the end,
                    // so a multi-byte UTF-8 character split across two reads is not broken.
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    listener.onFinish(bytes.toString("UTF-8"));
                } catch (IOException e) {
                    // Malformed URLs, timeouts and write or read failures all land here, and the
                    // listener gets the exception's toString, class name included.
                    listener.onError(e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}

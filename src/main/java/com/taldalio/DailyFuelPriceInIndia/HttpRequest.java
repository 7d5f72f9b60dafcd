/*
 * Performs one HTTP GET with the given headers on a new background thread, reads the whole body as
 * UTF-8 and parses it as a JSON object. It then hands the object or an ApiError to the listener
 * through a Handler bound to the main looper. fetch does the network work, and execute wraps it so
 * that callbacks always arrive on the main thread. When the host property is set, it supplies the
 * scheme, host and port, while path and query come from the built URL.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET that runs off the main thread and answers on it. The system property
 * {@value #API_HOST_PROPERTY} (e.g. "http://127.0.0.1:8080"), when set, replaces the scheme and
 * host of the URL.
 */
public class HttpRequest {

    public static final String API_HOST_PROPERTY = "fuelprice.api.host";

    private final String url;
    private final Map<String, String> headers;

    HttpRequest(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void execute(final JsonResponseListener listener) {
        // Built on the calling thread but bound to the main looper, so callbacks reach the main
        // thread whichever thread calls execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, and nothing here limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject response = fetch();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new ApiError(url + ": " + e.getMessage(), e));
                        }
                    });
                }
            }
        }).start();
    }

    private JSONObject fetch() throws IOException, JSONException {
        String target = url;
        String host = System.getProperty(API_HOST_PROPERTY);
        if (host != null) {
            URI uri = URI.create(url);
            target = host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // getResponseCode sends the request, so every header must be set before this line.
            int status = connection.getResponseCode();
            // Any status but 200, including other 2xx codes, is reported as a failure.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read returns -1 at the end of the stream, collecting the whole body
            // before parsing.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs on success and on every throw above, so the connection is released either way.
            connection.disconnect();
        }
    }
}

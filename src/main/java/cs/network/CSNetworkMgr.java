/*
 * A single process-wide instance runs each request on one background thread, in arrival order, and
 * posts the body or the error text to the main looper. serverUrl swaps in the cs.server address
 * when that property is set. fetch opens the connection, accepts only 2xx codes and reads the body
 * as UTF-8.
 */
package cs.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches URLs off the main thread and answers on it. The system property cs.server (for example
 * http://127.0.0.1:8765) replaces the scheme and host of every request; unset, URLs go as written.
 */
public class CSNetworkMgr {
    private static CSNetworkMgr networkMgr;

    /**
     * With one thread, requests run one after another and never at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads asking at the same moment still get the same instance.
     */
    public static synchronized CSNetworkMgr getNetworkMgr(Context context) {
        if (networkMgr == null) {
            networkMgr = new CSNetworkMgr();
        }
        return networkMgr;
    }

    /**
     * Only GET (method 0) is made; skipCache asks for a fresh answer rather than a cached one.
     */
    public void createNetworkRequest(String url, int method, CSResponseHandler handler, boolean skipCache) {
        executor.execute(() -> {
            try {
                // Runs on the executor thread; both outcomes are posted so that the handler is
                // called on the main thread.
                String body = fetch(serverUrl(url), skipCache);
                mainHandler.post(() -> handler.handleSuccess(body));
            } catch (IOException e) {
                mainHandler.post(() -> handler.handleError(e.toString()));
            }
        });
    }

    static String serverUrl(String url) throws IOException {
        String server = System.getProperty("cs.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // A malformed url throws MalformedURLException, which is an IOException, so it reaches
        // handleError like a network failure.
        URL original = new URL(url);
        return server.replaceAll("/+$", "") + original.getFile();
    }

    private static String fetch(String url, boolean skipCache) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(!skipCache);
        // Connecting and reading are allowed ten seconds each; a timeout is an IOException and
        // goes to handleError.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit, so 204 gives 2 and passes, while 304
            // gives 3 and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read blocks until bytes arrive and returns -1 at end of stream, which ends the
                // loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including the HTTP error thrown above.
            connection.disconnect();
        }
    }
}

/*
 * Runs each HTTP request as a Request task on a shared pool of daemon threads and posts the
 * outcome to the main looper. start adds the request to the concurrent set before submitting it,
 * so cancelAllRequests can reach it at any point, and the posted task removes it again. Cancelling
 * sets a flag, disconnects the connection and interrupts the task. The main-thread check of that
 * flag is what stops the callback.
 */
package com.quadelia.TrulincoKeyboard.api_call;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends JSON requests on a background thread and delivers the parsed JSON reply on the main
 * thread. A reply with an HTTP error status still goes to onSuccess when its body is JSON, so
 * callers read "ErrorCode" from the body. No reply, an I/O error or a body that is not a JSON
 * object goes to onFailure. After cancelAllRequests no callback of the cancelled requests runs.
 */
public class ApiClient {
    /**
     * A timeout surfaces as an IOException and so reaches onFailure.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * Threads are created on demand and reused; because they are daemon threads, they do not keep
     * the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Requests that are still running or still waiting for their main-thread delivery.
     */
    private static final Set<Request> requests = ConcurrentHashMap.newKeySet();

    public interface ApiCallback {
        void onSuccess(JSONObject response);

        void onFailure(Exception e);
    }

    public static void postJson(String url, JSONObject body, ApiCallback callback) {
        start(new Request(url, body, callback));
    }

    public static void getJson(String url, ApiCallback callback) {
        start(new Request(url, null, callback));
    }

    /**
     * Disconnects every request under way; their callbacks are dropped.
     */
    public static void cancelAllRequests() {
        // The concurrent key set allows removal while iterating. A request added during the loop
        // may or may not be cancelled.
        for (Request request : requests) {
            requests.remove(request);
            request.cancel();
        }
    }

    private static void start(Request request) {
        requests.add(request);
        // future is set after submission, so a cancel that comes earlier sees null and relies on
        // the flag and the connection.
        request.future = executor.submit(request);
    }

    private static final class Request implements Runnable {
        private final String url;
        private final JSONObject body;
        private final ApiCallback callback;
        /**
         * These are volatile because cancel writes them from a thread other than the worker's.
         */
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;
        private volatile Future<?> future;

        Request(String url, JSONObject body, ApiCallback callback) {
            this.url = url;
            this.body = body;
            this.callback = callback;
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
            Future<?> f = future;
            if (f != null) f.cancel(true);
        }

        @Override
        public void run() {
            JSONObject response = null;
            Exception error = null;
            try {
                response = send();
            } catch (Exception e) {
                error = e;
            } finally {
                // The connection is released whether the request succeeded or failed.
                if (connection != null) connection.disconnect();
            }
            final JSONObject result = response;
            final Exception failure = error;
            // The cancelled flag is read on the main thread, where cancelAllRequests is called.
            new Handler(Looper.getMainLooper()).post(() -> {
                // The request is removed here for every outcome, including cancelled ones.
                requests.remove(this);
                // A null callback makes the request fire-and-forget.
                if (cancelled || callback == null) return;
                if (failure == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(failure);
                }
            });
        }

        private JSONObject send() throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The connection is stored before the flag check. A cancel after this point can
            // disconnect it, and a cancel before it is caught by the check.
            connection = c;
            if (cancelled) throw new IOException("Request cancelled");
            c.setConnectTimeout(CONNECT_TIMEOUT_MS);
            c.setReadTimeout(READ_TIMEOUT_MS);
            c.setRequestProperty("Accept", "application/json");
            // A non-null body makes this a POST of the body's UTF-8 JSON text; otherwise it is a
            // GET.
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                c.setRequestMethod("GET");
            }
            int status = c.getResponseCode();
            // Status 400 or above is read from the error stream, so a 404 with a JSON body is
            // returned as that body.
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            // getErrorStream can return null when the server sends no body.
            if (in == null) throw new IOException("HTTP " + status + " with no body");
            String text = readAll(in);
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                // An empty body, or one that is not an object (a JSON array, for example), fails
                // here.
                throw new IOException("HTTP " + status + ": reply is not JSON", e);
            }
        }

        private static String readAll(InputStream in) throws IOException {
            try (InputStream input = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // The bytes are collected first and decoded once, so a multi-byte character split
                // across two reads stays whole.
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }
}

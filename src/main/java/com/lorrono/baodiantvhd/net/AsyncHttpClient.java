/*
 * Sends HTTP requests through a shared pool of three worker threads and hands each outcome back
 * through one main-looper handler. Every public request method funnels into send. send opens the
 * connection, copies the header pairs from the params and writes a multipart body for non-GET
 * methods. It then turns the status code into either a result string or an HttpError, and deliver
 * chooses onSuccess or onError from which of the two is set. A request made with a null callback
 * still runs, but nothing is reported.
 */
package com.lorrono.baodiantvhd.net;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.RequestParams;
import com.lorrono.baodiantvhd.json.entity.Constant;
import com.lorrono.baodiantvhd.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步 HTTP 请求: each request runs on a worker thread and its callback runs on the main
 * thread (callbacks touch views).
 */
public class AsyncHttpClient {

    private static final String TAG = "AsyncHttpClient";

    private static AsyncHttpClient instance;

    /**
     * At most three requests run at once and later ones wait in the executor's queue, so callbacks
     * can arrive in a different order from the calls.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Result callback, called on the main thread.
     */
    public interface HttpCallback {
        void onSuccess(String result);

        void onError(HttpError error);
    }

    /**
     * Synchronized so two threads racing on the first call cannot each build an instance with its
     * own thread pool.
     */
    public static synchronized AsyncHttpClient getInstance() {
        if (instance == null) {
            instance = new AsyncHttpClient();
        }
        return instance;
    }

    public void doGet(String url, HttpCallback callback) {
        send("GET", url, null, callback);
    }

    /** No response cache is kept, so this is a plain GET. */
    public void doGetWithNoCache(String url, HttpCallback callback) {
        send("GET", url, null, callback);
    }

    /** GET with the params' body fields sent as the query string. */
    public void doGet(String url, RequestParams params, HttpCallback callback) {
        // For example, url "a?x=1" with encoded fields "b=2" becomes "a?x=1&b=2", and an empty
        // field set leaves the url unchanged.
        StringBuilder sb = new StringBuilder(url);
        String query = new String(HttpClient.encodeForm(params.getBodyParams()));
        if (query.length() > 0) {
            sb.append(url.contains("?") ? '&' : '?').append(query);
        }
        // Params are still passed so their headers are applied; because the method is GET, send
        // writes no body and the fields travel only in the query.
        send("GET", sb.toString(), params, callback);
    }

    /** PUT of the params as multipart/form-data (fields and files). */
    public void doPut(String url, RequestParams params, HttpCallback callback) {
        send("PUT", url, params, callback);
    }

    /** POST of the params as multipart/form-data (fields and files). */
    public void doPost(String url, RequestParams params, HttpCallback callback) {
        send("POST", url, params, callback);
    }

    private void send(final String method, final String url, final RequestParams params,
                      final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpError error = null;
                String result = null;
                HttpURLConnection conn = null;
                try {
                    conn = HttpClient.open(method, url, HttpClient.READ_TIMEOUT);
                    if (params != null) {
                        for (String[] header : params.getHeaders()) {
                            conn.setRequestProperty(header[0], header[1]);
                        }
                        // PUT and POST always get a multipart body when params exist, even with no
                        // fields or files; that body is then just the closing boundary.
                        if (!"GET".equals(method)) {
                            writeMultipart(conn, params);
                        }
                    }
                    int code = conn.getResponseCode();
                    // Any 2xx counts as success. A 401 or other status becomes an error carrying
                    // only the status line's message, and its response body is not read.
                    if (code / 100 == 2) {
                        result = HttpClient.parseStringFromEntity(conn.getInputStream());
                        if (result == null) {
                            error = new HttpError(code, "unreadable body");
                        }
                    } else {
                        error = new HttpError(code, conn.getResponseMessage());
                    }
                } catch (IOException e) {
                    // Only IOException is mapped here, with code -1; String.valueOf turns a null
                    // message into the text "null".
                    error = new HttpError(-1, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                Logger.v(Constant.LOG_TAG_HTTP, method + " " + url + (error == null ? " ok" : " " + error));
                deliver(callback, result, error);
            }
        });
    }

    private void deliver(final HttpCallback callback, final String result, final HttpError error) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
        String boundary = "----baodiantv" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> field : params.getBodyParams().entrySet()) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
            write(body, String.valueOf(field.getValue()));
            write(body, "\r\n");
        }
        for (Map.Entry<String, File> part : params.getFileParams().entrySet()) {
            String mime = params.getFileMimeType(part.getKey());
            // The file name is URL-encoded so quotes or non-ASCII characters cannot break the
            // header, e.g. "my pic.jpg" is sent as "my+pic.jpg"; a null mime type falls back to
            // application/octet-stream.
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                    + "\"; filename=\"" + URLEncoder.encode(part.getValue().getName(), "UTF-8")
                    + "\"\r\nContent-Type: " + (mime == null ? "application/octet-stream" : mime) + "\r\n\r\n");
            InputStream in = new FileInputStream(part.getValue());
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            write(body, "\r\n");
        }
        write(body, "--" + boundary + "--\r\n");
        byte[] bytes = body.toByteArray();
        conn.setDoOutput(true);
        // setRequestProperty replaces any Content-Type copied from the params headers earlier, so
        // this boundary value is the one sent.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The whole body, file bytes included, is buffered in memory first so its exact length is
        // known before streaming.
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = conn.getOutputStream();
        out.write(bytes);
        out.close();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}

/*
 * Sends blocking HTTP requests over HttpURLConnection and returns the reply body as text, with
 * null standing for any failure. The public GET and POST entries all funnel into request. It calls
 * open to build the connection (escaping the URL and setting timeouts), adds an optional header
 * and body, checks for a 2xx status and hands the stream to parseStringFromEntity. The callback
 * form of doPost runs the same synchronous POST on a new thread and posts the outcome to the main
 * looper. getStream shares open but leaves reading the stream to the caller.
 */
package com.lorrono.baodiantvhd.net;

import android.os.Handler;
import android.os.Looper;

import com.lorrono.baodiantvhd.json.entity.Constant;
import com.lorrono.baodiantvhd.util.Logger;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 HTTP 请求 (HttpURLConnection). Every method returns the body, or null on any failure;
 * call it off the UI thread.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * open uses the smaller of this and the request timeout as the connect limit, so a 30000 ms
     * request gives up connecting after 8000 ms, while a 5000 ms one gives up after 5000.
     */
    static final int CONNECT_TIMEOUT = 8000;

    /**
     * Read timeout in ms used by every entry without an explicit timeout; passed to open, it
     * yields a connect limit of min(10000, 8000) = 8000.
     */
    static final int READ_TIMEOUT = 10000;

    /**
     * Result callback of an asynchronous request, delivered on the main thread.
     */
    public interface PostCallback {
        void onSuccess(String result);

        void onError(HttpError error);
    }

    public static String doGet(String url) {
        return doGet(url, READ_TIMEOUT);
    }

    public static String doGet(String url, int timeout) {
        return request("GET", url, timeout, null, null, null);
    }

    public static String doGet(String url, Header header) {
        return request("GET", url, READ_TIMEOUT, header, null, null);
    }

    /** POST of a url-encoded form. */
    public static String doPost(String url, Map<String, String> params) {
        // encodeForm never returns null, so with null or empty params request still writes a
        // zero-length body with this Content-Type.
        return request("POST", url, READ_TIMEOUT, null, "application/x-www-form-urlencoded",
                encodeForm(params));
    }

    /** POST of a url-encoded form; the reply goes to the callback on the main thread. */
    public static void doPost(final String url, final Map<String, String> params, final PostCallback callback) {
        // A new thread per call keeps the blocking request off the caller, and posting to the main
        // looper lets callbacks touch views; callback is dereferenced there, so it must not be
        // null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = doPost(url, params);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            // A bad status and an IO error both arrive here only as null from
                            // doPost, so the code is -1 whatever happened.
                            callback.onError(new HttpError(-1, "request failed: " + url));
                        }
                    }
                });
            }
        }).start();
    }

    /** The reply body as a stream (the caller reads it to the end), or null. */
    public static InputStream getStream(String url) {
        try {
            HttpURLConnection conn = open("GET", url, READ_TIMEOUT);
            // Integer division accepts any 2xx: 204 / 100 = 2 passes, 304 / 100 = 3 fails. On
            // success the connection is left open so the returned stream stays readable.
            if (conn.getResponseCode() / 100 != 2) {
                conn.disconnect();
                return null;
            }
            return conn.getInputStream();
        } catch (IOException e) {
            Logger.e(TAG, "getStream " + url + ": " + e);
            return null;
        }
    }

    /** Reads the stream to the end as UTF-8 text and closes it; null on failure. */
    public static String parseStringFromEntity(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            // The body is collected whole and decoded once at the end, so a UTF-8 character split
            // across two 8 KB reads still decodes correctly.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            Logger.e(TAG, "parseStringFromEntity: " + e);
            return null;
        } finally {
            // The stream is closed on success and failure alike, so callers of this method never
            // close it themselves.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Headers and setDoOutput must be set before getOutputStream or getResponseCode, because those
     * calls send the request; contentType is only used when body is non-null.
     */
    static String request(String method, String url, int timeout, Header header, String contentType,
                          byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = open(method, url, timeout);
            if (header != null) {
                conn.setRequestProperty(header.getName(), header.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Non-2xx replies are logged at verbose level and become null just like IO errors, so
            // callers cannot tell the two apart.
            if (code / 100 != 2) {
                Logger.v(Constant.LOG_TAG_HTTP, method + " " + url + " -> " + code);
                return null;
            }
            return parseStringFromEntity(conn.getInputStream());
        } catch (IOException e) {
            Logger.e(TAG, method + " " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, after parseStringFromEntity has already read and closed the
            // stream.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static HttpURLConnection open(String method, String url, int timeout) throws IOException {
        // Escaping runs before new URL so raw keywords with spaces or Chinese text form a valid
        // URL; caching is off so each call reaches the server.
        HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(Math.min(timeout, CONNECT_TIMEOUT));
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        return conn;
    }

    /** Percent-encodes spaces and non-ASCII characters (raw keywords appended to URLs). */
    static String escape(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Only the space and characters above 127 are encoded; ASCII such as &, ? and % pass
            // through, so existing percent sequences are not encoded twice.
            if (c > 127 || c == ' ') {
                try {
                    int end = i + 1;
                    // A high surrogate is encoded together with the next char so a character
                    // outside the BMP yields its full UTF-8 bytes; e.g. "a b" gives "a%20b" and
                    // "中" gives "%E4%B8%AD".
                    if (Character.isHighSurrogate(c) && end < url.length()) {
                        end++;
                    }
                    // URLEncoder writes a space as "+", which in a URL path is not a space, so it
                    // is swapped for %20.
                    sb.append(URLEncoder.encode(url.substring(i, end), "UTF-8").replace("+", "%20"));
                    // Moves i to the last consumed char; the loop increment then steps past it,
                    // skipping the low surrogate when one was taken.
                    i = end - 1;
                } catch (IOException e) {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Entries become key=value joined by &, both sides form-encoded, so {q: "a b"} gives "q=a+b";
     * a null value is sent as the text "null", and order follows the map's iteration.
     */
    static byte[] encodeForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            return sb.toString().getBytes("UTF-8");
        } catch (IOException e) {
            return new byte[0];
        }
    }
}

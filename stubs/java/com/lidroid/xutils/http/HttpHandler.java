// A small replacement of xUtils 2 (com.lidroid.xutils), written from the app's calls: one running
// request over HttpURLConnection on its own thread. Its events reach the callback on the main looper;
// cancel() stops it and calls onCancelled at once, and nothing is delivered after that.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static State valueOf(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return FAILURE;
        }
    }

    private static final long PROGRESS_RATE_MS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final int timeout;
    private RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private long lastProgressTime;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
                boolean autoResume, boolean autoRename, int timeout, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.timeout = timeout;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        state = State.CANCELLED;
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        if (callBack != null) {
            callBack.onCancelled();
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        post(State.STARTED, new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            final ResponseInfo<T> info = target != null ? download() : sendRequest();
            if (info != null) {
                post(State.SUCCESS, new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(info);
                    }
                });
            }
        } catch (HttpException e) {
            failure(e);
        } catch (IOException e) {
            failure(new HttpException(e));
        } finally {
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void failure(final HttpException e) {
        post(State.FAILURE, new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    /** Sets the state and calls the callback on the main looper, unless cancelled by then. */
    private void post(final State newState, final Runnable event) {
        if (cancelled) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                state = newState;
                if (callBack != null) {
                    event.run();
                }
            }
        });
    }

    private void progress(final long total, final long current, boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastProgressTime < PROGRESS_RATE_MS) {
            return;
        }
        lastProgressTime = now;
        post(State.LOADING, new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private HttpURLConnection open(String requestUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        if (params != null) {
            for (String[] header : params.getHeaders()) {
                conn.addRequestProperty(header[0], header[1]);
            }
        }
        connection = conn;
        return conn;
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> download() throws IOException, HttpException {
        File file = new File(target);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection conn = open(url);
        long current = 0;
        if (autoResume && file.exists() && file.length() > 0) {
            current = file.length();
            conn.setRequestProperty("Range", "bytes=" + current + "-");
        }
        int code = conn.getResponseCode();
        if (code == 416) {
            throw new HttpException(code, "maybe the file has downloaded completely");
        }
        if (code >= 300) {
            throw new HttpException(code, conn.getResponseMessage());
        }
        boolean append = current > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        if (!append) {
            current = 0;
        }
        long total = conn.getContentLengthLong() + current;
        InputStream in = conn.getInputStream();
        if (cancelled) {
            in.close();
            return null;
        }
        OutputStream out = new FileOutputStream(file, append);
        try {
            progress(total, current, true);
            byte[] buffer = new byte[8192];
            int len;
            while (!cancelled && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                progress(total, current, false);
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        if (cancelled) {
            return null;
        }
        progress(total, current, true);
        String name = autoRename ? fileName(conn.getHeaderField("Content-Disposition")) : null;
        if (name != null) {
            File renamed = new File(file.getParentFile(), name);
            if (file.renameTo(renamed)) {
                file = renamed;
            }
        }
        return new ResponseInfo<T>((T) file, code);
    }

    @SuppressWarnings("unchecked")
    private ResponseInfo<T> sendRequest() throws IOException, HttpException {
        // Only the form fields are sent, URL-encoded. File parts added with addBodyParameter(name,
        // file, mimeType) are never read here, so no multipart upload happens and onLoading never
        // reports upload progress. xUtils 2, by contrast, builds a multipart body for file parts
        // and reports its progress with isUploading set to true.
        String body = params == null ? "" : encode(params.getBodyParams());
        String requestUrl = url;
        if (method == HttpRequest.HttpMethod.GET && body.length() > 0) {
            requestUrl = url + (url.contains("?") ? "&" : "?") + body;
        }
        HttpURLConnection conn = open(requestUrl);
        if (method != HttpRequest.HttpMethod.GET && body.length() > 0) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        if (code >= 300) {
            throw new HttpException(code, conn.getResponseMessage());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int len;
            while (!cancelled && (len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        if (cancelled) {
            return null;
        }
        // The body is always decoded as UTF-8 here, whereas xUtils 2 uses the charset named in the
        // response's Content-Type when there is one.
        return new ResponseInfo<T>((T) bytes.toString("UTF-8"), code);
    }

    /** The filename given in a Content-Disposition header, or null. */
    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        int start = disposition.indexOf("filename=");
        if (start < 0) {
            return null;
        }
        String name = disposition.substring(start + 9).split(";")[0].trim().replace("\"", "");
        name = new File(name).getName();
        return name.length() > 0 ? name : null;
    }

    private static String encode(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}

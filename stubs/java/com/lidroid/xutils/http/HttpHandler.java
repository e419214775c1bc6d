// Stand-in for xUtils 2's HttpHandler: one request run on a worker thread, its outcome posted to the
// main thread; cancel() stops the delivery.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class HttpHandler<T> implements Runnable {

    /** STARTED from send() until the outcome is known. */
    public enum State {
        STARTED, SUCCESS, FAILURE, CANCELLED
    }

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Future<?> future;
    private volatile State state = State.STARTED;
    private volatile HttpURLConnection connection;
    /** Set on the main thread once a callback has been delivered. */
    private boolean delivered;

    public HttpHandler(ExecutorService pool, HttpRequest.HttpMethod method, String url,
                       RequestParams params, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params == null ? new RequestParams() : params;
        this.callBack = callBack;
        this.future = pool.submit(this);
    }

    public State getState() {
        return state;
    }

    public void cancel() {
        synchronized (this) {
            if (state == State.CANCELLED || delivered) {
                return;
            }
            state = State.CANCELLED;
        }
        future.cancel(true);
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        main.post(() -> {
            if (callBack != null) {
                callBack.onCancelled();
            }
        });
    }

    @Override
    public void run() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod(method.name());
            for (String[] header : params.headers) {
                c.addRequestProperty(header[0], header[1]);
            }
            c.setDoOutput(true);
            byte[] body = body(c);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            String text = in == null ? null : read(in);
            // Only a status of 400 and above counts as a failure, and onFailure gets the error
            // body as its message when there is one, or the status message otherwise, whereas
            // xUtils passes the exception's own message.
            if (code >= 400) {
                String message = c.getResponseMessage();
                finish(State.FAILURE, null, new HttpException(code, message),
                        text == null || text.isEmpty() ? message : text);
            } else {
                finish(State.SUCCESS, text, null, null);
            }
            c.disconnect();
        } catch (IOException e) {
            finish(State.FAILURE, null, new HttpException(e), e.getMessage());
        }
    }

    /** Form-urlencoded strings, or multipart/form-data when a file is among the parameters. */
    private byte[] body(HttpURLConnection c) throws IOException {
        boolean multipart = false;
        for (Object[] p : params.bodyParams) {
            multipart |= p[1] instanceof File;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!multipart) {
            StringBuilder form = new StringBuilder();
            for (Object[] p : params.bodyParams) {
                form.append(form.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
            }
            if (!params.bodyParams.isEmpty()) {
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            return out.toByteArray();
        }
        String boundary = UUID.randomUUID().toString().replace("-", "");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        for (Object[] p : params.bodyParams) {
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
            if (p[1] instanceof File) {
                File file = (File) p[1];
                head.append("; filename=\"").append(file.getName())
                        .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(file.toPath()));
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(p[1]);
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    private void finish(State outcome, String body, HttpException error, String message) {
        synchronized (this) {
            if (state == State.CANCELLED) {
                return;
            }
            state = outcome;
        }
        main.post(() -> {
            synchronized (this) {
                // A cancel() that came after the outcome was known but before this ran wins.
                if (state == State.CANCELLED) {
                    return;
                }
                delivered = true;
            }
            if (callBack == null) {
                return;
            }
            if (error == null) {
                callBack.onSuccess(new ResponseInfo<>((T) body));
            } else {
                callBack.onFailure(error, message);
            }
        });
    }
}

// Small working replacement of xUtils3's HTTP: POSTs the body with HttpURLConnection on a
// background thread and answers the callback on the main thread.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A concrete class whose post gives only String results; in xUtils3, HttpManager is an interface
 * reached through x.http(), and its post takes any result type.
 */
public class HttpManager {

    public Callback.Cancelable post(RequestParams params, Callback.CommonCallback<String> callback) {
        PostTask task = new PostTask(params, callback);
        new Thread(task, "xutils-post").start();
        return task;
    }

    private static class PostTask implements Runnable, Callback.Cancelable {
        private final Handler main = new Handler(Looper.getMainLooper());

        private final RequestParams params;
        private final Callback.CommonCallback<String> callback;
        private volatile boolean cancelled;
        private volatile HttpURLConnection conn;
        private boolean finished; // main thread only

        PostTask(RequestParams params, Callback.CommonCallback<String> callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = null;
            Throwable error = null;
            try {
                result = post();
            } catch (Throwable e) {
                error = e;
            }
            deliver(result, error);
        }

        private String post() throws IOException {
            conn = (HttpURLConnection) new URL(params.getUri()).openConnection();
            if (cancelled) {
                throw new IOException("cancelled");
            }
            try {
                byte[] body = params.getBodyContent() == null ? new byte[0]
                        : params.getBodyContent().getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    // Any status outside 2xx fails with a plain IOException; xUtils3 raises its
                    // HttpException, which carries the code.
                    throw new IOException("HTTP " + code + " from " + params.getUri());
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                conn.disconnect();
            }
        }

        // Reports once, on the main thread; a cancel before the report turns it into onCancelled.
        private void deliver(final String result, final Throwable error) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        return;
                    }
                    finished = true;
                    if (cancelled) {
                        callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                    } else if (error != null) {
                        // isOnCallback is always false, and an exception thrown by onSuccess is
                        // not caught here; xUtils3 catches it and reports it through onError with
                        // true.
                        callback.onError(error, false);
                    } else {
                        callback.onSuccess(result);
                    }
                    callback.onFinished();
                }
            });
        }

        @Override
        public void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            HttpURLConnection c = conn;
            if (c != null) {
                c.disconnect();
            }
            deliver(null, null);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}

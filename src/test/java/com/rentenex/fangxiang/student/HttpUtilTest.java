/*
 * Drives HttpUtil.post directly and checks every failure path it reports through onFail. The paths
 * are a server error message, a reply that is not JSON from a local HttpServer, cancellation, and
 * no network. The post helper fails on any onSuccess call, waits until onFail has a value, and
 * returns it, while the toasts show how the showMsg flag is honoured.
 */
package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HttpUtilTest extends AppTestBase {

    /** Server failures (its msg, a non-JSON reply, no server) reach onFail, toasted only when asked; a cancel reports user_cancel untoasted. */
    @Test
    public void failuresReachOnFail() throws Exception {
        // A login with the wrong password makes the backend answer with its own error message,
        // which reaches onFail unchanged.
        String badLogin = CommandUtil.getLoginParam(BaseApplication.getApp(), MOBILE, "654321");
        assertEquals("密码错误", post(badLogin, true, false));
        assertEquals("密码错误", toast());
        // Clears the recorded toasts so the following assertNull checks only the next call.
        ShadowToast.reset();
        assertEquals("密码错误", post(badLogin, false, false));
        assertNull(toast());
        // Cancelling right after posting reports user_cancel and shows no toast, even with showMsg
        // true.
        assertEquals(string(R.string.user_cancel), post(badLogin, true, true));
        assertNull(toast());

        // Binds to the loopback address on port 0 so the system picks a free port; every path
        // answers 200 with an HTML body.
        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", ex -> {
            byte[] out = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        html.start();
        try {
            // Points requests at the local server through the fangxiang.server property.
            System.setProperty("fangxiang.server", "http://127.0.0.1:" + html.getAddress().getPort() + "/");
            // A 200 reply that is not JSON is reported as network_fail.
            assertEquals(string(R.string.network_fail), post(badLogin, true, false));
            assertEquals(string(R.string.network_fail), toast());
        } finally {
            html.stop(0);
        }
        // With the network off, the failure is reported as network_error.
        offline(true);
        assertEquals(string(R.string.network_error), post(badLogin, true, false));
        assertEquals(string(R.string.network_error), toast());
    }

    /** Posts (and cancels at once if asked); returns what onFail got, failing on onSuccess. */
    private String post(String command, boolean showMsg, boolean cancel) {
        // A one-element array lets the anonymous callback hand its value back to this method.
        String[] failed = new String[1];
        HttpUtil.HttpCallBack callback = new HttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                throw new AssertionError("unexpected success: " + result);
            }

            @Override
            public void onFail(String result) {
                failed[0] = result;
            }
        };
        Callback.Cancelable request = HttpUtil.post(BaseApplication.getApp(), command, showMsg, callback);
        if (cancel) {
            // cancel runs straight after post returns, before waitFor lets the request complete.
            request.cancel();
        }
        waitFor(() -> failed[0] != null);
        return failed[0];
    }
}

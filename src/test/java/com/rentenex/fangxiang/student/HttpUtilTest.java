package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

public class HttpUtilTest extends AppTestBase {

    /** Server failures: the server's msg, a non-JSON reply and an unreachable server each reach onFail, toasted only when asked. */
    @Test
    public void failuresReachOnFail() throws Exception {
        String badLogin = CommandUtil.getLoginParam(BaseApplication.getApp(), MOBILE, "654321");
        assertEquals("密码错误", post(badLogin, true));
        assertEquals("密码错误", toast());
        ShadowToast.reset();
        assertEquals("密码错误", post(badLogin, false));
        assertNull(toast());

        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", ex -> {
            byte[] out = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        html.start();
        try {
            System.setProperty("fangxiang.server", "http://127.0.0.1:" + html.getAddress().getPort() + "/");
            assertEquals(string(R.string.network_fail), post(badLogin, true));
            assertEquals(string(R.string.network_fail), toast());
        } finally {
            html.stop(0);
        }

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("fangxiang.server", "http://127.0.0.1:" + closed + "/");
        assertEquals(string(R.string.network_error), post(badLogin, true));
        assertEquals(string(R.string.network_error), toast());
    }

    /** A cancelled request reports user_cancel, without a toast. */
    @Test
    public void cancelReportsUserCancel() {
        String[] failed = new String[1];
        HttpUtil.post(BaseApplication.getApp(), CommandUtil.getCityListParam(), true, callback(failed)).cancel();
        waitFor(() -> failed[0] != null);
        assertEquals(string(R.string.user_cancel), failed[0]);
        assertNull(toast());
    }

    /** Posts and returns what onFail got (fails if onSuccess is called). */
    private String post(String command, boolean showMsg) {
        String[] failed = new String[1];
        HttpUtil.post(BaseApplication.getApp(), command, showMsg, callback(failed));
        waitFor(() -> failed[0] != null);
        return failed[0];
    }

    private static HttpUtil.HttpCallBack callback(String[] failed) {
        return new HttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                throw new AssertionError("unexpected success: " + result);
            }

            @Override
            public void onFail(String result) {
                failed[0] = result;
            }
        };
    }
}

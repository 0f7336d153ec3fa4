// Stand-in for the app's backend: answers {"command":{"action","args"}} posts with
// {"resp_code","msg","data"}, working on the in-memory Store (seeded from backend/seed.json).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class BackendServer {

    public final Store store;
    private final Actions actions;
    private final HttpServer http;

    private BackendServer(HttpServer http) {
        this.http = http;
        this.store = Store.load("http://127.0.0.1:" + http.getAddress().getPort());
        this.actions = new Actions(store);
        http.createContext("/", this::handle);
        http.createContext("/img/", this::image);
        http.createContext("/carlife/", this::page);
        http.createContext("/share", this::page);
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            BackendServer server = new BackendServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/service";
    }

    public void stop() {
        http.stop(0);
    }

    /** Answers one command given as request text; also usable without HTTP. */
    public String answer(String body) {
        JsonObject resp = new JsonObject();
        String action = null;
        try {
            JsonObject command = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("command");
            action = command.get("action").getAsString();
            JsonObject args = command.has("args") && command.get("args").isJsonObject()
                    ? command.getAsJsonObject("args") : new JsonObject();
            JsonElement data;
            synchronized (store) {
                data = actions.run(action, args);
            }
            resp.addProperty("resp_code", 0);
            resp.addProperty("msg", "ok");
            resp.add("data", data);
        } catch (Actions.Fail e) {
            resp.addProperty("resp_code", 1);
            resp.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("[backend] " + action + " failed: " + e);
            resp.addProperty("resp_code", 1);
            resp.addProperty("msg", action == null ? "请求格式错误" : "参数错误");
        }
        System.out.println("[backend] " + action + " -> " + resp.get("resp_code") + " " + resp.get("msg").getAsString());
        return resp.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        send(ex, "application/json;charset=UTF-8",
                answer(new String(buf.toByteArray(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }

    /** The seed's images: a plain placeholder, one solid square. */
    private void image(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x4A90D9));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, "image/png", out.toByteArray());
    }

    /** The seed's pages (car life, the share link): a plain placeholder, a title and a line of text. */
    private void page(HttpExchange ex) throws IOException {
        send(ex, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>占位页面</title></head>"
                + "<body><h1>占位页面</h1><p>后端替代品的占位页面：" + ex.getRequestURI().getPath() + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(Integer.getInteger("backend.port", 8089));
        System.out.println("backend listening on " + server.url());
    }
}

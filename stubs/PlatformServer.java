/*
 * Stand-in for the platform server (the game's config, order, payment and report server), which
 * can't be had here. Plain JDK. It answers from games.properties beside it and from the request:
 * an unknown game fails, an order or payment with a wrong signature fails, each order gets a fresh
 * id, every report is printed, and payment answers unpaid unless a test's own call set it paid.
 *
 * Run: java stubs/PlatformServer.java [port]   (from the project's root; 18765 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class PlatformServer {

    public static final int PORT = 18765;

    /** The games, as loaded from the data file. */
    public final Properties games = new Properties();
    /** Every report received, as printed. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final AtomicLong orderIds = new AtomicLong(System.currentTimeMillis());
    private volatile boolean paid = false;

    public PlatformServer(int port, Path data) throws IOException {
        try (Reader reader = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
            games.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new PlatformServer(port, Paths.get("stubs/games.properties"));
        System.out.println("Stand-in platform server on http://127.0.0.1:" + port);
    }

    /** For a test's own call only: whether the platform's own payment answers paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body = json(answer(path, form)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> form) {
        String game = form.get("gameId");
        if (path.equals("/report")) {
            String line = "report " + form.get("type") + " game=" + game + " user=" + form.get("userId") + " info=" + form.get("info");
            System.out.println(line);
            reports.add(line);
            return result(0, "ok");
        }
        String paySign = games.getProperty(game + ".paySign");
        if (paySign == null) {
            return result(path.equals("/init") ? 65 : 33, "未知游戏 " + game);
        }
        switch (path) {
            case "/init":
                return init(game, form);
            case "/initC":
                return result(field(game, "ownPay").equals("1") ? 48 : 0, "");
            case "/order":
            case "/pay":
                if (!sign(form, paySign).equals(form.get("sign"))) {
                    return result(33, "签名错误");
                }
                boolean pay = path.equals("/pay");
                Map<String, Object> order = result(!pay ? 38 : paid ? 32 : 37, !pay ? "" : paid ? "支付成功" : "未支付");
                String orderId = "YH" + orderIds.incrementAndGet();
                order.put("orderId", orderId);
                order.put("sign", md5(orderId + form.get("amount") + paySign));
                order.put("notifyUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/notify");
                order.put("exchangeRate", field(game, "exchangeRate"));
                return order;
            default:
                return result(404, "no such call: " + path);
        }
    }

    /** 1 with the notice, else 2 when the game's version is not the current one, else 0. */
    private Map<String, Object> init(String game, Map<String, String> form) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("platform", field(game, "platform"));
        content.put("gameSpiritUrl", field(game, "gameSpiritUrl"));
        content.put("exchangeRate", field(game, "exchangeRate"));
        int code = 0;
        String updateVersion = field(game, "updateVersion");
        if (!field(game, "notice").isEmpty()) {
            code = 1;
            content.put("boardMsg", field(game, "notice"));
            content.put("forceMsg", Integer.parseInt(field(game, "noticeForce")));
        } else if (!updateVersion.isEmpty() && !updateVersion.equals(form.get("gameVersion"))) {
            code = 2;
            content.put("updateMsg", "新版本 " + updateVersion + " 已发布");
            content.put("updateUrl", field(game, "updateUrl"));
            content.put("isForce", Integer.parseInt(field(game, "updateForce")));
        }
        Map<String, Object> answer = result(code, "");
        answer.put("content", content);
        return answer;
    }

    private String field(String game, String name) {
        return games.getProperty(game + "." + name, "");
    }

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    /** The SDK's signature: key=value of every field but sign and sandbox, by key, then the pay sign. */
    private static String sign(Map<String, String> form, String paySign) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getKey().equals("sandbox")) {
                text.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return md5(text.append(paySign).toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static String json(Map<String, Object> map) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':');
            Object value = entry.getValue();
            out.append(value instanceof Map ? json((Map<String, Object>) value) : value instanceof Number ? value.toString() : quote(String.valueOf(value)));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}

// Stand-in for the index and web app host of the web-view rewards SDK (com.garmeza), served on loopback (the SDK's garmeza.index.url).
package stubs.webapp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.rewards.Png;

/**
 * Paths: /index.json gives {"3.2": "http://host/prod-default"} (the SDK appends /index.html);
 * under /prod-default/ are index.html, config.js (the rewards API base), garmeza.js,
 * views/notification.html, views/notification.css?orientation=&location=, views/button.html,
 * views/button.css?location= and images/NAME.png (relative url()s of the CSS resolve here).
 */
public final class WebAppServer {

    public static final String INDEX_PATH = "/index.json";
    public static final String WEBAPP_DIR = "/prod-default";
    /** The key of index.json the SDK looks up. */
    public static final String SDK_INDEX = "3.2";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final String apiBase;
    private ExecutorService executor;

    /** apiBase: the rewards API the web app's script calls, e.g. http://127.0.0.1:8181/v1/. */
    public WebAppServer(int port, String apiBase) throws IOException {
        this.apiBase = apiBase;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the system property garmeza.index.url. */
    public String getIndexUrl() {
        return "http://127.0.0.1:" + getPort() + INDEX_PATH;
    }

    public String getWebAppUrl() {
        return "http://127.0.0.1:" + getPort() + WEBAPP_DIR + "/index.html";
    }

    public void start() {
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals(INDEX_PATH)) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                JsonObject index = new JsonObject();
                index.addProperty(SDK_INDEX, "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + WEBAPP_DIR);
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(index) + "\n");
                return;
            }
            String name = path.startsWith(WEBAPP_DIR + "/") ? path.substring(WEBAPP_DIR.length() + 1) : null;
            if ("".equals(name) || "index.html".equals(name)) {
                send(exchange, 200, "text/html; charset=utf-8", WebAppFiles.INDEX_HTML);
            } else if ("config.js".equals(name)) {
                send(exchange, 200, "application/javascript; charset=utf-8",
                        "var GARMEZA_API_BASE = " + GSON.toJson(apiBase) + ";\n");
            } else if ("garmeza.js".equals(name)) {
                send(exchange, 200, "application/javascript; charset=utf-8", WebAppFiles.SCRIPT);
            } else if ("views/notification.html".equals(name)) {
                send(exchange, 200, "text/html; charset=utf-8", WebAppFiles.NOTIFICATION_HTML);
            } else if ("views/notification.css".equals(name)) {
                send(exchange, 200, "text/css; charset=utf-8",
                        WebAppFiles.notificationCss(query.get("orientation"), query.get("location")));
            } else if ("views/button.html".equals(name)) {
                send(exchange, 200, "text/html; charset=utf-8", WebAppFiles.BUTTON_HTML);
            } else if ("views/button.css".equals(name)) {
                send(exchange, 200, "text/css; charset=utf-8", WebAppFiles.buttonCss(query.get("location")));
            } else if (name != null && name.matches("images/[A-Za-z0-9_-]+\\.png")) {
                String image = name.substring("images/".length(), name.length() - ".png".length());
                send(exchange, 200, "image/png", Png.square(image, 64));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found: " + path + "\n");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", e + "\n");
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** {@code WebAppServer [port [apiBase]]}: port 8282, apiBase from garmeza.api.base or http://127.0.0.1:8181/v1/. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8282;
        String apiBase = args.length > 1 ? args[1] : System.getProperty("garmeza.api.base", "http://127.0.0.1:8181/v1/");
        WebAppServer server = new WebAppServer(port, apiBase);
        server.start();
        System.out.println("WebAppServer: " + server.getIndexUrl() + " -> " + server.getWebAppUrl() + " (API " + apiBase + ")");
    }
}

// Stand-in for the rewards REST API of the native rewards SDK (com.garmeza.sdk), served on loopback under /v1/ (the SDK's garmeza.api.base).
package stubs.rewards;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.rewards.RewardsStore.Achievement;
import stubs.rewards.RewardsStore.App;
import stubs.rewards.RewardsStore.Redemption;
import stubs.rewards.RewardsStore.Refusal;
import stubs.rewards.RewardsStore.Reward;
import stubs.rewards.RewardsStore.User;

/**
 * Every call but POST session and the images needs the app secret and an API session token; the
 * user calls also need a user session token (401 otherwise). Refusals carry a JSON body
 * {"error": reason}, since the SDK only reads the status of an error when its body is non-empty.
 * Request bodies are JSON whatever their Content-Type. CORS is allowed for the web app's XHRs.
 */
public final class RewardsServer {

    public static final String APP_SECRET = "X-Garmeza-App-Secret";
    public static final String API_TOKEN = "X-Garmeza-API-Session-Token";
    public static final String USER_TOKEN = "X-Garmeza-User-Session-Token";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Set<String> ROUTES = new HashSet<String>(Arrays.asList(
            "POST session", "GET settings", "POST user/session/guest", "POST user/session/email",
            "DELETE user/session", "GET app", "GET user/achievements", "POST user/achievements",
            "GET user/account", "PUT user/account", "GET user/rewards", "POST user/redemptions",
            "POST user/location", "POST user/activity"));

    private final RewardsStore store = new RewardsStore();
    private final HttpServer server;
    private ExecutorService executor;

    public RewardsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the system property garmeza.api.base. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/v1/";
    }

    public RewardsStore getStore() {
        return store;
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

    // ---- seeding ----

    /**
     * The app as the Zaltato app is registered: the achievement "Zaltato" (100 LP) its saved-list and
     * self-report screens send, and two rewards (100 and 250 LP).
     */
    public void addZaltatoApp(String appKey) {
        addApp(appKey, "Zaltato");
        addAchievement(appKey, "Zaltato", "Zaltato", "Keep a list or report your day in the app", 100);
        addReward(appKey, "water-bottle", "Water bottle", "A steel water bottle sent to your address", 100,
                "I earned a water bottle with my points", "One per redemption. Delivery details follow by e-mail.");
        addReward(appKey, "gym-pass", "Gym day pass", "A day pass for a partner gym", 250,
                "I earned a gym day pass with my points", "Valid for 30 days from redemption.");
    }

    public void addApp(String appKey) {
        store.addApp(appKey, appKey);
    }

    public void addApp(String appKey, String name) {
        store.addApp(appKey, name);
    }

    public void addAchievement(String appKey, String id, String name, int points) {
        store.addAchievement(appKey, id, name, name, points);
    }

    public void addAchievement(String appKey, String id, String name, String description, int points) {
        store.addAchievement(appKey, id, name, description, points);
    }

    public void addReward(String appKey, String id, String name, int cost) {
        store.addReward(appKey, id, name, name, cost, name, "");
    }

    public void addReward(String appKey, String id, String name, String description, int cost, String textToShare,
            String tosText) {
        store.addReward(appKey, id, name, description, cost, textToShare, tosText);
    }

    public User addUser(String appKey, String email, String firstName, String lastName, int balance) {
        return store.addUser(appKey, email, firstName, lastName, balance);
    }

    /** The kill switch the SDK reads from settings["sdk.enabled"]. */
    public void setSdkEnabled(String appKey, boolean enabled) {
        store.appOf(appKey).sdkEnabled = enabled;
    }

    /** portrait, landscape, automatic or client_side_override; null leaves it out of GET app. */
    public void setOrientation(String appKey, String orientation) {
        store.appOf(appKey).orientation = orientation;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            String method = exchange.getRequestMethod();
            if (method.equals("OPTIONS")) {
                exchange.getResponseHeaders().add("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE");
                exchange.getResponseHeaders().add("Access-Control-Allow-Headers",
                        "Content-Type, " + APP_SECRET + ", " + API_TOKEN + ", " + USER_TOKEN);
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            String route = method + " " + exchange.getRequestURI().getPath().substring("/v1/".length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            if (method.equals("GET") && route.matches("GET images/[^/]+\\.png")) {
                String name = route.substring("GET images/".length(), route.length() - ".png".length());
                String size = query.get("size");
                int px = "S".equals(size) ? 32 : "L".equals(size) ? 128 : 64;
                send(exchange, 200, "image/png", Png.square(name, px));
                return;
            }
            if (!ROUTES.contains(route)) {
                throw new Refusal(404, "no such endpoint: " + route);
            }
            JsonElement answer = answer(exchange, route, query, body);
            if (answer == null) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                sendJson(exchange, 200, answer);
            }
        } catch (Refusal r) {
            sendJson(exchange, r.status, error(r.getMessage()));
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException e) {
            sendJson(exchange, 400, error("bad request body: " + e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private JsonElement answer(HttpExchange exchange, String route, Map<String, String> query, String body)
            throws Refusal {
        Headers headers = exchange.getRequestHeaders();
        long now = System.currentTimeMillis() / 1000;
        App app = store.app(headers.getFirst(APP_SECRET));
        if (route.equals("POST session")) {
            return object(API_TOKEN, store.openApiSession(app));
        }
        store.checkApiSession(app, headers.getFirst(API_TOKEN));
        String token = headers.getFirst(USER_TOKEN);
        if (route.equals("GET settings")) {
            JsonObject settings = new JsonObject();
            settings.addProperty("sdk.enabled", app.sdkEnabled);
            JsonObject o = new JsonObject();
            o.add("settings", settings);
            return o;
        } else if (route.equals("POST user/session/guest")) {
            return object(USER_TOKEN, store.openGuestSession(app));
        } else if (route.equals("GET app")) {
            return appJson(app, store.userOf(app, token));
        }
        User user = store.user(app, token);
        if (route.equals("DELETE user/session")) {
            store.signOut(app, token);
            return null;
        } else if (route.equals("GET user/achievements")) {
            return achievementsJson(user, user.reachedAchievements());
        } else if (route.equals("POST user/achievements")) {
            List<String> ids = strings(json(body), "achievement_ids");
            int earned = store.reach(user, ids, now);
            List<Achievement> listed = new ArrayList<Achievement>();
            for (Achievement a : user.reachedAchievements()) {
                for (String id : ids) {
                    if (a.id.equalsIgnoreCase(id) && !listed.contains(a)) {
                        listed.add(a);
                    }
                }
            }
            JsonObject o = achievementsJson(user, listed);
            o.addProperty("lp", earned);
            return o;
        } else if (route.equals("GET user/account")) {
            return accountJson(user);
        } else if (route.equals("PUT user/account")) {
            JsonObject o = json(body);
            JsonElement zip = o.get("zipcode");
            store.updateAccount(user, string(o, "first_name"), string(o, "last_name"), string(o, "email"),
                    string(o, "city"), zip == null || zip.isJsonNull() ? null : zip.getAsInt());
            return accountJson(user);
        } else if (route.equals("POST user/session/email")) {
            boolean merged = store.attachEmail(token, user, string(json(body), "email"));
            JsonObject o = accountJson(store.user(app, token));
            o.addProperty("merged", merged);
            return o;
        } else if (route.equals("GET user/rewards")) {
            return rewardsJson(app, host(exchange));
        } else if (route.equals("POST user/redemptions")) {
            JsonObject o = json(body);
            List<Redemption> made = store.redeem(user, strings(o, "reward_ids"), string(o, "email"), now);
            int spent = 0;
            for (Redemption r : made) {
                spent += r.cost;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("reward_redemption_id", made.get(made.size() - 1).id);
            answer.addProperty("lp", spent);
            answer.addProperty("total_lp", user.balance);
            return answer;
        } else if (route.equals("POST user/location")) {
            RewardsStore.Location l = store.addLocation(user, string(json(body), "latlng"), now);
            JsonObject o = new JsonObject();
            o.addProperty("lat", l.lat);
            o.addProperty("lng", l.lng);
            return o;
        } else {
            RewardsStore.Activity a = store.addActivity(user, query.get("metric"), query.get("value"), query.get("time"));
            JsonObject o = new JsonObject();
            o.addProperty("metric", a.metric);
            o.addProperty("value", a.value);
            o.addProperty("time", a.time);
            return o;
        }
    }

    // ---- JSON shapes the SDK's models parse ----

    private static JsonObject appJson(App app, User user) {
        JsonObject o = new JsonObject();
        o.addProperty("name", app.name);
        if (app.orientation != null) {
            o.addProperty("orientation", app.orientation);
        }
        o.addProperty("achievable_lp", app.achievableLp());
        o.addProperty("total_lp_earned", user == null ? 0 : user.achievedLp());
        JsonArray list = new JsonArray();
        for (Achievement a : app.achievements.values()) {
            list.add(achievementJson(a, 0));
        }
        o.add("achievements", list);
        o.add("text_color", rgb(app.textColor));
        o.add("background_color", rgb(app.backgroundColor));
        return o;
    }

    private static JsonObject achievementsJson(User user, List<Achievement> achievements) {
        JsonObject o = new JsonObject();
        o.addProperty("achieved_lp", user.achievedLp());
        o.addProperty("total_lp", user.balance);
        JsonArray list = new JsonArray();
        for (Achievement a : achievements) {
            list.add(achievementJson(a, user.reachedAt(a)));
        }
        o.add("achievements", list);
        return o;
    }

    private static JsonObject achievementJson(Achievement a, long reachedAt) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("description", a.description);
        o.addProperty("lp", a.lp);
        if (reachedAt > 0) {
            o.addProperty("date", java.time.Instant.ofEpochSecond(reachedAt).toString());
        }
        return o;
    }

    /** Unset names are "" (the SDK shows them); an unset photo is JSON null, which the SDK skips. */
    private static JsonObject accountJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("first_name", user.firstName == null ? "" : user.firstName);
        o.addProperty("last_name", user.lastName == null ? "" : user.lastName);
        o.addProperty("email", user.email == null ? "" : user.email);
        o.addProperty("city", user.city == null ? "" : user.city);
        o.add("zipcode", user.zipcode == null ? JsonNull.INSTANCE : GSON.toJsonTree(user.zipcode));
        o.add("photo_url", user.photoUrl == null ? JsonNull.INSTANCE : GSON.toJsonTree(user.photoUrl));
        o.addProperty("is_guest", user.guest);
        o.addProperty("total_lp", user.balance);
        return o;
    }

    private JsonObject rewardsJson(App app, String host) {
        JsonArray list = new JsonArray();
        for (Reward r : store.rewards(app.key)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("name", r.name);
            o.addProperty("description", r.description);
            o.addProperty("lp", r.cost);
            o.addProperty("text_to_share", r.textToShare);
            o.addProperty("tos_text", r.tosText);
            JsonObject images = new JsonObject();
            for (String size : new String[] {"S", "M", "L"}) {
                images.addProperty(size, "http://" + host + "/v1/images/reward-" + encode(r.id) + ".png?size=" + size);
            }
            o.add("image_urls", images);
            o.add("engagements", new JsonArray());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("rewards", list);
        return o;
    }

    private static JsonObject rgb(int[] c) {
        JsonObject o = new JsonObject();
        o.addProperty("R", c[0]);
        o.addProperty("G", c[1]);
        o.addProperty("B", c[2]);
        return o;
    }

    private static JsonObject object(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject error(String reason) {
        return object("error", reason);
    }

    // ---- request helpers ----

    private static JsonObject json(String body) throws Refusal {
        JsonElement e = new JsonParser().parse(body);
        if (!e.isJsonObject()) {
            throw new Refusal(400, "a JSON object is expected");
        }
        return e.getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<String>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    private String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + getPort();
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        }
        return map;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", (GSON.toJson(body) + "\n").getBytes("UTF-8"));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Starts the server with a demo app: {@code RewardsServer [port [appKey]]} (8181, YOUR_GARMEZA_APP_KEY). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8181;
        String appKey = args.length > 1 ? args[1] : "YOUR_GARMEZA_APP_KEY";
        RewardsServer server = new RewardsServer(port);
        server.addZaltatoApp(appKey);
        server.start();
        System.out.println("RewardsServer: " + server.getBaseUrl() + " (app secret " + appKey + ")");
    }
}

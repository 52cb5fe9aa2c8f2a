// Stand-in for the app's REST backend (APIConstants.API_ENDPOINT, not served by anyone here): a
// small loopback HTTP server that keeps its own store (BackendStore) and answers from it.
//
// Paths after the endpoint (".../api/"), for app start-up and the splash sync.
// Request bodies are JSON (leniently read: the app also sends {apid:[id]} unquoted); the acting
// user, when given, is in the header "uuid"; errors are non-2xx with {"error": "..."}.
//
//   GET  user/{id}[/][?medals=y][&rewards=y][&levelInfo=y]
//        -> {"user": {"userInfo": {...}, "medals": [...], "rewards": [], "levelInfo": {...}}}
//   POST user/{id}                      body: UserInfo fields, or {apid:[channel]}
//        -> {"user": {"userInfo": {...}}}
//   GET  applicationSettings/{id}      -> {"clientApplicationSettings": {...}}
//   GET  applicationSettings/?userSettings=y   (user from header uuid)
//        -> {"settings": {"systemSettings": long, "userSettings": long}}
//   GET  exerciseActivity/*            -> {"exerciseTypes": [{name, displayName, dp, at, ...}]}
//   GET  exerciseActivity/count        -> {"count": n}
//   GET  friend/{id}                   -> {"exerciseFriends": [{"userInfo": {...}}]}
//   POST friend/{id}                    body: {"friendID": id}  (befriend link: both become friends)
//        -> {"exerciseFriends": [...]}
//   GET  levelInfo/{id}                -> {"levelInfo": {...}}
//   POST|PUT listExerciseSessions/{id}  body: {"startDate", "endDate"} as "MM/dd/yyyy HH:mm:ss Z"
//        -> {"exerciseList": [{id, startTime, ..., "pointsAwarded": [...], "medalsAwarded": [...]}]}
//   POST nexercisers/{id}?activityWindow=thisWeek|thisMonth   body: {"combined": "y", "facebookIDs": [...]}
//        -> [{"userInfo": {...}}, ...]  (the user and his board, best XP first)
//   validateEmail, createUser, facebookUser, clientAction, notificationTracker: see AccountRoutes.
//   exerciseSession (POST a workout, GET, DELETE): see SessionRoutes.
//   weight, waterIntake, sleep, vendorSequence: see HealthRoutes.
//   timeline, timeline/summary, point (bonus XP), sessionM, shortLink: see TimelineRoutes.
//   exerciseSessionStart (a workout started now, who works out with it): see ExerciseRoutes.
//   user search, socialBefriend, friendRequest, follow, block, watch, pushNotification, company
//   groups (validateGroup, clientAction verifyGroup, verifyEmail, emailAddress, nexGroupMembers,
//   co-worker boards), chatterTopics: see SocialRoutes.
//
// Dates in answers are UTC "yyyy-MM-dd'T'HH:mm:ss'Z'"; ids are 32 hex digits. Seeding and reading
// the store for tests and the start command: getStore().
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** Keeps JSON nulls (a friend's fbID is null when he has none). */
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final HttpServer server;
	private final BackendStore store = new BackendStore();
	private final AccountRoutes accounts = new AccountRoutes(store);
	private final SocialRoutes social = new SocialRoutes(store);
	private final SessionRoutes sessions = new SessionRoutes(store);
	private final HealthRoutes health = new HealthRoutes(store);
	private final ExerciseRoutes exercise = new ExerciseRoutes(store);
	private final TimelineRoutes timeline = new TimelineRoutes(store);

	/** Binds to 127.0.0.1 on the given port (0 = a free one). */
	public BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public BackendStore getStore() {
		return store;
	}

	/** Sign-up, restore and push-open state (AccountRoutes): mailed passwords, reported opens. */
	public AccountRoutes getAccounts() {
		return accounts;
	}

	/** Friend requests, blocks, watches, nudges, company groups, mailed codes, chatter topics (SocialRoutes). */
	public SocialRoutes getSocial() {
		return social;
	}

	/** The weight, water and sleep logs and the reward vendor sequence (HealthRoutes). */
	public HealthRoutes getHealth() {
		return health;
	}

	/** Timeline banners, SessionM reports and invite short links (TimelineRoutes). */
	public TimelineRoutes getTimeline() {
		return timeline;
	}

	/** One request: the path segments after ".../api/", its query, the uuid header and the body. */
	static class Request {
		String method;
		List<String> path = new ArrayList<String>();
		Map<String, String> query = new HashMap<String, String>();
		String uuid;
		JsonObject body;

		String segment(int index) {
			if (path.size() <= index) {
				throw new ApiException(404, "missing id in path");
			}
			return path.get(index);
		}

		void allow(String... methods) {
			for (String allowed : methods) {
				if (allowed.equals(method)) {
					return;
				}
			}
			throw new ApiException(405, method + " not allowed here");
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		JsonElement answer;
		try {
			Request request = read(exchange);
			synchronized (store) {
				answer = dispatch(request);
			}
		} catch (ApiException e) {
			status = e.getStatus();
			answer = error(e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			answer = error(String.valueOf(e));
		}
		byte[] bytes = GSON.toJson(answer).getBytes(UTF8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JsonElement dispatch(Request request) {
		String family = request.path.isEmpty() ? "" : request.path.get(0);
		if (family.equals("user")) {
			return user(request);
		} else if (family.equals("applicationSettings")) {
			return applicationSettings(request);
		} else if (family.equals("exerciseActivity")) {
			return exerciseActivity(request);
		} else if (family.equals("friend")) {
			return friend(request);
		} else if (family.equals("levelInfo")) {
			return levelInfo(request);
		} else if (family.equals("listExerciseSessions")) {
			return listExerciseSessions(request);
		} else if (family.equals("nexercisers")) {
			return nexercisers(request);
		} else if (social.handles(request)) {
			return social.dispatch(request);
		} else if (accounts.handles(family)) {
			return accounts.dispatch(request);
		} else if (sessions.handles(family)) {
			return sessions.dispatch(request);
		} else if (health.handles(family)) {
			return health.dispatch(request);
		} else if (exercise.handles(family)) {
			return exercise.dispatch(request);
		} else if (timeline.handles(family)) {
			return timeline.dispatch(request);
		}
		throw new ApiException(404, "no such path: " + request.path);
	}

	// ---- one handler per resource family ----

	private JsonElement user(Request request) {
		if (request.path.size() == 1) {
			return social.searchUsers(request);
		}
		request.allow("GET", "POST");
		String userId = request.segment(1);
		if (!store.hasUser(userId)) {
			throw new ApiException(404, "no user " + userId);
		}
		if (request.method.equals("POST")) {
			store.updateUser(userId, request.body);
		}
		JsonObject user = new JsonObject();
		user.add("userInfo", store.userInfoJson(userId));
		if (request.uuid != null && store.hasUser(request.uuid)) {
			social.addRelation(user, request.uuid, userId);
		}
		if ("y".equals(request.query.get("medals"))) {
			user.add("medals", store.medalsJson(userId));
		}
		if ("y".equals(request.query.get("rewards"))) {
			// The store keeps no rewards (they come from the reward SDKs), so the list is empty.
			user.add("rewards", new JsonArray());
		}
		if ("y".equals(request.query.get("levelInfo"))) {
			user.add("levelInfo", store.levelInfoJson(userId));
		}
		return wrap("user", user);
	}

	private JsonElement applicationSettings(Request request) {
		request.allow("GET");
		if ("y".equals(request.query.get("userSettings"))) {
			return wrap("settings", store.userSettingsJson(request.uuid));
		}
		String userId = request.path.size() > 1 ? request.path.get(1) : request.uuid;
		return wrap("clientApplicationSettings", store.applicationSettingsJson(userId));
	}

	private JsonElement exerciseActivity(Request request) {
		request.allow("GET");
		if ("count".equals(request.segment(1))) {
			JsonObject count = new JsonObject();
			count.addProperty("count", store.getExerciseTypeCount());
			return count;
		}
		return wrap("exerciseTypes", store.exerciseTypesJson());
	}

	private JsonElement friend(Request request) {
		request.allow("GET", "POST");
		String userId = request.segment(1);
		if (request.method.equals("POST")) {
			String friendId = string(request.body, "friendID");
			if (friendId == null) {
				throw new ApiException(400, "friendID missing");
			}
			store.addFriend(userId, friendId);
			social.dropRequests(userId, friendId);
		}
		return wrap("exerciseFriends", store.friendsJson(userId));
	}

	private JsonElement levelInfo(Request request) {
		request.allow("GET");
		return wrap("levelInfo", store.levelInfoJson(request.segment(1)));
	}

	private JsonElement listExerciseSessions(Request request) {
		request.allow("POST", "PUT");
		String userId = request.segment(1);
		long now = System.currentTimeMillis();
		long from = now - 30L * BackendStore.DAY;
		long to = now;
		try {
			if (string(request.body, "startDate") != null) {
				from = BackendStore.parseAppDate(string(request.body, "startDate"));
			}
			if (string(request.body, "endDate") != null) {
				to = BackendStore.parseAppDate(string(request.body, "endDate"));
			}
		} catch (ParseException e) {
			throw new ApiException(400, "dates must look like MM/dd/yyyy HH:mm:ss Z");
		}
		return wrap("exerciseList", store.exerciseListJson(userId, from, to));
	}

	private JsonElement nexercisers(Request request) {
		request.allow("POST");
		String userId = request.segment(1);
		if ("y".equals(string(request.body, "corporateFriends"))) {
			return social.coworkerBoard(userId, request.query.get("activityWindow"));
		}
		Set<String> facebookIds = new HashSet<String>();
		if (request.body.has("facebookIDs") && request.body.get("facebookIDs").isJsonArray()) {
			for (JsonElement id : request.body.getAsJsonArray("facebookIDs")) {
				if (!id.isJsonNull()) {
					facebookIds.add(id.getAsString());
				}
			}
		}
		return store.nexercisersJson(userId, "y".equals(string(request.body, "combined")), facebookIds,
				request.query.get("activityWindow"));
	}

	// ---- request and JSON helpers ----

	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod().toUpperCase();
		request.uuid = exchange.getRequestHeaders().getFirst("uuid");
		String path = exchange.getRequestURI().getRawPath();
		int api = path.indexOf("/api/");
		path = api >= 0 ? path.substring(api + 5) : path;
		for (String segment : path.split("/")) {
			if (!segment.isEmpty()) {
				request.path.add(URLDecoder.decode(segment, "UTF-8"));
			}
		}
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				request.query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		request.body = parseBody(readAll(exchange.getRequestBody()));
		return request;
	}

	/** Lenient, so {apid:[abc]} reads as {"apid":["abc"]}; no body or a non-object gives {}. */
	private static JsonObject parseBody(String text) {
		if (text.trim().isEmpty()) {
			return new JsonObject();
		}
		try {
			JsonElement parsed = new JsonParser().parse(new JsonReader(new StringReader(text)));
			return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			throw new ApiException(400, "body is not JSON");
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		return new String(bytes.toByteArray(), UTF8);
	}

	static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
	}

	static JsonObject wrap(String name, JsonElement value) {
		JsonObject object = new JsonObject();
		object.add(name, value);
		return object;
	}

	private static JsonObject error(String message) {
		JsonObject object = new JsonObject();
		object.addProperty("error", message);
		return object;
	}

	/** Starts the backend on the port given as the first argument (default 8080). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer backend = new BackendServer(port);
		backend.start();
		System.out.println("Backend listening on http://127.0.0.1:" + backend.getPort() + "/api/");
	}
}

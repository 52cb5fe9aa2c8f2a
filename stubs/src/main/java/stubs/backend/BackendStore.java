// Stand-in for the app's REST backend (not an outside library): the in-memory store behind
// BackendServer, and the figures it computes from what is stored (levels, XP, ranks, lists).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Users, friendships, exercise types, exercise sessions, points, levels, medals and the client
 * application settings. Every method is synchronized: the HTTP thread and the seeding thread share
 * one store.
 *
 * Ids are 32 lower-case hex digits (the app turns them into deep-link ids with
 * CustomBase64NXRScheme); lookups also accept them with dashes or in upper case.
 */
public class BackendStore {

	/** Keys of the app's userInfo table (and UserInfo fields). userInfo JSON carries only these. */
	static final Set<String> USER_INFO_KEYS = new HashSet<String>(Arrays.asList(
			"userID", "userLevel", "userLevelJustChanged", "firstName", "middleName", "lastName",
			"accountStatus", "gender", "fbID", "emailAddress", "fbEmailAddress", "preferredEmail",
			"fbImageUrl", "twitterUserName", "totalMedalCount", "role", "clientVersion", "clientState",
			"userSettings", "systemSettings", "userCreationDate", "socializeID", "allowsSearchByName",
			"allowsSearchByTwitter", "allowsSearchByEmail", "googleID", "socializeImageUrl",
			"googleImageUrl", "imagePreference", "userLastUpdated", "lastExerciseDate", "offset",
			"userWeekRank", "userMonthRank", "weekWorkoutString"));

	/** userInfo keys the server owns; the app's POST user/{id} cannot set them. */
	static final Set<String> SERVER_OWNED_KEYS = new HashSet<String>(Arrays.asList(
			"userID", "userLevel", "userLevelJustChanged", "accountStatus", "role", "systemSettings",
			"totalMedalCount", "userCreationDate", "userLastUpdated", "lastExerciseDate",
			"userWeekRank", "userMonthRank", "weekWorkoutString"));

	static final String ISO_UTC = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	static final String APP_DATE = "MM/dd/yyyy HH:mm:ss Z";
	static final long DAY = 24L * 3600L * 1000L;

	static class User {
		String id;
		/** What the app and the seeding put: names, e-mails, ids, settings, device facts, apid… */
		JsonObject fields = new JsonObject();
		long systemSettings;
		String accountStatus = "active";
		String role = "user";
		long created;
		long lastUpdated;
		Set<String> friends = new LinkedHashSet<String>();
	}

	static class Session {
		String id;
		String userId;
		String exerciseActivity;
		long startTime;
		long endTime;
		long submitTime;
		int secondsExercised;
		int distanceInMeters;
		boolean distanceBased;
		boolean selfReported;
	}

	static class Point {
		String userId;
		String sessionId;
		long time;
		int amount;
		String source;
		String shortDescription;
		String longDescription;
		String imageLink;
		String displayName;
		String medalName;
	}

	static class MedalAward {
		String id;
		String userId;
		String medalName;
		String sessionId;
		boolean isNew = true;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, JsonObject> exerciseTypes = new LinkedHashMap<String, JsonObject>();
	private final List<Session> sessions = new ArrayList<Session>();
	private final List<Point> points = new ArrayList<Point>();
	private final TreeMap<Integer, Integer> levels = new TreeMap<Integer, Integer>();
	private final Map<String, JsonObject> medals = new LinkedHashMap<String, JsonObject>();
	private final List<MedalAward> medalAwards = new ArrayList<MedalAward>();
	private final Map<String, JsonPrimitive> appSettings = new LinkedHashMap<String, JsonPrimitive>();

	public BackendStore() {
		appSettings.put("SuccessStatusCode", new JsonPrimitive(200));
		appSettings.put("InternalServerErrorCode", new JsonPrimitive(500));
		appSettings.put("MinimumExerciseTimeInMinutes", new JsonPrimitive(1));
		appSettings.put("WebLocationOfImages", new JsonPrimitive(""));
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String key(String id) {
		return id == null ? "" : id.replace("-", "").trim().toLowerCase(Locale.US);
	}

	// ---- seeding and changes ----

	public synchronized String addUser(String firstName, String lastName, String fbID) {
		User user = new User();
		user.id = newId();
		user.created = System.currentTimeMillis();
		user.lastUpdated = user.created;
		user.fields.addProperty("firstName", firstName);
		user.fields.addProperty("lastName", lastName);
		if (fbID != null) {
			user.fields.addProperty("fbID", fbID);
		}
		user.fields.addProperty("userSettings", 0L);
		user.fields.addProperty("clientState", 0L);
		users.put(user.id, user);
		return user.id;
	}

	public synchronized void setSystemSettings(String userId, long systemSettings) {
		user(userId).systemSettings = systemSettings;
	}

	/** The account's role: "user", or "Tester" / "Developer", which the app lets delete log entries. */
	public synchronized void setRole(String userId, String role) {
		user(userId).role = role;
	}

	/** Makes two users friends of each other. Returns false when they already were. */
	public synchronized boolean addFriend(String userId, String friendId) {
		User user = user(userId);
		User friend = user(friendId);
		if (user == friend) {
			throw new ApiException(400, "a user cannot befriend himself");
		}
		boolean added = user.friends.add(friend.id);
		friend.friends.add(user.id);
		return added;
	}

	public synchronized void addExerciseType(String name, String displayName, boolean distanceBased,
			boolean stepsBased, int dp, double at) {
		JsonObject type = new JsonObject();
		type.addProperty("name", name);
		type.addProperty("displayName", displayName);
		type.addProperty("distanceBased", distanceBased);
		type.addProperty("stepsBased", stepsBased);
		type.addProperty("dp", dp);
		type.addProperty("at", at);
		type.addProperty("ac", 0.0);
		type.addProperty("dc", 0.0);
		type.addProperty("amt", 0);
		type.addProperty("dmt", 0);
		type.addProperty("custom", 0.0);
		exerciseTypes.put(name, type);
	}

	public synchronized void addLevel(int level, int beginningPoints) {
		levels.put(level, beginningPoints);
	}

	/** Stores a finished session and the XP it earned. Returns the session id. */
	public synchronized String addExerciseSession(String userId, String exerciseName, long startMillis,
			int secondsExercised, int distanceInMeters, int xp) {
		User user = user(userId);
		JsonObject type = exerciseTypes.get(exerciseName);
		if (type == null) {
			throw new ApiException(404, "no exercise type " + exerciseName);
		}
		Session session = new Session();
		session.id = newId();
		session.userId = user.id;
		session.exerciseActivity = exerciseName;
		session.startTime = startMillis;
		session.endTime = startMillis + secondsExercised * 1000L;
		session.submitTime = session.endTime;
		session.secondsExercised = secondsExercised;
		session.distanceInMeters = distanceInMeters;
		session.distanceBased = type.get("distanceBased").getAsBoolean();
		addWithExerciseTimeXP(session, type, xp);
		return session.id;
	}

	// ---- sessions the app posts, reads, edits and deletes (SessionRoutes) ----

	/** The rewards chain a submit answers with ("kpmbfb": Kiip, MediaBrix, Facebook); null: none. */
	private String rewardVendors;

	public synchronized void setRewardVendors(String vendors) {
		rewardVendors = vendors;
	}

	synchronized String getRewardVendors() {
		return rewardVendors;
	}

	public synchronized boolean hasExerciseType(String name) {
		return name != null && exerciseTypes.containsKey(name);
	}

	private Session findSession(String sessionId) {
		for (Session session : sessions) {
			if (key(session.id).equals(key(sessionId))) {
				return session;
			}
		}
		return null;
	}

	/** The id of the session's owner, or null when no session has this id. */
	synchronized String sessionOwner(String sessionId) {
		Session session = findSession(sessionId);
		return session == null ? null : session.userId;
	}

	/** True when another session of the user than sessionId shares time with [start, end). */
	synchronized boolean overlapsSession(String userId, String sessionId, long start, long end) {
		for (Session session : sessionsOf(user(userId).id)) {
			if (!key(session.id).equals(key(sessionId)) && session.startTime < end && start < session.endTime) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores a session under the app's own id: a new one, or in place of the session with that id
	 * (an edit), whose ExerciseTime XP is then replaced; its medals stay.
	 */
	synchronized void putSession(String userId, String sessionId, String exerciseName, long start, long end,
			int secondsExercised, int distanceInMeters, boolean selfReported, int xp) {
		User user = user(userId);
		JsonObject type = exerciseTypes.get(exerciseName);
		Session old = findSession(sessionId);
		if (old != null) {
			sessions.remove(old);
			for (int i = points.size() - 1; i >= 0; i--) {
				if (old.id.equals(points.get(i).sessionId) && "ExerciseTime".equals(points.get(i).source)) {
					points.remove(i);
				}
			}
		}
		Session session = new Session();
		session.id = old != null ? old.id : sessionId;
		session.userId = user.id;
		session.exerciseActivity = exerciseName;
		session.startTime = start;
		session.endTime = end;
		session.submitTime = System.currentTimeMillis();
		session.secondsExercised = secondsExercised;
		session.distanceInMeters = distanceInMeters;
		session.distanceBased = type.get("distanceBased").getAsBoolean();
		session.selfReported = selfReported;
		addWithExerciseTimeXP(session, type, xp);
	}

	/** Stores the session and the ExerciseTime XP it earned, dated at its start. */
	private void addWithExerciseTimeXP(Session session, JsonObject type, int xp) {
		sessions.add(session);
		Point point = new Point();
		point.userId = session.userId;
		point.sessionId = session.id;
		point.time = session.startTime;
		point.amount = xp;
		point.source = "ExerciseTime";
		point.imageLink = "ExerciseTime.png";
		point.displayName = type.get("displayName").getAsString();
		point.shortDescription = xp + " XP for " + (session.secondsExercised / 60) + " minutes of " + point.displayName;
		points.add(point);
	}

	/** The session as the lists carry it, or null when no session has this id. */
	public synchronized JsonObject sessionJsonById(String sessionId) {
		Session session = findSession(sessionId);
		return session == null ? null : sessionJson(session);
	}

	/** Removes the session with its XP and medals. Returns false when no session has this id. */
	public synchronized boolean deleteSession(String sessionId) {
		Session session = findSession(sessionId);
		if (session == null) {
			return false;
		}
		sessions.remove(session);
		for (int i = points.size() - 1; i >= 0; i--) {
			if (session.id.equals(points.get(i).sessionId) || key(session.id).equals(points.get(i).sessionId)) {
				points.remove(i);
			}
		}
		for (int i = medalAwards.size() - 1; i >= 0; i--) {
			if (key(session.id).equals(medalAwards.get(i).sessionId)) {
				medalAwards.remove(i);
			}
		}
		return true;
	}

	public synchronized void addMedal(String name, String displayName, String shortDescription,
			String longDescription, String imageLink, int bonus) {
		JsonObject medal = new JsonObject();
		medal.addProperty("id", newId());
		medal.addProperty("name", name);
		medal.addProperty("displayName", displayName);
		medal.addProperty("shortDescription", shortDescription);
		medal.addProperty("longDescription", longDescription);
		medal.addProperty("imageLink", imageLink);
		medal.addProperty("bonus", bonus);
		medals.put(name, medal);
	}

	/** Awards a medal (sessionId may be null) and the medal's bonus XP. */
	public synchronized void awardMedal(String userId, String medalName, String sessionId) {
		User user = user(userId);
		JsonObject medal = medals.get(medalName);
		if (medal == null) {
			throw new ApiException(404, "no medal " + medalName);
		}
		MedalAward award = new MedalAward();
		award.id = newId();
		award.userId = user.id;
		award.medalName = medalName;
		award.sessionId = sessionId == null ? null : key(sessionId);
		medalAwards.add(award);
		Point point = new Point();
		point.userId = user.id;
		point.sessionId = award.sessionId;
		point.time = System.currentTimeMillis();
		point.amount = medal.get("bonus").getAsInt();
		point.source = "Medal";
		point.imageLink = medal.get("imageLink").getAsString();
		point.displayName = medal.get("displayName").getAsString();
		point.shortDescription = medal.get("shortDescription").getAsString();
		point.medalName = medalName;
		points.add(point);
	}

	/**
	 * Sets one client application setting. The name must be a column of the app's
	 * clientApplicationSettings table (e.g. "ScoringInfo", "MediaBrixBonus"): the app drops the
	 * whole row when a name is a setting field without a column.
	 */
	public synchronized void setApplicationSetting(String name, Object value) {
		if (value instanceof Number) {
			appSettings.put(name, new JsonPrimitive((Number) value));
		} else if (value instanceof Boolean) {
			appSettings.put(name, new JsonPrimitive((Boolean) value));
		} else {
			appSettings.put(name, new JsonPrimitive(String.valueOf(value)));
		}
	}

	/**
	 * What the app posts to user/{id}: keys the server owns are ignored, JSON null removes a
	 * value, everything else is kept (also non-userInfo keys such as osVersion or apid). The time
	 * zone offset is taken from localDate ("MM/dd/yyyy HH:mm:ss Z").
	 */
	public synchronized void updateUser(String userId, JsonObject posted) {
		User user = user(userId);
		for (Map.Entry<String, JsonElement> entry : posted.entrySet()) {
			if (SERVER_OWNED_KEYS.contains(entry.getKey())) {
				continue;
			}
			if (entry.getValue().isJsonNull()) {
				user.fields.remove(entry.getKey());
			} else {
				user.fields.add(entry.getKey(), entry.getValue());
			}
		}
		if (posted.has("localDate") && posted.get("localDate").isJsonPrimitive()) {
			String localDate = posted.get("localDate").getAsString().trim();
			int space = localDate.lastIndexOf(' ');
			if (space > 0 && localDate.length() - space == 6) {
				user.fields.addProperty("offset", localDate.substring(space + 1));
			}
		}
		user.lastUpdated = System.currentTimeMillis();
	}

	// ---- reads ----

	public synchronized boolean hasUser(String userId) {
		return users.containsKey(key(userId));
	}

	/** Ids of the users whose field has this text value, compared without case. */
	public synchronized List<String> findUsers(String field, String value) {
		List<String> found = new ArrayList<String>();
		for (User user : users.values()) {
			JsonElement own = user.fields.get(field);
			if (own != null && own.isJsonPrimitive() && own.getAsString().equalsIgnoreCase(value)) {
				found.add(user.id);
			}
		}
		return found;
	}

	public synchronized List<String> getFriendIds(String userId) {
		return new ArrayList<String>(user(userId).friends);
	}

	/** The user stops following the friend, and with bothWays the friend him. False when neither did. */
	public synchronized boolean removeFriend(String userId, String friendId, boolean bothWays) {
		boolean removed = user(userId).friends.remove(user(friendId).id);
		if (bothWays) {
			removed |= user(friendId).friends.remove(user(userId).id);
		}
		return removed;
	}

	public synchronized List<String> getUserIds() {
		return new ArrayList<String>(users.keySet());
	}

	/** A copy of what the app and the seeding stored for the user (userInfo and other keys). */
	public synchronized JsonObject getUserFields(String userId) {
		return user(userId).fields.deepCopy();
	}

	public synchronized int getExerciseTypeCount() {
		return exerciseTypes.size();
	}

	public synchronized JsonArray exerciseTypesJson() {
		JsonArray array = new JsonArray();
		for (JsonObject type : exerciseTypes.values()) {
			array.add(type.deepCopy());
		}
		return array;
	}

	public synchronized JsonObject applicationSettingsJson(String userId) {
		JsonObject settings = new JsonObject();
		for (Map.Entry<String, JsonPrimitive> entry : appSettings.entrySet()) {
			settings.add(entry.getKey(), entry.getValue());
		}
		if (!appSettings.containsKey("WeekLabel")) {
			TimeZone zone = users.containsKey(key(userId)) ? zone(user(userId)) : TimeZone.getTimeZone("UTC");
			long weekStart = windowStart(zone, Calendar.WEEK_OF_YEAR, 0);
			SimpleDateFormat format = new SimpleDateFormat("MMM d", Locale.US);
			format.setTimeZone(zone);
			settings.addProperty("WeekLabel", "(" + format.format(new Date(weekStart)) + " - "
					+ format.format(new Date(weekStart + 6 * DAY)) + ")");
		}
		return settings;
	}

	/** The "settings" of applicationSettings/?userSettings=y; 0 flags when no user is known. */
	public synchronized JsonObject userSettingsJson(String userId) {
		JsonObject settings = new JsonObject();
		User user = users.get(key(userId));
		settings.addProperty("systemSettings", user == null ? 0L : user.systemSettings);
		settings.addProperty("userSettings", user == null ? 0L : longField(user, "userSettings"));
		return settings;
	}

	/** The userInfo object as the app's userInfo table takes it: only its columns. */
	public synchronized JsonObject userInfoJson(String userId) {
		User user = user(userId);
		JsonObject info = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : user.fields.entrySet()) {
			if (USER_INFO_KEYS.contains(entry.getKey()) && !entry.getValue().isJsonNull()) {
				info.add(entry.getKey(), entry.getValue());
			}
		}
		info.addProperty("userID", user.id);
		if (info.has("offset")) {
			// The app (Funcs.getOffsetValue) reads a positive offset without its sign: "0100".
			info.addProperty("offset", info.get("offset").getAsString().replace("+", ""));
		}
		// The app unboxes these two when it reads the user back from its table.
		info.addProperty("userSettings", longField(user, "userSettings"));
		info.addProperty("clientState", longField(user, "clientState"));
		info.addProperty("userLevel", level(lifetimeXP(user.id)));
		info.addProperty("userLevelJustChanged", false);
		info.addProperty("accountStatus", user.accountStatus);
		info.addProperty("role", user.role);
		info.addProperty("systemSettings", user.systemSettings);
		info.addProperty("totalMedalCount", medalAwardsOf(user.id).size());
		info.addProperty("userCreationDate", iso(user.created));
		info.addProperty("userLastUpdated", iso(user.lastUpdated));
		if (info.has("socializeID")) {
			info.addProperty("socializeID", info.get("socializeID").getAsString());
		}
		TimeZone zone = zone(user);
		long lastStart = -1;
		for (Session session : sessionsOf(user.id)) {
			lastStart = Math.max(lastStart, session.startTime);
		}
		if (lastStart >= 0) {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			day.setTimeZone(zone);
			info.addProperty("lastExerciseDate", day.format(new Date(lastStart)));
		}
		long weekStart = windowStart(zone, Calendar.WEEK_OF_YEAR, 0);
		StringBuilder week = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			week.append(activeSeconds(user.id, weekStart + i * DAY, weekStart + (i + 1) * DAY) > 0 ? 'Y' : 'N');
		}
		info.addProperty("weekWorkoutString", week.toString());
		info.addProperty("userWeekRank", String.valueOf(rank(user, Calendar.WEEK_OF_YEAR)));
		info.addProperty("userMonthRank", String.valueOf(rank(user, Calendar.MONTH)));
		return info;
	}

	/** The "medals" array of user/{id}?medals=y: one entry per medal the user holds. */
	public synchronized JsonArray medalsJson(String userId) {
		User user = user(userId);
		Map<String, JsonObject> byMedal = new LinkedHashMap<String, JsonObject>();
		for (MedalAward award : medalAwardsOf(user.id)) {
			JsonObject entry = byMedal.get(award.medalName);
			if (entry == null) {
				entry = new JsonObject();
				entry.addProperty("timesAwarded", 0);
				entry.add("medal", medals.get(award.medalName).deepCopy());
				entry.addProperty("userID", user.id);
				entry.addProperty("userName", fullName(user));
				byMedal.put(award.medalName, entry);
			}
			entry.addProperty("timesAwarded", entry.get("timesAwarded").getAsInt() + 1);
			entry.addProperty("id", award.id);
			entry.addProperty("userMedalID", award.id);
			entry.addProperty("isNew", String.valueOf(award.isNew));
		}
		JsonArray array = new JsonArray();
		for (JsonObject entry : byMedal.values()) {
			array.add(entry);
		}
		return array;
	}

	/** The levelInfo object: level bounds, lifetime XP and the day/week/month figures. */
	public synchronized JsonObject levelInfoJson(String userId) {
		User user = user(userId);
		TimeZone zone = zone(user);
		int lifetimeXP = lifetimeXP(user.id);
		int level = level(lifetimeXP);
		Integer thisLevel = levels.get(level);
		Integer nextLevel = levels.get(level + 1);
		JsonObject info = new JsonObject();
		info.addProperty("beginningPointsThisLevel", thisLevel == null ? 0 : thisLevel);
		info.addProperty("beginningPointsNextLevel", nextLevel == null ? 0 : nextLevel);
		int pointsToNextLevel = nextLevel == null ? 0 : nextLevel - lifetimeXP;
		info.addProperty("pointsToNextLevel", pointsToNextLevel);
		info.addProperty("lifetimeXP", lifetimeXP);
		addWindow(info, user.id, "today", zone, Calendar.DAY_OF_YEAR, 0, false);
		addWindow(info, user.id, "yesterday", zone, Calendar.DAY_OF_YEAR, -1, false);
		addWindow(info, user.id, "thisWeek", zone, Calendar.WEEK_OF_YEAR, 0, true);
		addWindow(info, user.id, "lastWeek", zone, Calendar.WEEK_OF_YEAR, -1, false);
		addWindow(info, user.id, "thisMonth", zone, Calendar.MONTH, 0, true);
		addWindow(info, user.id, "lastMonth", zone, Calendar.MONTH, -1, false);
		List<Session> own = sessionsOf(user.id);
		int sessionXP = 0;
		for (Point point : points) {
			if (point.userId.equals(user.id) && point.sessionId != null) {
				sessionXP += point.amount;
			}
		}
		int average = own.isEmpty() ? -1 : sessionXP / own.size();
		info.addProperty("averagePointsPerWorkout", average);
		info.addProperty("estimatedWorkoutsToNextLevel", average > 0 && nextLevel != null
				? (pointsToNextLevel + average - 1) / average : -1);
		return info;
	}

	/** A user as the friend lists (friend/{id}, nexercisers/{id}) carry it, under "userInfo". */
	public synchronized JsonObject friendJson(String userId) {
		User user = user(userId);
		TimeZone zone = zone(user);
		JsonObject info = new JsonObject();
		info.addProperty("userID", user.id);
		copy(user.fields, info, "firstName", "middleName", "lastName", "fbImageUrl");
		// fbID is always present: the app reads it with getString and skips a second entry with
		// the same value, so users without one go out as null (which never matches).
		info.add("fbID", user.fields.has("fbID") ? user.fields.get("fbID") : JsonNull.INSTANCE);
		if (user.fields.has("socializeID")) {
			info.addProperty("socializeID", user.fields.get("socializeID").getAsString());
		}
		int lifetimeXP = lifetimeXP(user.id);
		info.addProperty("userLevel", level(lifetimeXP));
		info.addProperty("lifetimeXP", lifetimeXP);
		info.addProperty("totalMedalCount", medalAwardsOf(user.id).size());
		long weekStart = windowStart(zone, Calendar.WEEK_OF_YEAR, 0);
		long monthStart = windowStart(zone, Calendar.MONTH, 0);
		long monthEnd = windowStart(zone, Calendar.MONTH, 1);
		info.addProperty("thisWeekXP", xp(user.id, weekStart, weekStart + 7 * DAY));
		info.addProperty("thisMonthXP", xp(user.id, monthStart, monthEnd));
		info.addProperty("weekTimeInSeconds", activeSeconds(user.id, weekStart, weekStart + 7 * DAY));
		info.addProperty("monthTimeInSeconds", activeSeconds(user.id, monthStart, monthEnd));
		JsonObject entry = new JsonObject();
		entry.add("userInfo", info);
		return entry;
	}

	/**
	 * The user and the people on his board, best XP of the window first ("thisWeek" or
	 * "thisMonth"): his friends when combined, plus the users with one of the given Facebook ids.
	 */
	public synchronized JsonArray nexercisersJson(String userId, boolean combined, Set<String> facebookIds,
			String activityWindow) {
		final User user = user(userId);
		Set<String> ids = new LinkedHashSet<String>();
		ids.add(user.id);
		if (combined) {
			ids.addAll(user.friends);
		}
		for (User other : users.values()) {
			if (other.fields.has("fbID") && facebookIds.contains(other.fields.get("fbID").getAsString())) {
				ids.add(other.id);
			}
		}
		final String xpKey = "thisMonth".equals(activityWindow) ? "thisMonthXP" : "thisWeekXP";
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (String id : ids) {
			entries.add(friendJson(id));
		}
		Collections.sort(entries, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject left, JsonObject right) {
				return right.getAsJsonObject("userInfo").get(xpKey).getAsInt()
						- left.getAsJsonObject("userInfo").get(xpKey).getAsInt();
			}
		});
		JsonArray array = new JsonArray();
		for (JsonObject entry : entries) {
			array.add(entry);
		}
		return array;
	}

	public synchronized JsonArray friendsJson(String userId) {
		JsonArray array = new JsonArray();
		for (String friendId : user(userId).friends) {
			array.add(friendJson(friendId));
		}
		return array;
	}

	/** The user's sessions that started between the two times, newest first. */
	public synchronized JsonArray exerciseListJson(String userId, long from, long to) {
		User user = user(userId);
		List<Session> found = new ArrayList<Session>();
		for (Session session : sessionsOf(user.id)) {
			if (session.startTime >= from && session.startTime <= to) {
				found.add(session);
			}
		}
		Collections.sort(found, new Comparator<Session>() {
			@Override
			public int compare(Session left, Session right) {
				return Long.compare(right.startTime, left.startTime);
			}
		});
		JsonArray array = new JsonArray();
		for (Session session : found) {
			array.add(sessionJson(session));
		}
		return array;
	}

	// ---- workouts started on the tracking screen or the watch (ExerciseRoutes) ----

	/** A started workout counts as under way for at most this many hours. */
	static final int STARTED_HOURS = 3;

	static class StartedSession {
		String id;
		String userId;
		String exerciseActivity;
		long startTime;
	}

	private final List<StartedSession> startedSessions = new ArrayList<StartedSession>();

	/** The user starts a workout of this exercise now. Returns the started workout's id. */
	public synchronized String startExerciseSession(String userId, String exerciseActivity) {
		StartedSession started = new StartedSession();
		started.id = newId();
		started.userId = user(userId).id;
		started.exerciseActivity = exerciseActivity;
		started.startTime = System.currentTimeMillis();
		startedSessions.add(started);
		return started.id;
	}

	/** The exercises of the user's workouts under way, in the order they were started. */
	public synchronized List<String> getStartedExercises(String userId) {
		List<String> exercises = new ArrayList<String>();
		for (StartedSession started : startedSessions) {
			if (started.userId.equals(user(userId).id) && isUnderWay(started)) {
				exercises.add(started.exerciseActivity);
			}
		}
		return exercises;
	}

	/**
	 * Who works out with the user's started workout: mobCount, the other users doing the same
	 * exercise now; friends, his friends working out now. Null when he started no such workout.
	 */
	synchronized JsonObject workingOutJson(String userId, String startedId) {
		User user = user(userId);
		StartedSession own = null;
		for (StartedSession started : startedSessions) {
			if (started.userId.equals(user.id) && key(started.id).equals(key(startedId))) {
				own = started;
			}
		}
		if (own == null) {
			return null;
		}
		Set<String> mob = new HashSet<String>();
		JsonArray friends = new JsonArray();
		Set<String> listed = new HashSet<String>();
		for (int i = startedSessions.size() - 1; i >= 0; i--) {
			StartedSession started = startedSessions.get(i);
			if (started.userId.equals(user.id) || !isUnderWay(started)) {
				continue;
			}
			if (started.exerciseActivity.equals(own.exerciseActivity)) {
				mob.add(started.userId);
			}
			if (user.friends.contains(started.userId) && listed.add(started.userId)) {
				JsonObject fields = users.get(started.userId).fields;
				JsonObject friend = new JsonObject();
				copy(fields, friend, "firstName", "lastName");
				friend.addProperty("imageUrl", fields.has("fbImageUrl") ? fields.get("fbImageUrl").getAsString() : "");
				friend.add("fbID", fields.has("fbID") ? fields.get("fbID") : JsonNull.INSTANCE);
				friend.addProperty("activityName", started.exerciseActivity);
				friend.addProperty("startTime", iso(started.startTime));
				friends.add(friend);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("mobCount", mob.size());
		answer.add("friends", friends);
		return answer;
	}

	/** Started in the last STARTED_HOURS and no workout of the user stored that ends after it. */
	private boolean isUnderWay(StartedSession started) {
		if (System.currentTimeMillis() - started.startTime > STARTED_HOURS * 3600L * 1000L) {
			return false;
		}
		for (Session session : sessionsOf(started.userId)) {
			if (session.endTime >= started.startTime) {
				return false;
			}
		}
		return true;
	}

	// ---- read and added to by TimelineRoutes (timeline, summary, bonus points) ----

	/** The stored sessions themselves; callers hold the store's lock. */
	synchronized List<Session> allSessions() {
		return sessions;
	}

	/** The stored points (XP) themselves; callers hold the store's lock. */
	synchronized List<Point> allPoints() {
		return points;
	}

	synchronized int levelFor(int lifetimeXP) {
		return level(lifetimeXP);
	}

	synchronized String userKey(String userId) {
		return user(userId).id;
	}

	synchronized TimeZone zoneOf(String userId) {
		return zone(user(userId));
	}

	synchronized int xpBetween(String userId, long from, long to) {
		return xp(user(userId).id, from, to);
	}

	synchronized int activeSecondsBetween(String userId, long from, long to) {
		return activeSeconds(user(userId).id, from, to);
	}

	/** Gives the user bonus XP now (no session). */
	synchronized void addBonusPoint(String userId, int amount, String source, String displayName) {
		Point point = new Point();
		point.userId = user(userId).id;
		point.time = System.currentTimeMillis();
		point.amount = amount;
		point.source = source;
		point.displayName = displayName;
		point.shortDescription = displayName;
		point.imageLink = "bonus.png";
		points.add(point);
	}

	// ---- helpers ----

	private JsonObject sessionJson(Session session) {
		JsonObject json = new JsonObject();
		json.addProperty("id", session.id);
		json.addProperty("exerciseActivity", session.exerciseActivity);
		json.addProperty("startTime", iso(session.startTime));
		json.addProperty("endTime", iso(session.endTime));
		json.addProperty("submitTime", iso(session.submitTime));
		json.addProperty("secondsExercised", session.secondsExercised);
		json.addProperty("secondsActive", session.secondsExercised);
		json.addProperty("distanceInMeters", session.distanceInMeters);
		json.addProperty("isDistanceBased", session.distanceBased);
		json.addProperty("isSelfReported", session.selfReported);
		JsonArray awarded = new JsonArray();
		for (Point point : points) {
			if (session.id.equals(point.sessionId)) {
				JsonObject awardJson = new JsonObject();
				awardJson.addProperty("amount", point.amount);
				awardJson.addProperty("source", point.source);
				awardJson.addProperty("shortDescription", point.shortDescription);
				if (point.longDescription != null) {
					awardJson.addProperty("longDescription", point.longDescription);
				}
				awardJson.addProperty("imageLink", point.imageLink);
				awardJson.addProperty("displayName", point.displayName);
				if (point.medalName != null) {
					awardJson.addProperty("medalName", point.medalName);
				}
				awarded.add(awardJson);
			}
		}
		json.add("pointsAwarded", awarded);
		JsonArray medalsAwarded = new JsonArray();
		for (MedalAward award : medalAwards) {
			if (session.id.equals(award.sessionId)) {
				JsonObject entry = new JsonObject();
				entry.add("medal", medals.get(award.medalName).deepCopy());
				medalsAwarded.add(entry);
			}
		}
		json.add("medalsAwarded", medalsAwarded);
		return json;
	}

	private void addWindow(JsonObject info, String userId, String prefix, TimeZone zone, int field,
			int offset, boolean withDays) {
		long from = windowStart(zone, field, offset);
		long to = windowStart(zone, field, offset + 1);
		info.addProperty(prefix + "XP", xp(userId, from, to));
		info.addProperty(prefix + "ActiveSeconds", activeSeconds(userId, from, to));
		int meters = 0;
		Set<Long> days = new HashSet<Long>();
		for (Session session : sessionsOf(userId)) {
			if (session.startTime >= from && session.startTime < to) {
				meters += session.distanceInMeters;
				days.add((session.startTime - from) / DAY);
			}
		}
		info.addProperty(prefix + "DistanceMeters", meters);
		if (withDays) {
			info.addProperty(prefix + "ActiveDays", days.size());
		}
	}

	/** Start of the day, week (Sunday) or month that lies offset such periods from now. */
	static long windowStart(TimeZone zone, int field, int offset) {
		Calendar calendar = Calendar.getInstance(zone, Locale.US);
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (field == Calendar.WEEK_OF_YEAR) {
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		} else if (field == Calendar.MONTH) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.add(field, offset);
		return calendar.getTimeInMillis();
	}

	private int xp(String userId, long from, long to) {
		int sum = 0;
		for (Point point : points) {
			if (point.userId.equals(userId) && point.time >= from && point.time < to) {
				sum += point.amount;
			}
		}
		return sum;
	}

	private int activeSeconds(String userId, long from, long to) {
		int sum = 0;
		for (Session session : sessionsOf(userId)) {
			if (session.startTime >= from && session.startTime < to) {
				sum += session.secondsExercised;
			}
		}
		return sum;
	}

	private int lifetimeXP(String userId) {
		return xp(userId, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/** The highest level whose beginning points are reached; 1 when no levels are stored. */
	private int level(int lifetimeXP) {
		int level = levels.isEmpty() ? 1 : levels.firstKey();
		for (Map.Entry<Integer, Integer> entry : levels.entrySet()) {
			if (entry.getValue() <= lifetimeXP) {
				level = entry.getKey();
			}
		}
		return level;
	}

	/** Place on the board of the user and his friends by XP of this week or month; 0 without XP. */
	private int rank(User user, int field) {
		TimeZone zone = zone(user);
		long from = windowStart(zone, field, 0);
		long to = windowStart(zone, field, 1);
		int own = xp(user.id, from, to);
		if (own <= 0) {
			return 0;
		}
		int rank = 1;
		for (String friendId : user.friends) {
			if (xp(friendId, from, to) > own) {
				rank++;
			}
		}
		return rank;
	}

	private List<Session> sessionsOf(String userId) {
		List<Session> own = new ArrayList<Session>();
		for (Session session : sessions) {
			if (session.userId.equals(userId)) {
				own.add(session);
			}
		}
		return own;
	}

	private List<MedalAward> medalAwardsOf(String userId) {
		List<MedalAward> own = new ArrayList<MedalAward>();
		for (MedalAward award : medalAwards) {
			if (award.userId.equals(userId)) {
				own.add(award);
			}
		}
		return own;
	}

	/** The user's zone from his offset ("+0100", "-0530"); UTC until the app has sent one. */
	private static TimeZone zone(User user) {
		if (user.fields.has("offset")) {
			String offset = user.fields.get("offset").getAsString();
			if (offset.matches("[+-]\\d{4}")) {
				return TimeZone.getTimeZone("GMT" + offset.substring(0, 3) + ":" + offset.substring(3));
			}
		}
		return TimeZone.getTimeZone("UTC");
	}

	private static long longField(User user, String name) {
		JsonElement value = user.fields.get(name);
		return value == null || !value.isJsonPrimitive() ? 0L : value.getAsLong();
	}

	private static String fullName(User user) {
		String first = user.fields.has("firstName") ? user.fields.get("firstName").getAsString() : "";
		String last = user.fields.has("lastName") ? user.fields.get("lastName").getAsString() : "";
		return (first + " " + last).trim();
	}

	static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String name : keys) {
			if (from.has(name) && !from.get(name).isJsonNull()) {
				to.add(name, from.get(name));
			}
		}
	}

	private User user(String userId) {
		User user = users.get(key(userId));
		if (user == null) {
			throw new ApiException(404, "no user " + userId);
		}
		return user;
	}

	static String iso(long millis) {
		SimpleDateFormat format = new SimpleDateFormat(ISO_UTC, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/** Parses the app's request dates ("MM/dd/yyyy HH:mm:ss Z"). */
	static long parseAppDate(String text) throws ParseException {
		return new SimpleDateFormat(APP_DATE, Locale.US).parse(text).getTime();
	}
}

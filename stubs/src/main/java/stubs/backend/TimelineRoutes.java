// Stand-in for the app's REST backend (not an outside library): the home timeline, its summary
// card, bonus points, SessionM reports and invite short links, built from BackendStore's
// users, friendships, sessions, points and levels. The acting user is in the "uuid" header unless
// the path names him.
//
//   GET  timeline[?since=seconds]      -> {"timeline": [...]}, newest first, at most PAGE entries
//        (with since: only those of the last that many seconds):
//        the user's and his friends' workouts {"type": "activity", id, userID, firstName, fbID,
//        imageLink, exerciseActivity, secondsExercised, startTime, endTime, sortTime}, and banners
//        {"type": "banner", id, label, imageLink, linkURL, startTime, endTime, sortTime}: medals
//        won, levels reached, and the cards added for the user with addBanner
//   GET  timeline?startTime=unixSeconds&endTime=unixSeconds|0   the next page: entries older than
//        startTime (and newer than endTime unless it is 0)
//   GET  timeline/summary  -> {"thisWeek"|"lastWeek": {"summaryCard": one Y/N per day from Sunday,
//        rank, xp, activeSeconds}, "thisMonth"|"lastMonth": {activeDays, rank, xp, activeSeconds}}
//        (rank: place among the user and his friends by XP, "0" without XP)
//   POST point/{id}  body: {"source": "InvitedViaEmail"|...}  a bonus, once a day per source
//        -> {"point": {"amount", "displayName"}}; a repeat the same day: amount 0 and the reason
//   POST sessionM    body: {unclaimedAchievementCount, unclaimedAchievementAmount,
//        dateOfLastClaimedAchievement, currentMPoints, errorCount}  kept -> {"message": "Stored"}
//   GET  shortLink?id=&fn=&image=  -> {"link": "http://invite.example/s/{code}"}, a new code per
//        call, kept with what it stands for
package stubs.backend;

import static stubs.backend.BackendServer.string;
import static stubs.backend.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class TimelineRoutes {

	static final Set<String> FAMILIES = new HashSet<String>(Arrays.asList(
			"timeline", "point", "sessionM", "shortLink"));

	/** Entries per timeline page. */
	static final int PAGE = 20;

	/** Bonus sources the server pays, with their XP and the text the app shows ("%d": the XP). */
	private static final Map<String, Object[]> BONUSES = new LinkedHashMap<String, Object[]>();

	static {
		BONUSES.put("InvitedViaEmail", new Object[] { 10, "+%d XP for inviting friends by e-mail!" });
		BONUSES.put("InvitedViaSMS", new Object[] { 10, "+%d XP for inviting friends by text!" });
		BONUSES.put("InvitedViaTwitter", new Object[] { 10, "+%d XP for inviting friends on Twitter!" });
		BONUSES.put("InvitedViaFacebook", new Object[] { 10, "+%d XP for inviting friends on Facebook!" });
		BONUSES.put("RatedApp", new Object[] { 25, "+%d XP for rating the app!" });
		BONUSES.put("MediaBrixBonus", new Object[] { 5, "+%d XP sponsor bonus!" });
		BONUSES.put("MediaBrixInviteUserBonus", new Object[] { 5, "+%d XP sponsor bonus!" });
	}

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final BackendStore store;
	private final List<JsonObject> banners = new ArrayList<JsonObject>();
	private final List<JsonObject> sessionMReports = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> shortLinks = new LinkedHashMap<String, JsonObject>();

	TimelineRoutes(BackendStore store) {
		this.store = store;
	}

	boolean handles(String family) {
		return FAMILIES.contains(family);
	}

	JsonElement dispatch(BackendServer.Request request) {
		String family = request.path.get(0);
		if (family.equals("timeline")) {
			request.allow("GET");
			if ("summary".equals(request.path.size() > 1 ? request.path.get(1) : null)) {
				return summary(actingUser(request));
			}
			return timeline(request);
		} else if (family.equals("point")) {
			request.allow("POST");
			return bonus(request.segment(1), string(request.body, "source"));
		} else if (family.equals("sessionM")) {
			request.allow("POST");
			return storeSessionM(request);
		}
		request.allow("GET");
		return shortLink(request);
	}

	// ---- seeding and reading for tests and the start command ----

	/** A card the user's timeline shows from now on (label may be empty: an image-only card). */
	public String addBanner(String userId, String label, String imageLink, String linkURL) {
		synchronized (store) {
			JsonObject banner = new JsonObject();
			banner.addProperty("for", store.userKey(userId));
			long now = System.currentTimeMillis();
			banner.addProperty("type", "banner");
			banner.addProperty("id", BackendStore.newId());
			banner.addProperty("label", label);
			banner.addProperty("imageLink", imageLink);
			banner.addProperty("linkURL", linkURL);
			banner.addProperty("startTime", BackendStore.iso(now));
			banner.addProperty("endTime", BackendStore.iso(now + 30 * BackendStore.DAY));
			banner.addProperty("sortTime", BackendStore.iso(now));
			banners.add(banner);
			return banner.get("id").getAsString();
		}
	}

	/** The SessionM reports the app posted, oldest first. */
	public List<JsonObject> getSessionMReports() {
		synchronized (store) {
			return new ArrayList<JsonObject>(sessionMReports);
		}
	}

	/** Short link code to {id, fn, image} as the app asked for it. */
	public Map<String, JsonObject> getShortLinks() {
		synchronized (store) {
			return new LinkedHashMap<String, JsonObject>(shortLinks);
		}
	}

	// ---- timeline ----

	private JsonElement timeline(BackendServer.Request request) {
		String userId = actingUser(request);
		long newest = Long.MAX_VALUE;
		long oldest = Long.MIN_VALUE;
		try {
			if (request.query.containsKey("startTime")) {
				newest = Long.parseLong(request.query.get("startTime")) * 1000L;
				long end = Long.parseLong(request.query.get("endTime") == null ? "0" : request.query.get("endTime"));
				if (end > 0) {
					oldest = end * 1000L;
				}
			} else if (request.query.containsKey("since")) {
				oldest = System.currentTimeMillis() - Long.parseLong(request.query.get("since")) * 1000L;
			}
		} catch (NumberFormatException e) {
			throw new ApiException(400, "startTime, endTime and since are seconds");
		}
		List<Entry> entries = entries(userId);
		JsonArray page = new JsonArray();
		for (Entry entry : entries) {
			if (entry.time < newest && entry.time > oldest && page.size() < PAGE) {
				page.add(entry.json);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("timeline", page);
		return answer;
	}

	private static class Entry {
		long time;
		JsonObject json;

		Entry(long time, JsonObject json) {
			this.time = time;
			this.json = json;
		}
	}

	/** Everything on the user's timeline, newest first. */
	private List<Entry> entries(String userId) {
		Set<String> people = new HashSet<String>();
		people.add(userId);
		people.addAll(store.getFriendIds(userId));
		List<Entry> entries = new ArrayList<Entry>();
		for (BackendStore.Session session : store.allSessions()) {
			if (people.contains(session.userId)) {
				entries.add(new Entry(session.startTime, activity(session)));
			}
		}
		for (BackendStore.Point point : store.allPoints()) {
			if (people.contains(point.userId) && point.medalName != null) {
				String label = firstName(point.userId) + " won the " + point.displayName + " medal";
				entries.add(new Entry(point.time, banner(nameId(point.userId + ":medal:" + point.medalName + ":"
						+ point.time), label, point.imageLink, point.time)));
			}
		}
		for (String person : people) {
			addLevelUps(person, entries);
		}
		for (JsonObject banner : banners) {
			if (banner.get("for").getAsString().equals(userId)) {
				JsonObject json = banner.deepCopy();
				json.remove("for");
				entries.add(new Entry(parse(json.get("sortTime").getAsString()), json));
			}
		}
		Collections.sort(entries, new Comparator<Entry>() {
			@Override
			public int compare(Entry left, Entry right) {
				return Long.compare(right.time, left.time);
			}
		});
		return entries;
	}

	private JsonObject activity(BackendStore.Session session) {
		JsonObject fields = store.getUserFields(session.userId);
		JsonObject json = new JsonObject();
		json.addProperty("type", "activity");
		json.addProperty("id", session.id);
		json.addProperty("userID", session.userId);
		json.addProperty("firstName", string(fields, "firstName"));
		if (fields.has("fbID")) {
			json.addProperty("fbID", string(fields, "fbID"));
		}
		if (fields.has("fbImageUrl")) {
			json.addProperty("imageLink", string(fields, "fbImageUrl"));
		}
		json.addProperty("exerciseActivity", session.exerciseActivity);
		json.addProperty("secondsExercised", String.valueOf(session.secondsExercised));
		json.addProperty("startTime", BackendStore.iso(session.startTime));
		json.addProperty("endTime", BackendStore.iso(session.endTime));
		json.addProperty("sortTime", BackendStore.iso(session.startTime));
		return json;
	}

	/** A banner each time the user's XP, counted in time order, reaches a higher level. */
	private void addLevelUps(String userId, List<Entry> entries) {
		List<BackendStore.Point> own = new ArrayList<BackendStore.Point>();
		for (BackendStore.Point point : store.allPoints()) {
			if (point.userId.equals(userId)) {
				own.add(point);
			}
		}
		Collections.sort(own, new Comparator<BackendStore.Point>() {
			@Override
			public int compare(BackendStore.Point left, BackendStore.Point right) {
				return Long.compare(left.time, right.time);
			}
		});
		int xp = 0;
		int reached = store.levelFor(0);
		for (BackendStore.Point point : own) {
			xp += point.amount;
			int level = store.levelFor(xp);
			if (level > reached) {
				String label = firstName(userId) + " reached level " + level;
				entries.add(new Entry(point.time, banner(nameId(userId + ":level:" + level), label,
						"levelUp.png", point.time)));
				reached = level;
			}
		}
	}

	private static JsonObject banner(String id, String label, String imageLink, long time) {
		JsonObject json = new JsonObject();
		json.addProperty("type", "banner");
		json.addProperty("id", id);
		json.addProperty("label", label);
		json.addProperty("imageLink", imageLink);
		json.addProperty("linkURL", "");
		json.addProperty("startTime", BackendStore.iso(time));
		json.addProperty("endTime", BackendStore.iso(time));
		json.addProperty("sortTime", BackendStore.iso(time));
		return json;
	}

	// ---- summary card ----

	private JsonElement summary(String userId) {
		TimeZone zone = store.zoneOf(userId);
		JsonObject answer = new JsonObject();
		answer.add("thisWeek", week(userId, zone, 0));
		answer.add("lastWeek", week(userId, zone, -1));
		answer.add("thisMonth", month(userId, zone, 0));
		answer.add("lastMonth", month(userId, zone, -1));
		return answer;
	}

	private JsonObject week(String userId, TimeZone zone, int offset) {
		long from = BackendStore.windowStart(zone, Calendar.WEEK_OF_YEAR, offset);
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			days.append(store.activeSecondsBetween(userId, from + i * BackendStore.DAY,
					from + (i + 1) * BackendStore.DAY) > 0 ? 'Y' : 'N');
		}
		JsonObject json = window(userId, from, BackendStore.windowStart(zone, Calendar.WEEK_OF_YEAR, offset + 1));
		json.addProperty("summaryCard", days.toString());
		return json;
	}

	private JsonObject month(String userId, TimeZone zone, int offset) {
		long from = BackendStore.windowStart(zone, Calendar.MONTH, offset);
		long to = BackendStore.windowStart(zone, Calendar.MONTH, offset + 1);
		Set<Long> days = new HashSet<Long>();
		for (BackendStore.Session session : store.allSessions()) {
			if (session.userId.equals(store.userKey(userId)) && session.startTime >= from && session.startTime < to) {
				days.add((session.startTime - from) / BackendStore.DAY);
			}
		}
		JsonObject json = window(userId, from, to);
		json.addProperty("activeDays", days.size());
		return json;
	}

	private JsonObject window(String userId, long from, long to) {
		int own = store.xpBetween(userId, from, to);
		int rank = 0;
		if (own > 0) {
			rank = 1;
			for (String friendId : store.getFriendIds(userId)) {
				if (store.xpBetween(friendId, from, to) > own) {
					rank++;
				}
			}
		}
		JsonObject json = new JsonObject();
		json.addProperty("rank", String.valueOf(rank));
		json.addProperty("xp", own);
		json.addProperty("activeSeconds", store.activeSecondsBetween(userId, from, to));
		return json;
	}

	// ---- bonus points, SessionM, short links ----

	private JsonElement bonus(String userId, String source) {
		Object[] bonus = source == null ? null : BONUSES.get(source);
		if (bonus == null) {
			throw new ApiException(400, "no bonus for source " + source);
		}
		long today = BackendStore.windowStart(store.zoneOf(userId), Calendar.DAY_OF_YEAR, 0);
		JsonObject point = new JsonObject();
		for (BackendStore.Point earlier : store.allPoints()) {
			if (earlier.userId.equals(store.userKey(userId)) && source.equals(earlier.source) && earlier.time >= today) {
				point.addProperty("amount", 0);
				point.addProperty("displayName", "You already got this bonus today");
				return wrap("point", point);
			}
		}
		int amount = (Integer) bonus[0];
		String displayName = (String) bonus[1];
		store.addBonusPoint(userId, amount, source, displayName.replace("%d", String.valueOf(amount)));
		point.addProperty("amount", amount);
		point.addProperty("displayName", displayName);
		return wrap("point", point);
	}

	private JsonElement storeSessionM(BackendServer.Request request) {
		JsonObject report = request.body.deepCopy();
		if (request.uuid != null && store.hasUser(request.uuid)) {
			report.addProperty("userID", store.userKey(request.uuid));
		}
		report.addProperty("received", BackendStore.iso(System.currentTimeMillis()));
		sessionMReports.add(report);
		JsonObject answer = new JsonObject();
		answer.addProperty("message", "Stored");
		return answer;
	}

	private JsonElement shortLink(BackendServer.Request request) {
		String id = request.query.get("id");
		if (id == null || id.isEmpty()) {
			throw new ApiException(400, "id missing");
		}
		String code = UUID.nameUUIDFromBytes((id + ":" + shortLinks.size()).getBytes(UTF8)).toString()
				.replace("-", "").substring(0, 8);
		JsonObject target = new JsonObject();
		target.addProperty("id", id);
		target.addProperty("fn", request.query.get("fn"));
		target.addProperty("image", request.query.get("image"));
		shortLinks.put(code, target);
		JsonObject answer = new JsonObject();
		answer.addProperty("link", "http://invite.example/s/" + code);
		return answer;
	}

	// ---- helpers ----

	private String actingUser(BackendServer.Request request) {
		if (request.uuid == null || !store.hasUser(request.uuid)) {
			throw new ApiException(400, "no user in the uuid header");
		}
		return store.userKey(request.uuid);
	}

	private String firstName(String userId) {
		return string(store.getUserFields(userId), "firstName");
	}

	private static String nameId(String name) {
		return UUID.nameUUIDFromBytes(name.getBytes(UTF8)).toString().replace("-", "");
	}

	private static long parse(String iso) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(BackendStore.ISO_UTC, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(iso).getTime();
		} catch (java.text.ParseException e) {
			return new Date().getTime();
		}
	}
}

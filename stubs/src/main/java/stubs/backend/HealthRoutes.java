// Stand-in for the app's REST backend (not an outside library): the weight, water and sleep logs
// and the reward vendor sequence. The acting user is the one of the header
// "uuid"; each user sees and changes only his own entries. Days are sent as "MM/dd/yyyy" and
// answered as "yyyy-MM-dd'T'00:00:00Z", the day key the app stores and looks entries up by.
//
//   POST weight        body: {"grams": n, "recordedDate": day [, "height": cm]}
//   PUT  weight/{id}   body: the same
//        -> {"weight": {weightId, recordedDate, weightInGrams, weightInPounds
//            [, idealWeightInGrams: [min, max], idealWeightInPounds: [min, max]]}}
//           (the ideal range is a body-mass index of 18.5 to 24.9 at the user's last sent height)
//   GET  weight?startDate=day&endDate=day
//        -> {"weightHistory": [{"weight": {...}}] [, idealWeightInGrams, idealWeightInPounds]}
//   POST waterIntake, PUT waterIntake/{id}   body: {"ounces": n, "recordedDate": day}
//        -> {"waterIntake": {waterIntakeId, recordedDate, waterIntakeInOunces}}
//   GET  waterIntake?startDate=day&endDate=day -> {"waterIntakeHistory": [{"waterIntake": {...}}]}
//   POST sleep, PUT sleep/{id}               body: {"minutes": n, "recordedDate": day}
//        -> {"sleep": {sleepId, recordedDate, sleepInHours, sleepInMinutes}} (minutes in all)
//   GET  sleep?startDate=day&endDate=day      -> {"sleepHistory": [{"sleep": {...}}]}
//   DELETE weight/{id}, waterIntake/{id}, sleep/{id} -> {"message": "deleted"}
//   GET  vendorSequence -> {"rewards": {"vendors": "kpmb"}}: two letters per reward vendor in the
//        order the app tries them (kp Kiip, mb MediaBrix); setVendorSequence changes it.
package stubs.backend;

import static stubs.backend.BackendServer.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class HealthRoutes {

	/** Families of paths served here. */
	static final Set<String> FAMILIES = new HashSet<String>(Arrays.asList(
			"weight", "waterIntake", "sleep", "vendorSequence"));

	/** The amount each log takes in its request body. */
	private static final Map<String, String> AMOUNT_KEYS = new HashMap<String, String>();

	static {
		AMOUNT_KEYS.put("weight", "grams");
		AMOUNT_KEYS.put("waterIntake", "ounces");
		AMOUNT_KEYS.put("sleep", "minutes");
	}

	private static final double GRAMS_PER_POUND = 453.592;

	/** One logged value: grams of weight, ounces of water or minutes of sleep on one day. */
	static class Entry {
		String id;
		String userId;
		String log;
		/** yyyy-MM-dd */
		String day;
		int amount;
	}

	private final BackendStore store;
	private final List<Entry> entries = new ArrayList<Entry>();
	/** User id -> the height in centimeters the user last sent with a weight. */
	private final Map<String, Double> heights = new HashMap<String, Double>();
	private String vendorSequence = "kpmb";

	HealthRoutes(BackendStore store) {
		this.store = store;
	}

	boolean handles(String family) {
		return FAMILIES.contains(family);
	}

	JsonElement dispatch(BackendServer.Request request) {
		String log = request.path.get(0);
		if (log.equals("vendorSequence")) {
			request.allow("GET");
			JsonObject rewards = new JsonObject();
			rewards.addProperty("vendors", getVendorSequence());
			return wrap("rewards", rewards);
		}
		String userId = user(request);
		synchronized (this) {
			if (request.method.equals("GET")) {
				return history(log, userId, request);
			} else if (request.method.equals("POST")) {
				Entry entry = new Entry();
				entry.id = BackendStore.newId();
				entry.userId = userId;
				entry.log = log;
				fill(entry, request.body);
				entries.add(entry);
				return wrap(log, entryJson(entry, true));
			} else if (request.method.equals("PUT")) {
				Entry entry = own(log, userId, request.segment(1));
				fill(entry, request.body);
				return wrap(log, entryJson(entry, true));
			} else if (request.method.equals("DELETE")) {
				entries.remove(own(log, userId, request.segment(1)));
				JsonObject answer = new JsonObject();
				answer.addProperty("message", "deleted");
				return answer;
			}
		}
		throw new ApiException(405, request.method + " not allowed here");
	}

	// ---- for tests and the start command ----

	/** The user's entries of one log ("weight", "waterIntake", "sleep"): day (yyyy-MM-dd) -> amount. */
	public synchronized SortedMap<String, Integer> getEntries(String log, String userId) {
		SortedMap<String, Integer> found = new TreeMap<String, Integer>();
		for (Entry entry : entries) {
			if (entry.log.equals(log) && entry.userId.equals(BackendStore.key(userId))) {
				found.put(entry.day, entry.amount);
			}
		}
		return found;
	}

	public synchronized String getVendorSequence() {
		return vendorSequence;
	}

	public synchronized void setVendorSequence(String sequence) {
		vendorSequence = sequence;
	}

	// ---- helpers ----

	private String user(BackendServer.Request request) {
		if (request.uuid == null || request.uuid.isEmpty()) {
			throw new ApiException(401, "uuid header missing");
		}
		if (!store.hasUser(request.uuid)) {
			throw new ApiException(404, "no user " + request.uuid);
		}
		return BackendStore.key(request.uuid);
	}

	private JsonObject history(String log, String userId, BackendServer.Request request) {
		if (request.path.size() > 1) {
			throw new ApiException(405, "GET takes no id here");
		}
		String from = request.query.containsKey("startDate") ? day(request.query.get("startDate")) : "";
		String to = request.query.containsKey("endDate") ? day(request.query.get("endDate")) : "9999-12-31";
		JsonArray array = new JsonArray();
		for (Entry entry : entries) {
			if (entry.log.equals(log) && entry.userId.equals(userId)
					&& entry.day.compareTo(from) >= 0 && entry.day.compareTo(to) <= 0) {
				array.add(wrap(log, entryJson(entry, false)));
			}
		}
		JsonObject answer = wrap(log + "History", array);
		if (log.equals("weight")) {
			addIdealWeight(answer, userId);
		}
		return answer;
	}

	private Entry own(String log, String userId, String id) {
		for (Entry entry : entries) {
			if (entry.log.equals(log) && entry.id.equals(BackendStore.key(id)) && entry.userId.equals(userId)) {
				return entry;
			}
		}
		throw new ApiException(404, "no " + log + " entry " + id);
	}

	private void fill(Entry entry, JsonObject body) {
		String amountKey = AMOUNT_KEYS.get(entry.log);
		JsonElement amount = body.get(amountKey);
		JsonElement recorded = body.get("recordedDate");
		if (amount == null || !amount.isJsonPrimitive() || recorded == null || !recorded.isJsonPrimitive()) {
			throw new ApiException(400, amountKey + " and recordedDate are required");
		}
		int value;
		try {
			value = amount.getAsInt();
		} catch (NumberFormatException e) {
			throw new ApiException(400, amountKey + " must be a whole number");
		}
		if (value <= 0) {
			throw new ApiException(400, amountKey + " must be more than 0");
		}
		entry.day = day(recorded.getAsString());
		entry.amount = value;
		JsonElement height = body.get("height");
		if (entry.log.equals("weight") && height != null && height.isJsonPrimitive() && height.getAsDouble() > 0) {
			heights.put(entry.userId, height.getAsDouble());
		}
	}

	private JsonObject entryJson(Entry entry, boolean withIdealWeight) {
		JsonObject json = new JsonObject();
		json.addProperty(entry.log.equals("waterIntake") ? "waterIntakeId" : entry.log + "Id", entry.id);
		json.addProperty("recordedDate", entry.day + "T00:00:00Z");
		if (entry.log.equals("weight")) {
			json.addProperty("weightInGrams", entry.amount);
			json.addProperty("weightInPounds", (int) Math.round(entry.amount / GRAMS_PER_POUND));
			if (withIdealWeight) {
				addIdealWeight(json, entry.userId);
			}
		} else if (entry.log.equals("waterIntake")) {
			json.addProperty("waterIntakeInOunces", entry.amount);
		} else {
			json.addProperty("sleepInHours", entry.amount / 60);
			json.addProperty("sleepInMinutes", entry.amount);
		}
		return json;
	}

	/** The weights that give a body-mass index of 18.5 and of 24.9 at the user's height, if known. */
	private void addIdealWeight(JsonObject json, String userId) {
		Double heightCm = heights.get(userId);
		if (heightCm == null) {
			return;
		}
		double squareMeters = (heightCm / 100) * (heightCm / 100);
		long minGrams = Math.round(18.5 * squareMeters * 1000);
		long maxGrams = Math.round(24.9 * squareMeters * 1000);
		JsonArray grams = new JsonArray();
		grams.add(minGrams);
		grams.add(maxGrams);
		JsonArray pounds = new JsonArray();
		pounds.add(Math.round(minGrams / GRAMS_PER_POUND));
		pounds.add(Math.round(maxGrams / GRAMS_PER_POUND));
		json.add("idealWeightInGrams", grams);
		json.add("idealWeightInPounds", pounds);
	}

	/** "MM/dd/yyyy" -> "yyyy-MM-dd". */
	private static String day(String text) {
		SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		in.setLenient(false);
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(text.trim()));
		} catch (ParseException e) {
			throw new ApiException(400, "dates must look like MM/dd/yyyy: " + text);
		}
	}
}

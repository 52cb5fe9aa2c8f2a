// Stand-in for the app's REST backend (not an outside library): the workouts the app logs, reads,
// edits and deletes, on BackendStore's sessions.
//
//   POST   exerciseSession/{userId}     body: the app's ExerciseSession JSON (id, exerciseActivity,
//          startTime, endTime as "MM/dd/yyyy HH:mm:ss Z", secondsExercised, distanceInMeters,
//          isSelfReported, events…). A new id stores a workout; the id of one of the user's
//          workouts replaces it (the edit screen posts this way). XP: 2 per whole minute.
//          -> {"exerciseSession": {...}, "pointsForExercise": [...], "newMedals": [{"medal": {...}}],
//              "rewards": {"vendors": "kpmbfb"}}   ("rewards" only when the store has a sequence)
//          A workout that shares time with another of the user's answers HTTP 200 with
//          {"error": {"statusCode": 200, "title": "ExerciseSession Overlap", ...}}: the app reads
//          that title from the body. An unknown exercise or an empty duration answers 400.
//   GET    exerciseSession/{sessionId}  -> {"exerciseSession": {...}}  (as listExerciseSessions)
//   DELETE exerciseSession/{sessionId}  -> {"exerciseSession": {...}}  the removed workout; its XP
//          and medals go with it
package stubs.backend;

import static stubs.backend.BackendServer.string;
import static stubs.backend.BackendServer.wrap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;

public class SessionRoutes {

	private final BackendStore store;

	public SessionRoutes(BackendStore store) {
		this.store = store;
	}

	boolean handles(String family) {
		return family.equals("exerciseSession");
	}

	JsonElement dispatch(BackendServer.Request request) {
		request.allow("GET", "POST", "DELETE");
		String id = request.segment(1);
		if (request.method.equals("POST")) {
			return submit(id, request.body);
		}
		JsonObject session = store.sessionJsonById(id);
		if (session == null) {
			throw new ApiException(404, "no exercise session " + id);
		}
		if (request.method.equals("DELETE")) {
			store.deleteSession(id);
		}
		return wrap("exerciseSession", session);
	}

	private JsonElement submit(String userId, JsonObject body) {
		if (!store.hasUser(userId)) {
			throw new ApiException(404, "no user " + userId);
		}
		String activity = string(body, "exerciseActivity");
		if (!store.hasExerciseType(activity)) {
			throw new ApiException(400, "no exercise type " + activity);
		}
		long start;
		long end;
		try {
			start = BackendStore.parseAppDate(string(body, "startTime"));
			end = BackendStore.parseAppDate(string(body, "endTime"));
		} catch (ParseException | NullPointerException e) {
			throw new ApiException(400, "startTime and endTime must look like MM/dd/yyyy HH:mm:ss Z");
		}
		int seconds = number(body, "secondsExercised");
		if (seconds <= 0 || end <= start) {
			throw new ApiException(400, "a workout needs a duration");
		}
		String sessionId = string(body, "id");
		if (sessionId == null || sessionId.trim().isEmpty()) {
			sessionId = BackendStore.newId();
		}
		String owner = store.sessionOwner(sessionId);
		if (owner != null && !BackendStore.key(owner).equals(BackendStore.key(userId))) {
			throw new ApiException(403, "the session " + sessionId + " is another user's");
		}
		if (store.overlapsSession(userId, sessionId, start, end)) {
			JsonObject error = new JsonObject();
			error.addProperty("statusCode", 200);
			error.addProperty("title", "ExerciseSession Overlap");
			error.addProperty("errorMessage", "This workout overlaps one you already logged.");
			return wrap("error", error);
		}
		store.putSession(userId, sessionId, activity, start, end, seconds, Math.max(0, number(body, "distanceInMeters")),
				number(body, "isSelfReported") == 1, 2 * (seconds / 60));

		JsonObject session = store.sessionJsonById(sessionId);
		JsonObject answer = wrap("exerciseSession", session);
		answer.add("pointsForExercise", session.get("pointsAwarded").deepCopy());
		answer.add("newMedals", session.get("medalsAwarded").deepCopy());
		if (store.getRewardVendors() != null) {
			answer.add("rewards", wrap("vendors", new JsonPrimitive(store.getRewardVendors())));
		}
		return answer;
	}

	private static int number(JsonObject object, String name) {
		JsonElement value = object.get(name);
		try {
			return value == null || !value.isJsonPrimitive() ? 0 : value.getAsInt();
		} catch (NumberFormatException e) {
			throw new ApiException(400, name + " must be a number");
		}
	}
}

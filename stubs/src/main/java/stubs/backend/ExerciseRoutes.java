// Stand-in for the app's REST backend (not an outside library): the workouts started on the
// tracking screen and from the watch, on BackendStore's started sessions.
//
//   POST exerciseSessionStart/       header uuid, body {"exerciseActivity": name, "startLocation": {...}}
//        -> {"id": startedSessionId}   (the user starts a workout now)
//   PUT  exerciseSessionStart/{id}   header uuid, body {"getFriends": "y"}
//        -> {"mobCount": n, "friends": [{firstName, lastName, imageUrl, fbID, activityName, startTime}]}
//        mobCount: the other users doing the same exercise right now; friends: the user's friends
//        working out right now (any exercise), startTime as "yyyy-MM-dd'T'HH:mm:ss'Z'".
//
// A started workout counts as under way until the user stores a workout (exerciseSession, see
// SessionRoutes) that ends after its start, or for BackendStore.STARTED_HOURS.
package stubs.backend;

import static stubs.backend.BackendServer.string;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ExerciseRoutes {

	private final BackendStore store;

	ExerciseRoutes(BackendStore store) {
		this.store = store;
	}

	boolean handles(String family) {
		return family.equals("exerciseSessionStart");
	}

	JsonElement dispatch(BackendServer.Request request) {
		request.allow("POST", "PUT");
		if (request.uuid == null || !store.hasUser(request.uuid)) {
			throw new ApiException(401, "unknown user");
		}
		if (request.method.equals("POST")) {
			String exercise = string(request.body, "exerciseActivity");
			if (!store.hasExerciseType(exercise)) {
				throw new ApiException(400, "no exercise type " + exercise);
			}
			JsonObject started = new JsonObject();
			started.addProperty("id", store.startExerciseSession(request.uuid, exercise));
			return started;
		}
		if (!"y".equals(string(request.body, "getFriends"))) {
			throw new ApiException(400, "nothing asked");
		}
		JsonObject workingOut = store.workingOutJson(request.uuid, request.segment(1));
		if (workingOut == null) {
			throw new ApiException(404, "no started workout " + request.segment(1));
		}
		return workingOut;
	}
}

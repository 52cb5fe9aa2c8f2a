// Stand-in for the app's REST backend (not an outside library): sign-up, account restore and the
// push-open tracker, on BackendStore's users.
//
//   GET  validateEmail/?email=a@b.c     -> {"message": "valid"}, or 400 {"error": ...} when the
//        address cannot take mail (the app then asks the user to confirm it)
//   POST createUser                     body: firstName, lastName, emailAddress, preferredEmail,
//        clientVersion, osVersion, deviceModel, locale [, googleID, googleImageUrl, gender]
//        -> {"user": {"userInfo": {...}}, "creationStatus": "CREATED" | "RESTORED"}
//        (RESTORED: the googleID is already a user's; that user is returned)
//   POST facebookUser  [header uuid]    body: fbID, firstName, lastName, fbEmailAddress, fbImageUrl…
//        -> the same; the user of the uuid header, or the one with this fbID, is RESTORED
//   POST clientAction                   body: {"action": "restoreUser", "emailAddress": a@b.c}
//        -> {"message": ...}; a one-time password is mailed to the address (getMailedPassword)
//   GET  clientAction/{signature}       signature = MD5(lower-case e-mail + password + RESTORE_SALT)
//        -> {"action": "restoreUser?uuid=<userID>"}; the password is used up
//   PUT  notificationTracker            body: {"userID", "mID", "url"} -> {"message": "Success"}
//
// "No such user" and "e-mail taken" answer HTTP 200 with {"error": {"statusCode": 555, "title",
// "errorMessage"}}: the app reads these from the body and treats any non-2xx as a failed call.
package stubs.backend;

import static stubs.backend.BackendServer.string;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AccountRoutes {

	/** What RestoreAccountActivity appends to e-mail and password before hashing (a placeholder there). */
	static final String RESTORE_SALT = "YOUR_RESTORE_SALT";

	/** Families of paths served here. */
	static final Set<String> FAMILIES = new HashSet<String>(Arrays.asList(
			"validateEmail", "createUser", "facebookUser", "clientAction", "notificationTracker"));

	/** Keys of a sign-up request that ask for parts of the answer and are not user data. */
	private static final Set<String> REQUEST_ONLY_KEYS = new HashSet<String>(Arrays.asList(
			"clientApplicationSettings", "rewardOptions", "action"));

	private final BackendStore store;
	private final SecureRandom random = new SecureRandom();
	/** Lower-case e-mail address -> the one-time password last mailed to it and not yet used. */
	private final Map<String, String> mailedPasswords = new LinkedHashMap<String, String>();
	private final List<JsonObject> notificationOpens = new ArrayList<JsonObject>();

	AccountRoutes(BackendStore store) {
		this.store = store;
	}

	boolean handles(String family) {
		return FAMILIES.contains(family);
	}

	JsonElement dispatch(BackendServer.Request request) {
		String family = request.path.get(0);
		if (family.equals("validateEmail")) {
			return validateEmail(request);
		} else if (family.equals("createUser")) {
			return createUser(request);
		} else if (family.equals("facebookUser")) {
			return facebookUser(request);
		} else if (family.equals("clientAction")) {
			return clientAction(request);
		}
		return notificationTracker(request);
	}

	// ---- for tests and the start command ----

	/** The one-time password last mailed to the address and not used yet, as the user reads it; or null. */
	public String getMailedPassword(String email) {
		synchronized (store) {
			return mailedPasswords.get(email.trim().toLowerCase(Locale.US));
		}
	}

	/** Copies of the push opens the app reported: {"userID", "mID", "url", "time"}. */
	public List<JsonObject> getNotificationOpens() {
		synchronized (store) {
			List<JsonObject> copies = new ArrayList<JsonObject>();
			for (JsonObject open : notificationOpens) {
				copies.add(open.deepCopy());
			}
			return copies;
		}
	}

	// ---- handlers ----

	private JsonElement validateEmail(BackendServer.Request request) {
		request.allow("GET");
		String email = request.query.get("email");
		if (email == null || !canTakeMail(email.trim())) {
			throw new ApiException(400, "not a deliverable e-mail address: " + email);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("message", "valid");
		return answer;
	}

	private JsonElement createUser(BackendServer.Request request) {
		request.allow("POST");
		String googleId = string(request.body, "googleID");
		if (googleId != null && !googleId.isEmpty()) {
			List<String> known = store.findUsers("googleID", googleId);
			if (!known.isEmpty()) {
				return signedUp(known.get(0), request.body, "RESTORED");
			}
		}
		String email = string(request.body, "emailAddress");
		if (email != null && !email.trim().isEmpty() && !usersWithEmail(email).isEmpty()) {
			return error555("E-mail address in use", "An account with " + email.trim() + " already exists.");
		}
		return signedUp(null, request.body, "CREATED");
	}

	private JsonElement facebookUser(BackendServer.Request request) {
		request.allow("POST");
		String fbId = string(request.body, "fbID");
		if (fbId == null || fbId.isEmpty()) {
			throw new ApiException(400, "fbID missing");
		}
		if (request.uuid != null && store.hasUser(request.uuid)) {
			return signedUp(request.uuid, request.body, "RESTORED");
		}
		List<String> known = store.findUsers("fbID", fbId);
		return signedUp(known.isEmpty() ? null : known.get(0), request.body, known.isEmpty() ? "CREATED" : "RESTORED");
	}

	private JsonElement clientAction(BackendServer.Request request) {
		if (request.method.equals("GET")) {
			return restoreWithSignature(request.segment(1));
		}
		request.allow("POST");
		String action = string(request.body, "action");
		if (!"restoreUser".equals(action)) {
			throw new ApiException(400, "unknown action: " + action);
		}
		String email = string(request.body, "emailAddress");
		if (email == null || usersWithEmail(email).isEmpty()) {
			return error555("User not found", "No account uses the e-mail address " + email + ".");
		}
		String key = email.trim().toLowerCase(Locale.US);
		mailedPasswords.put(key, String.valueOf(100000 + random.nextInt(900000)));
		JsonObject answer = new JsonObject();
		answer.addProperty("message", "A one-time password was sent to " + key + ".");
		return answer;
	}

	/** Finds the mailed password the signature was made from; it restores its account once. */
	private JsonElement restoreWithSignature(String signature) {
		for (Map.Entry<String, String> mailed : mailedPasswords.entrySet()) {
			if (md5(mailed.getKey() + mailed.getValue() + RESTORE_SALT).equalsIgnoreCase(signature)) {
				List<String> owners = usersWithEmail(mailed.getKey());
				mailedPasswords.remove(mailed.getKey());
				if (owners.isEmpty()) {
					break;
				}
				JsonObject answer = new JsonObject();
				answer.addProperty("action", "restoreUser?uuid=" + owners.get(0));
				return answer;
			}
		}
		return error555("Account not restored",
				"The e-mail address and one-time password do not match. Check the password in the mail, or ask for a new one.");
	}

	private JsonElement notificationTracker(BackendServer.Request request) {
		request.allow("PUT");
		String userId = string(request.body, "userID");
		if (userId == null || !store.hasUser(userId)) {
			throw new ApiException(404, "no user " + userId);
		}
		JsonObject open = new JsonObject();
		open.addProperty("userID", BackendStore.key(userId));
		open.addProperty("mID", string(request.body, "mID"));
		open.addProperty("url", string(request.body, "url"));
		open.addProperty("time", BackendStore.iso(System.currentTimeMillis()));
		notificationOpens.add(open);
		JsonObject answer = new JsonObject();
		answer.addProperty("message", "Success");
		return answer;
	}

	// ---- helpers ----

	/** Stores the posted user data on the given user, or on a new one when userId is null. */
	private JsonElement signedUp(String userId, JsonObject body, String creationStatus) {
		JsonObject fields = body.deepCopy();
		for (String key : REQUEST_ONLY_KEYS) {
			fields.remove(key);
		}
		if (userId == null) {
			String first = string(fields, "firstName");
			String last = string(fields, "lastName");
			if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty()) {
				throw new ApiException(400, "firstName and lastName are required");
			}
			userId = store.addUser(first, last, null);
		}
		store.updateUser(userId, fields);
		JsonObject user = new JsonObject();
		user.add("userInfo", store.userInfoJson(userId));
		JsonObject answer = new JsonObject();
		answer.add("user", user);
		answer.addProperty("creationStatus", creationStatus);
		return answer;
	}

	private List<String> usersWithEmail(String email) {
		List<String> found = new ArrayList<String>(store.findUsers("emailAddress", email.trim()));
		for (String id : store.findUsers("fbEmailAddress", email.trim())) {
			if (!found.contains(id)) {
				found.add(id);
			}
		}
		return found;
	}

	/**
	 * One '@'; a local part without leading, trailing or doubled dots; a domain of dot-separated
	 * labels (letters, digits, inner hyphens) ending in a top-level name of letters.
	 */
	static boolean canTakeMail(String email) {
		int at = email.indexOf('@');
		if (at <= 0 || at != email.lastIndexOf('@')) {
			return false;
		}
		String local = email.substring(0, at);
		String domain = email.substring(at + 1);
		if (local.startsWith(".") || local.endsWith(".") || local.contains("..")
				|| !local.matches("[A-Za-z0-9._%+'-]+")) {
			return false;
		}
		String[] labels = domain.split("\\.", -1);
		if (labels.length < 2 || !labels[labels.length - 1].matches("[A-Za-z]{2,}")) {
			return false;
		}
		for (String label : labels) {
			if (!label.matches("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?")) {
				return false;
			}
		}
		return true;
	}

	static JsonObject error555(String title, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("statusCode", 555);
		error.addProperty("title", title);
		error.addProperty("errorMessage", message);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		return answer;
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

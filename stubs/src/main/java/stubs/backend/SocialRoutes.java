// Stand-in for the app's REST backend (not an outside library): friends, friend requests, blocks,
// watches, nudges, user search, company groups and chatter topics, on
// BackendStore's users. The acting user is the one in the "uuid" header unless the path names him.
//
//   GET    user/{id} with a uuid header also carries isWatched, isWatching, appUserIsFriendsWith,
//          appUserIsFriendedBy: how the asking user and the shown one stand
//   GET    user/?firstName=&lastName=&emailAddress=&twitterName=   (search; fields are ANDed)
//          -> {"notYetFriends": [...], "existingFriends": [...]}, entries {friendId, firstName,
//             lastName, imageUrl, fbID}; none found or too many: {"error": {statusCode 555, ...}}
//   POST   socialBefriend/{socializeID}  body: {"url", ["friendID"]}  a friend request to friendID,
//          or else to the user with that socializeID -> {"message": ...}; 403 when a block stands
//   GET    friendRequest/{id}           -> {"friendRequests": [{requesterId, firstName, lastName,
//          imageUrl, status, fbID}]}  (pending until accepted: POST friend/{id} with friendID)
//   DELETE friendRequest/{id}/{requesterId}   ignores the request
//   DELETE follow/{friendId}?twoWay=y|n  the user stops following friendId (y: both ways)
//   DELETE block/{friendId}              no friendship, requests or search results between the two
//   GET    watch/{id} -> {"watching": [{"userInfo": {id, firstName, middleName, lastName}}]}
//   PUT|DELETE watch/{otherId}           the user starts or stops watching otherId
//   PUT    pushNotification/{id}  body: {message, mID, url, UUID, toUUID}  a nudge to a friend or
//          co-worker -> {"info": {"statusCode": 200, "message": ...}}
//   GET    validateGroup?emailAddress=  -> {"message": "Success"} when a company group has the domain
//   POST   clientAction  body: {"action": "verifyGroup", "emailAddress"} mails a one-time password
//          -> {"message": ..., "nonceString": password}  (the app compares what the user types)
//   GET    verifyEmail?emailAddress=    -> {"message": "Verified" | "Not verified"}
//   GET    verifyEmail?emailAddress=&code=  the link of the verification mail: the code mailed
//          when the address was added verifies it -> {"message": "Verified"}; a wrong code -> 555
//   GET    emailAddress -> {"emails": [{id, emailAddress, status, isPrimary, isCorporation}]}
//   POST   emailAddress/  body: {"emailAddress", ["isPrimary"]}  adds the address; it is verified
//          when a password was mailed to it; another user's verified address -> 555 "Email address
//          already exists"; otherwise a verification code is mailed to it (getVerificationCode)
//   DELETE emailAddress/{id}[?verified=true]  removes the address (a verified one only with
//          verified=true: it takes the user out of its company group) -> {"message": ...}
//   POST   nexGroupMembers  body: {"emailAddress"} -> {"users": [{"userInfo": ...}]}, the other
//          members of the address's company group
//   POST   nexercisers/{id} with "corporateFriends": "y" -> {"users": [...]}, the user's co-workers
//   GET    chatterTopics -> {"topics": [{name, details, entity, ordering, subscribed, visibility, type}]}
//
// Refusals the app shows to the user answer HTTP 200 with {"error": {"statusCode": 555,
// "errorMessage"}}, as AccountRoutes does.
package stubs.backend;

import static stubs.backend.AccountRoutes.error555;
import static stubs.backend.BackendServer.string;
import static stubs.backend.BackendStore.copy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SocialRoutes {

	static final Set<String> FAMILIES = new HashSet<String>(Arrays.asList(
			"socialBefriend", "friendRequest", "follow", "block", "watch", "pushNotification",
			"validateGroup", "verifyEmail", "emailAddress", "nexGroupMembers", "chatterTopics"));

	/** More search hits than this ask the user to narrow the search. */
	static final int MAX_SEARCH_RESULTS = 50;

	static class Email {
		String id = BackendStore.newId();
		String address;
		boolean verified;
		boolean primary;
		/** The code of the verification mail sent when it was added, until it is used. */
		String code;
	}

	private final BackendStore store;
	private final SecureRandom random = new SecureRandom();
	/** Requested user -> requester -> when the request was made. */
	private final Map<String, Map<String, Long>> requests = new LinkedHashMap<String, Map<String, Long>>();
	/** "blocker blocked" pairs. */
	private final Set<String> blocks = new HashSet<String>();
	private final Map<String, Set<String>> watching = new LinkedHashMap<String, Set<String>>();
	private final List<JsonObject> nudges = new ArrayList<JsonObject>();
	/** Lower-case domain -> company name. */
	private final Map<String, String> groups = new LinkedHashMap<String, String>();
	private final Map<String, List<Email>> emails = new LinkedHashMap<String, List<Email>>();
	/** Lower-case address -> the one-time password mailed to it and not used yet. */
	private final Map<String, String> mailedPasswords = new LinkedHashMap<String, String>();
	private final List<JsonObject> topics = new ArrayList<JsonObject>();

	SocialRoutes(BackendStore store) {
		this.store = store;
	}

	boolean handles(BackendServer.Request request) {
		String family = request.path.isEmpty() ? "" : request.path.get(0);
		if (family.equals("clientAction")) {
			return request.method.equals("POST") && "verifyGroup".equals(string(request.body, "action"));
		}
		return FAMILIES.contains(family);
	}

	JsonElement dispatch(BackendServer.Request request) {
		String family = request.path.get(0);
		if (family.equals("socialBefriend")) {
			return befriend(request);
		} else if (family.equals("friendRequest")) {
			return friendRequest(request);
		} else if (family.equals("follow")) {
			return follow(request);
		} else if (family.equals("block")) {
			return block(request);
		} else if (family.equals("watch")) {
			return watch(request);
		} else if (family.equals("pushNotification")) {
			return nudge(request);
		} else if (family.equals("validateGroup")) {
			return validateGroup(request);
		} else if (family.equals("clientAction")) {
			return mailGroupPassword(request);
		} else if (family.equals("verifyEmail")) {
			return verifyEmail(request);
		} else if (family.equals("emailAddress")) {
			return emailAddress(request);
		} else if (family.equals("nexGroupMembers")) {
			return groupMembers(request);
		}
		return chatterTopics(request);
	}

	// ---- for tests and the start command ----

	/** A company group: users with a verified address at the domain are its members. */
	public void addCompanyGroup(String domain, String name) {
		synchronized (store) {
			groups.put(domain.trim().toLowerCase(Locale.US), name);
		}
	}

	/** Gives a user a verified address (as if he had confirmed it). */
	public void addVerifiedEmail(String userId, String address) {
		synchronized (store) {
			Email email = addEmail(acting(userId), address);
			email.verified = true;
		}
	}

	public boolean isVerified(String userId, String address) {
		synchronized (store) {
			Email email = find(acting(userId), address);
			return email != null && email.verified;
		}
	}

	/** The password last mailed to the address and not used yet, as the user reads it; or null. */
	public String getMailedPassword(String address) {
		synchronized (store) {
			return mailedPasswords.get(address.trim().toLowerCase(Locale.US));
		}
	}

	/** The code of the verification mail last sent to the address and not used yet; or null. */
	public String getVerificationCode(String address) {
		synchronized (store) {
			String code = null;
			for (List<Email> own : emails.values()) {
				for (Email email : own) {
					if (email.address.equalsIgnoreCase(address.trim()) && email.code != null) {
						code = email.code;
					}
				}
			}
			return code;
		}
	}

	/** A friend request from one user to another, pending until accepted. */
	public void addFriendRequest(String fromId, String toId) {
		synchronized (store) {
			pendingFor(acting(toId)).put(acting(fromId), System.currentTimeMillis());
		}
	}

	/** The first user blocks the second (as DELETE block/{id} does). */
	public void block(String blockerId, String blockedId) {
		synchronized (store) {
			blocks.add(acting(blockerId) + " " + acting(blockedId));
		}
	}

	public List<String> getPendingRequesters(String userId) {
		synchronized (store) {
			return new ArrayList<String>(pendingFor(BackendStore.key(userId)).keySet());
		}
	}

	public boolean isBlocked(String blockerId, String blockedId) {
		synchronized (store) {
			return blocks.contains(BackendStore.key(blockerId) + " " + BackendStore.key(blockedId));
		}
	}

	public List<String> getWatchedIds(String userId) {
		synchronized (store) {
			return new ArrayList<String>(watchedBy(BackendStore.key(userId)));
		}
	}

	/** Copies of the nudges sent to the user: {fromUUID, toUUID, mID, message, url, time}. */
	public List<JsonObject> getNudges(String toUserId) {
		synchronized (store) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject nudge : nudges) {
				if (nudge.get("toUUID").getAsString().equals(BackendStore.key(toUserId))) {
					found.add(nudge.deepCopy());
				}
			}
			return found;
		}
	}

	/** A chatter topic; entity is the social SDK key it is commented under, type its group. */
	public void addChatterTopic(String name, String details, String entity, int ordering, String type) {
		synchronized (store) {
			JsonObject topic = new JsonObject();
			topic.addProperty("name", name);
			topic.addProperty("details", details);
			topic.addProperty("entity", entity);
			topic.addProperty("ordering", ordering);
			topic.addProperty("subscribed", 0);
			topic.addProperty("visibility", 1);
			topic.addProperty("type", type);
			topics.add(topic);
		}
	}

	// ---- friends ----

	/** user/? with a query: the users matching every given field, split by friendship. */
	JsonElement searchUsers(BackendServer.Request request) {
		request.allow("GET");
		String me = acting(request.uuid);
		Map<String, String> wanted = new LinkedHashMap<String, String>();
		for (String field : new String[] { "firstName", "lastName", "emailAddress", "twitterName" }) {
			String value = request.query.get(field);
			if (value != null && !value.trim().isEmpty()) {
				wanted.put(field, value.trim().toLowerCase(Locale.US));
			}
		}
		if (wanted.isEmpty()) {
			throw new ApiException(400, "give firstName, lastName, emailAddress or twitterName");
		}
		List<String> friends = store.getFriendIds(me);
		JsonArray notYet = new JsonArray();
		JsonArray existing = new JsonArray();
		for (String id : store.getUserIds()) {
			if (id.equals(me) || blockedEitherWay(me, id) || !matches(id, wanted)) {
				continue;
			}
			(friends.contains(id) ? existing : notYet).add(searchEntry(id));
		}
		int found = notYet.size() + existing.size();
		if (found == 0) {
			return error555("No one found", "No results found.");
		}
		if (found > MAX_SEARCH_RESULTS) {
			return error555("Too many results", "Too many results. Please add more details to your search.");
		}
		JsonObject answer = new JsonObject();
		answer.add("notYetFriends", notYet);
		answer.add("existingFriends", existing);
		return answer;
	}

	/** How the asking user and the shown one stand: friendship each way and watching each way. */
	void addRelation(JsonObject user, String viewerId, String userId) {
		String me = BackendStore.key(viewerId);
		String other = BackendStore.key(userId);
		user.addProperty("isWatched", watchedBy(me).contains(other));
		user.addProperty("isWatching", watchedBy(other).contains(me));
		user.addProperty("appUserIsFriendsWith", store.getFriendIds(me).contains(other));
		user.addProperty("appUserIsFriendedBy", store.getFriendIds(other).contains(me));
	}

	/** The two became friends (POST friend/{id}): requests between them are answered. */
	void dropRequests(String userId, String friendId) {
		pendingFor(BackendStore.key(userId)).remove(BackendStore.key(friendId));
		pendingFor(BackendStore.key(friendId)).remove(BackendStore.key(userId));
	}

	private JsonElement befriend(BackendServer.Request request) {
		request.allow("POST");
		String me = acting(request.uuid);
		String target = string(request.body, "friendID");
		if (target == null) {
			List<String> found = store.findUsers("socializeID", request.segment(1));
			if (found.isEmpty()) {
				throw new ApiException(404, "no user with socializeID " + request.segment(1));
			}
			target = found.get(0);
		}
		target = acting(target);
		if (target.equals(me)) {
			throw new ApiException(400, "a user cannot befriend himself");
		}
		if (blockedEitherWay(me, target)) {
			throw new ApiException(403, "a block stands between these users");
		}
		String name = fullName(target);
		if (store.getFriendIds(me).contains(target) && store.getFriendIds(target).contains(me)) {
			return message("You and " + name + " are already friends.");
		}
		if (pendingFor(me).containsKey(target)) {
			// He asked first: asking back makes them friends.
			pendingFor(me).remove(target);
			store.addFriend(me, target);
			return message("You and " + name + " are now friends.");
		}
		pendingFor(target).put(me, System.currentTimeMillis());
		return message("A friend request was sent to " + name + ".");
	}

	private JsonElement friendRequest(BackendServer.Request request) {
		request.allow("GET", "DELETE");
		String me = acting(request.segment(1));
		if (request.method.equals("DELETE")) {
			if (pendingFor(me).remove(BackendStore.key(request.segment(2))) == null) {
				throw new ApiException(404, "no request from " + request.segment(2));
			}
			return message("Request ignored.");
		}
		JsonArray list = new JsonArray();
		for (String requester : pendingFor(me).keySet()) {
			JsonObject fields = store.getUserFields(requester);
			JsonObject entry = new JsonObject();
			entry.addProperty("requesterId", requester);
			copy(fields, entry, "firstName", "lastName", "fbID");
			copyAs(fields, entry, "fbImageUrl", "imageUrl");
			entry.addProperty("status", "pending");
			list.add(entry);
		}
		JsonObject answer = new JsonObject();
		answer.add("friendRequests", list);
		return answer;
	}

	private JsonElement follow(BackendServer.Request request) {
		request.allow("DELETE");
		String me = acting(request.uuid);
		String other = acting(request.segment(1));
		if (!store.removeFriend(me, other, "y".equals(request.query.get("twoWay")))) {
			throw new ApiException(404, "not following " + other);
		}
		return message("Done.");
	}

	private JsonElement block(BackendServer.Request request) {
		request.allow("DELETE");
		String me = acting(request.uuid);
		String other = acting(request.segment(1));
		if (me.equals(other)) {
			throw new ApiException(400, "a user cannot block himself");
		}
		store.removeFriend(me, other, true);
		pendingFor(me).remove(other);
		pendingFor(other).remove(me);
		watchedBy(me).remove(other);
		watchedBy(other).remove(me);
		blocks.add(me + " " + other);
		return message(fullName(other) + " is blocked.");
	}

	private JsonElement watch(BackendServer.Request request) {
		request.allow("GET", "PUT", "DELETE");
		if (request.method.equals("GET")) {
			JsonArray list = new JsonArray();
			for (String id : watchedBy(acting(request.segment(1)))) {
				JsonObject fields = store.getUserFields(id);
				JsonObject info = new JsonObject();
				info.addProperty("id", id);
				copy(fields, info, "firstName", "middleName", "lastName");
				JsonObject entry = new JsonObject();
				entry.add("userInfo", info);
				list.add(entry);
			}
			JsonObject answer = new JsonObject();
			answer.add("watching", list);
			return answer;
		}
		String me = acting(request.uuid);
		String other = acting(request.segment(1));
		if (request.method.equals("PUT")) {
			if (!canReach(me, other)) {
				throw new ApiException(403, "only friends and co-workers can be watched");
			}
			watchedBy(me).add(other);
		} else {
			watchedBy(me).remove(other);
		}
		return message("Done.");
	}

	private JsonElement nudge(BackendServer.Request request) {
		request.allow("PUT");
		String me = acting(request.segment(1));
		String to = string(request.body, "toUUID");
		if (to == null || !store.hasUser(to)) {
			throw new ApiException(404, "no user " + to);
		}
		to = acting(to);
		String name = fullName(to);
		if (!canReach(me, to)) {
			return error555("Not nudged", name + " is not your friend or co-worker.");
		}
		JsonObject nudge = new JsonObject();
		nudge.addProperty("fromUUID", me);
		nudge.addProperty("toUUID", to);
		nudge.addProperty("mID", string(request.body, "mID"));
		nudge.addProperty("message", string(request.body, "message"));
		nudge.addProperty("url", string(request.body, "url"));
		nudge.addProperty("time", BackendStore.iso(System.currentTimeMillis()));
		nudges.add(nudge);
		JsonObject info = new JsonObject();
		info.addProperty("statusCode", 200);
		info.addProperty("message", name + " was nudged.");
		JsonObject answer = new JsonObject();
		answer.add("info", info);
		return answer;
	}

	// ---- company groups ----

	private JsonElement validateGroup(BackendServer.Request request) {
		request.allow("GET");
		String address = request.query.get("emailAddress");
		if (address == null || domain(address) == null) {
			return error555("Not an e-mail address", "Please enter your work e-mail address.");
		}
		if (!groups.containsKey(domain(address))) {
			return error555("No company group", "No company on record uses " + domain(address)
					+ ". Please use your work e-mail address.");
		}
		return message("Success");
	}

	private JsonElement mailGroupPassword(BackendServer.Request request) {
		String address = string(request.body, "emailAddress");
		if (address == null || !groups.containsKey(domain(address))) {
			return error555("No company group", "No company on record uses this e-mail address.");
		}
		String key = address.trim().toLowerCase(Locale.US);
		String password = String.valueOf(100000 + random.nextInt(900000));
		mailedPasswords.put(key, password);
		JsonObject answer = new JsonObject();
		answer.addProperty("message", "A verification code was sent to " + key + ".");
		answer.addProperty("nonceString", password);
		return answer;
	}

	private JsonElement verifyEmail(BackendServer.Request request) {
		request.allow("GET");
		String address = request.query.get("emailAddress");
		String code = request.query.get("code");
		if (code != null) {
			for (List<Email> own : emails.values()) {
				for (Email email : own) {
					if (address != null && email.address.equalsIgnoreCase(address.trim()) && code.equals(email.code)) {
						email.code = null;
						email.verified = true;
						return message("Verified");
					}
				}
			}
			return error555("Not verified", "This link is not valid for " + address + ".");
		}
		String me = acting(request.uuid);
		Email email = find(me, address);
		return message(email != null && email.verified ? "Verified" : "Not verified");
	}

	private JsonElement emailAddress(BackendServer.Request request) {
		request.allow("GET", "POST", "DELETE");
		String me = acting(request.uuid);
		if (request.method.equals("DELETE")) {
			return removeEmail(me, request.segment(1), "true".equals(request.query.get("verified")));
		}
		if (request.method.equals("POST")) {
			String address = string(request.body, "emailAddress");
			if (address == null || domain(address) == null) {
				throw new ApiException(400, "emailAddress missing or not an address");
			}
			String owner = verifiedOwner(address);
			if (owner != null && !owner.equals(me)) {
				return error555("E-mail address in use", "Email address already exists");
			}
			boolean added = find(me, address) == null;
			Email email = addEmail(me, address);
			if (mailedPasswords.remove(email.address) != null) {
				email.verified = true;
			} else if (added) {
				email.code = String.valueOf(100000 + random.nextInt(900000));
			}
			if ("true".equals(string(request.body, "isPrimary"))) {
				for (Email other : emailsOf(me)) {
					other.primary = other == email;
				}
			}
		}
		JsonArray list = new JsonArray();
		for (Email email : emailsOf(me)) {
			JsonObject entry = new JsonObject();
			entry.addProperty("id", email.id);
			entry.addProperty("emailAddress", email.address);
			entry.addProperty("status", email.verified ? "verified" : "unverified");
			entry.addProperty("isPrimary", email.primary);
			entry.addProperty("isCorporation", email.verified && groups.containsKey(domain(email.address)));
			list.add(entry);
		}
		JsonObject answer = new JsonObject();
		answer.add("emails", list);
		return answer;
	}

	/** Removes the user's address with this id; the first one left becomes the main one. */
	private JsonElement removeEmail(String me, String id, boolean verifiedConfirmed) {
		for (Email email : emailsOf(me)) {
			if (email.id.equals(id)) {
				if (email.verified && !verifiedConfirmed) {
					throw new ApiException(409, email.address + " is verified: remove it with verified=true");
				}
				emailsOf(me).remove(email);
				if (email.primary && !emailsOf(me).isEmpty()) {
					emailsOf(me).get(0).primary = true;
				}
				return message(email.address + " was removed.");
			}
		}
		throw new ApiException(404, "no e-mail address " + id);
	}

	private JsonElement groupMembers(BackendServer.Request request) {
		request.allow("POST");
		String address = string(request.body, "emailAddress");
		if (address == null || !groups.containsKey(domain(address))) {
			throw new ApiException(404, "no company group for " + address);
		}
		String owner = verifiedOwner(address);
		JsonArray users = new JsonArray();
		for (String id : membersOf(domain(address))) {
			if (!id.equals(owner)) {
				users.add(store.friendJson(id));
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("users", users);
		return answer;
	}

	/** The user and his co-workers in all his groups, best XP of the window first. */
	JsonElement coworkerBoard(String userId, String activityWindow) {
		String me = acting(userId);
		Set<String> ids = new LinkedHashSet<String>();
		ids.add(me);
		ids.addAll(coworkersOf(me));
		final String xpKey = "thisMonth".equals(activityWindow) ? "thisMonthXP" : "thisWeekXP";
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (String id : ids) {
			entries.add(store.friendJson(id));
		}
		Collections.sort(entries, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject left, JsonObject right) {
				return right.getAsJsonObject("userInfo").get(xpKey).getAsInt()
						- left.getAsJsonObject("userInfo").get(xpKey).getAsInt();
			}
		});
		JsonArray users = new JsonArray();
		for (JsonObject entry : entries) {
			users.add(entry);
		}
		JsonObject answer = new JsonObject();
		answer.add("users", users);
		return answer;
	}

	// ---- chatter ----

	private JsonElement chatterTopics(BackendServer.Request request) {
		request.allow("GET");
		JsonArray list = new JsonArray();
		for (JsonObject topic : topics) {
			list.add(topic.deepCopy());
		}
		JsonObject answer = new JsonObject();
		answer.add("topics", list);
		return answer;
	}

	// ---- helpers ----

	/** The stored form of a user id the request names; 404 when no such user. */
	private String acting(String userId) {
		if (userId == null || !store.hasUser(userId)) {
			throw new ApiException(userId == null ? 401 : 404, userId == null ? "uuid header missing" : "no user " + userId);
		}
		return BackendStore.key(userId);
	}

	private Map<String, Long> pendingFor(String userId) {
		Map<String, Long> pending = requests.get(userId);
		if (pending == null) {
			pending = new LinkedHashMap<String, Long>();
			requests.put(userId, pending);
		}
		return pending;
	}

	private Set<String> watchedBy(String userId) {
		Set<String> watched = watching.get(userId);
		if (watched == null) {
			watched = new LinkedHashSet<String>();
			watching.put(userId, watched);
		}
		return watched;
	}

	private boolean blockedEitherWay(String one, String other) {
		return blocks.contains(one + " " + other) || blocks.contains(other + " " + one);
	}

	/** Friends (either way) or co-workers, with no block between them. */
	private boolean canReach(String me, String other) {
		if (blockedEitherWay(me, other)) {
			return false;
		}
		return store.getFriendIds(me).contains(other) || store.getFriendIds(other).contains(me)
				|| coworkersOf(me).contains(other);
	}

	private boolean matches(String userId, Map<String, String> wanted) {
		JsonObject fields = store.getUserFields(userId);
		for (Map.Entry<String, String> field : wanted.entrySet()) {
			String name = field.getKey();
			String value = field.getValue();
			if (name.equals("emailAddress")) {
				if (!value.equals(lower(fields, "emailAddress")) && !value.equals(lower(fields, "fbEmailAddress"))
						&& find(userId, value) == null) {
					return false;
				}
			} else if (name.equals("twitterName")) {
				String own = lower(fields, "twitterUserName");
				if (own == null || !own.replace("@", "").equals(value.replace("@", ""))) {
					return false;
				}
			} else {
				String own = lower(fields, name);
				if (own == null || !own.startsWith(value)) {
					return false;
				}
			}
		}
		return true;
	}

	private JsonObject searchEntry(String userId) {
		JsonObject fields = store.getUserFields(userId);
		JsonObject entry = new JsonObject();
		entry.addProperty("friendId", userId);
		copy(fields, entry, "firstName", "lastName", "fbID");
		copyAs(fields, entry, "fbImageUrl", "imageUrl");
		return entry;
	}

	private Email addEmail(String userId, String address) {
		Email email = find(userId, address);
		if (email == null) {
			email = new Email();
			email.address = address.trim().toLowerCase(Locale.US);
			email.primary = emailsOf(userId).isEmpty();
			emailsOf(userId).add(email);
		}
		return email;
	}

	private List<Email> emailsOf(String userId) {
		List<Email> own = emails.get(userId);
		if (own == null) {
			own = new ArrayList<Email>();
			emails.put(userId, own);
		}
		return own;
	}

	private Email find(String userId, String address) {
		if (address == null) {
			return null;
		}
		for (Email email : emailsOf(userId)) {
			if (email.address.equalsIgnoreCase(address.trim())) {
				return email;
			}
		}
		return null;
	}

	private String verifiedOwner(String address) {
		for (Map.Entry<String, List<Email>> own : emails.entrySet()) {
			for (Email email : own.getValue()) {
				if (email.verified && email.address.equalsIgnoreCase(address.trim())) {
					return own.getKey();
				}
			}
		}
		return null;
	}

	private List<String> membersOf(String domain) {
		List<String> members = new ArrayList<String>();
		for (Map.Entry<String, List<Email>> own : emails.entrySet()) {
			for (Email email : own.getValue()) {
				if (email.verified && domain.equals(domain(email.address)) && !members.contains(own.getKey())) {
					members.add(own.getKey());
				}
			}
		}
		return members;
	}

	private Set<String> coworkersOf(String userId) {
		Set<String> coworkers = new LinkedHashSet<String>();
		for (Email email : emailsOf(userId)) {
			String domain = domain(email.address);
			if (email.verified && groups.containsKey(domain)) {
				coworkers.addAll(membersOf(domain));
			}
		}
		coworkers.remove(userId);
		return coworkers;
	}

	/** The lower-case part after the single '@', or null. */
	static String domain(String address) {
		String trimmed = address.trim().toLowerCase(Locale.US);
		int at = trimmed.indexOf('@');
		if (at <= 0 || at != trimmed.lastIndexOf('@') || at == trimmed.length() - 1) {
			return null;
		}
		return trimmed.substring(at + 1);
	}

	private String fullName(String userId) {
		JsonObject fields = store.getUserFields(userId);
		String first = string(fields, "firstName");
		String last = string(fields, "lastName");
		return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
	}

	private static String lower(JsonObject fields, String name) {
		String value = string(fields, name);
		return value == null ? null : value.trim().toLowerCase(Locale.US);
	}

	/** Copies one field under another name. */
	private static void copyAs(JsonObject from, JsonObject to, String name, String as) {
		if (from.has(name) && !from.get(name).isJsonNull()) {
			to.add(as, from.get(name));
		}
	}

	private static JsonObject message(String text) {
		JsonObject answer = new JsonObject();
		answer.addProperty("message", text);
		return answer;
	}
}

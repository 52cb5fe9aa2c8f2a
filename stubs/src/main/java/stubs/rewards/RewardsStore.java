// Stand-in for the rewards service behind the native rewards SDK (com.garmeza.sdk): the in-memory store RewardsServer works on.
package stubs.rewards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Apps with their achievements and rewards, API and user sessions, guest and registered users,
 * reached achievements, redemptions, locations and activity. Each achievement pays its points once
 * per user; a redemption spends points from the user's balance.
 */
public final class RewardsStore {

    /** A request the service refuses: the HTTP status and the reason sent back. */
    public static final class Refusal extends Exception {
        public final int status;

        Refusal(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    public static final class App {
        public final String key;
        public String name;
        public String orientation;
        public int[] textColor = {0, 0, 0};
        public int[] backgroundColor = {255, 255, 255};
        public boolean sdkEnabled = true;
        /** Keyed by lower-case id: the SDK matches achievement ids ignoring case. */
        final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
        final Map<String, Reward> rewards = new LinkedHashMap<String, Reward>();

        App(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public int achievableLp() {
            int sum = 0;
            for (Achievement a : achievements.values()) {
                sum += a.lp;
            }
            return sum;
        }
    }

    public static final class Achievement {
        public final String id, name, description;
        public final int lp;

        Achievement(String id, String name, String description, int lp) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.lp = lp;
        }
    }

    public static final class Reward {
        public final String id, name, description, textToShare, tosText;
        public final int cost;

        Reward(String id, String name, String description, int cost, String textToShare, String tosText) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.cost = cost;
            this.textToShare = textToShare;
            this.tosText = tosText;
        }
    }

    public static final class User {
        public final String id;
        public final App app;
        public boolean guest = true;
        public String email, firstName, lastName, city, photoUrl;
        public Integer zipcode;
        /** Spendable points. */
        public int balance;
        /** Reached achievements (lower-case id) with the time reached, in epoch seconds. */
        final Map<String, Long> reached = new LinkedHashMap<String, Long>();

        User(String id, App app) {
            this.id = id;
            this.app = app;
        }

        /** Points of the achievements this user has reached. */
        public int achievedLp() {
            int sum = 0;
            for (String key : reached.keySet()) {
                Achievement a = app.achievements.get(key);
                sum += a == null ? 0 : a.lp;
            }
            return sum;
        }

        public List<Achievement> reachedAchievements() {
            List<Achievement> list = new ArrayList<Achievement>();
            for (String key : reached.keySet()) {
                if (app.achievements.containsKey(key)) {
                    list.add(app.achievements.get(key));
                }
            }
            return list;
        }

        public long reachedAt(Achievement a) {
            Long t = reached.get(a.id.toLowerCase(Locale.ROOT));
            return t == null ? 0 : t;
        }
    }

    public static final class Redemption {
        public final int id;
        public final String userId, rewardId, email;
        public final int cost;
        public final long time;

        Redemption(int id, String userId, String rewardId, String email, int cost, long time) {
            this.id = id;
            this.userId = userId;
            this.rewardId = rewardId;
            this.email = email;
            this.cost = cost;
            this.time = time;
        }
    }

    public static final class Location {
        public final String userId;
        public final double lat, lng;
        public final long time;

        Location(String userId, double lat, double lng, long time) {
            this.userId = userId;
            this.lat = lat;
            this.lng = lng;
            this.time = time;
        }
    }

    public static final class Activity {
        public final String userId, metric, value, time;

        Activity(String userId, String metric, String value, String time) {
            this.userId = userId;
            this.metric = metric;
            this.value = value;
            this.time = time;
        }
    }

    /** The address check the SDK's sequences apply before they send an address. */
    static final Pattern EMAIL = Pattern.compile(
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    private final Map<String, App> apps = new LinkedHashMap<String, App>();
    /** API session token to the app it was opened for. */
    private final Map<String, App> apiSessions = new LinkedHashMap<String, App>();
    private final Map<String, User> userSessions = new LinkedHashMap<String, User>();
    private final List<User> users = new ArrayList<User>();
    private final List<Redemption> redemptions = new ArrayList<Redemption>();
    private final List<Location> locations = new ArrayList<Location>();
    private final List<Activity> activity = new ArrayList<Activity>();
    private int nextUserId = 1;
    private int nextRedemptionId = 1;

    // ---- seeding ----

    public synchronized App addApp(String appKey, String name) {
        App app = new App(appKey, name);
        apps.put(appKey, app);
        return app;
    }

    public synchronized void addAchievement(String appKey, String id, String name, String description, int lp) {
        appOf(appKey).achievements.put(id.toLowerCase(Locale.ROOT), new Achievement(id, name, description, lp));
    }

    public synchronized void addReward(String appKey, String id, String name, String description, int cost,
            String textToShare, String tosText) {
        appOf(appKey).rewards.put(id, new Reward(id, name, description, cost, textToShare, tosText));
    }

    /** A registered user of the app, with no session yet. */
    public synchronized User addUser(String appKey, String email, String firstName, String lastName, int balance) {
        User user = new User("u" + nextUserId++, appOf(appKey));
        user.guest = false;
        user.email = email;
        user.firstName = firstName;
        user.lastName = lastName;
        user.balance = balance;
        users.add(user);
        return user;
    }

    public synchronized App appOf(String appKey) {
        App app = apps.get(appKey);
        if (app == null) {
            throw new IllegalArgumentException("no app " + appKey);
        }
        return app;
    }

    // ---- sessions ----

    /** The app whose secret this is. */
    synchronized App app(String secret) throws Refusal {
        App app = secret == null ? null : apps.get(secret);
        if (app == null) {
            throw new Refusal(401, "unknown app secret");
        }
        return app;
    }

    synchronized String openApiSession(App app) {
        String token = UUID.randomUUID().toString();
        apiSessions.put(token, app);
        return token;
    }

    synchronized void checkApiSession(App app, String token) throws Refusal {
        if (token == null || apiSessions.get(token) != app) {
            throw new Refusal(401, "unknown API session token");
        }
    }

    synchronized String openGuestSession(App app) {
        User user = new User("u" + nextUserId++, app);
        users.add(user);
        String token = UUID.randomUUID().toString();
        userSessions.put(token, user);
        return token;
    }

    /** The user signed in with this token, or null. */
    public synchronized User userOf(App app, String token) {
        User user = token == null ? null : userSessions.get(token);
        return user != null && user.app == app ? user : null;
    }

    synchronized User user(App app, String token) throws Refusal {
        User user = userOf(app, token);
        if (user == null) {
            throw new Refusal(401, "unknown user session token");
        }
        return user;
    }

    synchronized void signOut(App app, String token) throws Refusal {
        user(app, token);
        userSessions.remove(token);
    }

    // ---- points ----

    /**
     * Records the achievements for the user. Each pays its points the first time only; an unknown id
     * refuses the whole request. Returns the points earned now.
     */
    synchronized int reach(User user, List<String> ids, long now) throws Refusal {
        if (ids.isEmpty()) {
            throw new Refusal(400, "no achievement_ids");
        }
        for (String id : ids) {
            if (!user.app.achievements.containsKey(id.toLowerCase(Locale.ROOT))) {
                throw new Refusal(404, "unknown achievement: " + id);
            }
        }
        int earned = 0;
        for (String id : ids) {
            String key = id.toLowerCase(Locale.ROOT);
            if (!user.reached.containsKey(key)) {
                user.reached.put(key, now);
                earned += user.app.achievements.get(key).lp;
            }
        }
        user.balance += earned;
        return earned;
    }

    /**
     * Gives the signed-in user an e-mail address. A guest whose address belongs to a registered user
     * is merged into that user (points and achievements), and the token then signs in that user.
     * Returns true when a merge happened.
     */
    synchronized boolean attachEmail(String token, User user, String email) throws Refusal {
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new Refusal(400, "invalid email address");
        }
        if (email.equalsIgnoreCase(user.email)) {
            return false;
        }
        User owner = registered(user.app, email);
        if (!user.guest) {
            throw new Refusal(409, "user is already registered");
        }
        if (owner == null) {
            user.email = email;
            user.guest = false;
            return false;
        }
        owner.balance += user.balance;
        for (Map.Entry<String, Long> e : user.reached.entrySet()) {
            if (!owner.reached.containsKey(e.getKey())) {
                owner.reached.put(e.getKey(), e.getValue());
            }
        }
        users.remove(user);
        for (Map.Entry<String, User> e : userSessions.entrySet()) {
            if (e.getValue() == user) {
                e.setValue(owner);
            }
        }
        return true;
    }

    /** Applies an account update; the text "null" and zipcode 0 leave a field as it is. */
    synchronized void updateAccount(User user, String firstName, String lastName, String email, String city,
            Integer zipcode) throws Refusal {
        if (set(email) && !email.equalsIgnoreCase(user.email)) {
            if (!EMAIL.matcher(email).matches()) {
                throw new Refusal(400, "invalid email address");
            }
            if (registered(user.app, email) != null) {
                throw new Refusal(409, "email address already in use");
            }
            user.email = email;
            user.guest = false;
        }
        if (set(firstName)) {
            user.firstName = firstName;
        }
        if (set(lastName)) {
            user.lastName = lastName;
        }
        if (set(city)) {
            user.city = city;
        }
        if (zipcode != null && zipcode != 0) {
            user.zipcode = zipcode;
        }
    }

    private static boolean set(String s) {
        return s != null && !s.equals("null");
    }

    private User registered(App app, String email) {
        for (User u : users) {
            if (u.app == app && !u.guest && email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Redeems the rewards to the given address, spending their cost from the balance. Refused for a
     * bad address, an unknown reward, or a cost above the balance. Returns the redemptions made.
     */
    synchronized List<Redemption> redeem(User user, List<String> rewardIds, String email, long now) throws Refusal {
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new Refusal(400, "invalid email address");
        }
        if (rewardIds.isEmpty()) {
            throw new Refusal(400, "no reward_ids");
        }
        int cost = 0;
        for (String id : rewardIds) {
            Reward reward = user.app.rewards.get(id);
            if (reward == null) {
                throw new Refusal(404, "unknown reward: " + id);
            }
            cost += reward.cost;
        }
        if (cost > user.balance) {
            throw new Refusal(403, "not enough points: " + user.balance + " of " + cost);
        }
        List<Redemption> made = new ArrayList<Redemption>();
        for (String id : rewardIds) {
            Reward reward = user.app.rewards.get(id);
            user.balance -= reward.cost;
            Redemption r = new Redemption(nextRedemptionId++, user.id, id, email, reward.cost, now);
            redemptions.add(r);
            made.add(r);
        }
        return made;
    }

    // ---- tracking ----

    /** Stores "lat,lng"; decimal commas (a comma locale) give four parts. */
    synchronized Location addLocation(User user, String latlng, long now) throws Refusal {
        String[] p = latlng == null ? new String[0] : latlng.trim().split(",");
        try {
            double lat, lng;
            if (p.length == 2) {
                lat = Double.parseDouble(p[0].trim());
                lng = Double.parseDouble(p[1].trim());
            } else if (p.length == 4) {
                lat = Double.parseDouble(p[0].trim() + "." + p[1].trim());
                lng = Double.parseDouble(p[2].trim() + "." + p[3].trim());
            } else {
                throw new NumberFormatException(latlng);
            }
            Location l = new Location(user.id, lat, lng, now);
            locations.add(l);
            return l;
        } catch (NumberFormatException e) {
            throw new Refusal(400, "bad latlng: " + latlng);
        }
    }

    synchronized Activity addActivity(User user, String metric, String value, String time) throws Refusal {
        if (metric == null || metric.isEmpty()) {
            throw new Refusal(400, "no metric");
        }
        Activity a = new Activity(user.id, metric, value, time);
        activity.add(a);
        return a;
    }

    // ---- reading, for tests ----

    public synchronized List<User> users() {
        return Collections.unmodifiableList(new ArrayList<User>(users));
    }

    public synchronized User userByEmail(String appKey, String email) {
        return registered(appOf(appKey), email);
    }

    public synchronized List<Reward> rewards(String appKey) {
        return new ArrayList<Reward>(appOf(appKey).rewards.values());
    }

    public synchronized List<Achievement> achievements(String appKey) {
        return new ArrayList<Achievement>(appOf(appKey).achievements.values());
    }

    public synchronized List<Redemption> redemptions() {
        return Collections.unmodifiableList(new ArrayList<Redemption>(redemptions));
    }

    public synchronized List<Location> locations() {
        return Collections.unmodifiableList(new ArrayList<Location>(locations));
    }

    public synchronized List<Activity> activity() {
        return Collections.unmodifiableList(new ArrayList<Activity>(activity));
    }

    public synchronized int apiSessionCount() {
        return apiSessions.size();
    }

    public synchronized int userSessionCount() {
        return userSessions.size();
    }
}

// Stand-in for the SessionM SDK (not served by any registry): only the members this project calls.
// A user of a session that never opened: no points, no achievements, not logged in or registered.
package com.sessionm.api;

public class User {

    public int getPointBalance() {
        return 0;
    }

    public int getUnclaimedAchievementCount() {
        return 0;
    }

    public int getUnclaimedAchievementValue() {
        return 0;
    }

    public boolean isLoggedIn() {
        return false;
    }

    public boolean isRegistered() {
        return false;
    }
}

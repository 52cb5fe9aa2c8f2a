/*
 * Keeps preference names, achievement identifiers and two int codes, plus an ordered array of
 * achievement identifiers that gives each one a position. getAchievement turns a position into its
 * identifier and getIndex does the reverse, so both depend on the array's order staying the same
 * between calls.
 */
package com.zaltato.client.android.constants;

public class SessionmConstants {
    public static final String PREF_NAME = "sessionMPref";
    public static final String PREF_KEY_ACHIEVEMENTS = "achievements";
    public static final String SESSIONM_UNCLAIMED_ACHIVEMENT_KEY = "unclaimedAchivementCount";
    public static final String SESSIONM_LAST_DATE = "lastClaimedAchievement";
    public static final String SESSIONM_ERROR_COUNT = "sessionMErrorCount";
    /**
     * Achievement identifiers; the two wearable entries are not in sessiomMAchivements, so
     * getIndex returns -1 for them.
     */
    public static final String ACHIEVEMENT_MOTIONTRACK = "MotionTrack15";
    public static final String ACHIEVEMENT_FACEBOOK_POST = "FacebookPost";
    public static final String ACHIEVEMENT_TWITTER_POST = "TwitterPost";
    public static final String ACHIEVEMENT_ZALTATO = "NexTrack";
    public static final String ACHIEVEMENT_VISIT = "visit";
    public static final String ACHIEVEMENT_VISIT_FRIEND_PROFILE = "VisitFriendProfile";
    public static final String ACHIEVEMENT_ACCEPT_FRIEND = "AcceptFriendRequest";
    public static final String ACHIEVEMENT_INVITE_FRIEND = "InviteFriend";
    public static final String ACHIEVEMENT_LEVEL_UP = "LevelUp";
    public static final String ACHIEVEMENT_WEARABLE = "AchievementWearable";
    public static final String ACHIEVEMENT_WEARABLE_RECEIVED = "AchievementWearableReceived";
    public static final int SESSIONM_CUSTOM_ACHIEVEMENT_UPDATED = 189;
    public static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
    /**
     * Mutable and shared by every caller in the process; starts at 0.
     */
    public static int SessionM_Eligibility = 0;
    /**
     * Order defines the indices: MotionTrack15 is 0 and LevelUp is 4, so getAchievement(4) gives
     * "LevelUp" and getIndex("LevelUp") gives 4. The array is public and not final, so replacing
     * or reordering it shifts both lookups.
     */
    public static String[] sessiomMAchivements = {ACHIEVEMENT_MOTIONTRACK, ACHIEVEMENT_VISIT_FRIEND_PROFILE,
                                                  ACHIEVEMENT_ACCEPT_FRIEND, ACHIEVEMENT_INVITE_FRIEND,
                                                  ACHIEVEMENT_LEVEL_UP, ACHIEVEMENT_VISIT,
                                                  ACHIEVEMENT_ZALTATO, ACHIEVEMENT_FACEBOOK_POST,
                                                  ACHIEVEMENT_TWITTER_POST};

    /**
     * Only indices from 0 upward are looked up. Negatives and indices past the end all
     * return null, since the out-of-range exception is swallowed.
     */
    public static String getAchievement(int index) {
        String result = null;
        if (index >= 0) {
            try {
                // toString on a String returns the same text; a null element would throw here and
                // also come back as null.
                result = sessiomMAchivements[index].toString();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Linear search returning the first position whose identifier equals the argument,
     * case-sensitively; a null argument or an unknown name such as "AchievementWearable" returns
     * -1.
     */
    public static int getIndex(String achievement) {
        int result = -1;
        for (int i = 0; i < sessiomMAchivements.length; i++) {
            if (sessiomMAchivements[i].equals(achievement)) {
                result = i;
                break;
            }
        }
        return result;
    }
}

/*
 * Defines the local SQLite database as compile-time string constants: its file name and schema
 * version, the table names in TABLES, and, for each of those sixteen tables, a nested class whose
 * column-name constants feed a CREATE_TABLE statement and, in most cases, a DROP_TABLE statement.
 * Four nested classes hold no SQL and only name record keys. Nothing here runs SQL; the strings
 * act only when other code executes them. No CREATE TABLE here uses IF NOT EXISTS, so rebuilding a
 * table means running its DROP_TABLE first. Each DROP_TABLE uses IF EXISTS, so it also succeeds on
 * a database that lacks the table.
 */
package com.zaltato.client.android.model;

import android.app.SearchManager;
import android.provider.BaseColumns;

/**
 * The nested classes are non-static inner classes. Before Java 16, an inner class may declare a
 * static field only if it is a constant variable. So any field added to them must stay a static
 * final String or primitive set from a constant expression, or the class no longer compiles.
 * Concatenating such constants, as the CREATE_TABLE strings do, is itself a constant expression,
 * so each statement is assembled once at compile time.
 */
public class DataLayerConstants {
	
	/**
	 * Version of the local database schema.
	 */
	public static final int DATABASE_VERSION = 32;
	
	/**
	 * Name of the database file.
	 */
	public static final String DATABASE_NAME = "Zaltato_Responses.db";
	
	/**
	 * DataLayerConstants.TABLES
	 *
	 * Names of the tables in the local database.
	 */
	public class TABLES{
		/**
		 * These values only name the tables. Most CREATE and DROP strings below spell the same
		 * names out again as quoted literals instead of reading these fields, so renaming a table
		 * means changing the constant here and both statements together.
		 */
		public static final String COWORKERS = "coWorkers";
		public static final String EXERCISE_FRIENDS = "exerciseFriends";
		public static final String EXERCISE_FRIEND_REQUESTS = "exerciseFriendRequests";
		public static final String LEVEL_INFO = "levelInfo";
		public static final String USERINFO = "userInfo";
		public static final String EXERCISE_TYPES = "exerciseTypes";
		/**
		 * EXERCISETYPESEARCH.CREATE_TABLE is the one statement that builds its table name from
		 * this class. It concatenates this value without quotes, so the value must stay a bare SQL
		 * identifier with no spaces or quote characters.
		 */
		public static final String EXERCISE_TYPE_SEARCH = "exerciseTypeSearch";
		/**
		 * The value is "exerciseList", the table EXERCISESESSIONS creates, even though the
		 * constant is named for sessions; queries must use this value.
		 */
		public static final String EXERCISE_SESSION = "exerciseList";
		public static final String POINTS_AWARDED = "pointsAwarded";
		public static final String MEDALS = "medals";
		/**
		 * The value "userPreWorkoutReward" is the table that REWARDOPTIONS.CREATE_TABLE creates.
		 */
		public static final String REWARD_OPTIONS = "userPreWorkoutReward";
		/**
		 * Names the table that APPLICATIONSETTINGS creates, which holds one column per setting
		 * key.
		 */
		public static final String APPLICATION_SETTINGS = "clientApplicationSettings";
		public static final String WEIGHT = "weight";
		public static final String SLEEP = "sleep";
		public static final String WATERINTAKE = "waterIntake";
		public static final String CHATTER_TOPICS = "chatterTopics";
	} // End TABLES
	
	/**
	 * DataLayerConstants.USERINFO
	 *
	 * Primary key and SQL statements to create and drop the user info table.
	 */
	public class USERINFO{
		
		/**
		 * BaseColumns._ID is "_id". Android's cursor adapters require a column of that name, so a
		 * cursor over this table can back such an adapter without aliasing the key.
		 */
		public static final String PRIMARY_KEY = BaseColumns._ID;
		/**
		 * In userInfo, only totalMedalCount has a DEFAULT, so any other column left out of an
		 * insert reads back as NULL. Under SQLite type affinity, VARCHAR and CHAR columns store
		 * text. BOOL columns such as accountStatus get NUMERIC affinity, so a 1 written there
		 * stays the integer 1.
		 */
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"userInfo\";";
		
		/* As the data changes this create table sql needs to be updated.*/ 
		public static final String CREATE_TABLE = 
				"CREATE TABLE \"userInfo\" " +
				"(\"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ," +
				"\"userID\" VARCHAR," +
				"\"userLevel\" INTEGER," +
				"\"userLevelJustChanged\" BOOL," +
				"\"firstName\" VARCHAR," +
				"\"middleName\" VARCHAR," +
				"\"lastName\" VARCHAR," +
				"\"accountStatus\" BOOL," +
				"\"gender\" CHAR," +
				"\"fbID\" VARCHAR," +
				"\"emailAddress\" VARCHAR," +
				"\"fbEmailAddress\" VARCHAR," +
				"\"preferredEmail\" VARCHAR," +
				"\"fbImageUrl\" VARCHAR," +
		        "\"twitterUserName\" VARCHAR, " +
		        "\"totalMedalCount\" INTEGER DEFAULT 0, " +
				"\"role\" VARCHAR," +
				"\"clientVersion\" VARCHAR, " +
				"\"enabledFeatures\" INTEGER, " +
				"\"clientState\" INTEGER, " +
				"\"userSettings\" INTEGER, " +
				"\"systemSettings\" INTEGER, " +
				"\"userCreationDate\" VARCHAR, " +
				"\"socializeID\" INTEGER," +
				"\"allowsSearchByName\" INTEGER," +
				"\"allowsSearchByTwitter\" INTEGER," +
				"\"allowsSearchByEmail\" INTEGER," +
				"\"googleID\" VARCHAR," +
				"\"socializeImageUrl\" VARCHAR," +
		        "\"googleImageUrl\" VARCHAR," +
				"\"imagePreference\" VARCHAR," +
				"\"userLastUpdated\" VARCHAR," +
				"\"lastExerciseDate\" VARCHAR," +
				"\"offset\" VARCHAR," +
				"\"userWeekRank\" VARCHAR," +
				"\"userMonthRank\" VARCHAR," +
				"\"weekWorkoutString\" VARCHAR)";
		// End Create table statement
		
	} // End USERINFO

	
	/**
	 * Holds the key and SQL for levelInfo: point totals, active seconds, distances and active days
	 * per named period, plus level progress. No column has NOT NULL or DEFAULT, so a value left
	 * out of an insert reads back as NULL rather than 0.
	 */
	public class LEVELINFO{
		
		/**
		 * INTEGER PRIMARY KEY AUTOINCREMENT makes _id an alias of the SQLite rowid that is never
		 * handed out twice. For example, with rows 1 to 3 and row 3 deleted, the next insert gets
		 * 4, not 3.
		 */
		public static final String PRIMARY_KEY = BaseColumns._ID;
		/**
		 * Among the counters, todayActiveSeconds is declared VARCHAR. Text affinity means an
		 * integer 120 written there is stored as the text '120', and sorting or comparing on that
		 * column compares text.
		 */
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"levelInfo\";";
		
		/* As the data changes this create table sql needs to be updated.*/ 
		
		public static final String CREATE_TABLE = 
				"CREATE TABLE \"levelInfo\" (" +
				" \"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
				" \"beginningPointsNextLevel\" INTEGER ," +
				"  \"beginningPointsThisLevel\" INTEGER ," +
				"  \"pointsToNextLevel\" INTEGER ," +
				"  \"lifetimeXP\" INTEGER ," +
				"  \"thisMonthXP\" INTEGER ," +
				"  \"thisMonthActiveSeconds\" INTEGER ," +
		        "  \"thisMonthDistanceMeters\" INTEGER ," +
				"  \"lastMonthXP\" INTEGER ," +
				"  \"lastMonthActiveSeconds\" INTEGER ," +
		        "  \"lastMonthDistanceMeters\" INTEGER ," +
				"  \"thisWeekXP\" INTEGER ," +
				"  \"thisWeekActiveSeconds\" INTEGER ," +
		        "  \"thisWeekDistanceMeters\" INTEGER ," +
				"  \"lastWeekXP\" INTEGER ," +
				"  \"lastWeekActiveSeconds\" INTEGER ," +
				"  \"lastWeekDistanceMeters\" INTEGER ," +
				"  \"yesterdayXP\" INTEGER ," +
				"  \"yesterdayActiveSeconds\" INTEGER ," +
				"  \"yesterdayDistanceMeters\" INTEGER ," +
				"  \"todayXP\" INTEGER ," +
				"  \"todayActiveSeconds\" VARCHAR ," +
		        "  \"todayDistanceMeters\" INTEGER," +
		        " \"thisWeekActiveDays\" INTEGER," +
		        " \"thisMonthActiveDays\" INTEGER," +
		        " \"averagePointsPerWorkout\" INTEGER," +
		        " \"estimatedWorkoutsToNextLevel\" INTEGER ," +
		        "  \"thisChallengeXP\" INTEGER," +
		        "  \"thisChallengeActiveSeconds\" INTEGER," +
		        "  \"thisChallengeActiveDays\" INTEGER," +
		        "  \"thisChallengeDistanceMeters\" INTEGER)";
		
		// End Create table statement
		
	} // End LEVELINFO
	
	/**
	 * DataLayerConstants.COWORKERS
	 *
	 * Columns and SQL statements to create and drop the co workers table.
	 * It needs the _ID column first.
	 */
	public class COWORKERS{
		
		/**
		 * PRIMARY_KEY is the local row number. USER_ID holds the other person's id as text and is
		 * NOT NULL with no default, so an insert that omits it fails.
		 */
		public static final String PRIMARY_KEY = BaseColumns._ID;
		public static final String USER_ID = "userID";
		public static final String ID = "id";
		public static final String FIRST_NAME = "firstName";
		public static final String MIDDLE_NAME = "middleName";
		public static final String LAST_NAME = "lastName";
		public static final String FB_ID = "fbID";
		public static final String FB_IMAGE_URL = "fbImageUrl";
		/**
		 * Every numeric column in coWorkers is NOT NULL Default 0. Leaving a column out of an
		 * insert stores 0, but passing an explicit null violates the constraint, and
		 * SQLiteDatabase.insert then returns -1.
		 */
		public static final String USER_LEVEL = "userLevel";
		public static final String THIS_TIME_IN_SECONDS = "timeInSeconds";
		public static final String THIS_MONTH_XP = "thisMonthXP";
		public static final String THIS_WEEK_XP = "thisWeekXP";
        /**
         * The socializeID column is declared NUMERIC. The text '42' written there is stored as the
         * integer 42, while text that does not read as a number stays text.
         */
        public static final String SOCIALIZE_ID = "socializeID";
        public static final String MONTH_TIME_IN_SECONDS = "monthTimeInSeconds";
        public static final String WEEK_TIME_IN_SECONDS = "weekTimeInSeconds";
        public static final String THIS_CHALLENGE_XP = "thisChallengeXP";
		/**
		 * CREATE_TABLE lists _id first, so in a SELECT * the key sits at column index 0, which is
		 * the order the class note asks for. Inserting a column anywhere but the end shifts the
		 * index of every column after it.
		 */
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"coWorkers\";";
		
		/* As the data changes this create table sql needs to be updated.*/ 
		public static final String CREATE_TABLE = 
				"CREATE TABLE \"coWorkers\" (" +
				"  \"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
				"  \"" + USER_ID + "\" VARCHAR NOT NULL ," +
				"  \"" + FIRST_NAME + "\" VARCHAR ," +
				"  \"" + MIDDLE_NAME + "\" VARCHAR ," +
				"  \"" + LAST_NAME + "\" VARCHAR ," +
				"  \"" + FB_ID + "\" VARCHAR ," +
				"  \"" + FB_IMAGE_URL + "\" VARCHAR ," +
				"  \"" + USER_LEVEL + "\" INTEGER NOT NULL Default 0 ," +
				"  \"" + THIS_WEEK_XP + "\" INTEGER NOT NULL Default 0," +
				"  \"" + THIS_MONTH_XP + "\" INTEGER NOT NULL Default 0 ," +
                " \"" + SOCIALIZE_ID + "\" NUMERIC NOT NULL Default 0," +
				"  \"" + MONTH_TIME_IN_SECONDS + "\" INTEGER NOT NULL Default 0," +
				"  \"" + WEEK_TIME_IN_SECONDS + "\" INTEGER NOT NULL Default 0   " +
				")";
		// End Create table statement
		
	} // End COWORKERS
	
	/**
	 * DataLayerConstants.EXERCISEFRIENDS
	 *
	 * Columns and SQL statements to create and drop the exercise friends table.
	 * It needs the _ID column first.
	 */
	public class EXERCISEFRIENDS{
		
		/**
		 * The column list matches COWORKERS field for field, but the two classes hold separate
		 * constants. A column change made in one class is not picked up by the other.
		 */
		public static final String PRIMARY_KEY = BaseColumns._ID;
		/**
		 * USER_ID is NOT NULL with no default, so an insert into exerciseFriends must supply it.
		 */
		public static final String USER_ID = "userID";
		public static final String ID = "id";
		public static final String FIRST_NAME = "firstName";
		public static final String MIDDLE_NAME = "middleName";
		public static final String LAST_NAME = "lastName";
		public static final String FB_ID = "fbID";
		public static final String FB_IMAGE_URL = "fbImageUrl";
		public static final String USER_LEVEL = "userLevel";
		public static final String THIS_MONTH_XP = "thisMonthXP";
		/**
		 * THIS_WEEK_XP, THIS_MONTH_XP and USER_LEVEL default to 0 when omitted, and an explicit
		 * null is rejected.
		 */
		public static final String THIS_WEEK_XP = "thisWeekXP";
        public static final String SOCIALIZE_ID = "socializeID";
        public static final String MONTH_TIME_IN_SECONDS = "monthTimeInSeconds";
        public static final String WEEK_TIME_IN_SECONDS = "weekTimeInSeconds";
		/**
		 * Drop this table before running CREATE_TABLE. That statement has no IF NOT EXISTS, so it
		 * fails while exerciseFriends still exists.
		 */
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"exerciseFriends\";";
		
		/* As the data changes this create table sql needs to be updated.*/ 
		
		public static final String CREATE_TABLE = 
				"CREATE TABLE \"exerciseFriends\" (" +
				"  \"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
				"  \"" + USER_ID + "\" VARCHAR NOT NULL ," +
				"  \"" + FIRST_NAME + "\" VARCHAR ," +
				"  \"" + MIDDLE_NAME + "\" VARCHAR ," +
				"  \"" + LAST_NAME + "\" VARCHAR ," +
				"  \"" + FB_ID + "\" VARCHAR ," +
				"  \"" + FB_IMAGE_URL + "\" VARCHAR ," +
				"  \"" + USER_LEVEL + "\" INTEGER NOT NULL Default 0 ," +
				"  \"" + THIS_WEEK_XP + "\" INTEGER NOT NULL Default 0," +
				"  \"" + THIS_MONTH_XP + "\" INTEGER NOT NULL Default 0 ," +
                " \"" + SOCIALIZE_ID + "\" NUMERIC NOT NULL Default 0," +
                "  \"" + MONTH_TIME_IN_SECONDS + "\" INTEGER NOT NULL Default 0," +
                "  \"" + WEEK_TIME_IN_SECONDS + "\" INTEGER NOT NULL Default 0   " +
				")";
		// End Create table statement
		
	} // End EXERCISEFRIENDS
	
	/**
	 * DataLayerConstants.EXERCISEFRIENDREQUESTS
	 *
	 * Columns and SQL statement to create the exercise friend requests table.
	 * It needs the _ID column first.
	 */
	public class EXERCISEFRIENDREQUESTS{
		
		/**
		 * This class has no DROP_TABLE. Its CREATE TABLE fails against a database that already
		 * holds exerciseFriendRequests.
		 */
		public static final String PRIMARY_KEY = BaseColumns._ID;
		/**
		 * REQUESTER_ID is NOT NULL with no default; every other column is nullable VARCHAR.
		 */
		public static final String REQUESTER_ID = "requesterId";
		public static final String FIRST_NAME = "firstName";
		public static final String LAST_NAME = "lastName";
		public static final String FB_ID = "fbID";
		public static final String IMAGE_URL = "imageUrl";
		/**
		 * The status column is free text: no CHECK limits which values a row may hold.
		 */
		public static final String STATUS = "status";
		/**
		 * CREATE_TABLE puts fbID last, after status, so column positions in a SELECT * differ from
		 * the order the fields are declared in.
		 */
		public static final String CREATE_TABLE = 
				"CREATE TABLE \"exerciseFriendRequests\" (" +
				"  \"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
				"  \"" + REQUESTER_ID + "\" VARCHAR NOT NULL ," +
				"\"" + FIRST_NAME + "\" VARCHAR ," +
				"  \"" + LAST_NAME + "\" VARCHAR ," +
				"  \"" + IMAGE_URL + "\" VARCHAR ," +
				" \"" + STATUS + "\" VARCHAR ," +
				" \"" + FB_ID + "\" VARCHAR )";
		// End Create table statement
		
	} // End EXERCISEFRIENDREQUESTS
	
	/**
	 * DataLayerConstants.SEARCH_FRIEND
	 *
	 * Keys of a friend search result.
	 */
	public class SEARCH_FRIEND {
		
		/**
		 * FIRST_NAME, LAST_NAME, FB_ID and IMAGE_URL have the same values as the matching
		 * EXERCISEFRIENDREQUESTS columns, so those four keys read the same strings in either
		 * place. Only the id key differs: "friendId" here, "requesterId" there.
		 */
		public static final String FRIEND_ID = "friendId";
		public static final String FIRST_NAME = "firstName";
		public static final String LAST_NAME = "lastName";
		public static final String FB_ID = "fbID";
		public static final String IMAGE_URL = "imageUrl";
		
	} // End SEARCH_FRIEND

	/**
	 * DataLayerConstants.ACTIVITYFEED
	 *
	 * Keys of an activity feed entry.
	 */
	public class ACTIVITYFEED{
		
	    /**
	     * EXERCISE_ID and ID are the same string "id". Either constant reads the same key, so a
	     * record cannot keep two separate values under them.
	     */
	    public static final String EXERCISE_ID = "id";
		public static final String TYPE = "type";
		public static final String LABEL = "label";
		/**
		 * The value "exerciseActivity" equals EXERCISESESSIONS.EXERCISEACTIVITY, and START_TIME,
		 * END_TIME and SECONDS_EXERCISED also match session column names, so these feed keys line
		 * up with those columns.
		 */
		public static final String ACTIVITY_NAME = "exerciseActivity";
		public static final String START_TIME = "startTime";
		public static final String END_TIME = "endTime";
		public static final String USER_ID = "userID";
		public static final String ID = "id";
		public static final String FIRST_NAME = "firstName";
		public static final String IMAGE_LINK = "imageLink";
		public static final String LINK_URL = "linkURL";
		public static final String SECONDS_EXERCISED = "secondsExercised";
		public static final String FB_ID = "fbID";
		/**
		 * SORT_TIME is a separate key from START_TIME and END_TIME. Nothing here derives one from
		 * the others.
		 */
		public static final String SORT_TIME = "sortTime";

	} // End ACTIVITYFEED	
	
	/**
	 * DataLayerConstants.SUMMARY_CARD
	 *
	 * Keys of the summary card.
	 */
	public class SUMMARY_CARD{
		
		/**
		 * ACTIVE_SECONDS, ACTIVE_DAYS, RANK and XP name measures, and THIS_WEEK through LAST_MONTH
		 * name periods. Both groups are plain strings, and nothing here ties one group to the
		 * other.
		 */
		public static final String ACTIVE_SECONDS = "activeSeconds";
		public static final String ACTIVE_DAYS = "activeDays";
		public static final String RANK = "rank";
		public static final String XP = "xp";
		public static final String THIS_WEEK = "thisWeek";
		public static final String LAST_WEEK = "lastWeek";
		public static final String THIS_MONTH = "thisMonth";
		public static final String LAST_MONTH = "lastMonth";
		/**
		 * This field has the same name as its class. Outside the class it is written
		 * SUMMARY_CARD.SUMMARY_CARD, which Java permits.
		 */
		public static final String SUMMARY_CARD = "summaryCard";

	} // End SUMMARY_CARD
		
	/**
	 * DataLayerConstants.MEDALSEARNED
	 *
	 * Keys of a medal earned by a user.
	 */
	public class MEDALSEARNED{
		/**
		 * These key values match the MEDALS column names minus their "medal_" prefix. For example,
		 * DISPLAYNAME "displayName" lines up with MEDAL_DISPLAY_NAME "medal_displayName".
		 */
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String DISPLAYNAME = "displayName";
		public static final String SHORTDESCRIPTION = "shortDescription";
		public static final String LONGDESCRIPTION = "longDescription";
		public static final String IMAGELINK = "imageLink";
	} // End MEDALSEARNED
	
	/**
	 * DataLayerConstants.POINTSAWARDED
	 *
	 * Columns and SQL statements to create and drop the points awarded table.
	 */
	public class POINTSAWARDED{
		/**
		 * In pointsAwarded, exerciseListId is declared before _id, so a SELECT * puts the key at
		 * index 1, not 0.
		 */
		public static final String PRIMARY_KEY = BaseColumns._ID;
		/**
		 * exerciseListId is NOT NULL with no default, so every insert must supply it. No FOREIGN
		 * KEY clause links it to exerciseList, so deleting a session row leaves its awarded rows
		 * in place.
		 */
		public static final String EXERCISE_LIST_ID = "exerciseListId";
		/**
		 * The amount column is NUMERIC NOT NULL Default 0: the text '10' is stored as the integer
		 * 10, 2.5 stays a real, and an explicit null is rejected.
		 */
		public static final String AMOUNT = "amount";
		public static final String SHORT_DESCRIPTION = "shortDescription";
		public static final String LONG_DESCRIPTION = "longDescription";
		public static final String IMAGE_LINK = "imageLink";
		public static final String DISPLAY_NAME = "displayName";
		public static final String MEDAL_NAME = "medalName";
		public static final String SOURCE = "source";
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"pointsAwarded\";";
		
		/**
		 * Columns are created in the order written here, so SOURCE comes before IMAGE_LINK even
		 * though its field is declared after them.
		 */
		public static final String CREATE_TABLE = 
				"CREATE TABLE \"pointsAwarded\" (" +
				"  \"" + EXERCISE_LIST_ID + "\" INTEGER NOT NULL ," +
				"  \"" + PRIMARY_KEY  + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
				"  \"" + AMOUNT + "\" NUMERIC NOT NULL Default 0 ," +
				"  \"" + SHORT_DESCRIPTION + "\" VARCHAR ," +
				"  \"" + LONG_DESCRIPTION + "\" VARCHAR ," +
				"  \"" + SOURCE + "\" VARCHAR ," +
                "  \"" + IMAGE_LINK + "\" VARCHAR ," +
				"  \"" + DISPLAY_NAME + "\" VARCHAR," + 
				"  \"" + MEDAL_NAME + "\" VARCHAR) ";
		//End create statement
	} // End POINTSAWARDED
	
	/**
	 * MEDALS.CREATE_TABLE is one hand-written literal that does not use these constants. Their
	 * values match its column names, but renaming a constant changes only what code looks up, not
	 * the schema. The class has no DROP_TABLE.
	 */
	public class MEDALS{
		public static final String PRIMARY_KEY = BaseColumns._ID;
		public static final String ID = "id";
		public static final String USER_ID = "userID";
		public static final String USER_MEDAL_ID = "userMedalID";
		/**
		 * timesAwarded is the only medals column with NOT NULL DEFAULT 0; every other column is
		 * nullable VARCHAR.
		 */
		public static final String TIMES_AWARDED = "timesAwarded";
		public static final String USER_NAME = "userName";
		/**
		 * IS_NEW is a VARCHAR column, so text affinity stores an integer 1 written there as the
		 * text '1'.
		 */
		public static final String IS_NEW = "isNew";
		public static final String MEDAL_ID = "medal_id";
		public static final String MEDAL_NAME = "medal_name";
		public static final String MEDAL_DISPLAY_NAME = "medal_displayName";
		public static final String MEDAL_SHORT_DESC = "medal_shortDescription";
		public static final String MEDAL_LONG_DESC = "medal_longDescription";
		public static final String MEDAL_IMAGE_LINK = "medal_imageLink";

		/**
		 * The column order is _id, timesAwarded, id, userID, then the rest as written. A SELECT *
		 * follows that order, not the order the fields are declared in.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE \"medals\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"timesAwarded\" INTEGER NOT NULL  DEFAULT 0, \"id\" VARCHAR, \"userID\" VARCHAR, \"userMedalID\" VARCHAR, \"userName\" VARCHAR, \"isNew\" VARCHAR, \"medal_id\" VARCHAR, \"medal_displayName\" VARCHAR, \"medal_imageLink\" VARCHAR, \"medal_longDescription\" VARCHAR, \"medal_shortDescription\" VARCHAR, \"medal_name\" VARCHAR)";
	} // End MEDALS
	
	/**
	 * DataLayerConstants.REWARDOPTIONS
	 *
	 * Columns and SQL statement to create the pre workout reward table.
	 */
	public class REWARDOPTIONS{
		/**
		 * ID "id" and REWARD_ID "rewardID" are two separate nullable text columns, distinct from
		 * the local key _id.
		 */
		public static final String ID = "id";
		public static final String REWARD_ID = "rewardID";
		public static final String PRIMARY_KEY = BaseColumns._ID;
		public static final String NAME = "name";
		public static final String DISPLAY_NAME = "displayName";
		public static final String REWARD_TYPE = "rewardType";
		/**
		 * REWARD_BONUS_POINTS and DISPLAY_INDEX are the INTEGER columns of this table; every other
		 * column is VARCHAR.
		 */
		public static final String REWARD_BONUS_POINTS = "rewardBonusPoints";
		public static final String PREVIEW_LABEL = "previewLabel";
		public static final String MORE_DETAILS_URL = "moreDetailsUrl";
		public static final String IMAGE_LINK = "imageLink";
		public static final String MORE_DISPLAY_INFO = "moreDisplayInfo";
		/**
		 * Because displayIndex has integer affinity, ORDER BY on it sorts 2 before 10. As text,
		 * "10" would sort first.
		 */
		public static final String DISPLAY_INDEX = "displayIndex";
		
		/**
		 * Like MEDALS, this statement writes its column names out as literals, and the class has
		 * no DROP_TABLE. Running it a second time on the same database fails.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE \"userPreWorkoutReward\" (" +
                              "  \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
                              " \"id\" VARCHAR ," +
                              "\"rewardBonusPoints\" INTEGER ," +
                              "\"moreDetailsUrl\" VARCHAR ," +
                              "\"moreDisplayInfo\" VARCHAR ," +
                              "\"previewLabel\" VARCHAR ," +
                              "\"imageLink\" VARCHAR ," +
                              "\"name\" VARCHAR ," +
                              "\"displayName\" VARCHAR ," +
                              "\"rewardID\" VARCHAR ," +
                              "\"displayIndex\" INTEGER ," +
                              "\"rewardType\" VARCHAR )";
		//End create statement
	} // End REWARDOPTIONS
	
	/**
	 * Every setting constant below is a column of clientApplicationSettings, and CREATE_TABLE
	 * builds each column name from its constant. Renaming a constant therefore renames the column,
	 * and adding a setting takes both a constant and a line in CREATE_TABLE.
	 */
	public class APPLICATIONSETTINGS {

	    /** The PRIMARY key for the table*/
	    public static final String PRIMARY_KEY = BaseColumns._ID;

	    /**
	     * Setting names start with a capital letter, unlike most columns elsewhere. SQLite matches
	     * identifiers case-insensitively for ASCII letters.
	     */
	    public static final String WEB_LOCATION_OF_IMAGES = "WebLocationOfImages";
	    public static final String BONUS_FOR_POST_TO_TWITTER = "BonusForPostToTwitter";
	    public static final String NX_TWITTER_HASH_TAG_SHORT = "NXTwitterHashTagShort";
	    public static final String POINTS_FOR_SOURCE_RATEDAPP = "PointsForSourceRatedApp";
	    /**
	     * SUCCESS_STATUS_CODE and the other status-code settings are stored as INTEGER columns.
	     */
	    public static final String SUCCESS_STATUS_CODE = "SuccessStatusCode";
	    public static final String NO_REWARDS_IMAGE = "NoRewardsImage";
	    public static final String INTERNAL_SERVER_ERROR_CODE = "InternalServerErrorCode";
	    /**
	     * HORIZONTAL_GP_SACCURACY_THRESHOLD is declared VARCHAR, while
	     * VERTICAL_GP_SACCURACY_THRESHOLD is DOUBLE. A value such as 5.0 therefore comes back as
	     * text from the first and as a real from the second.
	     */
	    public static final String HORIZONTAL_GP_SACCURACY_THRESHOLD = "HorizontalGPSAccuracyThreshold";
	    public static final String EXERCISEAUTO_SESSION_RECOVERY_TIME = "ExerciseAutoSessionRecoveryTime";
	    /**
	     * REWARD_IS_FAKE and REWARD_IS_REAL are VARCHAR columns, so what is stored there is text,
	     * not a number.
	     */
	    public static final String REWARD_IS_FAKE = "RewardIsFake";
	    public static final String TWITTER_LOCAL_SEARCH_IN_MILES = "TwitterLocalSearchInMiles";
	    public static final String HORIZONTAL_SPEED_LIMIT = "HorizontalSpeedLimit";
	    public static final String REWARD_IS_REAL = "RewardIsReal";
	    public static final String TWITTER_MAXIMUM_LENGTH = "TwitterMaximumLength";
	    public static final String DO_SHOWADS = "doShowAds";
	    /**
	     * BACKGROUND_WARNING_DELAY is a VARCHAR column, so a delay written as a number is stored
	     * as text.
	     */
	    public static final String BACKGROUND_WARNING_DELAY = "BackgroundWarningDelay";
	    public static final String DO_USE_QRIOUSLY = "doUseQriously";
	    public static final String UNRECOVERABLE_ERROR_STATUS_CODE = "UnrecoverableErrorStatusCode";
	    public static final String BONUS_FOR_POST_TO_FACEBOOK = "BonusForPostToFacebook";
	    public static final String WARNING_ERROR_STATUS_CODE = "WarningErrorStatusCode";
	    public static final String VERTICAL_GP_SACCURACY_THRESHOLD = "VerticalGPSAccuracyThreshold";
	    /**
	     * DROP_TABLE sits among the setting names but is an SQL statement, not a column, and
	     * CREATE_TABLE does not use it.
	     */
	    public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"clientApplicationSettings\";";
	    public static final String USER_ROLE_TESTER = "UserRoleTester";
	    public static final String USER_ROLE_DEVELOPER = "UserRoleDeveloper";
	    public static final String VERTICAL_SPEED_LIMIT = "VerticalSpeedLimit";
	    /**
	     * MINIMUM_EXERCISE_TIME_IN_MINUTES is an INTEGER column, so a value such as 10.0 is stored
	     * as 10, while 7.5 stays a real.
	     */
	    public static final String MINIMUM_EXERCISE_TIME_IN_MINUTES = "MinimumExerciseTimeInMinutes";
	    public static final String MAX_USERS_OBTAINED_ERROR_STATUS_CODE = "MaxUsersObtainedErrorStatusCode";
	    public static final String POINTS_FOR_SOURCE_INVITED = "PointsForSourceInvited";
	    public static final String NX_TWITTER_HASH_TAG_LONG = "NXTwitterHashTagLong";
	    public static final String RULESAND_REGULATIONS = "RulesAndRegulations";
	    public static final String ANONYMOUS_USER_MESSAGE = "AnonymousUserMessage";
	    /**
	     * REDEMPTION_COUNTDOWN_IN_SECONDS is an INTEGER column.
	     */
	    public static final String REDEMPTION_COUNTDOWN_IN_SECONDS = "RedemptionCountdownInSeconds";
	    public static final String POSTED_POINTS_MESSAGE_END = "PostedPointsMessageEnd";
	    public static final String ANONYMOUS_USER_TITLE = "AnonymousUserTitle";
	    public static final String POINTS_FOR_SOURCE_BUG_REPORTED = "PointsForSourceBugReported";
	    public static final String SCORING_INFO = "ScoringInfo";
	    public static final String MEDIABRIX_BONUS = "MediaBrixBonus";
	    public static final String NEW_USER_INTRO = "NewUserIntro";
	    public static final String STORE_LINK = "storeLink";
	    public static final String EARN_PAGE_TEXT = "earnPageText";
	    public static final String WEEK_LABEL = "WeekLabel";
	    public static final String MEDIABRIX_INVITE_USER_BONUS = "MediaBrixInviteUserBonus";

	    /**
	     * No setting column has NOT NULL or DEFAULT, so any setting left out of an insert reads
	     * back as NULL. Columns appear in the order written here, which is not the order the
	     * fields are declared in.
	     */
	    public static final String CREATE_TABLE =
                       "CREATE TABLE \"clientApplicationSettings\" (" +
                       "  \"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
                       " \"" + EXERCISEAUTO_SESSION_RECOVERY_TIME + "\" INTEGER ," +
                       "\"" + DO_USE_QRIOUSLY + "\" VARCHAR ," +
                       "\"" + ANONYMOUS_USER_TITLE + "\" VARCHAR ," +
                       "\"" + POINTS_FOR_SOURCE_BUG_REPORTED + "\" INTEGER ," +
                       "\"" + VERTICAL_SPEED_LIMIT + "\" DOUBLE ," +
                       "\"" + REWARD_IS_FAKE + "\" VARCHAR ," +
                       "\"" + WEB_LOCATION_OF_IMAGES + "\" VARCHAR ," +
                       "\"" + INTERNAL_SERVER_ERROR_CODE + "\" INTEGER ," +
                       "\"" + SUCCESS_STATUS_CODE + "\" INTEGER ," +
                       "\"" + NO_REWARDS_IMAGE + "\" VARCHAR ," +
                       "\"" + USER_ROLE_DEVELOPER + "\" VARCHAR ," +
                       "\"" + WARNING_ERROR_STATUS_CODE + "\" INTEGER ," +
                       "\"" + BONUS_FOR_POST_TO_TWITTER + "\" INTEGER ," +
                       "\"" + NX_TWITTER_HASH_TAG_SHORT + "\" VARCHAR ," +
                       "\"" + REDEMPTION_COUNTDOWN_IN_SECONDS + "\" INTEGER ," +
                       "\"" + POINTS_FOR_SOURCE_RATEDAPP + "\" INTEGER ," +
                       "\"" + HORIZONTAL_GP_SACCURACY_THRESHOLD + "\" VARCHAR ," +
                       "\"" + BONUS_FOR_POST_TO_FACEBOOK + "\" INTEGER ," +
                       "\"" + MINIMUM_EXERCISE_TIME_IN_MINUTES + "\" INTEGER ," +
                       "\"" + UNRECOVERABLE_ERROR_STATUS_CODE + "\" INTEGER ," +
                       "\"" + TWITTER_MAXIMUM_LENGTH + "\" INTEGER ," +
                       "\"" + NX_TWITTER_HASH_TAG_LONG + "\" VARCHAR ," +
                       "\"" + HORIZONTAL_SPEED_LIMIT + "\" DOUBLE ," +
                       "\"" + MAX_USERS_OBTAINED_ERROR_STATUS_CODE + "\" INTEGER ," +
                       "\"" + USER_ROLE_TESTER + "\" VARCHAR ," +
                       "\"" + POINTS_FOR_SOURCE_INVITED + "\" INTEGER ," +
                       "\"" + POSTED_POINTS_MESSAGE_END + "\" VARCHAR ," +
                       "\"" + VERTICAL_GP_SACCURACY_THRESHOLD + "\" DOUBLE ," +
                       "\"" + RULESAND_REGULATIONS + "\" VARCHAR ," +
                       "\"" + TWITTER_LOCAL_SEARCH_IN_MILES + "\" INTEGER ," +
                       "\"" + ANONYMOUS_USER_MESSAGE + "\" VARCHAR ," +
                       "\"" + DO_SHOWADS + "\" VARCHAR ," +
                       "\"" + REWARD_IS_REAL + "\" VARCHAR ," +
                       "\"" + BACKGROUND_WARNING_DELAY + "\" VARCHAR," +
                       "\"" + EARN_PAGE_TEXT + "\" VARCHAR," +
                       "\"" + WEEK_LABEL + "\" VARCHAR," + 
                       "\"" + SCORING_INFO + "\" VARCHAR," +
                       "\"" + MEDIABRIX_BONUS + "\" VARCHAR," +
                       "\"" + NEW_USER_INTRO + "\" VARCHAR," +
                       "\"" + STORE_LINK + "\" VARCHAR, " +
                       "\"" + MEDIABRIX_INVITE_USER_BONUS + "\" VARCHAR)";

	} // End APPLICATIONSETTINGS

	
	/**
	 * DataLayerConstants.EXERCISETYPES
	 *
	 * Columns and SQL statements to create and drop the exercise types table.
	 * Rows with the same name replace each other.
	 */
	public class EXERCISETYPES{
		/**
		 * Every column except name and displayName is NOT NULL Default 0, stored as a real for
		 * DOUBLE and as an integer for INTEGER. Leaving one out of an insert stores 0.
		 */
		public static final String PRIMARY_KEY = BaseColumns._ID;
		public static final String DC = "dc";
		/**
		 * UNIQUE(name) ON CONFLICT REPLACE means inserting a name already present deletes the old
		 * row and inserts the new one under a fresh _id. For example, if _id 3 is "walk" and the
		 * highest _id is 5, a second "walk" removes row 3 and becomes row 6. NULL names never
		 * conflict.
		 */
		public static final String NAME = "name";
		public static final String AMT = "amt";
		/**
		 * STEPS_BASED and DISTANCE_BASED are INTEGER NOT NULL Default 0 columns, so a row inserted
		 * without them reads back 0.
		 */
		public static final String STEPS_BASED = "stepsBased";
		public static final String AT = "at";
		public static final String DISPLAY_NAME = "displayName";
		public static final String DP = "dp";
		public static final String DMT = "dmt";
		public static final String AC = "ac";
		public static final String DISTANCE_BASED = "distanceBased";
		public static final String CUSTOM = "custom";
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"exerciseTypes\";";
		/**
		 * The unique clause goes after the last column, so any new column must go before ",
		 * UNIQUE(".
		 */
		public static final String CREATE_TABLE = 
				"CREATE TABLE \"exerciseTypes\" (" +
				"  \"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
				" \"" + DC + "\" DOUBLE NOT NULL Default 0," +
				"\"" + AMT + "\" DOUBLE NOT NULL Default 0 ," +
				"\"" + STEPS_BASED + "\" INTEGER NOT NULL Default 0 ," +
				"\"" + NAME + "\" VARCHAR ," +
				"\"" + DISPLAY_NAME + "\" VARCHAR ," +
				"\"" + AT + "\" DOUBLE NOT NULL Default 0  ," +
				"\"" + DMT + "\" DOUBLE NOT NULL Default 0  ," +
				"\"" + AC + "\" DOUBLE NOT NULL Default 0  ," +
				"\"" + DISTANCE_BASED + "\" INTEGER NOT NULL Default 0 ," +
				"\"" + DP + "\" INTEGER NOT NULL Default 0 ," +
				"\"" + CUSTOM + "\" DOUBLE NOT NULL Default 0" +
				", UNIQUE(\"" + NAME + "\") ON CONFLICT REPLACE)";
		// End Create table statement
	} // End EXERCISETYPES
	
	/**
	 * This is an fts3 virtual table with one column. FTS tables ignore declared types and have
	 * only the implicit rowid (docid), so there is no _id column. Searches go through MATCH.
	 */
	public class EXERCISETYPESEARCH {
	    
	    /**
	     * SearchManager.SUGGEST_COLUMN_TEXT_1 is the column Android's search suggestions read for
	     * their first text line. Naming the column this way lets rows from this table serve as
	     * suggestions without aliasing.
	     */
	    public static final String KEY_WORD = SearchManager.SUGGEST_COLUMN_TEXT_1;
	    public static final String CREATE_TABLE = "CREATE VIRTUAL TABLE " + DataLayerConstants.TABLES.EXERCISE_TYPE_SEARCH +" USING fts3 (" + KEY_WORD + ");";
	    /**
	     * Dropping the virtual table also removes the shadow tables that SQLite keeps for the
	     * full-text index.
	     */
	    public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"exerciseTypeSearch\";";
	    
	}
	
	/**
	 * The table is exerciseList. Its _id is the local key, while ID "id" is a separate nullable
	 * text column.
	 */
	public class EXERCISESESSIONS {
	    
	    public static final String PRIMARY_KEY = BaseColumns._ID;
	    public static final String EXERCISEACTIVITY = "exerciseActivity";
	    public static final String EXERCISE_DISPLAY_ACTIVITY = "exerciseDisplayActivity";
	    /**
	     * START_TIME, END_TIME and SUBMIT_TIME are DATETIME, which SQLite gives NUMERIC affinity.
	     * A millisecond count is stored as an integer and a formatted time string stays text.
	     * Where both forms occur, all integers sort before all text.
	     */
	    public static final String START_TIME = "startTime";
	    public static final String END_TIME = "endTime";
	    public static final String START_ENERGY = "startEnergy";
	    public static final String SECONDS_WARPED = "secondsWarped";
	    /**
	     * secondsExercised is INTEGER NOT NULL Default 0. secondsActive is VARCHAR NOT NULL
	     * Default 0, so its default is stored as the text '0'.
	     */
	    public static final String SECONDS_EXERCISED = "secondsExercised";
	    public static final String SECONDSACTIVE = "secondsActive";
	    public static final String STEP_COUNT = "stepCount";
	    public static final String DISTANCE_IN_METERS = "distanceInMeters";
	    public static final String DISTANCE_CLIMBED_IN_METERS = "distanceClimbedInMeters";
	    /**
	     * The value is "isDistanceBased". Like SELF_REPORTED, it is a VARCHAR column, so a true or
	     * false written there is kept as text.
	     */
	    public static final String DISTANCE_BASED = "isDistanceBased";
	    public static final String CALORIES_BURNED = "caloriesBurned";
	    public static final String ID = "id";
	    public static final String METRICS_FILE = "metricsFile";
        public static final String SELF_REPORTED = "isSelfReported";
	    public static final String SUBMIT_TIME = "submitTime";
	    
        /**
         * Run this before CREATE_TABLE when rebuilding exerciseList, because that CREATE has no IF
         * NOT EXISTS.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"exerciseList\";";
        /**
         * STEP_COUNT, the distance columns and SECONDS_WARPED have no NOT NULL or DEFAULT, so an
         * omitted value reads back as NULL rather than 0.
         */
        public static final String CREATE_TABLE = 
            "CREATE TABLE \"exerciseList\" (" +
            "  \"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
            "  \"" + ID  + "\" VARCHAR ," +
            "  \"" + START_TIME + "\" DATETIME ," +
            "  \"" + END_TIME + "\" DATETIME ," +
            "  \"" + SECONDS_EXERCISED + "\" INTEGER NOT NULL Default 0 ," +
            "  \"" + SECONDSACTIVE + "\" VARCHAR NOT NULL Default 0 ," +
            "  \"" + EXERCISEACTIVITY + "\" VARCHAR ," +
            "\""+EXERCISE_DISPLAY_ACTIVITY + "\" VARCHAR ," +
            "  \"" + START_ENERGY + "\" NUMERIC NOT NULL Default 0 ," +
            "  \"" + METRICS_FILE + "\" VARCHAR ," +
            "  \"" + SECONDS_WARPED + "\" INTEGER ," +
            "  \"" + STEP_COUNT + "\" INTEGER ," +
            "  \"" + DISTANCE_IN_METERS + "\" INTEGER ," +
            "  \"" + DISTANCE_CLIMBED_IN_METERS + "\" INTEGER ," +
            "  \"" + SUBMIT_TIME + "\" DATETIME," +
            " \"" + SELF_REPORTED + "\" VARCHAR ," +
            "  \"" + DISTANCE_BASED + "\" VARCHAR," +
            "\""+ CALORIES_BURNED + "\" INTEGER) ";
    	// End Create table statement
	} // End EXERCISESESSIONS
	
	/**
	 * WEIGHT, SLEEP and WATERINTAKE share one layout: a nullable text id, a DATETIME recordedDate,
	 * an offset, and several measurement columns that are each NOT NULL Default 0.
	 */
	public class WEIGHT{
		
		public static final String PRIMARY_KEY = BaseColumns._ID;
		public static final String WEIGHT_ID = "weightId";
		public static final String RECORDED_DATE = "recordedDate";
		/**
		 * OFFSET is INTEGER NOT NULL Default 0 here and in the SLEEP and WATERINTAKE tables.
		 */
		public static final String OFFSET = "offset";
		/**
		 * Integer affinity converts a real only when no part is lost. 73.0 is stored as 73, while
		 * 72.5 stays the real 72.5.
		 */
		public static final String WEIGHT_IN_GRAMS = "weightInGrams";
		public static final String WEIGHT_IN_POUNDS = "weightInPounds";
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"weight\";";
		/**
		 * Nothing in the schema ties weightInGrams to weightInPounds; each is stored only as
		 * written.
		 */
		public static final String CREATE_TABLE = 
				"CREATE TABLE \"weight\" (" +
				"  \"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
				"  \"" + WEIGHT_ID  + "\" VARCHAR ," +
				"  \"" + RECORDED_DATE + "\" DATETIME ," +
				"  \"" + OFFSET + "\" INTEGER NOT NULL Default 0 ," +
				"  \"" + WEIGHT_IN_GRAMS + "\" INTEGER NOT NULL Default 0 ," +
				"  \"" + WEIGHT_IN_POUNDS + "\" INTEGER NOT NULL Default 0 " +
				") ";
		// End Create table statement
	} // End WEIGHT


	/**
	 * The hours, minutes and seconds columns are independent, each defaulting to 0. No constraint
	 * makes them agree with one another.
	 */
	public class SLEEP {
	        
	        public static final String PRIMARY_KEY = BaseColumns._ID;
	        public static final String SLEEP_ID = "sleepId";
	        public static final String RECORDED_DATE = "recordedDate";
	        public static final String OFFSET = "offset";
	        public static final String SLEEP_IN_HOURS = "sleepInHours";
	        public static final String SLEEP_IN_MINUTES = "sleepInMinutes";
	        public static final String SLEEP_IN_SECONDS = "sleepInSeconds";
	        public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"sleep\";";
	        public static final String CREATE_TABLE = 
	                        "CREATE TABLE \"sleep\" (" +
	                        "  \"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
	                        "  \"" + SLEEP_ID  + "\" VARCHAR ," +
	                        "  \"" + RECORDED_DATE + "\" DATETIME ," +
	                        "  \"" + OFFSET + "\" INTEGER NOT NULL Default 0 ," +
	                        "  \"" + SLEEP_IN_HOURS + "\" INTEGER NOT NULL Default 0 ," +
	                        "  \"" + SLEEP_IN_MINUTES + "\" INTEGER NOT NULL Default 0 ," +
	                        "  \"" + SLEEP_IN_SECONDS + "\" INTEGER NOT NULL Default 0" +
	                        ") ";
	        // End Create table statement
	} // End SLEEP
	 
	/**
	 * The liters, ounces and quarts columns are INTEGER, so 1.5 liters is stored as the real 1.5
	 * and 2.0 as the integer 2.
	 */
	public class WATERINTAKE {
	        
	        public static final String PRIMARY_KEY = BaseColumns._ID;
	        public static final String WATER_ID = "waterIntakeId";
	        public static final String RECORDED_DATE = "recordedDate";
	        public static final String OFFSET = "offset";
	        public static final String WATER_INTAKE_IN_LITERS = "waterIntakeInLiters";
	        public static final String WATER_INTAKE_IN_OUNCES = "waterIntakeInOunces";
	        public static final String WATER_INTAKE_IN_QUARTS = "waterIntakeInQuarts";
	        public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"waterInTake\";";
	        public static final String CREATE_TABLE = 
	                        "CREATE TABLE \"waterIntake\" (" +
	                        "  \"" + PRIMARY_KEY + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
	                        "  \"" + WATER_ID  + "\" VARCHAR ," +
	                        "  \"" + RECORDED_DATE + "\" DATETIME ," +
	                        "  \"" + OFFSET + "\" INTEGER NOT NULL Default 0 ," +
	                        "  \"" + WATER_INTAKE_IN_LITERS + "\" INTEGER NOT NULL Default 0 ," +
	                        "  \"" + WATER_INTAKE_IN_OUNCES + "\" INTEGER NOT NULL Default 0 ," +
	                        "  \"" + WATER_INTAKE_IN_QUARTS + "\" INTEGER NOT NULL Default 0" +
	                        ") ";
	        // End Create table statement
	} // End WATERINTAKE

    /**
     * DataLayerConstants.CHATTERTOPIC
     *
     * Columns and SQL statements to create and drop the chatter topics table.
     */
    public class CHATTERTOPIC{
            
            /**
             * This class declares no PRIMARY_KEY field; CREATE_TABLE uses BaseColumns._ID
             * directly. Because name is declared first, _id sits at index 1 in a SELECT *.
             */
            public static final String TOPIC_NAME = "name";
            public static final String TOPIC_DETAILS = "details";
            public static final String TOPIC_ENTITY = "entity";
            /**
             * TOPIC_ORDERING is an INTEGER column, so ORDER BY on it sorts numerically: 2 before
             * 10.
             */
            public static final String TOPIC_ORDERING = "ordering";
            /**
             * subscribed is declared BOOL, which gets NUMERIC affinity, so a 1 or 0 written there
             * stays an integer.
             */
            public static final String TOPIC_SUBSCRIBED = "subscribed";
            public static final String TOPIC_TYPE = "type";
            public static final String TOPIC_VISIBILITY = "visibility";
            /**
             * Run this before CREATE_TABLE when rebuilding chatterTopics, since that CREATE fails
             * if the table still exists.
             */
            public static final String DROP_TABLE = "DROP TABLE IF EXISTS  \"chatterTopics\";";
            
            /* As the data changes this create table sql needs to be updated.*/ 
            public static final String CREATE_TABLE = 
                            "CREATE TABLE \"chatterTopics\" (" +
                            "  \"" + TOPIC_NAME + "\" VARCHAR ," +
                            "  \"" + BaseColumns._ID  + "\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
                            "  \"" + TOPIC_DETAILS + "\" VARCHAR ," +
                            "  \"" + TOPIC_ENTITY + "\" VARCHAR ," +
                            "  \"" + TOPIC_ORDERING + "\" INTEGER ," +
                            " \"" + TOPIC_SUBSCRIBED + "\" BOOL ," +
                            "  \"" + TOPIC_VISIBILITY + "\" INTEGER ," +
                            "  \"" + TOPIC_TYPE + "\" VARCHAR " +
                            ") ";			
            // End Create table statement
            
    } // End CHATTERTOPIC	
    
}

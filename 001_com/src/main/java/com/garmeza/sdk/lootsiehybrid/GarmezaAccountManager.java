package com.garmeza.sdk.lootsiehybrid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This manages the Android Account data for Garmeza.
 * The data is stored under keys that include the app ID.
 * Only one account is kept in the account manager.
 */
public class GarmezaAccountManager {
  private static final String TAG = "Garmeza " + GarmezaAccountManager.class.getSimpleName();

  private final static String GARMEZA_AUTHTOKEN_LABEL = "com.garmeza.sdk.auth.token:";
  private final static String ACCOUNT_TYPE = "com.garmeza.sdk.ACCOUNT_SDK";

  /**
   * Static, so every instance shares the account that was found or created last.
   */
  private static Account account = null;
  private Context mContext = null;

  private final Handler handler = new Handler();

  /**
   * Every user-data key below except the achievement keys ends in ":" plus the app ID. This lets
   * one account hold data for several apps.
   */
  AccountManager accountManager;


  /**
   * Constructor.
   * @param context
   */
  public GarmezaAccountManager(Context context) {
    mContext = context;

    accountManager = AccountManager.get(mContext);

    // DEBUG
    if ( GarmezaGlobals.debugLevel > 0 ) {
      Log.v(TAG, "UserManager: account manager: KEY_ACCOUNT_NAME : " + AccountManager.KEY_ACCOUNT_NAME);
      Log.v(TAG, "UserManager: account manager: KEY_ACCOUNT_TYPE : " + AccountManager.KEY_ACCOUNT_TYPE);
      Log.v(TAG, "UserManager: account manager: KEY_AUTH_TOKEN_LABEL : " + AccountManager.KEY_AUTH_TOKEN_LABEL);
      Log.v(TAG, "UserManager: account manager: KEY_AUTHTOKEN : " + AccountManager.KEY_AUTHTOKEN);
    }

    // read the account information from persistant storage
    readAccount();
  }


  /**
   * Logs the calling uid, warning if no account is given.
   *
   * @param account
   */
  private void checkCallingUidAgainstAuthenticator(Account account) {
    final int uid = Binder.getCallingUid();

    if ( null == account ) {
      Log.w(TAG, "caller uid " + uid + " is different than the authenticator's uid");
    }

    Log.v(TAG, "caller uid " + uid + " is the same as the authenticator's uid");
  }


  /**
   * Reads the first Garmeza account from the account manager.
   * @return The account, or null if there is none or reading failed.
   */
  private Account readAccount() {
    Account result;
    try {
      Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
      // Only the first account is used. When none exists, the shared field keeps whatever value it
      // held before, and that value is returned.
      if (accounts.length > 0) {
        account = accounts[0];
      }
      result = account;
    } catch (Exception e) {
      Logs.e(TAG, "readAccount: exception: " + e.getMessage());
      result = null;
    }
    return result;
  }


  /**
   * Currently does nothing.
   */
  public void clearAchievementsToResend() {
  }


  /**
   * Replaces any existing Garmeza accounts with one for this user, either a named account or a Guest
   * account, and stores the auth token and the user info in it.
   * @param user
   * @param authToken
   * @return
   */
  public User createUser(User user, String authToken) {

    // DEBUG
    if (GarmezaGlobals.debugLevel > 0) {
      Log.v(TAG, "createUser: email:" + user.email);
    }

    // delete any existing accounts for this application
    try {
      // Old accounts are removed with no callback, so the new account is added without waiting for
      // removal to finish. An account with the same name as the new one is kept and reused.
      String accountName = user.isGuest ? "Guest" : user.getDisplayName();
      Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
      if ((null != accounts) && (accounts.length > 0)) {
        for (Account account: accounts) {
          if (!account.name.equals(accountName)) {
            accountManager.removeAccount(account, null, null);
          }
        }
      }

      // create the one account we will store the login information in
      if (user.isGuest) {
        account = new Account("Guest", ACCOUNT_TYPE);
      } else {
        account = new Account(user.getDisplayName(), ACCOUNT_TYPE);
      }

      // The empty password means the account only acts as a key-value store.
      accountManager.addAccountExplicitly(account, "", null);

      String appId = GarmezaEngine.getInstance().getAppId();

      accountManager.setUserData(account, GARMEZA_AUTHTOKEN_LABEL + appId, authToken);

      if (user.isGuest) {
        // getUser reads this key, not IS_GUEST, to rebuild isGuest. Both must use ACCOUNT_TYPE +
        // ":" + appId.
        accountManager.setUserData(account, ACCOUNT_TYPE + ":" + appId, "Guest");
      }

      // save the user info we have
      saveUserInfo(user);

    } catch (Exception e) {
      Logs.e(TAG, "createUser: exception: " + e.getMessage());
    }

    return user;
  }



  /**
   * Makes a lookup key for the user achievements based on application.
   *
   * @return
   */
  public String getUniqueUserAchievementsKey() {
    final StringBuilder key = new StringBuilder();
    // Gives "ACHIEVEMENTS:" plus the app ID. It must match the key that getUser reads.
    key.append("ACHIEVEMENTS");
    key.append(":");
    key.append(GarmezaEngine.getInstance().getAppId());
    return key.toString();
  }


  /**
   * Makes a lookup key for the user achievements to resend based on application.
   *
   * @return
   */
  public String getUniqueUserResendAchievementsKey() {
    final StringBuilder key = new StringBuilder();
    key.append("RESEND_ACHIEVEMENTS");
    key.append(":");
    key.append(GarmezaEngine.getInstance().getAppId());
    return key.toString();
  }


  /**
   * Reads the User info from the account manager.
   * @return The User if an account exists, else null.
   */
  public User getUser() {

    if ( GarmezaGlobals.debugLevel > 0 ) {
      Log.v(TAG, "getUser:");
    }

    User user = null;
    try {
      if (null == account) {
        // Retries the lookup once, so a getUser call can pick up an account added after
        // construction.
        readAccount();
      }

      // if we have the account still, then they have logged in.
      if (null != account) {
        user = new User();
        String appId = GarmezaEngine.getInstance().getAppId();

        user.firstName = accountManager.getUserData(account, "FIRST_NAME" + ":" + appId);
        user.lastName = accountManager.getUserData(account, "LAST_NAME" + ":" + appId);
        user.email = accountManager.getUserData(account, "EMAIL" + ":" + appId);

        String achievedLpText = accountManager.getUserData(account, "ACHIEVED_LP" + ":" + appId);
        String totalLpText = accountManager.getUserData(account, "TOTAL_LP" + ":" + appId);
        String oldLpText = accountManager.getUserData(account, "OLD_LP" + ":" + appId);

        // isDigitsOnly rejects a sign, so a stored "-5" is skipped and the field keeps its
        // default. A digit string longer than an int can hold throws. The outer catch then returns
        // this partly filled user.
        if  ( !TextUtils.isEmpty(achievedLpText) && TextUtils.isDigitsOnly(achievedLpText) ) {
          user.achievedLp = Integer.valueOf(achievedLpText);
        }

        if  ( !TextUtils.isEmpty(totalLpText) && TextUtils.isDigitsOnly(totalLpText) ) {
          user.totalLp = Integer.valueOf(totalLpText);
        }

        if  ( !TextUtils.isEmpty(oldLpText) && TextUtils.isDigitsOnly(oldLpText) ) {
          user.oldLp = Integer.valueOf(oldLpText);
        }

        user.isGuest = "Guest".equalsIgnoreCase(accountManager.getUserData(account, ACCOUNT_TYPE + ":" + appId));

        user.achievements = strToAchievements(accountManager.getUserData(account, getUniqueUserAchievementsKey()));
      } else {
        Log.w(TAG, "getUser: no accounts!");
      }

    } catch (Exception e) {
      Logs.e(TAG, "getUser: exception: " + e.getMessage());
    }

    return user;
  }


  /**
   * Gets the achievements for this user.
   * @return
   */
  public List<Achievement> getUserAchievements() {
    return getUserAchievements(getUniqueUserAchievementsKey());
  }


  /**
   * Gets the user achievements not yet sent to the server.
   * @return
   */
  public List<Achievement> getUserAchievementsToResend() {
    return getUserAchievements(getUniqueUserResendAchievementsKey());
  }


  /**
   * Reads the achievements stored under a key.
   * @param key
   * @return
   */
  private List<Achievement> getUserAchievements(String key) {
    if (GarmezaGlobals.debugLevel > 0) {
      Log.v(TAG, "getUserAchievements: " + key);
    }

    List<Achievement> userAchievements = new ArrayList<Achievement>(0);

    // Unlike the save methods, this never calls readAccount. With no cached account it returns an
    // empty list.
    if ( null != account ) {
      userAchievements = strToAchievements(accountManager.getUserData(account, key));
    }

    return userAchievements;
  }


  /**
   * Guest login is not done here.
   * @return always false
   */
  public boolean loginAsGuest() {
    if ( GarmezaGlobals.debugLevel > 0 ) {
      Log.v(TAG, "UserManager: loginAsGuest" );
    }

    boolean isGuestLoginSuccessful = false;

    return isGuestLoginSuccessful;
  }



  /**
   * Builds a callback but does not remove the account; use removeAccount() for that.
   */
  public void logout() {

    AccountManagerCallback<Boolean> accountManagerCallback = new AccountManagerCallback<Boolean>() {
      @Override
      public void run(AccountManagerFuture<Boolean> future) {
        try {
          Log.v(TAG, "logout: AccountManagerCallback: " + Boolean.toString(future.getResult()));

        } catch (OperationCanceledException e) {
          e.printStackTrace();
        } catch (AuthenticatorException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    };

  }


  /**
   * Remove any saved account, sometimes we will want to remove the account even if the user is not
   * logged in or they are only a guest.
   */
  public void removeAccount() {

    AccountManagerCallback<Boolean> accountManagerCallback = new AccountManagerCallback<Boolean>() {
      @Override
      public void run(AccountManagerFuture<Boolean> future) {
        try {
          Log.v(TAG, "logout: AccountManagerCallback: " + Boolean.toString(future.getResult()));

        } catch (OperationCanceledException e) {
          e.printStackTrace();
        } catch (AuthenticatorException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    };

    try {
      if ( null != account ) {
        accountManager.removeAccount(account, accountManagerCallback, null);
        account = null;
      } else {
        Log.v(TAG, "logout: no account to remove from account manager");
      }

    } catch (Exception e) {
      Logs.e(TAG, "removeAccount: exception: " + e.getMessage());
    }
  }


  /**
   * Ask for a password reset.
   * @param email
   * @return String - an error message if the email is empty, else an empty string.
   */
  public String resetUserPassword(String email) {
    String errorMsg = "";

    if ( TextUtils.isEmpty(email) ) {
      errorMsg = mContext.getString(RUtil.getStringId(mContext, "com_garmeza_login_activity_text_email_wrong"));
    }

    return errorMsg;
  }


  /**
   * Save the achievements the user has acquired.
   * This will merge them to any previously saved achievements, but it does filter out any duplicate
   * achievements.
   *
   * @param achievements
   */
  public void saveAchievements(List<Achievement> achievements) {
    saveAchievements(getUniqueUserAchievementsKey(), achievements);
  }


  /**
   * Save all the achievements to a key.
   * @param key
   * @param userAchievements
   */
  private void saveAchievements(String key, List<Achievement> userAchievements) {
    if (null == userAchievements) {
      Log.w(TAG, "UserManager: saveAchievements: userAchievements is null!");
    } else {
      try {
        // save the users achievements - they get saved by app...
        List<Achievement> achievementsToSave = new ArrayList<Achievement>(userAchievements);

        // readAccount is only tried when no account is cached. If both are null, nothing is
        // written.
        if ((null == account) && (null == readAccount())) {
          // no account
          if (GarmezaGlobals.debugLevel > 0) {
            Log.v(TAG, "saveAchievements: no account exists!");
          }
        } else {
          // DEBUG
          if (GarmezaGlobals.debugLevel > 0) {
            Log.v(TAG, "saveAchievements: " + key);
          }

          String data = accountManager.getUserData(account, key);
          List<Achievement> savedAchievements = new ArrayList<Achievement>();
          if (!TextUtils.isEmpty(data)) {
            savedAchievements.addAll(strToAchievements(data));

            // remove any achievements from the list to save if they have already been saved
            achievementsToSave.removeAll(savedAchievements);
          }

          JSONArray jsonAchievementArray = new JSONArray();

          // now add the achievements added this cycle
          savedAchievements.addAll(achievementsToSave);
          // An achievement whose toJson throws is left out. The rewrite below drops it from
          // storage.
          for (Achievement achievement : savedAchievements) {
            try {
              jsonAchievementArray.put(achievement.toJson());
            } catch (JSONException ex) {
              //Swallow the exception and keep going.
            }
          }

          // Replaces the whole value under the key with the merged list.
          accountManager.setUserData(account, key, jsonAchievementArray.toString());
        }
      } catch (Exception e) {
        Logs.e(TAG, "saveAchievements: exception: " + e.getMessage());
      }
    }
  }


  /**
   * Appends the specified achievements to those saved for resending.
   *
   * @param userAchievements
   */
  @SuppressWarnings("unchecked")
  public void saveAchievementsToResend(List<Achievement> userAchievements) {
    try {
        if ((null == account) && (null == readAccount())) {
          // no account
          if (GarmezaGlobals.debugLevel > 0) {
            Log.v(TAG, "saveAchievementsToResend: no account exists!");
          }
        } else {
          // DEBUG
          if (GarmezaGlobals.debugLevel > 0) {
            Log.v(TAG, "saveAchievementsToResend: " + getUniqueUserResendAchievementsKey());
          }

          String data = accountManager.getUserData(account, getUniqueUserResendAchievementsKey());
          JSONArray jsonAchievementArray = new JSONArray();
          List<Achievement> achievements = strToAchievements(data);
          // No duplicate filtering here, unlike saveAchievements. A null list throws, and the
          // outer catch only logs it.
          achievements.addAll(userAchievements);
          for (Achievement achievement : achievements) {
            try {
              jsonAchievementArray.put(achievement.toJson());
            } catch (JSONException ex) {
              //Swallow the exception and keep going.
            }
          }

          accountManager.setUserData(account, getUniqueUserResendAchievementsKey(), jsonAchievementArray.toString());
        }

    } catch (Exception e) {
      Logs.e(TAG, "saveAchievementsToResend: exception: " + e.getMessage());
    }
  }


  /**
   * Save the current user's info in the persistent manager.
   */
  public void saveUserInfo(User user) {

    try {

      // handle names
      if (TextUtils.isEmpty(user.firstName) && TextUtils.isEmpty(user.lastName)) {
        if (!TextUtils.isEmpty(user.email)) {
          // use the part of the email before the @ as the first name
          String firstName = user.email;
          int index = firstName.indexOf("@");
          // For "ab@cd" the index is 2, giving "ab". An email that starts with "@" gives index 0
          // and leaves the name unset.
          if ( index > 0 ) {
            firstName = firstName.substring(0, index);
            user.firstName = firstName;
          }
        }
      }

      // When there is no account, the fields are not stored, but the name step and the achievement
      // save still run.
      if ( (null != account) || (null != readAccount()) ) {
        String appId = GarmezaEngine.getInstance().getAppId();

        accountManager.setUserData(account, "FIRST_NAME" + ":" + appId, user.firstName);
        accountManager.setUserData(account, "LAST_NAME" + ":" + appId, user.lastName);
        accountManager.setUserData(account, "EMAIL" + ":" + appId, user.email);


        // Numbers are stored as decimal text and parsed back in getUser.
        accountManager.setUserData(account, "TOTAL_LP" + ":" + appId, "" + user.totalLp);
        accountManager.setUserData(account, "ACHIEVED_LP" + ":" + appId, "" + user.achievedLp);


        // Stored under IS_GUEST, but getUser takes isGuest from the ACCOUNT_TYPE key that
        // createUser writes.
        accountManager.setUserData(account, "IS_GUEST" + ":" + appId, "" + user.isGuest);
        accountManager.setUserData(account, "OLD_LP" + ":" + appId, "" + user.oldLp);

        accountManager.setUserData(account, "PHOTO_URL" + ":" + appId, user.userimg);
      }

      // always SAVE THE ACHIEVEMENTS...
      saveAchievements(user.achievements);

    } catch (Exception e) {
      Logs.e(TAG, "saveUserInfo: exception: " + e.getMessage());
    }
  }


  /**
   * Stores the total LP and the old LP for the current account.
   *
   * @param totalLp
   * @param oldlp
   */
  public void updateUsersLp(int totalLp, int oldlp) {
    try {
      if ( (null != account) || (null != readAccount()) ) {
        String appId = GarmezaEngine.getInstance().getAppId();
        // The first argument is written under TOTAL_LP, and ACHIEVED_LP is left unchanged.
        accountManager.setUserData(account, "TOTAL_LP" + ":" + appId, "" + totalLp);
        accountManager.setUserData(account, "OLD_LP" + ":" + appId, "" + oldlp);
      }
    } catch (Exception e) {
      Logs.e(TAG, "updateUsersLp: exception: " + e.getMessage());
    }
  }


  /**
   * Loads the achievements from a json string.
   *
   * @param achievementString
   * @return
   */
  private static List<Achievement> strToAchievements(String achievementString) {
    // Always returns a non-null, mutable list, so callers can addAll to it. Null or empty input
    // gives an empty list.
    List<Achievement> achievementList = new LinkedList<Achievement>();

    if (null != achievementString && achievementString.length() > 0) {
      JSONArray achievementsJsonArray;
      try {
        // If the whole string is not a JSON array, the result is an empty list.
        achievementsJsonArray = new JSONArray(achievementString);
        int count = achievementsJsonArray.length();
        for (int i = 0; i < count; ++i) {
          try {
            // An element that is not an object, or that fails to parse, is skipped while the rest
            // are kept.
            JSONObject jsonObject = achievementsJsonArray.getJSONObject(i);
            Achievement achievement = new Achievement();
            achievement.parseFromJSON(jsonObject);
            achievementList.add(achievement);
          } catch (JSONException ex) {
            ex.printStackTrace();
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return achievementList;
  }
}

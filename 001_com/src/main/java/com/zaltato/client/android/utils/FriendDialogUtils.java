package com.zaltato.client.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;

import org.json.JSONObject;

/**
 * Holds only static members. The constructor throws, so even reflective instantiation fails.
 */
public final class FriendDialogUtils {

  private FriendDialogUtils() {
    throw new AssertionError("Cannot instantiate " + FriendDialogUtils.class.getName());
  }

  /**
   * Public form of the callbacks with the result fixed to Boolean, for the friend tasks below.
   */
  public static interface FriendCallbacks extends FriendTaskCallbacks<Boolean> {};

  /**
   * A foundation that should be built upon to create callbacks for any
   * FriendTask.
   */
  private static interface FriendTaskCallbacks<Result> {
    public void onPreExecute();

    public void onPostExecute(Result success);
  }

  /**
   * This class provides a foundation that should be built upon for all friend
   * tasks. It takes in callbacks to give a place to react to onPreExecute and
   * onPostExecute.
   * 
   * @param <Params>
   * @param <Progress>
   * @param <Result>
   */
  private static abstract class FriendTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    // An empty implementation of callbacks to avoid null-ing everything.
    protected final FriendTaskCallbacks<Result> EMPTY_CALLBACKS = new FriendTaskCallbacks<Result>() {
      public void onPreExecute() {
        /* blank on purpose */
      }

      public void onPostExecute(Result result) {
        /* blank on purpose */
      }
    };
    /**
     * Never null: it starts as the empty callbacks and setCallbacks maps null back to them. The
     * constructor does not store its callbacks argument, so callers install them through
     * setCallbacks.
     */
    private FriendTaskCallbacks<Result> mCallbacks = EMPTY_CALLBACKS;
    protected final String userId;

    public FriendTask(Context context, FriendTaskCallbacks<Result> callbacks) {
      super();
      // The user id is read from preferences when the task is built. It is sent with every request
      // and, when adding a friend, placed in the payload.
      userId = PreferenceHelper.getStringPreference(context, "UserPreferences", "uuid");
    }

    @Override
    protected final void onPreExecute() {
      // This method is final, so a subclass cannot skip the callback before doInBackground runs.
      super.onPreExecute();
      // We set this to be final so we are sure the callbacks are executed.
      mCallbacks.onPreExecute();
    }

    @Override
    protected void onPostExecute(Result success) {
      // Subclasses call super first, so the callback runs before their toast is shown.
      super.onPostExecute(success);
      // We don't set this to final so subclasses call this method.
      mCallbacks.onPostExecute(success);
    }

    public final void setCallbacks(FriendTaskCallbacks<Result> callbacks) {
      mCallbacks = callbacks == null ? EMPTY_CALLBACKS : callbacks;
    }
  }

  private static class AddFriendTask extends FriendTask<Void, Void, Boolean> {
    private final String socializeId;
    /** This toast lets the user know they successfully sent a friend request. */
    private final Toast SUCCESS_TOAST;
    /** This toast lets the user know that something went wrong with their request. */
    private final Toast FAILURE_TOAST;

    public AddFriendTask(Activity activity, String socializeId, FriendCallbacks callbacks) {
      super(activity, callbacks);
      this.socializeId = socializeId;
      // The toasts are created here on the constructing thread, which is the UI thread when the
      // dialogs below build the task, and are only shown later in onPostExecute.
      SUCCESS_TOAST = Toast.makeText(activity, Funcs.getValueFromString(R.string.Toast_Friendrequestwassent, activity),
          Toast.LENGTH_SHORT);
      FAILURE_TOAST = Toast.makeText(activity,
          Funcs.getValueFromString(R.string.Toast_OhnoThefriendrequestfailed, activity), Toast.LENGTH_SHORT);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // Returns false only when building or sending the request throws.
      Boolean result = true;
      try {
        // Retrieve the URL for request
        String url = APIConstants.SOCIAL_BEFRIEND_URL + socializeId;
        // Make the request!
        JSONObject object = new JSONObject();
        // The payload carries the user's own id converted by
        // CustomBase64NXRScheme.convertHexUUIDToBase64String. The target user appears only in the
        // URL.
        object.put("url", "nxr://appUser/befriend#uuid=" + CustomBase64NXRScheme.convertHexUUIDToBase64String(userId));
        WebServiceHelper.INSTANCE.postOnWebService(url, object.toString(), userId);
      } catch (Exception e) {
        // The exception itself should probably be logged somwhere.
        result = false;
      }
      return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      // The result is a boxed Boolean, so a null result also shows the failure toast.
      if (result != null && result) {
        SUCCESS_TOAST.show();
      } else {
        FAILURE_TOAST.show();
      }
    }
  }

  private static class RemoveFriendTask extends FriendTask<Void, Void, Boolean> {
    private Activity activity;
    private final String friendId;
    private final boolean twoWay;
    /** This toast lets the user know they successfully removed a friend. */
    private final Toast SUCCESS_TOAST;
    /** This toast lets the user know that something went wrong with their request. */
    private final Toast FAILURE_TOAST;

    public RemoveFriendTask(Activity activity, String friendId, boolean twoWay, FriendCallbacks callbacks) {
      super(activity, callbacks);
      this.activity = activity;
      // The Flurry session opened here is closed in onPostExecute, so the event logged in
      // doInBackground falls inside it.
      FlurryHelper.startSession(activity);
      this.friendId = friendId;
      this.twoWay = twoWay;
      SUCCESS_TOAST = Toast.makeText(activity, Funcs.getValueFromString(R.string.Toast_Refreshfriendslisttoseeupdates, activity), Toast.LENGTH_SHORT);
      FAILURE_TOAST = Toast.makeText(activity,
          Funcs.getValueFromString(R.string.Toast_OhnoTheunfriendrequestfailed, activity), Toast.LENGTH_SHORT);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      Boolean result = true;
      try {
        // Retrieve the URL for request
        String url = APIConstants.API_ENDPOINT + "follow/" + friendId + "?twoWay=" + (twoWay ? "y" : "n");
        // Make the request!
        WebServiceHelper.INSTANCE.deleteFromWebService(url, userId);
        // Send data to Flurry!
        FlurryHelper.logEvent("A:RemoveFriend");

      } catch (Exception e) {
        // The exception itself should probably be logged somwhere.
        result = false;
      }
      return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // The session is ended before the callbacks and toast run, whether or not the request
      // succeeded.
      FlurryHelper.endSession(activity);
      super.onPostExecute(result);
      if (result != null && result) {
        SUCCESS_TOAST.show();
      } else {
        FAILURE_TOAST.show();
      }
    }
  }

  private static class BlockFriendTask extends FriendTask<Void, Void, Boolean> {
    private final String friendId;
    /** This toast lets the user know they successfully blocked a friend. */
    private final Toast SUCCESS_TOAST;
    /** This toast lets the user know that something went wrong with their request. */
    private final Toast FAILURE_TOAST;

    public BlockFriendTask(Activity activity, String friendId, FriendCallbacks callbacks) {
      super(activity, callbacks);
      this.friendId = friendId;
      SUCCESS_TOAST = Toast.makeText(activity, Funcs.getValueFromString(R.string.Toast_Refreshfriendslisttoseeupdates, activity), Toast.LENGTH_SHORT);
      FAILURE_TOAST = Toast.makeText(activity,
          Funcs.getValueFromString(R.string.Toast_OhnoTheblockrequestfailed, activity), Toast.LENGTH_SHORT);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      Boolean result = true;
      try {
        // Retrieve the URL for request
        String url = APIConstants.API_ENDPOINT + "block/" + friendId;
        // Make the request!
        WebServiceHelper.INSTANCE.deleteFromWebService(url, userId);
      } catch (Exception e) {
        // The exception itself should probably be logged somwhere.
        result = false;
      }
      return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      if (result != null && result) {
        SUCCESS_TOAST.show();
      } else {
        FAILURE_TOAST.show();
      }
    }
  }

  /**
   * This method provides a Dialog that asks a user if they want to add a given
   * user to their friends list. The server must be hit with the socializeId for
   * this method. The {@code callbacks} object requires an implementation of the
   * {@code FriendCallbacks} interface.
   * 
   * @param socializeId
   *          The socialize ID for the user to be added.
   * @param callbacks
   *          A callbacks object with onPre and onPost tasks.
   * @return Dialog A dialog window to confirm the add.
   */
  public static Dialog getAddFriendDialog(final Activity activity, final String socializeId, final FriendCallbacks callbacks) {
    // onClick listener for when they confirm wanting to friend this user.
    DialogInterface.OnClickListener yesOnClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Initialize the task, set callbacks, and execute the task.
        AddFriendTask task = new AddFriendTask(activity, socializeId, callbacks);
        // The task constructor does not keep the callbacks, so this call is what attaches them.
        task.setCallbacks(callbacks);
        task.execute();
      }
    };

    // Create the Dialog
    AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(true).setTitle("Add friend?")
        .setMessage("Are you sure you want to send a friend request to this user? Upon confirmation you will see them in your friends list.")
        .setPositiveButton("Send Request", yesOnClickListener).setNegativeButton("Cancel", null).create();

    // Return the dialog
    return dialog;
  }

  /**
   * This method creates a Dialog that allows a user to verify they want to
   * unfriend a user or block that user. This method can hit the server so
   * requires a {@code friendId} to remove or block.
   * 
   * @param friendId
   *          The database ID for this friend.
   * @param callbacks
   *          A callbacks object with onPre and onPost tasks.
   * @return Dialog A dialog window to confirm the removal or block.
   */
  public static Dialog getRemoveFriendDialog(final Activity activity, final String friendId, final FriendCallbacks callbacks) {
    // Create the Dialog
    final Dialog dialog = new Dialog(activity, R.style.AdDialog);
    dialog.setContentView(R.layout.remove_friend_custom_dialog);
    dialog.setTitle("Remove friend?");

    // Find our buttons to respond to clicks.
    Button unfollow = (Button) dialog.findViewById(R.id.btnUnfollow);
    unfollow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Initialize the task, set callbacks, and execute the task.
        RemoveFriendTask task = new RemoveFriendTask(activity, friendId, false, callbacks);
        task.setCallbacks(callbacks);
        task.execute();
        // The dialog is closed right after the task starts. The task keeps the activity, so its
        // toast still shows once the dialog is gone.
        dialog.dismiss();
      }
    });

    Button unfriend = (Button) dialog.findViewById(R.id.btnUnfriend);
    unfriend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Initialize the task, set callbacks, and execute the task.
        RemoveFriendTask task = new RemoveFriendTask(activity, friendId, true, callbacks);
        task.setCallbacks(callbacks);
        task.execute();
        dialog.dismiss();
      }
    });

    Button block = (Button) dialog.findViewById(R.id.btnBlockFriend);
    block.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Initialize the task, set callbacks, and execute the task.
        BlockFriendTask task = new BlockFriendTask(activity, friendId, callbacks);
        task.setCallbacks(callbacks);
        task.execute();
        dialog.dismiss();
      }
    });

    // We want this dialog to be cancelabe in the traditional sense.
    dialog.setCancelable(true);
    // Unlike getAddFriendDialog, which returns its dialog without showing it, this method shows
    // the dialog before returning it.
    dialog.setCanceledOnTouchOutside(true);
    // Make sure the dialog is shown.
    dialog.show();

    // Return the dialog
    return dialog;
  }

  /**
   * This method provides an empty implementation of the
   * {@code FriendCallbacks}. Simply don't implement anything on this object.
   */
  public static class SimpleFriendCallbacks implements FriendCallbacks {
    /**
     * Empty implementation. Subclass it and override only the callback you need.
     */
    @Override
    public void onPreExecute() {
      /* purposely blank */
    }

    @Override
    public void onPostExecute(Boolean success) {
      /* purposely blank */
    }
  }
}

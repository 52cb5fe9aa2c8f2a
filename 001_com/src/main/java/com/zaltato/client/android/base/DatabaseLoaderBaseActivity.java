/*
 * Base activity that ties lifecycle callbacks to data loading and orientation tracking. On each
 * resume it first calls the subclass's fetchAndLoadDataOnUIThread. It then starts a background
 * thread that runs fetchData and posts uiUpdater, which calls loadData and dismisses the progress
 * dialog. Last, it starts a fresh DatabaseUpdateAsyncTask that runs updateQueries and calls
 * updateUIAfterDbUpdate only while the activity is registered, a flag set in onResume and cleared
 * in onPause. mOrientation holds the orientation seen at the last start, so comparing it with the
 * current configuration detects a rotation across stop and start.
 */
package com.zaltato.client.android.base;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;
import com.sessionm.api.SessionM;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public abstract class DatabaseLoaderBaseActivity extends ActionBarActivity
		implements IViewHandler {
	public Kiip.Callback mRequestListener = new Kiip.Callback(){
		public void onFailed(Kiip kiip, Exception exception) {
		}

		public void onFinished(Kiip kiip, Poptart poptart) {
		}
	};
	/**
	 * Replaced with a new task on every resume; registerForUpdate and unregisterForUpdate act on
	 * whichever task is current.
	 */
	DatabaseUpdateAsyncTask dbThread;

	public NxrActionBarMenuHelper getActionBarMenuHelper() {
		return mActionBarHelper;
	}

	private NxrActionBarMenuHelper mActionBarHelper;

	protected class DatabaseUpdateAsyncTask extends
			AsyncTask<Void, Void, Boolean> {
		/**
		 * Written by register/unregister on the UI thread and read in onPostExecute, which
		 * AsyncTask also runs on the UI thread.
		 */
		boolean activityIsRegistered = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean finished = true;
			// Any exception from updateQueries turns the result false, so the UI refresh is
			// skipped instead of the task failing.
			try {
				updateQueries();
				

			} catch (Exception exception) {
				finished = false;
			}
			return finished;
		}

		protected void onPostExecute(Boolean result) {
			// A task from an earlier resume stays unregistered, because onPause cleared its flag
			// and later resumes flag only the new task.
			if (activityIsRegistered && result) {
				updateUIAfterDbUpdate();
			}
		}

	}
	/**
	 * Returns null when the application is not a BaseApplication, so callers must check before
	 * use.
	 */
	public BaseApplication getApplicationDelegate() {
		return (getApplication() instanceof BaseApplication) ? (BaseApplication) getApplication()
				: null;
	}

private static final String BUNDLE_OLD_ORIENTATION = "_old_orientation";

private static final String TAG = "Lifecycle";

private static final boolean DEBUG = false;

protected Handler handler = new Handler();

protected ProgressDialog progressDialog = null;

protected Runnable uiUpdater = new Runnable() {
		public void run() {
			postInit();
		}
	};

/**
 * Orientation recorded at the last onStart, or restored in onCreate; a mismatch with the current
 * configuration means a rotation is under way.
 */
private int mOrientation;

protected abstract void updateQueries();

protected abstract void updateUIAfterDbUpdate();
/**
 * Hook for when the Activity is about to change orientation; called from
 * onStop.
 * 
 * @param orientation
 */
public void onWillChangeOrientation(int orientation) {
}

public DatabaseLoaderBaseActivity() {
}

@Override
public void onSaveInstanceState(Bundle outState) {
	// Saved only during a rotation, so the recreated activity can compare against the pre-rotation
	// value in onStart.
	if (isChangingOrientation()) {
		outState.putInt(BUNDLE_OLD_ORIENTATION, mOrientation);
	}
	super.onSaveInstanceState(outState);
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// Paired with the pop in onBackPressed to keep a stack of activity names.
	Factory.pushActivityName(this.getClass().getSimpleName());
	
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	if (getApplication() instanceof BaseApplication) {
		// Hook for Application
		((BaseApplication) getApplication()).onActivityCreate(this);
	}

	// Example: after a rotation from portrait, the bundle holds the portrait value, so it differs
	// from the new configuration and onStart reports the change; on first launch it equals the
	// current orientation.
	mOrientation = (savedInstanceState != null && savedInstanceState
			.containsKey(BUNDLE_OLD_ORIENTATION)) ? savedInstanceState
			.getInt(BUNDLE_OLD_ORIENTATION) : getResources()
			.getConfiguration().orientation;
	
	// initComponents runs before setListeners, so listeners can attach to views created there.
	initComponents();
	setListeners();
}

@Override
public void onStart() {
	SessionM.getInstance().onActivityStart(this);
	super.onStart();
	if (getApplication() instanceof BaseApplication) {
		// Hook for Application
		((BaseApplication) getApplication()).onActivityStart(this);
	}
	// Report the old orientation first, then record the current one so later checks compare
	// against it.
	if (isChangingOrientation()) {
		onDidChangeOrientation(mOrientation);
	}
	mOrientation = getResources().getConfiguration().orientation;
}

/**
 * Hook for when the Activity finished changing orientation; called from
 * onStart.
 * 
 * @param oldOrientation
 */
public void onDidChangeOrientation(int oldOrientation) {
}

@Override
public void onResume() {
	SessionM.getInstance().onActivityResume(this);
	super.onResume();

	Factory.setCurrentActivity(this);
	
	// All three loads are started on every resume, not only the first: the synchronous load, then
	// the background fetch, then the database task.
	fetchAndLoadDataOnUIThread();

	startExpensiveOperation();

	if (getApplication() instanceof BaseApplication) {
		// Hook for Application
		((BaseApplication) getApplication()).onActivityResume(this);
	}

	dbThread = new DatabaseUpdateAsyncTask();
	dbThread.execute();
	// Setting the flag after execute is enough, since onPostExecute runs on the UI thread and
	// cannot run before onResume returns.
	registerForUpdate();
}
@Override
public void onPause() {
	SessionM.getInstance().onActivityPause(this);
	super.onPause();
	if (getApplication() instanceof BaseApplication) {
		// Hook for Application
		((BaseApplication) getApplication()).onActivityPause(this);
	}
	// Clears the flag so a task still running does not update the UI after the pause.
	unregisterForUpdate();
}

public void registerForUpdate(){
	dbThread.activityIsRegistered = true;
}
public void unregisterForUpdate(){
	dbThread.activityIsRegistered = false;
}
@Override
public void onStop() {
	SessionM.getInstance().onActivityStop(this);
	super.onStop();
	if (getApplication() instanceof BaseApplication) {
		// Hook for Application
		((BaseApplication) getApplication()).onActivityStop(this);
	}
	if (isChangingOrientation()) {
		// Passes the new orientation while mOrientation still holds the old one.
		onWillChangeOrientation(getResources().getConfiguration().orientation);
	}
}


@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	// Toggles the navigation drawer when a helper was set; the key is consumed even when no helper
	// exists.
	case KeyEvent.KEYCODE_MENU:
		if(getActionBarMenuHelper()!=null){
			if(getActionBarMenuHelper().isMenuOpened()){
				getActionBarMenuHelper().getDrawerLayout().closeDrawer(getActionBarMenuHelper().getDrawerListView());
			}
			else{
				if(getActionBarMenuHelper().getDrawerLayout()!=null && getActionBarMenuHelper().getDrawerListView()!=null)
					getActionBarMenuHelper().getDrawerLayout().openDrawer(getActionBarMenuHelper().getDrawerListView());
			}
		}
		break;

	default:
		return super.onKeyDown(keyCode, event);
	}
	return true;
}

@Override
public void onBackPressed() {
    super.onBackPressed();
   
    // Guards the pop against an empty name stack.
    if(Factory.getActivityStackSize()>0){
    	Factory.popActivityName();	
    }
        
}
public boolean isChangingOrientation() {
	Configuration config = getResources().getConfiguration();
	if (mOrientation != config.orientation) {
		return true;
	}
	return false;
}
@Override
public void startActivity(final Intent i) {
	super.startActivity(i);
	// Every started activity gets the application's transition. This assumes the application is a
	// ZaltatoApplication, otherwise the cast throws.
	getZaltatoApplication().overridePendingTransitions(this);
}

private ZaltatoApplication getZaltatoApplication() {
	return (ZaltatoApplication) getApplication();
}

protected void startExpensiveOperation() {
	// fetchData runs off the UI thread; uiUpdater is posted to the handler created with the
	// activity, so loadData runs on the UI thread.
	Thread thread = new Thread() {

		public void run() {
			fetchData();
			handler.post(uiUpdater);
		}
	};

	thread.start();
}

protected void showDialog() {
	try {
		progressDialog = Funcs.getProgressDialog(this);
	} catch (Exception ex) {

	}
}

/**
 * Also absorbs the exception raised when no dialog was ever created.
 */
protected void dismissDialog() {
	try {
		progressDialog.dismiss();
	} catch (Exception ex) {

	}
}

public abstract void fetchData();

public abstract void fetchAndLoadDataOnUIThread();

/**
 * Not called in this class; a subclass calls it to show the dialog that postInit dismisses.
 */
protected void preInit() {
	showDialog();
}

protected void postInit() {
	loadData();
	dismissDialog();
}

/**
 * Assumes the application is a ZaltatoApplication; the cast throws otherwise.
 */
protected DataLayer getDataLayer() {
	Application app = getApplication();
	return ((ZaltatoApplication) app).getDataLayerInstance();
}

public void setActionBarMenuHelper(NxrActionBarMenuHelper helper){
	mActionBarHelper = helper;
}

	
}

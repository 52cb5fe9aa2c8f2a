/*
 * Activity base that reports each lifecycle step to SessionM, and to the application when it is a
 * BaseApplication, and keeps Factory's stack of activity names. It also starts a Kiip session on
 * create and tracks orientation across recreation: onStop sees the mismatch and calls
 * onWillChangeOrientation, onSaveInstanceState stores the old value, and the next instance's
 * onStart reports it through onDidChangeOrientation. The menu key toggles a navigation drawer
 * through an optional helper.
 */
package com.zaltato.client.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.facebook.AppEventsLogger;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.model.Factory;
import com.sessionm.api.SessionM;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

/**
 * Base activity that tracks the lifecycle like BaseActivity and starts
 * a Kiip session when created.
 *
 */
public class BaseKiipActivity extends ActionBarActivity {
	private static final String TAG = "Lifecycle";
    private static final boolean DEBUG = false;
    /**
     * Bundle key for the orientation from before a recreation, read back in onCreate.
     */
    private static final String BUNDLE_OLD_ORIENTATION = "_old_orientation";
    
    /**
     * Orientation last seen by this instance, compared with the live configuration by
     * isChangingOrientation.
     */
    private int mOrientation;
    
	/**
	 * Null until setActionBarMenuHelper is called; while null, the menu key is consumed without
	 * touching any drawer.
	 */
	private NxrActionBarMenuHelper mActionBarHelper;
	
    /**
     * Kiip callback whose finished and failed handlers both do nothing.
     */
    public Kiip.Callback mRequestListener = new Kiip.Callback() {
		@Override
		public void onFinished(Kiip kiip, Poptart reward) {
			//Do nothing
		}
		@Override
		public void onFailed(Kiip kiip, Exception exception) {
			//Do nothing
		}
    };
	/**
	 * Get instance of ZaltatoApplication.
	 * @return
	 */
	private ZaltatoApplication getZaltatoApplication() {
		// Throws ClassCastException if the application object is not a ZaltatoApplication.
		return (ZaltatoApplication) this.getApplication();
	}
	
	/**
	 * This overrides the startActivity method and adds transitions
	 * so that they look animated. If you have a startActivityForResult,
	 * you're on your own for the time being.
	 */
    @Override
	public void startActivity(Intent intent) {
		// The application's transition is applied right after the start, so it affects this
		// launch.
		super.startActivity(intent);
		getZaltatoApplication().overridePendingTransitions(this);
	}
    
    public void setActionBarMenuHelper(NxrActionBarMenuHelper aHelper) {
    	mActionBarHelper = aHelper;
    }
    
    public NxrActionBarMenuHelper getActionBarMenuHelper() {
    	return mActionBarHelper;
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushes this class's simple name onto Factory's stack; onBackPressed pops it.
        Factory.pushActivityName(this.getClass().getSimpleName());
        // Mask equals the flag, so only the force-not-fullscreen bit changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // The application stores this instance by hash code and throws if that key is already
        // present.
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).onActivityCreate(this);
        }

        
        // retrieve orientation
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_OLD_ORIENTATION)) {
            // A saved value means the previous instance stopped while orientation differed;
            // keeping it lets onStart report the change.
            mOrientation = savedInstanceState.getInt(BUNDLE_OLD_ORIENTATION);
        } else {
            // Fresh start uses the current orientation, so onStart reports no change.
            mOrientation = getResources().getConfiguration().orientation;
        }
        
        // Starts a Kiip session with a null callback; any exception is swallowed so creation goes
        // on.
        try {
			Kiip.getInstance().startSession(null);
		} catch (Exception e) {
		}
    }
    
	public void onDestroy() {
        super.onDestroy();
        // The application throws if this instance was never registered in onCreate.
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).onActivityDestroy(this);
        }
    }

	public void onPause() {
        SessionM.getInstance().onActivityPause(this);
        super.onPause();
        // The application schedules its delayed pause only while active; a resume within the delay
        // cancels it.
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).onActivityPause(this);
        }
    }

    public void onResume() {
        // Facebook logging
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
        
        SessionM.getInstance().onActivityResume(this);
        super.onResume();
        // Records this as Factory's current activity before the application is told of the resume.
        Factory.setCurrentActivity(this);
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).onActivityResume(this);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // persist orientation
        if (isChangingOrientation()) {
            // Saved only on a mismatch, e.g. stored portrait with live landscape saves portrait
            // for the next instance.
            outState.putInt(BUNDLE_OLD_ORIENTATION, mOrientation);
        }
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	boolean returnValue = false;
    	
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_MENU:
    		if(getActionBarMenuHelper() != null) {
	    		// Closes the drawer if open, otherwise opens it when both layout and list view
	    		// exist.
	    		if(getActionBarMenuHelper().isMenuOpened())
	    			getActionBarMenuHelper().getDrawerLayout().closeDrawer(getActionBarMenuHelper().getDrawerListView());
	    		else if(getActionBarMenuHelper().getDrawerLayout() != null && getActionBarMenuHelper().getDrawerListView() != null)
	    			getActionBarMenuHelper().getDrawerLayout().openDrawer(getActionBarMenuHelper().getDrawerListView());
    		}
    		// Consumed even without a helper, so default handling never sees the menu key.
    		returnValue = true;
    		break;

    	default:
    		returnValue = super.onKeyDown(keyCode, event);
    		break;
    	}


    	return returnValue;
    } 

    public void onStart() {
        SessionM.getInstance().onActivityStart(this);
        super.onStart();
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).onActivityStart(this);
        }
        
        // Reports the orientation kept from before recreation, then stores the current one so
        // later starts report nothing.
        if (isChangingOrientation()) {
            onDidChangeOrientation(mOrientation);
        }
        mOrientation = getResources().getConfiguration().orientation;
    }

    public void onStop() {
        SessionM.getInstance().onActivityStop(this);
        super.onStop();
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).onActivityStop(this);
        }
        
        // Passes the new live orientation, since stored and current differ at this point.
        if (isChangingOrientation()) {
            onWillChangeOrientation(getResources().getConfiguration().orientation);
        }
    }

    /**
     * Let subclass know whether the device is changing orientation
     */
    public boolean isChangingOrientation() {
        // True e.g. when the stored value is portrait and the configuration is now landscape.
        return mOrientation != getResources().getConfiguration().orientation;
    }

    /**
     * Let subclasses know that orientation is about to change. This will be
     * called in onStop()
     */
    public void onWillChangeOrientation(int newOrientation) {

    }

    /**
     * Let subclasses know that orientation has changed. This will be called in
     * onStart()
     */
    public void onDidChangeOrientation(int oldOrientation) {

    }
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	
    	// Pops the name pushed in onCreate, leaving an empty stack untouched.
    	if(Factory.getActivityStackSize() > 0) {
    		Factory.popActivityName();
    	}
    }


}

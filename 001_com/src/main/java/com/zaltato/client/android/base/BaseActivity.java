package com.zaltato.client.android.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import com.facebook.AppEventsLogger;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;
import com.sessionm.api.SessionM;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

/**
 * Base class for Zaltato Activities. It takes all the redundant code out.
 * To write a new activity extend this class and implement the fetchData() and IViewHandler
 * methods. For an activity which doesn't need to do loading, please use BaseActivityWithoutLoading.
 *
 */
public abstract class BaseActivity extends ActionBarActivity implements IViewHandler{
	/**
	 * Neither TAG nor DEBUG is read anywhere in this class.
	 */
	private static final String TAG = "Lifecycle";
    private static final boolean DEBUG = false;
    private static final String BUNDLE_OLD_ORIENTATION = "_old_orientation";
    
    private int mOrientation;
    private boolean orientationBoth = false;
    
	private NxrActionBarMenuHelper mActionBarHelper;
	private boolean mDestroyed = false;
	
	
	protected ProgressDialog progressDialog = null;
	protected Handler handler = new Handler();
	/**
	 * Posted through handler, which is bound to the thread that constructed the activity. So
	 * postInit, and with it loadData, runs on the main thread.
	 */
	protected Runnable uiUpdater = new Runnable() {
		public void run() {
			if (!mDestroyed) {
				postInit();
			}
		}
	};
	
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
		return (ZaltatoApplication) this.getApplication();
	}
	
	/**
	 * Base method for loading the data. This is a pre load on UI change
	 * where you can initialize certain variables. All loading of data should
	 * be in here.
	 */
	protected void preInit() {
		showDialog();
	}
	
	/**
	 * Base method for loading the data. Post UI change this method will be called 
	 * so that you can update the UI now instead of setting things up here.
	 */
	protected void postInit() {
		loadData();
		dismissDialog();
	}
	
	/**
	 * Displays the dialog
	 */
	protected void showDialog() {
		// If building the dialog throws, the exception is swallowed and progressDialog keeps its
		// earlier value, which is null on first use.
		try {
			progressDialog = Funcs.getProgressDialog(this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Dismisses the dialog
	 */
	protected void dismissDialog() {
		// The catch also absorbs the exception raised when progressDialog is still null, so
		// postInit carries on.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
		
	}
	public abstract void fetchData();
	/*
	 * Creates the thread and calls fetchData in that separate thread
	 * */
	protected void startExpensiveOperation() {
	    // fetchData runs off the main thread and must not touch views. If it throws, uiUpdater is
	    // never posted, so neither loadData nor dismissDialog runs.
	    Thread thread =  new Thread() {
	        public void run() {
	            fetchData();
	            handler.post(uiUpdater);
	        }
	    };
	    thread.start();
	}
	/**
	 * This overrides the startActivity method and adds transitions
	 * so that they look animated. If you have a startActivityForResult,
	 * you're on your own for the time being.
	 */
    @Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Only plain startActivity gets the transition; startActivityForResult is not overridden.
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
        // This push is matched only by the pop in onBackPressed, not by finish() or onDestroy.
        Factory.pushActivityName(this.getClass().getSimpleName());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        //lock to portrait unless both orientations are allowed
        if(!orientationBoth) {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).onActivityCreate(this);
        }

        
        // retrieve orientation
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_OLD_ORIENTATION)) {
            mOrientation = savedInstanceState.getInt(BUNDLE_OLD_ORIENTATION);
        } else {
            mOrientation = getResources().getConfiguration().orientation;
        }
        
        // Order matters: show the dialog, build views and listeners on the main thread, and only
        // then start the background fetch whose result reaches postInit.
        preInit();

		initComponents();
		setListeners();
		
		
		startExpensiveOperation();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	public void onDestroy() {
        mDestroyed = true;
        if (handler != null) {
            handler.removeCallbacks(uiUpdater);
        }
        dismissDialog();
        super.onDestroy();
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).onActivityDestroy(this);
        }
    }

	public void onPause() {
        // The SessionM hook runs before super.onPause; the BaseApplication hook runs after it.
        SessionM.getInstance().onActivityPause(this);
        super.onPause();
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).onActivityPause(this);
        }
    }

    public void onResume() {
        // Facebook logging
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
        
        SessionM.getInstance().onActivityResume(this);
        super.onResume();
        Factory.setCurrentActivity(this);
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).onActivityResume(this);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // persist orientation
        if (isChangingOrientation()) {
            outState.putInt(BUNDLE_OLD_ORIENTATION, mOrientation);
        }
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	boolean returnValue = false;
    	
    	switch (keyCode) {
    	// The menu key is always consumed, even without a helper. An open drawer is closed,
    	// otherwise the drawer is opened if its layout and list exist.
    	case KeyEvent.KEYCODE_MENU:
    		if(getActionBarMenuHelper() != null) {
	    		if(getActionBarMenuHelper().isMenuOpened())
	    			getActionBarMenuHelper().getDrawerLayout().closeDrawer(getActionBarMenuHelper().getDrawerListView());
	    		else if(getActionBarMenuHelper().getDrawerLayout() != null && getActionBarMenuHelper().getDrawerListView() != null)
	    			getActionBarMenuHelper().getDrawerLayout().openDrawer(getActionBarMenuHelper().getDrawerListView());
    		}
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
        
        // This fires once per change with the old orientation; the reassignment below prevents a
        // repeat on the next start.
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
        
        if (isChangingOrientation()) {
            // At stop time the configuration already holds the new orientation, which is passed
            // on.
            onWillChangeOrientation(getResources().getConfiguration().orientation);
        }
    }

    /**
     * Let subclass know whether the device is changing orientation
     */
    public boolean isChangingOrientation() {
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
    	
    	// The guard keeps the pop from running on an empty name stack.
    	if(Factory.getActivityStackSize() > 0) {
    		Factory.popActivityName();
    	}
    }
    
    /**
     * This has an effect only if called before onCreate checks orientationBoth.
     */
    public void setORientation(boolean b) {
    	orientationBoth = b;
    }

}

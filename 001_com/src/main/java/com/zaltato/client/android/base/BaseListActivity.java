package com.zaltato.client.android.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.utils.Funcs;

/**
 * Like BaseActivity, but always portrait, with no BaseApplication forwarding, SessionM calls or
 * orientation tracking.
 */
public abstract class BaseListActivity extends ActionBarActivity implements IViewHandler {
	
	private NxrActionBarMenuHelper mActionBarHelper;
	
	protected ProgressDialog progressDialog = null;
	final Handler handler = new Handler();
	final Runnable uiUpdater = new Runnable() {
		public void run() {
			postInit();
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
		// With no try/catch, an exception here propagates out of onCreate.
		progressDialog = Funcs.getProgressDialog(this);
	}
	
	/**
	 * Dismisses the dialog
	 */
	protected void dismissDialog() {
		// This throws if showDialog never assigned progressDialog.
		progressDialog.dismiss();
	}
	public abstract void fetchData();
	/*
	 * Creates the thread and calls fetchData in that separate thread
	 * */
	protected void startExpensiveOperation() {
	    // fetchData runs off the main thread; if it throws, postInit is never posted and the
	    // dialog stays shown.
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
        Factory.pushActivityName(this.getClass().getSimpleName());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        //lock to portrait
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // preInit must run before the thread starts so the dialog exists when postInit dismisses
        // it.
        preInit();

		initComponents();
		setListeners();
		
		
		startExpensiveOperation();
    }
        
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// The guard keeps the pop from running on an empty name stack.
    	if(Factory.getActivityStackSize() > 0) {
    		Factory.popActivityName();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	boolean returnValue = false;
    	
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_MENU:
    		// The menu key is always consumed; it toggles the drawer when a helper is set.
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
}

/*
 * Shows the rules and regulations text from the app settings in a TextView, on a screen that has
 * the shared slide-out navigation drawer. initComponents sets the layout and builds the drawer
 * through NxrActionBarMenuHelper, and loadData formats the text and shows it. The back key and
 * onStop close an open drawer. The analytics session starts in onResume and ends in onPause.
 */
package com.zaltato.client.android.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;

import java.util.Collections;
import java.util.List;

/**
 * This class will be responsible for showing NXR Rules and Regulations.
 */
public class RulesAndRegulationsActivity extends BaseActivity {
	TextView txtRulesAndRegulations; 

	private NxrActionBarMenuHelper mActionBarHelper;    	

	SlideMenuAdapter mCustomMenuAdapter;	
	List<NXRMenuItem> mCustomMenuList = null;		
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;  

	private DataLayer getDataLayer() {
		return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
	}

	@Override
	public void fetchData() {
	}	
	
	@Override
	public void initComponents() {		
		setContentView(R.layout.rules_and_regulations);
		
		txtRulesAndRegulations = (TextView) findViewById(R.id.txtRulesAndRegulations);	
		
		initNavigationDrawerMenu(); 				
	}
	
	/**
	 * Wires the drawer in order: the helper supplies the menu list, then receives the list view
	 * and the layout, and creates its toggle before the drawer listener and the adapter are
	 * attached. Finally the helper is handed to the base class.
	 */
	public void initNavigationDrawerMenu() {		
		
		mActionBarHelper=new NxrActionBarMenuHelper(RulesAndRegulationsActivity.this);
			
		mCustomMenuList=mActionBarHelper.getMenuList();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);		
		mDrawerListView.setItemsCanFocus(true);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mActionBarHelper.setMenuList(mCustomMenuList);		
		mActionBarHelper.setDrawerListView(mDrawerListView);
		mActionBarHelper.setDrawerLayout(mDrawerLayout);
		mActionBarHelper.setDrawerToggle();
		mDrawerLayout.setDrawerListener(mActionBarHelper.new ZaltatoDrawerListener(mActionBarHelper));
		mCustomMenuAdapter=new SlideMenuAdapter(this, mCustomMenuList);		
		// The list is sorted after the adapter is built from it. notifyDataSetChanged at the end
		// then asks the drawer list to redraw in the sorted order.
		Collections.sort(mCustomMenuList);						
		if (mDrawerListView != null) {
			mDrawerListView.setAdapter(mCustomMenuAdapter);
			mDrawerListView.setFastScrollEnabled(true);
			mDrawerListView.setSmoothScrollbarEnabled(true);
		}	
		
		if(mActionBarHelper.getHeaderView() != null)
			mActionBarHelper.getHeaderView().setText(Funcs.getValueFromString(R.string.RRA_ZaltatoRules, getApplicationContext()));
		
		super.setActionBarMenuHelper(mActionBarHelper);		
		mCustomMenuAdapter.notifyDataSetChanged();	
	}
	
	
	@Override
	public void loadData() {
		// rulesAndRegulations must be non-null here, because replaceAll is called on it directly.
		String rulesAndRegulations = getDataLayer().getAppSettings().rulesAndRegulations;
		rulesAndRegulations = rulesAndRegulations.replaceAll("Apple", "Google");
		// Html.fromHtml ignores plain newlines, so each newline is turned into a line break tag.
		// For example, "A\nB" becomes "A<br />B" and shows on two lines. The word replacement
		// above runs first and changes every match.
		rulesAndRegulations = rulesAndRegulations.replaceAll("\n", "<br />");
		txtRulesAndRegulations.setText(Html.fromHtml(rulesAndRegulations));		
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
	}
	
	@Override
	public void onBackPressed(){
		// Back first closes an open drawer. Only when the drawer is closed does it leave the
		// screen.
		if(mActionBarHelper.isMenuOpened())
			mActionBarHelper.closeMenu();
		else
			super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		((ViewGroup) findViewById(R.id.mainLayout)).removeAllViews(); 
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();	
		FlurryHelper.endSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		FlurryHelper.startSession(this);
		FlurryHelper.logEvent("V:Settings.Rules");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Closes the drawer once the screen is no longer visible, so returning to this screen
		// shows the drawer closed.
		if(mActionBarHelper!=null)
			mActionBarHelper.closeMenu(); 
	}
	
	@Override
	public void setListeners() {	   
		
	}	
}

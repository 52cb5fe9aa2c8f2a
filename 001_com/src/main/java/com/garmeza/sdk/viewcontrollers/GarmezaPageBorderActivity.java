/*
 * Hosts the SDK pages as five fragments in one layout and switches between them by hiding all but
 * one. Each fragment is found through its container id, looked up by name. The show helpers act
 * only on a hidden fragment declared in the layout and call its updateFragment before showing it.
 * The hide helpers act only on a visible one and log when it cannot be found. onCreate applies the
 * screen orientation, then hides every page except the one named by the
 * GARMEZA_NOTIFICATION_CONFIGURATION intent extra, leaving the rewards page when the extra is
 * absent. The menu handlers call the same helpers, and finish reports the close to the engine
 * callback.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.garmeza.sdk.lootsiehybrid.GARMEZA_NOTIFICATION_CONFIGURATION;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.BasePageBorderActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GarmezaPageBorderActivity extends BasePageBorderActivity
{
   private static String TAG = "Garmeza GarmezaPageBorder"; 
   
   private static void DebugLog(String format, Object... args)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.v(TAG, String.format(format, args));
   }
   
   // getFragment()
   private Fragment getFragment(String controllerId)
   {
      // The name is a container id such as "rewardsFragment"; a null result means no fragment is
      // attached under that id.
      return getFragmentManager().findFragmentById(
            RUtil.getResourceId(getBaseContext(), controllerId, "id", getPackageName()));
   }

   // hideAccountSettingsFragment()
   private void hideAccountSettingsFragment()
   {
      AccountSettingsFragment fragment = 
            (AccountSettingsFragment)getFragment("accountSettingsFragment");
      if(fragment == null)
         Logs.e(TAG, "hideAccountSettingsFragment: fragment not found!"); 
      // isInLayout limits this to fragments declared in the layout XML, and the isHidden check
      // skips a commit when the fragment is already hidden. commit only schedules the transaction
      // on the main thread.
      if(fragment != null && fragment.isInLayout() && !fragment.isHidden())
      {
         getFragmentManager().beginTransaction()
         .hide(fragment).commit();
      }   
   }

   // hideAcheivementsFragment()
   private void hideAcheivementsFragment()
   {
      AchievementsFragment fragment = 
            (AchievementsFragment)getFragment("achievementsFragment");
      if(fragment == null)
         Logs.e(TAG, "hideAcheivementsFragment: fragment not found!"); 
      // Same guard as above, with one transaction per fragment.
      if(fragment != null && fragment.isInLayout() && !fragment.isHidden())
      {
         getFragmentManager().beginTransaction()
         .hide(fragment).commit();
      }   
   }

   // hideRewardsFragment()
   private void hideRewardsFragment()
   {
      RewardsFragment fragment = 
            (RewardsFragment)getFragment("rewardsFragment");
      if(fragment == null)
         Logs.e(TAG, "hideRewardsFragment: fragment not found!"); 
      if(fragment != null && fragment.isInLayout() && !fragment.isHidden())
      {
         getFragmentManager().beginTransaction()
         .hide(fragment).commit();
      }
   }

   // hideTermsFragment()
   private void hideTermsFragment()
   {
      TermsFragment fragment = 
            (TermsFragment)getFragment("termsFragment");
      if(fragment == null)
         Logs.e(TAG, "hideTermsFragment: fragment not found!"); 
      if(fragment != null && fragment.isInLayout() && !fragment.isHidden())
      {
         getFragmentManager().beginTransaction()
         .hide(fragment).commit();
      }   
   }

   // hideVersionInfoFragment()
   private void hideVersionInfoFragment()
   {
      VersionInfoFragment fragment = 
            (VersionInfoFragment)getFragment("versionInfoFragment");
      if(fragment == null)
         Logs.e(TAG, "hideVersionInfoFragment: fragment not found!"); 
      if(fragment != null && fragment.isInLayout() && !fragment.isHidden())
      {
         getFragmentManager().beginTransaction()
         .hide(fragment).commit();
      }
   }
   
   // showAccountSettingsFragment()
   private void showAccountSettingsFragment()
   {
      AccountSettingsFragment fragment = 
            (AccountSettingsFragment)getFragment("accountSettingsFragment");
      // updateFragment runs before the show transaction so the page refreshes its contents first;
      // a fragment that is already visible is neither refreshed nor shown again.
      if(fragment != null && fragment.isInLayout() && fragment.isHidden())
      {
         fragment.updateFragment();
         getFragmentManager().beginTransaction()
         .show(fragment).commit();
      }   
      
   }
   
   // showAchievementsFragment()
   private void showAchievementsFragment()
   {
      AchievementsFragment fragment = 
            (AchievementsFragment)getFragment("achievementsFragment");
      if(fragment != null && fragment.isInLayout() && fragment.isHidden())
      {
         fragment.updateFragment();
         getFragmentManager().beginTransaction()
         .show(fragment).commit();
      }      
   }

   // showPopupMenuHoneycomb(View)
   @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
   private void showPopupMenuHoneycomb(final View v)
   {
      // This path needs API 15 or later, stricter than the API 12 check in showPopup, so on API 12
      // to 14 a tap shows no popup.
      if (Build.VERSION.SDK_INT > 14)
      {
         PopupMenu popup = new PopupMenu(this, v);
         popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
         {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
               // Returns false for every item, so this listener handles no click itself.
               return false;
            }
         });
         // The menu resource is also looked up by name, so "com_garmeza_menu" must match the
         // resource exactly.
         popup.inflate(RUtil.getMenuId(getApplicationContext(), "com_garmeza_menu"));
         popup.show();
      }
   }

   // showRewardsFragment()
   private void showRewardsFragment()
   {
      RewardsFragment fragment = 
            (RewardsFragment)getFragment("rewardsFragment");
      if(fragment != null && fragment.isInLayout() && fragment.isHidden())
      {
         fragment.updateFragment();
         getFragmentManager().beginTransaction()
         .show(fragment).commit();
      }      
   }

   // showTermsFragment()
   private void showTermsFragment()
   {
      TermsFragment fragment = 
            (TermsFragment)getFragment("termsFragment");
      if(fragment != null && fragment.isInLayout() && fragment.isHidden())
      {
         fragment.updateFragment();
         getFragmentManager().beginTransaction()
         .show(fragment).commit();
      }     
   }
   
   // showVersionInfoFragment()
   private void showVersionInfoFragment()
   {
      VersionInfoFragment fragment = 
            (VersionInfoFragment)getFragment("versionInfoFragment");
      if(fragment != null && fragment.isInLayout() && fragment.isHidden())
      {
         fragment.updateFragment();
         getFragmentManager().beginTransaction()
         .show(fragment).commit();
      }     
   }
      
   @Override
   public void finish()
   {
      // Runs before super.finish, so the engine callback hears of the close while this activity
      // still exists; a null callback would throw.
      GarmezaEngine.getInstance().getCallback().onGarmezaBarClosed();
      super.finish();
   }

   // onClickClose(View)
   @Override
   public void onClickClose(View view)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onClickClose"); 
      finish();
   }

   // onClickMenuAccount(MenuItem)
   @Override
   public void onClickMenuAccount(MenuItem menuItem)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onClickMenuAccount"); 

      // Each helper commits its own transaction, so one click queues one transaction per fragment
      // that changes, in the order called.
      showAccountSettingsFragment();
      hideVersionInfoFragment();
      hideRewardsFragment();
      hideAcheivementsFragment();
      hideTermsFragment();

   }

   // onClickMenuAchievements(MenuItem)
   @Override
   public void onClickMenuAchievements(MenuItem menuItem)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onClickMenuAchievements"); 

      hideVersionInfoFragment();
      hideRewardsFragment();
      hideTermsFragment();
      hideAccountSettingsFragment();
      
      // Here the hides are queued before the show, unlike the other menu handlers.
      showAchievementsFragment();
   }

   // onClickMenuRewards(MenuItem)
   @Override
   public void onClickMenuRewards(MenuItem menuItem)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onClickMenuRewards"); 

      showRewardsFragment();
      hideVersionInfoFragment();
      hideAcheivementsFragment();
      hideTermsFragment();
      hideAccountSettingsFragment();

   }

   // onClickMenuTerms(MenuItem)
   @Override
   public void onClickMenuTerms(MenuItem menuItem)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onClickMenuTerms"); 

      showTermsFragment();
      hideVersionInfoFragment();
      hideRewardsFragment();
      hideAcheivementsFragment();
      hideAccountSettingsFragment();

   }

   // onClickMenuVersionInfo(MenuItem)
   @Override
   public void onClickMenuVersionInfo(MenuItem menuItem)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onClickMenuVersionInfo"); 

      showVersionInfoFragment();
      hideRewardsFragment();
      hideAcheivementsFragment();
      hideTermsFragment();
      hideAccountSettingsFragment();
   }

   // onCreate(Bundle)
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onCreate");
      
      setContentView(RUtil.getLayoutId(getApplicationContext(), "com_garmeza_page_border"));
      // Applied right after the layout is set and before any fragment is hidden.
      GarmezaEngine.getInstance().getScreenOrientationManager().renderScreenWith(this);
      
      // The extra carries an enum constant name; valueOf throws IllegalArgumentException for any
      // other non-null string, so senders must use the exact constant names.
      String configuration = getIntent().getStringExtra("GARMEZA_NOTIFICATION_CONFIGURATION");
      
      if(configuration != null)
      {
         GARMEZA_NOTIFICATION_CONFIGURATION config = GARMEZA_NOTIFICATION_CONFIGURATION.valueOf(configuration); 
         DebugLog("onCreate: GARMEZA_NOTIFICATION_CONFIGURATION: %s", config.toString()); 
         // Each case hides the four pages other than its target and does not show the target,
         // which keeps the visibility the layout gave it. For example, notify_to_TOSPage hides
         // rewards, achievements, version info and account, leaving terms.
         switch(config)
         {
         case notify_to_rewardsPage:
            hideAcheivementsFragment();
            hideVersionInfoFragment();
            hideTermsFragment();
            hideAccountSettingsFragment();
            break; 
         case notify_to_achievementsPage:
            hideRewardsFragment();
            hideVersionInfoFragment();
            hideTermsFragment();
            hideAccountSettingsFragment();
            break; 
         case notify_to_aboutPage:
            hideRewardsFragment();
            hideAcheivementsFragment();
            hideTermsFragment();
            hideAccountSettingsFragment();
            break; 
         case notify_to_TOSPage:
            hideRewardsFragment();
            hideAcheivementsFragment();
            hideVersionInfoFragment();
            hideAccountSettingsFragment();
            break; 
         case notify_to_accountPage:
            hideRewardsFragment();
            hideAcheivementsFragment();
            hideTermsFragment();
            hideVersionInfoFragment();
            break; 
         // Same four hides as notify_to_rewardsPage, so any constant without its own case lands on
         // the rewards page.
         default:
            hideAcheivementsFragment();
            hideVersionInfoFragment();
            hideTermsFragment();
            hideAccountSettingsFragment();
            break;
         }

      } else {
         // Hide all fragments except RewardsFragment
         DebugLog("onCreate: no extras found in intent!");
         hideAcheivementsFragment();
         hideVersionInfoFragment();
         hideTermsFragment();
         hideAccountSettingsFragment();

      }
     }

   // showPopup(View)
   @Override
   public void showPopup(View view)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "showPopup");

      // Passes API 12 to 14, where showPopupMenuHoneycomb's own API 15 check still blocks the
      // popup.
      if (Build.VERSION.SDK_INT > 11)
      {
         showPopupMenuHoneycomb(view);
      }     
   }
};

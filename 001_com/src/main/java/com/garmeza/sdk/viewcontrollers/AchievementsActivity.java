/*
 * Full-screen list of achievements that also shows the app name and earned-versus-achievable
 * points from DataModel.app. onCreate sets the layout and installs an AchievementArrayAdapter only
 * when the base-class model has entries. It also stores the two header views in static fields so
 * that updateActivity can refresh the points text later. finish is overridden to report the close
 * to the engine callback, and both onClickClose and onClickMenuRewards go through it. onDestroy
 * clears the static views only while they still belong to this instance.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garmeza.sdk.R;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.AchievementListEntryModel;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.viewcontrollers.base.AchievementArrayAdapter;
import com.garmeza.sdk.viewcontrollers.base.BaseAchievementsActivity;

import java.util.List;

public class AchievementsActivity extends BaseAchievementsActivity
{
   final static String TAG = "Garmeza AchievementsActivity"; 

   private static void DebugLog(String format, Object... args)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.v(TAG, String.format(format, args));
   }

   /**
    * Static, so they outlive one instance: each onCreate overwrites them, and updateActivity reads
    * whichever instance set them last.
    */
   static TextView appTitle = null; 
   static TextView userPoints = null; 

   @Override
   public void finish()
   {
      // Runs before super.finish, so the callback fires while the activity is still alive;
      // getCallback returning null would throw here.
      GarmezaEngine.getInstance().getCallback().onGarmezaBarClosed();
      super.finish();
   }

   public void onClickClose(View view)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onClickClose");
      finish(); 
   }

   // onClickMenuAchievements()
   public void onClickMenuAchievements(MenuItem item)
   {
      // Only logs, because this activity already shows achievements.
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onClickMenuAchievements");
   }

   public void onClickMenuRewards(MenuItem item)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onClickMenuRewards");

      // finish() follows at once, so onGarmezaBarClosed also fires when switching to rewards.
      Intent intent = new Intent(this, RewardsActivity.class);
      startActivityForResult(intent, 1); 

      finish();
   }

   // onClickMenuVersionInfo()
   public void onClickMenuVersionInfo(MenuItem item)
   {
      // Only logs; this activity has no version view to show.
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onClickMenuVersionInfo");
   }

   // onCreate()
   @Override
   public void onCreate(Bundle bundle)
   {
      super.onCreate(bundle);

      setContentView(R.layout.com_garmeza_achievements);
      List<AchievementListEntryModel> models = getModel();       
      // With an empty model no adapter is set here, and the list is left as the base class and
      // layout provide it.
      if(models.size() > 0)
      {
         AchievementArrayAdapter adaptor = new AchievementArrayAdapter(this, models); 
         setListAdapter(adaptor); 
      }
      
      appTitle = (TextView)findViewById(R.id.achievementsPageAppTitle);
      if(appTitle != null)
         appTitle.setText(DataModel.app.name); 
      
      userPoints = (TextView)findViewById(R.id.achievementsPageUserPoints);
      if(userPoints != null)
      {
         // For example, total_lp_earned 120 and achievable_lp 500 give "120 / 500 LP".
         String userPointsStr = String.valueOf(DataModel.app.total_lp_earned) + " / " + 
               String.valueOf(DataModel.app.achievable_lp) + " LP"; 
         userPoints.setText(userPointsStr);
      } else {
         Logs.e(TAG, "onCreate: userPoints not found!");
      }
   }

   // onDestroy()
   @Override
   public void onDestroy()
   {
      // The identity check against this activity's own views leaves the statics alone if a newer
      // instance has already replaced them.
      if(appTitle != null && appTitle == findViewById(R.id.achievementsPageAppTitle))
         appTitle = null;
      if(userPoints != null && userPoints == findViewById(R.id.achievementsPageUserPoints))
         userPoints = null;
      super.onDestroy();
   }

   // onPause()
   @Override
   public void onPause()
   {
      super.onPause();
   }

   // onRestart()
   @Override
   public void onRestart()
   {
      super.onRestart();
   }

   // onResume()
   @Override
   public void onResume()
   {
      super.onResume();
   }

   // onStart()
   @Override
   public void onStart()
   {
      super.onStart();
   }

   // onStop()
   @Override
   public void onStop()
   {
      super.onStop();
   }

   // showPopup(View)
   public void showPopup(View view)
   {
      // The popup appears only above API 11, that is from API 12 on; on older devices the tap does
      // nothing.
      if (Build.VERSION.SDK_INT > 11)
      {
         showPopupMenuHoneycomb(view);
      }
   }

   // showPopupMenuHoneycomb(View)
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public void showPopupMenuHoneycomb(final View v)
   {
      // Repeats the version check because this public method can be called without going through
      // showPopup.
      if (Build.VERSION.SDK_INT > 11)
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
         popup.inflate(R.menu.com_garmeza_menu);
         popup.show();
      }
   }

   @Override
   public void updateActivity()
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "updateActivity: " + String.valueOf(DataModel.user.totalLp) + " LP"); 

      // Uses the same DataModel.app totals as onCreate, while the log above shows
      // DataModel.user.totalLp. Once onDestroy has cleared userPoints, only the error is logged.
      if(userPoints != null)
         userPoints.setText(String.valueOf(DataModel.app.total_lp_earned) + " / " +
               String.valueOf(DataModel.app.achievable_lp) + " LP"); 
      else
         Logs.e(TAG, "updateActivity: userPoints not found!"); 
   }

}

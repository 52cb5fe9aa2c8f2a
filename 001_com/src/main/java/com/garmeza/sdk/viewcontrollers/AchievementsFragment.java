/*
 * Fragment form of the achievements list. onCreateView inflates a layout found by name and
 * installs an AchievementArrayAdapter when the base-class model has entries. onResume and
 * updateFragment refresh the header through updateEntries. The header views are looked up in the
 * host activity's view tree rather than this fragment's view, then cached in fields after the
 * first successful lookup. updateFragment reloads the model, creates the adapter on the first
 * non-empty data or passes the new list to the existing adapter, and then redraws the list and the
 * header.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.model.AchievementListEntryModel;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.AchievementArrayAdapter;
import com.garmeza.sdk.viewcontrollers.base.BaseAchievementsFragment;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AchievementsFragment extends BaseAchievementsFragment
{
   private static String TAG = "Garmeza AchievementsFragment"; 
   /**
    * Found through getActivity() on first use and kept afterwards; null until a lookup succeeds.
    */
   private TextView appTitle = null;
   private TextView userPoints = null;
   private AchievementArrayAdapter adapter = null;

   View view;
   
   private static void DebugLog(String format, Object... args)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.v(TAG, String.format(format, args));
   }
   
   // updateEntries()
   private void updateEntries()
   {
      // A failed lookup leaves the field null, so the next call tries again.
      if(appTitle == null)
         appTitle = (TextView)getActivity().findViewById(RUtil.getId(getActivity(), "achievementsPageAppTitle"));
      if(appTitle != null)
      {
         appTitle.setText(DataModel.app.name);
         // The title is the app name unless overridden: guests get "Welcome, Guest", and others
         // get their full name when both parts are non-null. A new account manager is built on
         // each call.
         GarmezaAccountManager manager = new GarmezaAccountManager(getActivity()); 
         if(manager.getUser().isGuest)
            appTitle.setText("Welcome, Guest"); 
         else if(manager.getUser().firstName != null && manager.getUser().lastName != null)
            appTitle.setText("Welcome, " + manager.getUser().firstName + " " + manager.getUser().lastName); 

      }

      if(userPoints == null)
         userPoints = (TextView)getActivity().findViewById(RUtil.getId(getActivity(), "achievementsPageUserPoints"));
      if(userPoints != null)
      {
         // Pairs the user's achievedLp with the app's achievable_lp; for example 40 and 200 give
         // "40 / 200 LP".
         String userPointsStr = String.valueOf(DataModel.user.achievedLp) + " / " + 
               String.valueOf(DataModel.app.achievable_lp) + " LP"; 

         DebugLog("userPointsStr: %s", userPointsStr);
         userPoints.setText(userPointsStr);
      } else {
         Logs.e(TAG, "updateEntries: userPoints not found!");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
   {
      Logs.d(TAG, "onCreateView"); 

      view = inflater.inflate(RUtil.getLayoutId(getActivity().getApplicationContext(), "com_garmeza_achievements_fragment"), 
            container, false);

      List<AchievementListEntryModel> values = getModel(); 
      // An empty model leaves adapter null; updateFragment creates it once entries appear.
      if(values.size() > 0)
      {
         adapter = new AchievementArrayAdapter(getActivity(), values);
         setListAdapter(adapter);
      }

      view.setTag("achievementsFragment");
      return view;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      Logs.d(TAG, "onResume");
      // Refreshes the header on every resume, so points that changed while the fragment was paused
      // are shown.
      updateEntries(); 
   }
   
   @Override
   public void updateFragment()
   {
      Logs.d(TAG, "updateFragment"); 
      List<AchievementListEntryModel> achievements = getModel();
      if(achievements.size() > 0)
      {
         // The adapter is only created once there are entries to show
         if(adapter == null)
         {
            adapter = new AchievementArrayAdapter(getActivity(), achievements);
            setListAdapter(adapter);
         }
         else
            adapter.updateModel(achievements);
      }
      // When the new model is empty, an existing adapter keeps its earlier entries and is only
      // told to redraw.
      if(adapter != null)
         adapter.notifyDataSetChanged(); 

      updateEntries(); 
   }
}

/*
 * Shows the user's account details and sends two actions to the GarmezaEngine singleton: an
 * account update built from the name and email fields, and a points merge for a typed email.
 * onCreateView inflates a layout found by resource name, wires both buttons to the inner
 * listeners, and fills the four edit fields from DataModel.user. The listeners read the EditText
 * fields that onCreateView stores, so they work only on a view this fragment has created. Both
 * email fields start with the same DataModel.user.email, but each one feeds only its own action.
 */
package com.garmeza.sdk.viewcontrollers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.viewcontrollers.base.UpdatableFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AccountSettingsFragment extends UpdatableFragment
{
   private static String TAG = "Garmeza TermsFragment";
   /**
    * Application context set in onCreateView and passed to every resource-id lookup by name.
    */
   private Context context; 

   /**
    * Read only by the merge listener.
    */
   private EditText accountSettingsEditTextEmail = null; 
   private EditText accountSettingsEditTextFirstName = null; 
   private EditText accountSettingsEditTextLastName = null; 
   /**
    * Second email field, read only by the update listener.
    */
   private EditText accountSettingsEditTextEmail2 = null; 

   /**
    * Logs only when debugLevel is above zero, but callers build their message arguments
    * either way.
    */
   private static void DebugLog(String format, Object... args)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.v(TAG, String.format(format, args));
   }
   
   // onClickUpdateInfo()
   class UpdateInfoButtonListener implements View.OnClickListener
   {
      @Override
      public void onClick(View v)
      {
         DebugLog("onClickUpdateInfo");

         DebugLog("onClickMergePoints: firstName: %s",
               accountSettingsEditTextFirstName.getText().toString());
         DebugLog("onClickMergePoints: lastName: %s",
               accountSettingsEditTextLastName.getText().toString());
         DebugLog("onClickMergePoints: email: %s",
               accountSettingsEditTextEmail2.getText().toString());

         // Builds a new User from the three fields as typed, with no trimming or checks. The guest
         // flag is copied from DataModel.user rather than taken from the form.
         User userAccount = new User();
         userAccount.firstName = accountSettingsEditTextFirstName.getText().toString();
         userAccount.lastName  = accountSettingsEditTextLastName.getText().toString();
         userAccount.email    = accountSettingsEditTextEmail2.getText().toString();
         userAccount.isGuest = DataModel.user.isGuest;

         // What the update does is up to GarmezaEngine; this listener neither waits for a result
         // nor reads one.
         GarmezaEngine.getInstance().updateUserAccount(userAccount);
      }
   }
   
   // onClickMergePoints()
   class MergePointsButtonListener implements View.OnClickListener
   {

      @Override
      public void onClick(View v)
      {
         // The email goes to mergePoints as typed, including an empty string if the field was
         // cleared.
         String email = accountSettingsEditTextEmail.getText().toString(); 
         DebugLog("onClickMergePoints: email: %s", email); 

         GarmezaEngine.getInstance().mergePoints(email);
      }
   };

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, 
         Bundle savedInstanceState)
   {
      if(GarmezaGlobals.debugLevel > 0)
         Logs.d(TAG, "onCreateView");

      // The layout and view ids are looked up by their string names through RUtil, so each string
      // here must match its resource name exactly.
      View view = inflater.inflate(RUtil.getLayoutId(getActivity().getApplicationContext(), "com_garmeza_accountsettings_fragment"), 
            container, false);
      view.setTag("accountSettingsFragment");

      // Must be set before the lookups below, which all pass it to RUtil.
      context = getActivity().getApplicationContext(); 

      ((Button)view.findViewById(
            RUtil.getResourceId(context, "accountSettingsMergePointsButton", "id", context.getPackageName())))
      .setOnClickListener(new MergePointsButtonListener());

      TextView textView = (TextView)view.findViewById(
            RUtil.getResourceId(context, "accountSettingsPointsTextView", "id", context.getPackageName()));
      // A snapshot taken at creation: totalLp 250 shows "Total Garmeza Points: 250 LP". Nothing in
      // this class refreshes it afterwards.
      textView.setText("Total Garmeza Points: " + String.valueOf(DataModel.user.totalLp) + " LP");

      accountSettingsEditTextEmail = (EditText)view.findViewById(
            RUtil.getResourceId(context, "accountSettingsEditTextEmail", "id", context.getPackageName()));
      accountSettingsEditTextEmail.setText(DataModel.user.email);

      ((Button)view.findViewById(
            RUtil.getResourceId(context, "accountSettingsUpdateInfoButton", "id", context.getPackageName()))).
            setOnClickListener(new UpdateInfoButtonListener());

      accountSettingsEditTextFirstName = (EditText)view.findViewById(
            RUtil.getResourceId(context, "accountSettingsEditTextFirstName", "id", context.getPackageName()));
      accountSettingsEditTextLastName = (EditText)view.findViewById(
            RUtil.getResourceId(context, "accountSettingsEditTextLastName", "id", context.getPackageName()));
      accountSettingsEditTextEmail2 = (EditText)view.findViewById(
            RUtil.getResourceId(context, "accountSettingsEditTextEmail2", "id", context.getPackageName()));

      // The layout must contain each of these ids; findViewById returns null for an absent id, and
      // setText on null would throw.
      accountSettingsEditTextFirstName.setText(DataModel.user.firstName);
      accountSettingsEditTextLastName.setText(DataModel.user.lastName);
      accountSettingsEditTextEmail2.setText(DataModel.user.email);

      return view;
   }
   
}

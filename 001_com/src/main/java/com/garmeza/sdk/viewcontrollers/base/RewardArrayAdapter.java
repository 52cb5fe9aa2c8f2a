/*
 * Turns a list of RewardListEntryModel entries into ListView rows, each with buttons that show
 * details, show terms, reveal an email field and send a redeem request to GarmezaEngine. Each
 * row's holder is stored both as a view tag and on the model, so listeners find the list position
 * through the clicked view's tag. The detailsVisible and redeemVisible flags live on the model and
 * are reapplied in getView. Icons load lazily: getView attaches a scroll listener once, and
 * onEnter starts a network image load the first time a position becomes visible. Above API 19 the
 * redeem controls expand inside the row; otherwise a popup window holds them.
 */
package com.garmeza.sdk.viewcontrollers.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.RewardListEntryModel;
import com.garmeza.sdk.model.RewardViewHolder;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.RUtil;
import com.garmeza.sdk.utils.image.ImageCacheManager;

import java.util.List;

public class RewardArrayAdapter extends ArrayAdapter<RewardListEntryModel> 
{
	private final Context context;
	/**
	 * The same list handed to ArrayAdapter; getView and every listener index it by the position
	 * saved in a row's holder.
	 */
	private final List<RewardListEntryModel> values;
	static final String TAG = "Garmeza RewardArrayAdapter";
	/**
	 * Background applied to every row at the end of getView, read once from the platform's
	 * holo_blue_bright colour.
	 */
	private int color;
	/**
	 * Makes getView attach the scroll listener to the parent ListView only once per adapter.
	 */
	private boolean adapterHasAlreadySetOnScrollListener = false;

	/**
	 * RewardArrayAdapter
	 * 
	 * This controls how the list of rewards works and how the buttons on the 
	 * list view work in each of the reward list listView item.
	 */
	public RewardArrayAdapter(Context context, List<RewardListEntryModel> values) 
	{
		// The row layout is found by name at runtime through RUtil; getView inflates the same id.
		super(context, RUtil.getLayoutId(context, "com_garmeza_rowlayout"), values);
		this.context = context;
		this.values = values;
		this.color = context.getResources().getColor(android.R.color.holo_blue_bright);
		DebugLog("RewardArrayAdapter: init");
	}

	

	/**
	 * Shows the redeem controls of a reward in a popup window.
	 */
	class RedeemButtonToPopupDialogListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The redeem button's tag is the row's holder, set in getView, which carries the list
			// position.
			RewardViewHolder viewHolder = (RewardViewHolder) v.getTag();
			DebugLog("onClickRedeem[%d]:", viewHolder.position);

			//Creating a Popup and bring it up

			// get a reference to the already created main layout 
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(RUtil.getLayoutId(context, "com_garmeza_reward_redeem"), null); 

			// create the popup window
			int width = LinearLayout.LayoutParams.WRAP_CONTENT;
			int height = LinearLayout.LayoutParams.WRAP_CONTENT;
			boolean focusable = true;

			final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

			// show the popup window
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Centred over the window of the clicked button; the focusable flag lets the popup's
			// email field take keyboard input.
			popupWindow.showAtLocation(v,Gravity.CENTER, 0, 0);
			popupWindow.setOutsideTouchable(false);

			popupWindow.setFocusable(true);

			// The popup's terms and send buttons get the same holder as their tag, so their
			// listeners resolve the same position as the row.
			Button btnTerms = (Button) popupView.findViewById(RUtil.getResourceId(context, "buttonTerms", "id", context.getPackageName()));
			btnTerms.setOnClickListener(new TermsAndConditionsButtonListener());
			btnTerms.setTag(viewHolder);

			Button btnSendReward = (Button) popupView.findViewById(RUtil.getResourceId(context, "sendRewardButton", "id", context.getPackageName()));
			btnSendReward.setTag(viewHolder);
			btnSendReward.setOnClickListener(new SendRewardButtonListener());
			// Points the holder's email field at the popup's field in place of the row's field, so
			// SendRewardButtonListener reads the address typed in the popup.
			viewHolder.editTextEmail = (EditText) popupView.findViewById(RUtil.getResourceId(context, "editTextEmail", "id", context.getPackageName()));
		}
	}

	class TermsAndConditionsButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Position comes from the holder, not from the clicked view, so the same listener
			// works for the row's terms button and the popup's.
			RewardViewHolder viewHolder = (RewardViewHolder) v.getTag();
			int position = viewHolder.position;
			DebugLog("termsAndConditionsButton: onClick: position: %d", position);
			RewardListEntryModel model = values.get(position);
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle("Terms & Conditions");
			alertDialog.setMessage(model.getReward().tos_text);
			// The OK handler does nothing itself; pressing the button just closes the dialog.
			alertDialog.setButton( "OK", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{

				}
			});
			alertDialog.show();

		}
	}

	/**
	 * Handles the 'Send Reward' button, both in the row and in the popup.
	 *
	 */
	class SendRewardButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			RewardViewHolder viewHolder = (RewardViewHolder) v.getTag();
			int position = viewHolder.position;
			EditText editTextEmail = viewHolder.editTextEmail;

			InputMethodManager pIMM = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard of the email field's window before the text is read and sent.
			pIMM.hideSoftInputFromWindow(viewHolder.editTextEmail.getWindowToken(), 0);

			String email = editTextEmail.getText().toString();
			DebugLog("onClickSendReward[%d]: %s", position, email);
			RewardListEntryModel model = values.get(position);
			// The text is not checked here; an empty field is passed on as an empty string.
			GarmezaEngine.getInstance().redeemReward(email, model.getReward());
		}
	}

	/**
	 * On API levels above 19 this toggles the redeem controls in the row item (not the popup dialog)
	 */
	class RedeemButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			RewardViewHolder viewHolder = (RewardViewHolder) v.getTag();
			int position = viewHolder.position;
			DebugLog("onClickRedeem[%d]:", position);
			RewardListEntryModel model = values.get(position);
			// Toggles the inline redeem section; the flag is kept on the model so getView restores
			// it when the row is drawn again.
			if(model.redeemVisible)
			{
				viewHolder.redeemLayout.setVisibility(LinearLayout.GONE);
				model.redeemVisible = false;    
				
				InputMethodManager pIMM = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				pIMM.hideSoftInputFromWindow(viewHolder.editTextEmail.getWindowToken(), 0);
			}
			else
			{
				viewHolder.redeemLayout.setVisibility(LinearLayout.VISIBLE);
				model.redeemVisible = true;

				// Making the field focusable, then clearing and requesting focus, gives
				// showSoftInput a focused view to attach the keyboard to.
				viewHolder.editTextEmail.setFocusable(true);
				viewHolder.editTextEmail.setFocusableInTouchMode(true);
				// The tag lets the key listener below find the holder from the view passed to
				// onKey.
				viewHolder.editTextEmail.setTag(viewHolder);
				viewHolder.editTextEmail.clearFocus();
				viewHolder.editTextEmail.requestFocus();

				InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(viewHolder.editTextEmail, 0);

				// A new key listener is set each time the section opens, replacing the previous
				// one on this field.
				viewHolder.editTextEmail.setOnKeyListener(new View.OnKeyListener()
				{
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						// Only the key-down of Enter sends, so one press sends once rather than on
						// both down and up.
						if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
						{
							InputMethodManager pIMM = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							pIMM.hideSoftInputFromWindow(v.getWindowToken(), 0);
							DebugLog("editTextEmail: KEYCODE_ENTER");
							RewardViewHolder viewHolder = (RewardViewHolder) v.getTag();
							int position = viewHolder.position;
							RewardListEntryModel model = values.get(position);
							String email = viewHolder.editTextEmail.getText().toString();
							DebugLog("onClickSendReward[%d]: %s", position, email);
							GarmezaEngine.getInstance().redeemReward(email, model.getReward());
						}
						// Returning false leaves the key to the field's normal handling, even
						// after a send.
						return false;
					}
				});
			}

		}
	}


	class DetailsButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			RewardViewHolder viewHolder = (RewardViewHolder) v.getTag();
			int position = viewHolder.position;
			DebugLog("onClickDetails[%d]:", position);
			RewardListEntryModel model = values.get(position);
			// The details section toggles the same way as redeem, with its flag kept on the model
			// for getView.
			if(model.detailsVisible)
			{
				viewHolder.descriptionLayout.setVisibility(LinearLayout.GONE);
				model.detailsVisible = false;    
			}
			else
			{
				viewHolder.descriptionLayout.setVisibility(LinearLayout.VISIBLE);
				model.detailsVisible = true;   
			}

		}
	}


	@Override
	public int getItemViewType(int position)
	{
		// Each position is its own view type, so the ListView only hands back a convertView built
		// for that same position; this is what lets the holder keep a fixed position and lets
		// getView wire a row only once.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent)
	{
		// A row's text, description, holder and listeners are set only when no convertView is
		// given; a reused view keeps what was set when it was built.
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(RUtil.getLayoutId(context, "com_garmeza_rowlayout"), parent, false);
			RewardListEntryModel model = values.get(position);
			
			TextView textView = (TextView) convertView.findViewById(RUtil.getResourceId(context, "rewardName", "id", context.getPackageName()));
			textView.setText(model.getName().toUpperCase());
			
			TextView textPointsView = (TextView) convertView.findViewById(RUtil.getResourceId(context, "rewardPoints", "id", context.getPackageName()));
			// Example: a reward whose lp is 250 shows "250 LP".
			textPointsView.setText(model.getReward().lp+" LP");
			
			Button termsButton = (Button) convertView.findViewById(RUtil.getResourceId(context, "buttonTerms", "id", context.getPackageName()));
			
			GarmezaNetworkImageView imageView = (GarmezaNetworkImageView) convertView.findViewById(RUtil.getResourceId(context, "reward_logo", "id", context.getPackageName()));
			
			FrameLayout descriptionLayout = (FrameLayout) convertView.findViewById(RUtil.getResourceId(context, "DescriptionLayout", "id", context.getPackageName()));
			LinearLayout redeemLayout = (LinearLayout) convertView.findViewById(RUtil.getResourceId(context, "RedeemLayout", "id", context.getPackageName()));
			
			Button detailsButton = (Button) convertView.findViewById(RUtil.getResourceId(context, "detailsButton", "id", context.getPackageName()));
			Button redeemButton = (Button) convertView.findViewById(RUtil.getResourceId(context, "redeemButton", "id", context.getPackageName()));
			EditText editTextEmail = (EditText) convertView.findViewById(RUtil.getResourceId(context, "editTextEmail", "id", context.getPackageName()));
			if(editTextEmail==null)
			{
				// Only logged; building the row carries on.
				Logs.e(TAG, "getView: editTextEmail is missing!");
			}
			TextView tvDesc = (TextView) convertView.findViewById(RUtil.getResourceId(context, "descriptionTextView", "id", context.getPackageName()));
			
			RewardListEntryModel modelRewardDesc = values.get(position);
			tvDesc.setText(modelRewardDesc.getReward().description);

			RewardViewHolder holder = new RewardViewHolder();
			holder.t = textView;
			holder.i = imageView;
			holder.position = position;
			holder.descriptionLayout = descriptionLayout;
			holder.redeemLayout = redeemLayout;
			holder.editTextEmail = editTextEmail;
			holder.termsAndConditionsButton = termsButton;

			// The holder is also stored on the model so onEnter can reach a row by position alone.
			modelRewardDesc.rewardViewHolder = holder;
			convertView.setTag(holder);

			detailsButton.setTag(holder);
			detailsButton.setOnClickListener(new DetailsButtonListener());
			redeemButton.setTag(holder);
			if(Build.VERSION.SDK_INT > 19)
			// above API 19 the row's own controls are used, otherwise a popup is shown
			{

				redeemButton.setOnClickListener(new RedeemButtonListener());

				Button btnSendReward = (Button) convertView.findViewById(RUtil.getResourceId(context, "sendRewardButton", "id", context.getPackageName()));
				btnSendReward.setTag(holder);
				btnSendReward.setOnClickListener(new SendRewardButtonListener());

				termsButton.setTag(holder);
				termsButton.setOnClickListener(new TermsAndConditionsButtonListener());

			}
			else
			{
				// At or below API 19 only the redeem button is wired here; the terms and send
				// buttons are wired on the popup's copies each time it opens.
				redeemButton.setOnClickListener(new RedeemButtonToPopupDialogListener());
			}



		}
		// Read from the tag for both freshly built and reused rows.
		RewardViewHolder holder = (RewardViewHolder)convertView.getTag();

		// The scroll listener starts with oldLastVisibleItem 0, so its first callback enters
		// positions 1 upward; position 0 starts its load here instead.
		if (position == 0 && !holder.startedImageLoad)
		{
			onEnter((ListView)parent, convertView, position);
		}

		if (parent instanceof ListView && !adapterHasAlreadySetOnScrollListener) 
		{
			ListView listView = (ListView) parent;
			listView.setOnScrollListener(new RewardListListener());
			adapterHasAlreadySetOnScrollListener = true;
		}

		// show or hide the details and redeem sections of the row
		RewardListEntryModel model = values.get(position);

		// Visibility is reapplied from the model on every call, so toggles made by the listeners
		// last across redraws.
		if(!model.detailsVisible)
		{
			holder.descriptionLayout.setVisibility(LinearLayout.GONE);
		}else
		{
			DebugLog("RewardArrayAdapter: details[%d] visible", position);
			holder.descriptionLayout.setVisibility(LinearLayout.VISIBLE);                
		}

		if(!model.redeemVisible)
		{
			holder.redeemLayout.setVisibility(LinearLayout.GONE);
		}
		else
		{
			DebugLog("RewardArrayAdapter: redeem[%d] visible", position);
			holder.redeemLayout.setVisibility(LinearLayout.VISIBLE);
		}

		convertView.setBackgroundColor(this.color);
		return convertView;
	}

	/**
	 * Compares the visible range with the range from the previous callback and calls onEnter for
	 * positions that came into view; positions that left view are only logged at debug level 2.
	 */
	class RewardListListener implements AbsListView.OnScrollListener
	{
		/**
		 * Both start at 0, so the first callback treats positions 1 to the last visible one as
		 * newly entered.
		 */
		int oldFirstVisibleItem=0;
		int oldLastVisibleItem=0;


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{

			if (firstVisibleItem > oldFirstVisibleItem) 
			{ // scrolling down
				for (int index=oldFirstVisibleItem; index<firstVisibleItem; index++)
				{
					DebugLog1("OnScrollListener: exit %d", index);
				}
			}
			if (firstVisibleItem < oldFirstVisibleItem) 
			{  // scrolling up
				for (int index=firstVisibleItem; index<oldFirstVisibleItem; index++)
				{  
					View child = view.getChildAt(index);
					onEnter((ListView)view, child,  index);
				}
			}
			// Example: firstVisibleItem 3 with 5 visible gives last 7; if the old range was 2 to
			// 6, position 2 is logged as exited and position 7 is entered.
			int lastVisibleItem = firstVisibleItem+visibleItemCount-1;
			if (lastVisibleItem < oldLastVisibleItem) 
			{  // scroll up 
				for (int index=lastVisibleItem+1; index<=oldLastVisibleItem; index++)
				{
					DebugLog1("OnScrollListener: exit %d", index);
				}
			}
			if (lastVisibleItem > oldLastVisibleItem) 
			{ // scroll down 
				for (int index=oldLastVisibleItem+1; index<=lastVisibleItem; index++)
				{
					View child = view.getChildAt(index);
					onEnter((ListView)view, child, index);
				}
			}
			// Saved so the next callback compares against this range.
			oldFirstVisibleItem = firstVisibleItem;
			oldLastVisibleItem = lastVisibleItem;

		}

	}

	/**
	 * Starts the icon load for a position at most once, using the holder kept on the model; a
	 * position whose row has not been built yet has no holder and is only logged as an error.
	 */
	public void onEnter(ListView parent, View item, int position) 
	{
		RewardViewHolder tag = getItem(position).rewardViewHolder;
		if(tag != null)
		{
			if(!tag.startedImageLoad)
			{
				DebugLog1("OnScrollListener: enter %d", position);
				RewardListEntryModel modelImageLoad = values.get(position);
				GarmezaNetworkImageView imageView = (GarmezaNetworkImageView) tag.i;
				// Loads the reward's icon.M URL through the shared loader from ImageCacheManager;
				// setImageUrl turns the string "null" into no URL.
				imageView.setImageUrl(modelImageLoad.getReward().icon.M, ImageCacheManager.getInstance().getImageLoader());
				// Keeps later scroll callbacks and getView from requesting the same image again.
				tag.startedImageLoad = true;
			}
		} 
		else
		{
			Logs.e(TAG, "onEnter: error tag is invalid!");
		}
	}

	@Override
	public int getViewTypeCount() 
	{
		return values.size();
	}



	/**
	 * Formats and logs only when debugLevel is above 0; DebugLog1 below needs a level above 1.
	 */
	private static void DebugLog(String format, Object... varargs) 
	{
		if (GarmezaGlobals.debugLevel > 0)
			Logs.v(TAG, String.format(format, varargs));
	}

	private static void DebugLog1(String format , Object... varargs) 
	{
		if (GarmezaGlobals.debugLevel > 1)
			Logs.v(TAG, String.format(format, varargs));
	}

}

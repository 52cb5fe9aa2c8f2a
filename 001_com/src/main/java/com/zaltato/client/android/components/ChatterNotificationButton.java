/*
 * Frame holding a button and a progress spinner that toggles a new-comment subscription for an
 * Entity. It starts in the loading state; the caller sets the entity, the known state via
 * setSuscribed and setButtonUI, and installs the toggle with the no-argument setOnClickListener.
 * Each click shows the spinner, calls subscribe or unsubscribe based on isSubscribed, and the
 * result listener restores the button with the background and flag that match the outcome. The
 * context must be an Activity, because init casts it.
 */
package com.zaltato.client.android.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zaltato.client.android.R;
import com.lorlanix.SubscriptionUtils;
import com.lorlanix.entity.Entity;
import com.lorlanix.entity.Subscription;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.subscription.SubscriptionResultListener;
import com.lorlanix.notifications.SubscriptionType;

public class ChatterNotificationButton extends FrameLayout{
	private static final int NOT_WATCHED_RES_ID = R.drawable.notification_button_normal;
	private static final int WATCHED_RES_ID = R.drawable.notification_button_enabled;

	private Button button;

	private ProgressBar progressBar;
	/**
	 * Decides whether a click unsubscribes or subscribes; changed only by setSuscribed and the
	 * result callbacks.
	 */
	private boolean isSubscribed = false;
	private Activity activity;
	private Entity entity;

	public ChatterNotificationButton(Context context) {
		super(context);

		init(context);
	}
	public ChatterNotificationButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}
	public ChatterNotificationButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context){
		progressBar = new ProgressBar(context);
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		progressBar.setVisibility(View.GONE);
		

		button = new Button(context);
		button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		// The spinner shows until a caller switches to the button UI.
		setLoadingUI();

		// Throws ClassCastException if the view is created with a context that is not an Activity.
		activity = (Activity)context;

		this.addView(progressBar);
		this.addView(button);
	}

	/**
	 * Shows the button without changing its background.
	 */
	public void setButtonUI(){
		button.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * true selects the watched background, false the normal one; either way the spinner is hidden.
	 */
	public void setButtonUI(boolean enabled){
		if(enabled){
			button.setBackgroundResource(WATCHED_RES_ID);
		}
		else{
			button.setBackgroundResource(NOT_WATCHED_RES_ID);
		}		
		button.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public void setEntity(Entity entity){
		this.entity = entity;
	}
	public void setLoadingUI(){
		button.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * This no-argument overload installs the subscription toggle; the one-argument overload
	 * replaces it with the caller's listener on the inner button.
	 */
	public void setOnClickListener(){
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setLoadingUI();
				if(isSubscribed){
					//UNSUBSCRIBE
					SubscriptionUtils.unsubscribe(activity, entity, SubscriptionType.NEW_COMMENTS, new SubscriptionResultListener() {
						
						@Override
						public void onError(SocializeException error) {
							setButtonUI(true);
							setSuscribed(true);
						}
						
						@Override
						public void onCreate(Subscription subscription) {
							setButtonUI(false);
							setSuscribed(false);
						}
					});
				}
				else{
					//SUBSCRIBE
					SubscriptionUtils.subscribe(activity, entity, SubscriptionType.NEW_COMMENTS, new SubscriptionResultListener() {
						
						@Override
						public void onError(SocializeException error) {
							setButtonUI(false);
							setSuscribed(false);
						}
						
						@Override
						public void onCreate(Subscription subscription) {
							setButtonUI(true);
							setSuscribed(true);
						}
					});
				}
			}
		});
	}
	public void setSuscribed(boolean suscribed){
		this.isSubscribed = suscribed;
	}
	public void setOnClickListener(OnClickListener onclick){
		button.setOnClickListener(onclick);
	}
}

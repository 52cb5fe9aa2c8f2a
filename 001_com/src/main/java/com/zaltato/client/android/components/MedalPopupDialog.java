/*
 * Shows a dialog with a title, a detail text and an enlarged image, all passed to the constructor.
 * The constructor runs initComponents, setListeners and loadData in that order, and loadData
 * writes into the views that initComponents looks up in the medal_popup_dialog layout.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseDialog;
import com.zaltato.client.android.helpers.ScreenHelper;
import com.zaltato.client.android.utils.BitmapManager;

public class MedalPopupDialog extends BaseDialog{

	String displayName;
	String detailText;
	String imageUrl;
	ImageView imgMedal;
	TextView txtMedalDetailTitle,txtMedalDetail;
	/**
	 * The three fields are assigned before loadData runs, because loadData reads them while the
	 * object is still being constructed.
	 */
	public MedalPopupDialog(Context context,String name,String text,String url) {
		super(context, false, android.R.style.Theme_Dialog);
		this.displayName = name;
		this.detailText = text;
		this.imageUrl = url;
		initComponents();
		setListeners();
		loadData();
	}

	@Override
	public void initComponents() {
		setContentView(R.layout.medal_popup_dialog);
		imgMedal = (ImageView)findViewById(R.id.imgMedalDetail);
		txtMedalDetailTitle = (TextView)findViewById(R.id.txtMedalDetailTitle);
		txtMedalDetail = (TextView)findViewById(R.id.txtMedalDetail);
	}

	@Override
	public void loadData() {
		txtMedalDetailTitle.setText(this.displayName);
		txtMedalDetail.setText(this.detailText);
		// Points at the large variant of the image by inserting "_large" before every ".png" in
		// the URL, so gold.png becomes gold_large.png.
		String url = imageUrl.replace(".png", "_large.png");
		Log.d("NexTrack" , "large image : "+url);
		int width = 280;
		int height = 280;
		// The target size is 280 by 280, raised to 350 by 350 when ScreenHelper reports a large
		// screen.
		if(ScreenHelper.isLargeScreen(getContext())){
			width=350;
			height=350;
		}
		BitmapManager.INSTANCE.loadBitmap(url, imgMedal, width, height, true, false, false);
	}

	@Override
	public void setListeners() {
		
	}

}

package com.zaltato.client.android.helpers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.zaltato.client.android.entities.NXRMenuItem;

/**
 * The views of one slide-menu row (SlideMenuAdapter) and the menu item it shows, kept in the
 * row's tag; NxrActionBarMenuHelper reads the item back on a click.
 */
public class ViewHolder {
	public TextView title;
	public RelativeLayout mainLayout;
	public ImageButton menuIcon;
	public ImageButton menuIcon_1;
	public ImageButton menuIcon_2;
	public ImageButton profile_icon;
	public PlusOneButton mPlusOneButton;
	public View view_line;
	public View view_top_line;
	public View view_blank_space;
	public NXRMenuItem menu;
}

package com.zaltato.client.android.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class BaseRelativeLayout extends RelativeLayout implements IViewHandler{

	Context currentContext;
	
	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentContext = context;
	}
	/**
	 * Inflate the layout and call the view handler methods.
	 * @param id id of the resource to inflate
	 */
	
	protected void inflateCurrentLayout(int id) {
		((LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, this);
		// These run after inflation so initComponents can find the inflated children. id is not
		// checked for 0 here.
		this.initComponents();
		this.setListeners();
		this.loadData();
	}
	
}

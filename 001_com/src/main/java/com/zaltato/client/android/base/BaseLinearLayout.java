package com.zaltato.client.android.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class BaseLinearLayout extends LinearLayout implements IViewHandler{


	public Context currentContext;
	public LinearLayout.LayoutParams fillWidthWrapHeight; 
	
	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.currentContext = context;
		// Children stack vertically regardless of any orientation set in XML attrs.
		this.setOrientation(VERTICAL);
		
		// Shared params (full width, wrapped height) for children added in code.
		this.fillWidthWrapHeight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Inflate the layout if the id is positive, then call the view handler methods.
	 * Pass in 0 when you don't have a layout to inflate.
	 * @param id
	 */
	protected void inflateCurrentLayout(int id) {
		// An id of 0 or less skips inflation, but the three handler methods still run.
		if(id > 0) {
			((LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, this);
		}
		this.initComponents();
		this.setListeners();
		this.loadData();
	}
	
	
}

/*
 * Abstract frame layout that inflates a resource into itself, then runs the view-handler steps
 * initComponents, setListeners and loadData in that order.
 */
package com.zaltato.client.android.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements IViewHandler {

	Context currentContext;
	
	public BaseFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentContext = context;
	}
	/**
	 * Inflates with this layout as root, so the new children attach directly here.
	 */
	protected void inflateCurrentLayout(int id) {
		((LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, this);
		this.initComponents();
		this.setListeners();
		this.loadData();
	}
}

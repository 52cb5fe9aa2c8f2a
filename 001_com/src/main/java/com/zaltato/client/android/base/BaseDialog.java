package com.zaltato.client.android.base;

import android.app.Dialog;
import android.content.Context;

/**
 * This is the base class for all dialogs. If you want to create a new dialog
 * you should be able to extend this class
 */
public abstract class BaseDialog extends Dialog implements IViewHandler {
	public BaseDialog(Context context) {
		// initComponents, setListeners and loadData run inside this constructor, before any
		// subclass field initializers have run.
		super(context, android.R.style.Theme_Panel);
		// True if the dialog is canceled when touched outside the window's bounds.
		this.setCanceledOnTouchOutside(true);
		this.initComponents();
		this.setListeners();
		this.loadData();
	}

	/**
	 * This constructor does not call the IViewHandler methods; the subclass must call them itself.
	 */
	public BaseDialog(Context context, boolean canceledOnTouchOutside, int theme) {
		super(context, theme);
		this.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}
}

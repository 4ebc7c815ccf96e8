/*
 * Thin wrapper around an AlertDialog.Builder made in the constructor, so every setter can forward
 * to it at once; show() builds and displays a dialog from whatever was set. The data field is a
 * value the wrapper never reads, held only for callers to fetch back.
 */
package com.evlalor.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class CustomDialog {
	
	Activity context = null;
	private Object data = null;
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	private AlertDialog.Builder dialog = null;

	public CustomDialog(Activity context) {
		this.context = context;
		init();
	}

	private void init() {
		dialog = new AlertDialog.Builder(context);
	}

	public void setCancleable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	/**
	 * Button 1 maps to the builder's positive button and button 2 below to its negative one.
	 */
	public void setBtn1(CharSequence info, DialogInterface.OnClickListener listener) {
		dialog.setPositiveButton(info, listener);
	}

	public void setBtn2(CharSequence info, DialogInterface.OnClickListener listener) {
		dialog.setNegativeButton(info, listener);
	}

	public void setMessage(CharSequence info) {
		dialog.setMessage(info);
	}

	public void setMessage(int resourceID) {
		dialog.setMessage(resourceID);
	}

	public void setTitle(CharSequence info) {
		dialog.setTitle(info);
	}

	public void setTitle(int resourceID) {
		dialog.setTitle(resourceID);
	}

	public void setView(View view) {
		dialog.setView(view);
	}

	/**
	 * The builder's show creates a new dialog on each call, so calling it twice shows two dialogs.
	 */
	public void show() {
		dialog.show();
	}
}

/*
 * Shows a short, vertically centred toast with a custom layout, built on the application context
 * so callers need no Activity.
 */
package com.evlalor.common.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlalor.common.BaseApp;
import com.evlalor.common.R;

public class MSToast {

	private Toast toast;
	private static MSToast instance;
	private TextView mToastContent;

	/**
	 * Every call inflates a fresh layout and Toast; the fields keep only the latest ones.
	 */
	private void showMessage(String message){
		toast = new Toast(BaseApp.getInstance());
		LayoutInflater inflate = LayoutInflater.from(BaseApp.getInstance());
		View toastLayout = inflate.inflate(R.layout.layout_toast, null);
		mToastContent = (TextView) toastLayout.findViewById(R.id.layout_toast_content);
		toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastLayout);
		mToastContent.setText(message);
		toast.show();
	}

	public static void show(String message) {
		// The shared instance is created on first use and reused afterwards.
		if(instance == null){
			instance = new MSToast();
		}
		instance.showMessage(message);
	}
}

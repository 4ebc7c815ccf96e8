/*
 * Background task base that ties an optional progress dialog to the task's lifecycle. The dialog
 * is shown when the task starts and dismissed when it completes, fails or is cancelled. When the
 * dialog is cancelable, a user cancelling it cancels the task through onCancel, and onCancelled
 * then closes the dialog if it is still showing.
 */
package com.solroro.thepalacemuseumdaily.common.httpclient.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

public abstract class DialogTask<ContextT extends Activity, Params, Progress, Result>
		extends
		IgnitedAsyncTask<ContextT, Params, Progress, Result>
		implements DialogInterface.OnCancelListener {

	/**
	 * Null when no dialog was requested; every use checks for that.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Shows a cancelable dialog by default.
	 */
	public DialogTask(ContextT context) {
		this(context, true, true);
	}

	public DialogTask(ContextT context, boolean showdialog, boolean cancelable) {
		super();
		// The activity is connected first because the dialog is built from getContext().
		connect(context);
		if (showdialog) {
			mProgressDialog = new ProgressDialog(getContext());
			mProgressDialog.setCancelable(cancelable);
			if (cancelable) {
				mProgressDialog.setOnCancelListener(this);
			}
		}
	}

	/**
	 * Has no effect when no dialog exists.
	 */
	public void setMessage(CharSequence message){
		if (null != mProgressDialog) {
			mProgressDialog.setMessage(message);
		}
	}
	
	public void setTitle(CharSequence title){
		if (null != mProgressDialog) {
			mProgressDialog.setTitle(title);
		}
	}

	@Override
	public boolean onTaskStarted(ContextT context) {
		if (null != mProgressDialog) {
			mProgressDialog.show();
		}
		return super.onTaskStarted(context);
	}

	@Override
	public boolean onTaskCompleted(ContextT context, Result result) {

		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}

		return super.onTaskCompleted(context, result);
	}

	@Override
	public boolean onTaskFailed(ContextT context, Exception error) {

		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}

		return super.onTaskFailed(context, error);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Interrupts the running work when the user cancels the dialog.
		cancel(true);
	}
	
}

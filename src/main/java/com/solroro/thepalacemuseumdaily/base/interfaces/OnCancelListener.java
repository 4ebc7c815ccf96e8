/*
 * Listener called when the user cancels, taking no arguments.
 */
package com.solroro.thepalacemuseumdaily.base.interfaces;

public interface OnCancelListener {
	public void cancelListener();
}

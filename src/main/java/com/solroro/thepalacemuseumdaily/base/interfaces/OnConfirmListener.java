/*
 * Listener called when the user confirms, taking no arguments.
 */
package com.solroro.thepalacemuseumdaily.base.interfaces;

public interface OnConfirmListener {
	public void confirmListener();
}

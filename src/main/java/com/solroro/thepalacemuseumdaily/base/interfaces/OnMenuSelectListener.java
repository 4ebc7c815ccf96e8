/*
 * Listener told which menu item was picked, by its view ID.
 */
package com.solroro.thepalacemuseumdaily.base.interfaces;

public interface OnMenuSelectListener {

	public void onMenuSelected(int viewId);
	
}

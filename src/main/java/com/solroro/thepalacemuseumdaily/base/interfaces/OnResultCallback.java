/*
 * Callback that reports a single boolean outcome to its caller.
 */
package com.solroro.thepalacemuseumdaily.base.interfaces;

public interface OnResultCallback {
	
	public void onResult(boolean result);

}

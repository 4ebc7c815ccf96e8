/*
 * Callback that receives the path of an image once loading completes.
 */
package com.solroro.thepalacemuseumdaily.base.interfaces;

public interface LoadImgCallback {
	
	public void onLoadComplete(String path);

}

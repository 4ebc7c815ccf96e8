/*
 * Declares a single callback method with no arguments and no result.
 */
package com.ut.module.data;

public interface UploadCallback {

	void onServiceUploadCompleteCallback();
}

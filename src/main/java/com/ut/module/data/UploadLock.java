package com.ut.module.data;

/**
 * Marks an upload of one resource as running since a time
 */
class UploadLock {

	private final String owner;
	private final long timestamp;

	UploadLock(String owner, long timestamp) {
		this.owner = owner;
		this.timestamp = timestamp;
	}

	String getOwner() {
		return owner;
	}

	long getTimestamp() {
		return timestamp;
	}
}

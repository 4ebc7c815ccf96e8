/*
 * Exposes a build's version, number and descriptive text as strings.
 */
package com.ut;

public interface IBuild {

	String getBuildVersion();

	String getBuildNumber();

	String getBuildInfo();
}

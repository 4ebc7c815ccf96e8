/*
 * Returns a fixed build version, build number and combined build description string for the IBuild
 * interface.
 */
package com.ut;

public class Build implements IBuild {

	public String getBuildVersion() {
		return "2.0.0";
	}
	
	public String getBuildNumber() {
		return "1.2.3.4";
	}
	
	public String getBuildInfo() {
		return "Ut_Android_Version(2.0.0)_Build(1.2.3.4)_PartnerRelease";
	}
}

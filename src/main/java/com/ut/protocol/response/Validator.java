package com.ut.protocol.response;

import org.json.JSONObject;

/**
 * Checks the server's answer to an upload: a JSON object telling success (success true or code 200)
 */
public class Validator {

	public static boolean isValid(String response) {
		if (response == null || response.trim().length() == 0) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(response);
			return json.optBoolean("success", false) || json.optInt("code", -1) == 200;
		} catch (Exception e) {
			return false;
		}
	}
}

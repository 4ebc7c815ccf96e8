/*
 * Stores and reads back one verification-code record per action key in shared preferences,
 * serialized with Gson as JSON holding the code, phone and send time; the CODE_ constants are the
 * action keys.
 */
package com.evlalor.common.tools;

import com.evlalor.common.manager.SharePreferenceManager;
import com.evlalor.common.model.VarifyCode;
import com.google.gson.Gson;

public class VarifyCodeTools {

	public final static String CODE_REGISTER = "code_register";
	public final static String CODE_RESET_PASSWORD = "code_reset_password";
	public final static String CODE_RESET_PHONE = "code_reset_phone";
	public final static String CODE_FIND_PASSWORD = "code_find_password";
	
	public static void saveVarifyCode(String action, String code, String phone){
		
		VarifyCode vc = new VarifyCode();
		vc.code =code;
		// Send time is kept in whole seconds; integer division truncates, so 5,999 ms becomes 5.
		vc.sendTime = System.currentTimeMillis()/1000;
		vc.phone = phone;
		SharePreferenceManager.put(action, new Gson().toJson(vc));
		SharePreferenceManager.commit();
	}
	
	public static VarifyCode getVarifyCode(String action){
		String varifyCode = SharePreferenceManager.get(action, null);
		// With no stored entry the preference read yields null, and Gson then returns null instead
		// of a record.
		return new Gson().fromJson(varifyCode, VarifyCode.class);
	}
}

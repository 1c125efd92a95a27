/*
 * Exposes one static method per remote operation; each reads the token and CCode from
 * ApplicationConfiguration and passes them, with the caller's arguments, to the matching
 * WebServiceCall method. getJSONString chooses among three generic procedure operations by which
 * argument arrays are null, while the other methods forward their arguments straight through.
 * Every method returns the raw response string unchanged.
 */
package com.fentevo.rremsapp.base.webservices;

import android.util.Log;

import com.fentevo.rremsapp.base.appurls.ApplicationConfiguration;

public class ServiceRequestResponse {



	/**
	 * The null pattern picks the operation. All four arrays null calls GetJSONWithoutParam. Keys
	 * and values alone call GetJSONWithParam. All four present call GetJSONWithImageParam. Any
	 * other mix, such as keys without values or image arrays alone, matches no branch, so no call
	 * is made and the empty string is returned.
	 */
	public static String getJSONString(String ProcedureName,
									   String[] ParamKey,String[] ParamValue,String[] ParamImgKey,String[] ParamImgValue)
	{
		String JSONString="";

		try {

			if (ParamKey == null && ParamValue == null && ParamImgKey == null && ParamImgValue == null) {

				JSONString = WebServiceCall.WebServiceOperation("GetJSONWithoutParam",
						ApplicationConfiguration.GetToken(), ApplicationConfiguration.GetCCode(), ProcedureName, null, null, null, null);
			} else if (ParamKey != null && ParamValue != null && ParamImgKey == null && ParamImgValue == null) {

				JSONString = WebServiceCall.WebServiceOperation(
						"GetJSONWithParam", ApplicationConfiguration.GetToken(),
						ApplicationConfiguration.GetCCode(), ProcedureName,
						ParamKey, ParamValue, null, null);
			}else if (ParamKey != null && ParamValue != null && ParamImgKey != null && ParamImgValue != null) {

				JSONString = WebServiceCall.WebServiceOperation(
						"GetJSONWithImageParam", ApplicationConfiguration.GetToken(),
						ApplicationConfiguration.GetCCode(), ProcedureName,
						ParamKey, ParamValue, ParamImgKey, ParamImgValue);
			}

		} catch (Exception ex) {

			// String.valueOf turns a null message into "null" for the log, and the method then
			// returns whatever JSONString held, which is the empty string if the call never
			// completed.
			Log.e("Error ", String.valueOf(ex.getMessage()));
		}

		return JSONString;
	}


	public static String getJSONGetEncryptedCredential(String procedureName,
			String IMEINo) {
		return WebServiceCall.getEncryptedCredential(
				ApplicationConfiguration.GetToken(),
				ApplicationConfiguration.GetCCode(), procedureName, IMEINo);
	}

	public static String sendSMS(String mobileNo,
			String OTPNo, String smsType) {
		return WebServiceCall.sendSMS(
				ApplicationConfiguration.GetToken(),
				ApplicationConfiguration.GetCCode(), mobileNo, OTPNo, smsType);
	}

	public static String login(String userCode,
			String password) {
		return WebServiceCall.login(
				ApplicationConfiguration.GetToken(),
				ApplicationConfiguration.GetCCode(), userCode, password);
	}

	public static String changePassword(String empCode,String empID,
			String oldPassword,String newPassword) {
		return WebServiceCall.changePassword(
				ApplicationConfiguration.GetToken(),
				ApplicationConfiguration.GetCCode(), empCode, empID, oldPassword, newPassword);
	}

}

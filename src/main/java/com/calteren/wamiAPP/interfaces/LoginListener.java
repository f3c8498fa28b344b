package com.calteren.wamiAPP.interfaces;

import com.calteren.wamiAPP.login.User;
import com.calteren.wamiAPP.login.WamiFBUser;

/**
 * Told how a sign-in or sign-up ended.
 */
public interface LoginListener extends WamiSessionListener {

	/**
	 * The account server's answer to a sign-in: the account id.
	 */
	interface LoginResponse {
		String getOID();

		void setOID(String oid);
	}

	void onSuccess(User credentials, LoginResponse response);

	void onSuccess(WamiFBUser credentials, LoginResponse response);

	void onError(String message, int code);
}

package com.calteren.wamiAPP.interfaces;

/**
 * Host of the login screens.
 */
public interface LoginManager {

	void signupByEmail();

	void loginExistingAccount();

	void skip();

	/**
	 * resp is LoginActivity.LOGIN_OK or LOGIN_FAIL.
	 */
	void startNextActivity(int resp);
}

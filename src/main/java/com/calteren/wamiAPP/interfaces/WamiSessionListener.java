package com.calteren.wamiAPP.interfaces;

/**
 * Told how a call to the account server ended.
 */
public interface WamiSessionListener {

	void onSuccess(int status);

	void onError(int status);
}

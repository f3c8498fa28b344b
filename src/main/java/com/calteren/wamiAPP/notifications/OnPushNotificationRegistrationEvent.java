package com.calteren.wamiAPP.notifications;

/**
 * Told how the registration to the push service ended.
 */
public interface OnPushNotificationRegistrationEvent {

	void onRegistrationSuccess();

	void onRegistrationFailure(String errorId);

	void onUnregistrationSuccess(String registrationId);
}

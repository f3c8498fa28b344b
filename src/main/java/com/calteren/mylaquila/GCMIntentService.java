/*
 * Adapts the shared GCM intent service for this app by giving it the small and large notification
 * icon drawables and leaving setGeneral empty. Both constructors simply pass through to the base
 * service.
 */
package com.calteren.mylaquila;

import com.calteren.wamiAPP.notifications.OnPushNotificationRegistrationEvent;

public class GCMIntentService extends com.calteren.wamiAPP.notifications.GCMIntentService {

	public GCMIntentService() {
		super();
	}

	public GCMIntentService(OnPushNotificationRegistrationEvent listener) {
		super(listener);
	}

	@Override
	protected void setGeneral() {
	}

	@Override
	protected int getSmallIconNotification() {
		return R.drawable.notification_icon;
	}

	@Override
	protected int getLargeIconNotification() {
		return R.drawable.notification_icon_large;
	}

}

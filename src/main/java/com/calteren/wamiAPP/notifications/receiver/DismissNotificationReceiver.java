package com.calteren.wamiAPP.notifications.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;

/**
 * Hears the nearby-place reminder being swiped away: the place is forgotten, so leaving the app
 * does not remind of it again.
 */
public class DismissNotificationReceiver extends BroadcastReceiver {

	public static final String NOTIFICATION_ACTION = "com.calteren.wamiAPP.notifications.DISMISS_REMINDER";
	public static final int REQUEST_CODE = 124;
	private static final String TAG = "DismissNotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NOTIFICATION_ACTION.equals(intent.getAction())) {
			Log.d(TAG, "reminder dismissed");
			LocalizedNotificationManager.saveNotificationLeaf(context, 0);
		}
	}
}

/*
 * Posts a reminder notification about a place once an alarm fires, and schedules those alarms
 * through AlarmManager. setAlarm stores the caller's Context in a field that
 * setImmediateNotification, createPreciseMessage and isImmediateNotificationToSet all read, so it
 * must run before them. When the last known location lies in the app area and the "3mnd" value
 * differs from getFormattedDate, it builds a distance message, marks the date and sets a wakeup
 * alarm two minutes ahead whose Intent carries the item, the message and type 123. When that
 * broadcast arrives, onReceive turns type 123 into a notification that opens
 * OfflineFinalPageActivity.
 */
package com.calteren.wamiAPP.notifications.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationReceiver extends WakefulBroadcastReceiver {
	/**
	 * Every notification is posted under this one id, so a newer one replaces the one still
	 * showing.
	 */
	private static final int ID = 90328407;

	private static final String MESSAGE = "m";
	public static final int IMMEDIATE_NOTIFICATION_DATE_ID = 123;
	private static final String TAG = "NotificationReceiver";
	/**
	 * 120000 ms is two minutes, added to elapsedRealtime as a delay.
	 */
	private static final int TWO_MINUTES = 120000;
	private static final String ITEMCHILDREN = "itemchildren";
	public static final String NOTIFICATION_TYPE = "n_type";
	/**
	 * Null until setAlarm runs on this same instance.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent i = null;

		// The type is -1 when the extra is absent, and any type other than
		// IMMEDIATE_NOTIFICATION_DATE_ID leaves i null, so such broadcasts post nothing.
		int type = intent.getIntExtra(NOTIFICATION_TYPE, -1);
		Log.e(TAG,
				"id della notifica ############# "
						+ intent.getIntExtra(ITEMCHILDREN, -1) + " tipo: "
						+ type);
		switch (type) {

		case IMMEDIATE_NOTIFICATION_DATE_ID:
			Log.e(TAG, "notifica 3 min");
			i = new Intent(context, OfflineFinalPageActivity.class);
			// Forwards the parcelled item from the alarm Intent to the activity under the key
			// itemChildren.
			i.putExtra("itemChildren",
					(Parcelable) intent.getParcelableExtra(ITEMCHILDREN));
			i.putExtra("n_from", true);
			break;
		default:
			break;
		}
		if (i != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ONE_SHOT lets this PendingIntent be sent only once.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, i, PendingIntent.FLAG_ONE_SHOT);

			Intent myIntent = new Intent(context, DismissNotificationReceiver.class);
			myIntent.setAction(DismissNotificationReceiver.NOTIFICATION_ACTION);
	        // Sent to DismissNotificationReceiver when the user clears the notification.
	        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, DismissNotificationReceiver.REQUEST_CODE, myIntent, 0);
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.icon_small)
					.setContentTitle(
							context.getResources().getString(R.string.app_name))
					.setContentIntent(contentIntent).setDeleteIntent(deletePendingIntent)
					.setContentText(intent.getStringExtra(MESSAGE));

			Notification notification = mBuilder.build();
			// Auto-cancel removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(ID, notification);
		}

	}

	/**
	 * Stores context for the private helpers, then tries to schedule the two-minute reminder for
	 * the item with this id.
	 */
	public void setAlarm(final Context context, final String root,
			final int id) {

		this.context = context;

		// schedule the notification for the item just reached
		setImmediateNotification(id);
	}

	/**
	 * Cancels the reminder alarm, which setImmediateNotification sets with request code
	 * IMMEDIATE_NOTIFICATION_DATE_ID.
	 */
	public void cancelAlarm(Context context) {
		// Extras play no part in PendingIntent matching, so this bare Intent with the same
		// component and request code finds the alarm's PendingIntent.
		Intent intent = new Intent(context, NotificationReceiver.class);
		PendingIntent sender = PendingIntent
				.getBroadcast(context, IMMEDIATE_NOTIFICATION_DATE_ID, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	private void setImmediateNotification(int id) {

		Log.e(TAG, "È da settare? " + isImmediateNotificationToSet());
		if (isImmediateNotificationToSet()) {
			Log.e(TAG, "setto la notifica di 3 min");
			ItemChildren itemChildren = ItemChildren.getItemChildren(
					context, id);
			String message = createPreciseMessage(itemChildren);
			// No alarm and no date mark when the root type has no resource, which makes the
			// message null, or when the item's reminders are off.
			if (message != null && itemChildren.getReminders()) {
				
				// Marks the "3mnd" key before the alarm fires; isImmediateNotificationToSet
				// compares it with getFormattedDate to refuse a second schedule.
				LocalizedNotificationManager.setNotificationDate(context,
						"3mnd");
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				Intent i = new Intent(context, NotificationReceiver.class);
				i.putExtra(ITEMCHILDREN, itemChildren);
				i.putExtra(MESSAGE, message);
				i.putExtra(NOTIFICATION_TYPE, IMMEDIATE_NOTIFICATION_DATE_ID);
				// An existing PendingIntent for code 123 (cancelAlarm makes one) takes this
				// place's extras, and am.set replaces the earlier alarm.
				PendingIntent pi = PendingIntent.getBroadcast(context,
						IMMEDIATE_NOTIFICATION_DATE_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
				// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
				// device; an elapsedRealtime of 1,000,000 gives a trigger at 1,120,000.
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + TWO_MINUTES, pi);
			}
		}

	}

	/**
	 * triggerAtMillis is a delay added to elapsedRealtime, not a wall-clock time. notification_id
	 * is both request code and type, and with flags 0 an existing matching PendingIntent is reused
	 * as it is, extras included.
	 */
	public void setNotification(Context context, String message,
			long triggerAtMillis, int root_id, int notification_id) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, NotificationReceiver.class);
		i.putExtra(MESSAGE, message);
		i.putExtra(NOTIFICATION_TYPE, notification_id);
		PendingIntent pi = PendingIntent.getBroadcast(context,
				notification_id, i, 0);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + triggerAtMillis, pi);
	}

	/**
	 * Schedules exactly as the other overload does, with notification_id as both request code and
	 * type.
	 */
	public void setNotification(Context context, String message,
			long triggerAtMillis, int notification_id) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, NotificationReceiver.class);
		i.putExtra(MESSAGE, message);
		i.putExtra(NOTIFICATION_TYPE,
				notification_id);
		PendingIntent pi = PendingIntent.getBroadcast(context,
				notification_id, i, 0);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + triggerAtMillis, pi);
	}

	 /**
	  * Returns the root-type text followed by title, is_at, distance and from_you, or null when
	  * getResourceByRootType gives -1 for the root's description. An item without a distance gets
	  * one from the current location through Location.distanceTo, stored on the item; a null
	  * distance string becomes empty.
	  */
	 private String createPreciseMessage(ItemChildren itemChildren){

		 ItemChildren root = ItemChildren.getItemChildren(context, itemChildren.getRootId());
		if (!itemChildren.hasDistance()){

			Location userLocation = new LocationFinder(
					context).getLocation();
			itemChildren.setDistance(userLocation.distanceTo(itemChildren
					.getLocation()));
		}

		String dist = DistancePreferencesUtils.getPreferredDistanceString(context,
				itemChildren.getDistance());
		if (dist == null)
			dist = "";
		int resource = LocalizedNotificationManager.getResourceByRootType(root.getDescription(), false);
		return resource != -1 ? 
		new StringBuilder(context.getResources().getString(resource))
		.append(itemChildren.getTitle()
				+ context.getResources().getString(R.string.is_at))
		.append(dist)
		.append(context.getResources().getString(R.string.from_you))
		.toString() : null;

	}

	/**
	 * False when there is no last best location; otherwise true only inside the app area and when
	 * the "3mnd" value differs from getFormattedDate, which allows one schedule per formatted
	 * date.
	 */
	private boolean isImmediateNotificationToSet() {

		Log.e(TAG, LocalizedNotificationManager.getFormattedDate()
				+ "=="
				+ LocalizedNotificationManager.getNotificationDate(context,
						"3mnd"));
		Location userLocation = new LocationFinder(context)
				.getLastBestLocation(false);
		if (userLocation == null) {
			Log.e(TAG, "userLocation null");
			return false;
		}
		return LocationFinder.isInAppArea(context, userLocation)
						&& !LocalizedNotificationManager.getFormattedDate()
								.equals(LocalizedNotificationManager
										.getNotificationDate(context,
												"3mnd"));

	}

	public static String getYesterdayFormattedDate() {
		// 1*24*3600*1000 is 86,400,000 ms, computed in int arithmetic.
		Date cDate = new Date(System.currentTimeMillis() - 1 * 24 * 3600 * 1000);
		String fDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(cDate);
		return fDate;
	}

	public static String getLastWeekFormattedDate() {
		// 7*24*3600*1000 is 604,800,000 ms, still below the int limit of 2,147,483,647; this int
		// product would overflow past about 24 days.
		Date cDate = new Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000);
		String fDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(cDate);
		return fDate;
	}

}

/*
 * Keeps notification state in the private "n_pref" preferences file: the last viewed category and
 * its root ID, a leaf ID, and day-stamped dates under keys the caller chooses. It also maps each
 * category name to a precise and a generic string resource. NotificationActivity reads the saved
 * category and leaf to decide whether to set an alarm.
 */
package com.calteren.wamiAPP.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class LocalizedNotificationManager {
	
	private static final String TAG = "LocalizedNotificationManager";
	
	public static final String NOTIFICATION_PREFERENCES = "n_pref";
	
	public static final String FROM_NOTIFICATION = "n_from";
	
	public static final String THREE_MIN_NOTIFICATION_DATE = "3mnd";
	
	public static final String NOTIFICATION_LEAF = "nl";
	
	public static final String LAST_CATEGORY_VIEWED = "last";
	
	public static final String LAST_CATEGORY_ROOT_ID = "last_id";
	
	/**
	 * The three arrays are parallel: index i of categoryList selects entry i of preciseList and
	 * genericList. Any change must be made to all three in the same order.
	 */
	private static String[] categoryList = new String[]{
		"[eating]",
		"[todo]",
	    "[nightlife]",
	    "[shopping]",
	    "[hobby]",
	    "[sleeping]"
	};
	private static int[] preciseList = new int[]{
		R.string.eating_precise,
		R.string.todo_precise,
	    R.string.nightlife_precise,
	    R.string.shopping_precise,
	    R.string.hobby_precise,
	    R.string.sleeping_precise
	};
	private static int[] genericList = new int[]{
		R.string.eating_generic,
		R.string.todo_generic,
	    R.string.nightlife_generic,
	    R.string.shopping_generic,
	    R.string.hobby_generic,
	    R.string.sleeping_generic
	};
	
	public static void saveLastViewedCategory(Context context, String root, int rootID) {
		if (Arrays.asList(categoryList).contains(root)) {
			SharedPreferences pref = context.getSharedPreferences(
					LocalizedNotificationManager.NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
			Editor edit = pref.edit();
			edit.putString(LocalizedNotificationManager.LAST_CATEGORY_VIEWED, root);
			edit.putInt(LocalizedNotificationManager.LAST_CATEGORY_ROOT_ID, rootID);
			edit.commit();
		} else {
			Log.w(TAG, root + " is not a valid category");
		}
	}
	
	public static String getLastViewedCategory(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				LocalizedNotificationManager.NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
		// Null until a valid category has been saved.
		return pref.getString(LocalizedNotificationManager.LAST_CATEGORY_VIEWED, null);
	}
	
	/**
	 * Returns 0 when nothing was saved, which callers cannot tell apart from a saved root ID of 0.
	 */
	public static int getLastRootID(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				LocalizedNotificationManager.NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
		return pref.getInt(LocalizedNotificationManager.LAST_CATEGORY_ROOT_ID, 0);
	}
	
	public static void saveNotificationLeaf(Context context, int id) {
		SharedPreferences pref = context.getSharedPreferences(
				LocalizedNotificationManager.NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putInt(LocalizedNotificationManager.NOTIFICATION_LEAF, id);
		edit.commit();
	}
	
	/**
	 * 0 means no leaf. NotificationActivity sets no alarm in that case, so saving 0 has the same
	 * effect as never saving.
	 */
	public static int getNotificationLeaf(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				LocalizedNotificationManager.NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
		return pref.getInt(LocalizedNotificationManager.NOTIFICATION_LEAF, 0);
	}
	
	/**
	 * Stores today's date under any caller key, such as THREE_MIN_NOTIFICATION_DATE. The value has
	 * day precision, so calls on the same day store the same value.
	 */
	public static void setNotificationDate(Context context, String label) {
		SharedPreferences pref = context.getSharedPreferences(
				LocalizedNotificationManager.NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(label, getFormattedDate());
		edit.commit();
	}
	
	public static String getNotificationDate(Context context, String label) {
		SharedPreferences pref = context.getSharedPreferences(
				LocalizedNotificationManager.NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
		// Null if setNotificationDate was never called with this label.
		String res = pref.getString(label, null);
		return res;
	}
	
	public static String getFormattedDate() {
		Date cDate = new Date();
		// Zero-padded year-month-day text, taken in the device's default time zone.
		String fDate = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(cDate);
		return fDate;
	}
	
	
	/**
	 * Linear search of categoryList. For example, "[nightlife]" with generic true matches index 2
	 * and returns R.string.nightlife_generic. A name not in the list, or null, returns -1.
	 */
	public static int getResourceByRootType(String root, boolean generic) {
		int result = -1;
		for (int i=0; i<categoryList.length; i++) {
			if (categoryList[i].equals(root)) {
				if (generic) {
					result = genericList[i];
				} else {
					result = preciseList[i];
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the array itself, not a copy, so a caller writing into it changes what the save and
	 * lookup methods accept.
	 */
	public static String[] getCategoryList() {
		return categoryList;
	}

}

/*
 * Each answer reads the context's resource configuration afresh and tests either the screen size
 * bits or the orientation against the Configuration constants.
 */
package com.calteren.wamiAPP.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size and orientation of the current configuration. A tablet is a large or extra large
 * screen.
 */
public class ScreenUtils {

	private static int screenSize(Context context) {
		// The mask keeps only the size bits of screenLayout and drops the other flags packed into
		// the same field.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isSmallScreenSize(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static boolean isLargeScreenSize(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isXLargeScreenSize(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isTablet(Context context) {
		return isLargeScreenSize(context) || isXLargeScreenSize(context);
	}

	public static boolean isInLandscapeOrientation(Context context) {
		// Orientation can also be undefined, and then both this and isInPortraitOrientation return
		// false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isInPortraitOrientation(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}

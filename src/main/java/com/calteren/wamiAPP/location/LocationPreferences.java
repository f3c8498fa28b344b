/*
 * Stores the user's chosen location accuracy in the app's private preferences and turns it into
 * the two thresholds LocationFinder uses: a maximum fix age and a maximum accuracy radius. The
 * choice is saved as the enum's lower-case value and read back through getEnum, with medium as the
 * default when nothing is stored.
 */
package com.calteren.wamiAPP.location;

import android.content.Context;
import android.content.SharedPreferences;

import settings.General;

public class LocationPreferences {
	private static final String LOCATION_PRECISION_KEY = "loc_prec";
	
	public static enum LocationAccuracy {
		LOW_ACCURACY("low"), 
		MEDIUM_ACCURACY("medium"),
		HIGH_ACCURACY("high");
		
		private final static int LOW_ACCURACY_DISTANCE = 500;
		private final static int MEDIUM_ACCURACY_DISTANCE = 100;
		private final static int HIGH_ACCURACY_DISTANCE = 50;
		
		/**
		 * Ages are in milliseconds: low allows 120 000 (two minutes), medium 60 000 and high 18
		 * 000. The distances above are the matching radii of 500, 100 and 50.
		 */
		private final static long LOW_ACCURACY_TIME = 1000 * 60 * 2;
		private final static long MEDIUM_ACCURACY_TIME = 1000 * 60;
		private final static long HIGH_ACCURACY_TIME = 1000 * 18;
		private String value;
	 
		private LocationAccuracy(String value) {
		     this.value = value;
		}
	 
		public String toString() {
		     return this.value;
		}
	 
		public String getValue() {
		    return value;
		}
		
		/**
		 * Maps the value string back to a constant; any value other than low or medium falls to
		 * HIGH_ACCURACY.
		 */
		private LocationAccuracy getLocationAccuracy() {
			if (this.value.equals(LocationAccuracy.LOW_ACCURACY.value))
				return LocationAccuracy.LOW_ACCURACY;
			else
				if (this.value.equals(LocationAccuracy.MEDIUM_ACCURACY.value))
					return LocationAccuracy.MEDIUM_ACCURACY;
				
			return LocationAccuracy.HIGH_ACCURACY;
		}
		
		public long getAccuracyTime() {
			if (this.value == null)
				throw new IllegalArgumentException();
			
			switch (this.getLocationAccuracy()) {
			case LOW_ACCURACY:
				return LocationAccuracy.LOW_ACCURACY_TIME;
				
			case MEDIUM_ACCURACY:
				return LocationAccuracy.MEDIUM_ACCURACY_TIME;
				
			case HIGH_ACCURACY:
				return LocationAccuracy.HIGH_ACCURACY_TIME;
			}
			
			return 0;
		}
		
		public int getAccuracyDistance() {
			if (this.value == null)
				throw new IllegalArgumentException();
			
			switch (this.getLocationAccuracy()) {
			case LOW_ACCURACY:
				return LocationAccuracy.LOW_ACCURACY_DISTANCE;
				
			case MEDIUM_ACCURACY:
				return LocationAccuracy.MEDIUM_ACCURACY_DISTANCE;
				
			case HIGH_ACCURACY:
				return LocationAccuracy.HIGH_ACCURACY_DISTANCE;
			}
			
			return 0;
		}

		/**
		 * Matching ignores case, so "HIGH" and "high" both give HIGH_ACCURACY; null or any other
		 * text throws IllegalArgumentException.
		 */
		public static LocationAccuracy getEnum(String value) {
			if (value == null)
				throw new IllegalArgumentException();
			for (LocationAccuracy v : values())
				if (value.equalsIgnoreCase(v.getValue()))
					return v;
			throw new IllegalArgumentException();
		}
		
	}
	
	/**
	 * Restituisce la precisione di localizzazione selezionata dall'utente
	 */
	public static LocationAccuracy getAccuracy(Context context) {
		SharedPreferences settings = context.getSharedPreferences(((General) context
				.getApplicationContext()).getAppSettings(), Context.MODE_PRIVATE);
		
		// A stored value that getEnum does not recognise makes this throw IllegalArgumentException
		// rather than fall back to medium.
		return LocationPreferences.LocationAccuracy.getEnum(settings
				.getString(LocationPreferences.LOCATION_PRECISION_KEY,
						LocationPreferences.LocationAccuracy.MEDIUM_ACCURACY.toString()));
	}
	
	/**
	 * Imposta la precisione di localizzazione selezionata dall'utente
	 */
	public static boolean setAccuracy(Context context, LocationAccuracy accuracy) {
		SharedPreferences settings = context.getSharedPreferences(((General) context
				.getApplicationContext()).getAppSettings(), Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(LocationPreferences.LOCATION_PRECISION_KEY, accuracy.getValue());
	
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
}

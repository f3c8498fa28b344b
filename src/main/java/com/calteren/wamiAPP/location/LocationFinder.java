/*
 * Finds the device's position by scanning the last known fixes of the enabled providers and
 * keeping the freshest accurate one, and can also ask the platform for one extra fix delivered as
 * a broadcast. The fix-age cutoff is recomputed from LocationPreferences on each
 * getLastBestLocation call, while the distance threshold is read once in the constructor. For a
 * requested update, the pending intent and the receiver share one action string. The receiver
 * unregisters itself, passes the fix to the single stored listener and cancels the request.
 * getLocation never requests updates and falls back to the configured city centre.
 */
package com.calteren.wamiAPP.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import com.calteren.wamiAPP.log.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import settings.General;

public class LocationFinder {

	protected static String TAG = "LocationFinder";

	/**
	 * Shared by the broadcast intent and the receiver's filter, so the single update reaches
	 * singleUpdateReceiver only while both use this value.
	 */
	protected static String SINGLE_LOCATION_UPDATE_ACTION = "com.calteren.wamiapp.SINGLE_LOCATION_UPDATE_ACTION";

	protected Context context;

	protected Criteria criteria;
	protected PendingIntent singleUpdatePI;

	protected LocationManager locationManager;
	/**
	 * In metres and read once at construction, so a finder keeps this threshold even if the
	 * preference changes later.
	 */
	protected int distanceAccuracy;
	protected long minTime;

	protected LocationListener locationListener;

	/**
	 * Sentinels meaning no fix has been chosen yet: any real accuracy is below MAX_VALUE and any
	 * fix time is above MIN_VALUE.
	 */
	protected static float BEST_ACCURACY_DISTANCE = Float.MAX_VALUE;
	protected static long BEST_ACCURACY_TIME = Long.MIN_VALUE;

	protected BroadcastReceiver singleUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w(TAG, "singleUpdateReceiver - onReceive()");
			try {
				// The receiver removes itself first so it does not stay registered after this
				// delivery; if it was already removed, the IllegalArgumentException is only
				// logged.
				context.unregisterReceiver(singleUpdateReceiver);
			}
			catch (IllegalArgumentException iae) {
				try {
					Log.e(TAG, iae.getMessage());
				}
				catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			String key = LocationManager.KEY_LOCATION_CHANGED;
			Location location = (Location) intent.getExtras().get(key);
			if (locationListener != null && location != null)
				locationListener.onLocationChanged(location);

			if (singleUpdatePI != null)
				locationManager.removeUpdates(singleUpdatePI);
		}

	};

	@SuppressLint("InlinedApi")
	public LocationFinder(Context context) {

		// - graficare prestazioni
		long time = Calendar.getInstance().getTimeInMillis();
		this.context = context;

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		criteria = new Criteria();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
		else
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		distanceAccuracy = LocationPreferences.getAccuracy(context)
				.getAccuracyDistance();

		Log.d(TAG, "DistanceAccuracy: " + distanceAccuracy);

		Log.d(TAG, "TEMPO LOCATIONFINDER: " + (Calendar.getInstance().getTimeInMillis() - time));
	}

	public void addListener(LocationListener listener) {
		locationListener = listener;
	}

	public void removeListener(LocationListener listener) {
		// Clears the slot only for the same instance, so removing a listener that has already been
		// replaced keeps the current one.
		if (locationListener == listener)
			locationListener = null;
	}

	/**
	 * Prende la posizione di default del centro città
	 */
	public Location getCityCentreLocation() {
		Location location = new Location("centre");
		location.setLatitude(((General) context.getApplicationContext())
				.getDefaultLatitude());
		location.setLongitude(((General) context.getApplicationContext())
				.getDefaultLongitude());
		return location;
	}

	public Location getLocation() {
		// - graficare prestazioni
		long time = Calendar.getInstance().getTimeInMillis();
		
		Location userLocation = this.getLastBestLocation(false);
		// getLastBestLocation(false) never registers the receiver, and the fallback means the
		// result is never null.
		if (userLocation == null || !isInAppArea(context, userLocation)) {
			Log.d(TAG, "getLocation - Prelievo centro città");
			userLocation = new LocationFinder(context).getCityCentreLocation();
		}

		Log.d(TAG, "getLocation ** " + userLocation.toString());
		
		Log.d(TAG, "TEMPO GETLOCATION: " + (Calendar.getInstance().getTimeInMillis() - time));
		return userLocation;
	}

	public static boolean isInAppArea(Context context, double latitude,
			double longitude) {
		// The box is inclusive on all four edges. With bottom-left 45.0, 9.0 and top-right 45.6,
		// 9.4, the point 45.3, 9.2 is inside, while 45.7, 9.2 fails the top latitude test.
		return (latitude >= ((General) context.getApplicationContext())
				.getBottomLeftLatitude()
				&& latitude <= ((General) context.getApplicationContext())
						.getRightTopLatitude()
				&& longitude >= ((General) context.getApplicationContext())
						.getBottomLeftLongitude() && longitude <= ((General) context
				.getApplicationContext()).getRightTopLongitude());
	}

	public static boolean isInAppArea(Context context, Location location) {
		return isInAppArea(context, location.getLatitude(),
				location.getLongitude());
	}

	public boolean isLocationServiceEnabled() {
		// Only GPS and network count; with both off, getLastBestLocation skips the scan and
		// returns null.
		return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Returns the best last known location of the enabled providers and,
	 * if requested and that location is too old or too inaccurate, asks for
	 * a single location update delivered through a broadcast.
	 */
	@SuppressLint("NewApi")
	public Location getLastBestLocation(boolean requestUpdate) {
		float bestAccuracy = BEST_ACCURACY_DISTANCE;
		long bestTime = BEST_ACCURACY_TIME;
		Location bestResult = null;

		if (!isLocationServiceEnabled())
			Log.d(TAG, "getLastBestLocation - Nessun servizio di localizzazione disponibile");
		else {

			// Only enabled providers are listed, but getLastKnownLocation may still return null
			// for any of them, and the loop skips those.
			List<String> matchingProviders = locationManager.getProviders(true);

			// An absolute cutoff, computed at each call so a long-lived finder still asks for fresh
			// fixes. For example, at 10:00:00 with MEDIUM (60 000 ms), fixes newer than 09:59:00
			// count as fresh.
			minTime = Calendar.getInstance().getTimeInMillis()
					- LocationPreferences.getAccuracy(context).getAccuracyTime();
			Log.d(TAG, "MinTime " + new Date(minTime).toLocaleString());

			for (String provider : matchingProviders) {
				Location location = locationManager
						.getLastKnownLocation(provider);

				if (location != null) {
					Log.d(TAG, "Provider: " + provider);
					Log.d(TAG, "Time: " + new Date(location.getTime()).toLocaleString());
					Log.d(TAG, "LAT: " + location.getLatitude() + " -- LONG: "
							+ location.getLongitude());
					Log.d(TAG, "Accuracy " + location.getAccuracy());

					float accuracy = location.getAccuracy();
					long time = location.getTime();

					// A fresh fix replaces the best only when its accuracy radius is smaller, so
					// the most accurate fresh fix wins whatever the provider order.
					if (time > minTime && accuracy < bestAccuracy) {
						bestResult = location;
						bestAccuracy = accuracy;
						bestTime = time;
					}
					/**
					 * Se non abbiamo ritrovato dei fix entro il timeout
					 * impostato, utilizziamo quello di tempo maggiore.
					 */
					else if (time < minTime
							&& bestAccuracy == BEST_ACCURACY_DISTANCE
							&& time > bestTime) {
						// A stale fix is taken only while no fresh fix has been chosen, because
						// bestAccuracy stays at the sentinel until then and is left there, so a
						// later fresh fix still wins. With a cutoff of 09:59:00, GPS at 09:50 and
						// network at 09:55 gives the network fix.
						bestResult = location;
						bestTime = time;
					}
				}
			}
			// With no fix from any provider, bestResult is null; the catch turns the resulting
			// exception into a log line and the method returns null.
			try {
				Log.d(TAG, "==== Posizione migliore ====");
				Log.d(TAG, "Data posizione migliore: " + new Date(bestResult.getTime()).toLocaleString());
				Log.d(TAG, "Latitudine: " + bestResult.getLatitude() + " -- Longitudine: " + bestResult.getLongitude());
				Log.d(TAG, "Accuracy: " + bestResult.getAccuracy());
				
			} catch (NullPointerException e) {
				Log.e(TAG, "NullpointerException - bestResult == NULL");
			}
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD
					&& requestUpdate) {
				// With MEDIUM (100 m), a fresh 20 m fix requests nothing. A fresh 150 m fix, a
				// stale fix, or no fix at all (bestTime still Long.MIN_VALUE) starts a request.
				if (bestTime < minTime || bestAccuracy > distanceAccuracy) {
					/**
					 * It makes a single location update request
					 */
					Log.w(TAG, "starting Single Update Location Request");
					Intent i = new Intent(SINGLE_LOCATION_UPDATE_ACTION);
					singleUpdatePI = PendingIntent
							.getBroadcast(context, 0, i,
									PendingIntent.FLAG_UPDATE_CURRENT);
					IntentFilter locIntentFilter = new IntentFilter(
							SINGLE_LOCATION_UPDATE_ACTION);
					context.registerReceiver(singleUpdateReceiver,
							locIntentFilter);

					// If no enabled provider meets the criteria, nothing is requested and the
					// receiver stays registered until unregisterReceiverSingleUpdate removes it.
					if (locationManager.getBestProvider(criteria, true) != null) {
						locationManager.requestSingleUpdate(criteria,
								singleUpdatePI);
					} else
						Log.e(TAG,
								"Nessun provider disponibile per un singleUpdate della posizione");
				}
			}
		}
		return bestResult;
	}

	public void unregisterReceiverSingleUpdate() {
		Log.d(TAG, "unregisterReceiverSingleUpdate");
		try {
			context.unregisterReceiver(singleUpdateReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "singleUpdateReceiver era già deregistrato");
		}
	}

}

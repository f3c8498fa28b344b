/*
 * Wraps GCMRegistrar to register or unregister this device. PREFERENCES_REGISTRATION_ID is the
 * preferences key GCMIntentService uses to store the ID it receives.
 */
package com.calteren.wamiAPP.notifications;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.calteren.wamiAPP.log.Log;

import settings.General;

public final class GCMUtilities {

	public static final String PREFERENCES_REGISTRATION_ID = "RegistrationID";
	public static final String PREFERENCES_REGISTRATION_ID_VERSION = "Version";
	
	private static final String TAG = "GCMUtilities";

	@SuppressLint("NewApi")
	public static void initGCM(Context context) throws UnsupportedOperationException {
		Log.d(TAG, "initGCM");
	
    	// A device or manifest that fails GCMRegistrar's checks surfaces to the caller as
    	// UnsupportedOperationException.
    	try {
    		GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
    	} catch (IllegalStateException e) {
    		Log.e(TAG, "initGCM - IllegalStateException");
    		throw new UnsupportedOperationException();
    	}
    	
	    final String regId = GCMRegistrar.getRegistrationId(context);
	    
	    Log.d(TAG, "RegId " + regId);
	    
	    // This check only logs. register below runs whether or not an ID is already stored, using
	    // the sender ID from the General application.
	    if (regId.equals("")) {	
	    	Log.d(TAG, "RegID not found or Application version changed - Starting registration on GCM");
	    } 
	    
	    GCMRegistrar.register(context, ((General)context.getApplicationContext()).getGCMSenderID());
	    
	}	
	
	
	public static void unregisterGCM(Context context) {
		Log.d(TAG,"unregisterGCM in GCMUtilities");
		
		final String regId = GCMRegistrar.getRegistrationId(context);
		
		Log.d(TAG,"RegId " + regId);
		
	    // An unregister request is made only when an ID is stored; otherwise the call just logs.
	    if (regId.equals("")) {	
	    	Log.d(TAG,"RegID not found or Application version changed - No need to unregister");
	    } else {
	    	GCMRegistrar.unregister(context);
	    }   
	}

}

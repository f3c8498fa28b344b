package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for the GCM client library (Google's push service is not rebuilt). register() hands
 * the app a new registration id through its GCMIntentService, as the real service would, and the
 * id is kept in this library's preferences.
 */
public final class GCMRegistrar {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        // Checks only the API level, while the real library also requires the Google Services
        // Framework package.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        }
    }

    /** Throws when the manifest has no receiver for the push broadcasts of this package. */
    public static void checkManifest(Context context) {
        Intent receive = new Intent(ACTION_RECEIVE).addCategory(context.getPackageName()).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(receive, PackageManager.GET_RESOLVED_FILTER).isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive " + ACTION_RECEIVE);
        }
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        // Makes a random id and passes it straight to the app's GCMIntentService without asking a
        // server, and sender ids are ignored.
        Intent intent = serviceIntent(context);
        intent.putExtra(EXTRA_REGISTRATION_ID, "APA91-" + UUID.randomUUID());
        context.startService(intent);
    }

    public static void unregister(Context context) {
        // Likewise, no server is asked.
        Intent intent = serviceIntent(context);
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    static String getServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    private static Intent serviceIntent(Context context) {
        return new Intent(ACTION_REGISTRATION).setComponent(new ComponentName(context.getPackageName(), getServiceClassName(context)));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

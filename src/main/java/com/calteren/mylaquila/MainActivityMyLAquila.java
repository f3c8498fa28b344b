/*
 * Runs the shared main screen and, in `onCreate`, starts GCM registration only when the `General`
 * application object says no attempt has been made. The flag is set to true right after the
 * attempt, even when no network was found and nothing was sent, so later creations skip
 * registration while it stays set. `startRegistrationToGCM` goes ahead only with a network
 * connection and registers this activity as the listener before `initGCM`. Only a successful
 * registration triggers further work, sending the ID to the server. Failure and unregistration
 * only log.
 */
package com.calteren.mylaquila;

import android.os.Bundle;

import com.calteren.wamiAPP.MainActivityCityB;
import com.calteren.wamiAPP.fragments.NotificationsFragment;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.GCMUtilities;
import com.calteren.wamiAPP.notifications.OnPushNotificationRegistrationEvent;
import com.calteren.wamiAPP.utils.Utilities;

import settings.General;

public class MainActivityMyLAquila extends MainActivityCityB implements OnPushNotificationRegistrationEvent {

    private static final String TAG = "MainActivityMyLAquila";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `super.onCreate` runs first, so the base screen is built before the registration check.
        if (!((General) getApplication())
                .hasTriedToRegisterToGCM()) {
            startRegistrationToGCM();
            ((General) getApplication())
                    .setHasTriedToRegisterToGCM(true);
        }
    }

    private void startRegistrationToGCM() {
        if (Utilities.checkNetworkConnectionNoToast(this)) {
            // The listener is set before initGCM so registration callbacks reach this activity.
            GCMIntentService.setOnPushNotificationRegistrationEventListener(this);
            // A device without GCM support makes `initGCM` throw `UnsupportedOperationException`,
            // which is caught and logged so that `onCreate` still completes.
            try {
                GCMUtilities.initGCM(this);
            } catch (UnsupportedOperationException e) {
                Log.d(TAG, "GCM non supportato su questo dispositivo");
            }
        }
    }

    @Override
    public void onRegistrationSuccess() {
        Log.d(TAG, "onRegistrationSuccess");
        NotificationsFragment.sendRegistrationIDToServer(this, false);

    }

    @Override
    public void onRegistrationFailure(String GCMError) {
        Log.d(TAG, "onRegistrationFailure");
    }

    @Override
    public void onUnregistrationSuccess(String registrationID) {
        Log.d(TAG, "onUnregistrationSuccess");
    }
}

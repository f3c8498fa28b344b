/*
 * Shows a toggle for push notifications that is backed by one boolean in the app's shared
 * preferences, which defaults to true. Flipping the toggle stores the choice and then calls
 * sendRegistrationIDToServer, which other callers can also use without the fragment. The send
 * reads both the registration id and the stored choice from the preferences, so the stored value
 * is what reaches the server. The JSON POST runs on an AsyncTask, and the result toast, when asked
 * for, comes back on the main thread.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.GCMUtilities;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import settings.General;

/**
 * The push notification setting: whether this device receives the guide's pushes. The choice and
 * the device's push registration id go to the push server.
 */
public class NotificationsFragment extends Fragment {

	private static final String TAG = "NotificationsFragment";
	public static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
	private static final String REGISTER_DEVICE = "/api/register-device";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notifications_fragment, container, false);
		ToggleButton toggle = (ToggleButton) view.findViewById(R.id.notifications_toggle);
		toggle.setChecked(getSettings(getActivity()).getBoolean(NOTIFICATIONS_ENABLED, true));
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit() writes synchronously, and this has to finish before the send below,
				// because the send reads the choice back from the preferences rather than taking
				// isChecked.
				getSettings(getActivity()).edit().putBoolean(NOTIFICATIONS_ENABLED, isChecked).commit();
				sendRegistrationIDToServer(getActivity(), true);
			}
		});
		return view;
	}

	private static SharedPreferences getSettings(Context context) {
		// The preferences file name comes from the application object, so both this fragment and
		// the push registration code must read the same file.
		return context.getSharedPreferences(((General) context.getApplicationContext()).getAppSettings(), Context.MODE_PRIVATE);
	}

	/**
	 * Sends the stored registration id and the notification choice to the push server, in the
	 * background. With showResult a toast tells how it went.
	 */
	public static void sendRegistrationIDToServer(final Context context, final boolean showResult) {
		// The application context outlives the calling screen, so the toast in onPostExecute stays
		// valid even if the fragment is gone by then.
		final Context app = context.getApplicationContext();
		final General general = (General) app;
		// A device with no stored push registration id reads as length 0. That stops the send
		// before any network work, with an optional toast.
		final String registrationId = getSettings(app).getString(GCMUtilities.PREFERENCES_REGISTRATION_ID, "");
		if (registrationId.length() == 0) {
			if (showResult)
				Toast.makeText(context, R.string.notifications_not_registered, Toast.LENGTH_SHORT).show();
			return;
		}
		final Map<String, Object> body = new HashMap<String, Object>();
		body.put("registration_id", registrationId);
		body.put("app_key", general.getWamiID());
		// This is the default locale's ISO language code, for example "it" or "en".
		body.put("language", Locale.getDefault().getLanguage());
		body.put("enabled", getSettings(app).getBoolean(NOTIFICATIONS_ENABLED, true));
		// Running on THREAD_POOL_EXECUTOR keeps this request from queuing behind other AsyncTasks
		// on the default serial executor.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Request request = new Request.Builder()
						.url("http://" + general.getGCMServerURL() + REGISTER_DEVICE)
						.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(body)))
						.build();
				try {
					// isSuccessful() is true only for 2xx codes, so a server error reply gives
					// false without an exception.
					return new OkHttpClient().newCall(request).execute().isSuccessful();
				} catch (IOException e) {
					// A network failure also gives false, which shows the connection_error toast
					// when showResult is set.
					Log.e(TAG, e.getMessage());
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				Log.d(TAG, "registration sent: " + sent);
				if (showResult)
					Toast.makeText(app, sent ? R.string.notifications_saved : R.string.connection_error, Toast.LENGTH_SHORT).show();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}

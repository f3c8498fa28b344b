/*
 * Registration form that validates a name, email and password, then sends them to the remote
 * register endpoint with this fragment as the LoginListener. The validator listener builds the
 * User request with a device id from getDeviceID. That method is also called by the sign-in form
 * and keeps one random UUID per install in shared preferences. onSuccess saves the returned
 * credentials, sends an analytics event outside debug mode and tells the host activity, which must
 * implement LoginManager, to continue with LOGIN_OK. onError only shows the message.
 */
package com.calteren.wamiAPP.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.LoginListener;
import com.calteren.wamiAPP.interfaces.LoginManager;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.User;
import com.calteren.wamiAPP.login.WamiFBUser;
import com.calteren.wamiAPP.login.WamiSessionManager;

import java.util.UUID;

import settings.General;

public class SignupWamiFragment extends Fragment implements LoginListener {
	
	private static final String TAG = "SignupWamiFragment";
	
	private LoginManager loginManager;
	
	/**
	 * The order values check the name first (required, at least 3 characters, letters only), then
	 * the email (required, valid format), then a password of at least 8 characters.
	 */
	@Required(order = 4)
	@Email(order = 5, message = "Not a valid email address.")
	private EditText editMail;
	
	/**
	 * The pattern accepts only ASCII letters, so names with digits, hyphens, spaces or accented
	 * letters fail. An empty string matches the pattern, so only Required, which runs first,
	 * rejects it.
	 */
	@Required(order = 1)
	@TextRule(order = 2, minLength = 3, message = "Enter at least 3 characters.")
	@Regex(order = 3, pattern = "[a-zA-Z]*", message = "Special characters are not allowed.")
	private EditText editName;
	
	@Password(order = 6)
	@TextRule(order = 7, minLength = 8, message = "Enter at least 8 characters.")
	private EditText editPass;
	
	private Validator validator;
	private TextView signup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginManager = (LoginManager) getActivity();
		setupAnalytics();
	}
	
	protected GoogleAnalytics gAn;
	protected Tracker tracker;
	
	/**
	 * Same setup as the sign-in form: nothing is created in debug mode, and a NullPointerException
	 * leaves tracker null.
	 */
	private void setupAnalytics() {
		if (!((General) getActivity().getApplication()).isDebugOn()) {
			gAn = GoogleAnalytics.getInstance(getActivity());
			gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
			try {
				tracker = gAn.getTracker((((General) getActivity().getApplication()).getTrackingID()));
			} catch (NullPointerException e) {
				Log.e(TAG, "impossible to instantiate tracker from general");
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.signup_wami, container, false);
		// The click listener is set before the validator exists. This works because validator is
		// read only when the button is tapped.
		setupSignupButton(view);
		editName = (EditText) view.findViewById(R.id.editUsername);
		editMail = (EditText) view.findViewById(R.id.editMail);
		editPass = (EditText) view.findViewById(R.id.editPass);
		setupValidator();
		return view;
	}
	
	private void setupValidator() {
		validator = new Validator(this);
		validator.setValidationListener(new Validator.ValidationListener() {
			@Override
			public void onValidationSucceeded() {
				String device_id = getDeviceID(getActivity());
				String app_key = ((General) getActivity().getApplication()).getWamiID();
				
				// Same builder as sign-in with a name added. The result arrives in onSuccess or
				// onError below.
				User.build("https://api.vendor.example/remote-users/register")
						.setEmail(editMail.getText().toString())
						.setPassword(editPass.getText().toString())
						.setName(editName.getText().toString()).setDevice_id(device_id)
						.setApp_key(app_key)
						.setHostUrl(
								((General) getActivity().getApplication()).getPublisherApp(),
								((General) getActivity().getApplication()).getGCMServerURL())
						.login(getActivity(), SignupWamiFragment.this);
			}
			
			@Override
			public void onValidationFailed(View failedView, Rule<?> failedRule) {
				String message = failedRule.getFailureMessage();
				
				if (failedView instanceof EditText) {
					failedView.requestFocus();
					((EditText) failedView).setError(message);
				} else if (message != null) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void setupSignupButton(View view) {
		signup = (TextView) view.findViewById(R.id.signup_button);
		signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validator.validateAsync();
			}
		});
	}
	
	@Override
	public void onError(String message, int code) {
		if (getActivity() == null) return; // a result after the screen was left is dropped
		Log.e(TAG, "signup error");
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Preference key and preferences file name under which the generated device id is stored.
	 */
	private static final String UID = "device_id";
	private static final String PREFERENCES = "tracker";
	
	/**
	 * Returns the same id on every call once one is stored. The first call generates a random UUID
	 * and saves it with commit(), which writes synchronously, and later calls read it back. The id
	 * lives in app-private preferences, so it is lost when the app data is cleared.
	 */
	public static String getDeviceID(Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		String uid;
		
		if (prefs.contains(UID)) {
			uid = prefs.getString(UID, null);
			Log.wtf(TAG, "device_id: " + uid);
		} else {
			// generate a new Universally Unique Identifier (UUID) for the android device
			UUID uniqueKey = UUID.randomUUID();
			uid = uniqueKey.toString();
			Log.wtf(TAG, "device_id: " + uid);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(UID, uid);
			editor.commit();
		}
		return uid;
	}
	
	@Override
	public void onSuccess(User credentials, LoginResponse response) {
		if (getActivity() == null) return; // a result after the screen was left is dropped
		WamiSessionManager.WamiCredentials login_credentials = WamiSessionManager.WamiCredentials
				.getInstance(getActivity());
		// Credentials are saved before the host activity is told to continue.
		login_credentials.save(credentials, response);
		
		Log.e(TAG, "success");
		// Same debug guard as setupAnalytics; the tracker is also null when its creation failed.
		if (tracker != null && !((General) getActivity().getApplication()).isDebugOn()) tracker.send(MapBuilder
				.createEvent("signup", "WamiSignup", "WamiSignup", null).build());
		((LoginManager) getActivity()).startNextActivity(LoginActivity.LOGIN_OK);
		
	}
	
	/**
	 * These overloads are empty; only the User success and message error callbacks act in this
	 * fragment.
	 */
	@Override
	public void onSuccess(WamiFBUser credentials, LoginResponse response) {
	}
	
	@Override
	public void onSuccess(int action) {
	}
	
	@Override
	public void onError(int action) {
	}
	
}

/*
 * Sign-in form that validates an email and password, sends them to the remote login endpoint and
 * animates the outcome. A tap on the button disables it and starts asynchronous validation. On
 * success, the validator listener builds a User request with the device id from
 * SignupWamiFragment.getDeviceID, the app key and the host, passing this fragment as the
 * LoginListener. onError clears the saved credentials and fades the progress bar into the wrong
 * marker. onSuccess saves the credentials, sends an analytics event outside debug mode, fades to
 * the check marker and asks the host activity to move on. The host activity must implement
 * LoginManager, since it is cast in onCreate and again on success.
 */
package com.calteren.wamiAPP.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import java.util.Locale;

import settings.General;

public class SigninWamiFragment extends Fragment implements LoginListener {
	
	private static final String TAG = "SigninWamiFragment";
	
	/**
	 * The order values set the check sequence across both fields: required first, then email
	 * format, then password, then a minimum length of 8 characters.
	 */
	@Email(order = 2, message = "Not a valid email address.")
	@Required(order = 1)
	private EditText email;
	
	@Password(order = 3)
	@TextRule(order = 4, minLength = 8, message = "Enter at least 8 characters.")
	private EditText password;
	
	private Validator validator;
	private TextView signin;
	/**
	 * Cast from the host activity in onCreate. The success path casts getActivity() again instead
	 * of using this field.
	 */
	private LoginManager loginManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginManager = (LoginManager) getActivity();
		setupAnalytics();
	}
	
	/**
	 * Both fields stay null when debug mode is on, and tracker also stays null if creating it
	 * threw.
	 */
	protected GoogleAnalytics gAn;
	protected Tracker tracker;
	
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
		View view = inflater.inflate(R.layout.signin_wami, container, false);
		email = (EditText) view.findViewById(R.id.editMail);
		// Both fields share a listener type that clears the previous result markers on any focus
		// change, so a stale check or wrong mark does not stay on screen while the user edits.
		email.setOnFocusChangeListener(new EditFocusChangeListener(view));
		password = (EditText) view.findViewById(R.id.editPass);
		password.setOnFocusChangeListener(new EditFocusChangeListener(view));
		// The click listener is attached before the validator exists. This works because onClick
		// reads validator only when the button is tapped.
		setupSigninButton(view);
		setupValidator(view);
		setupForgotPassword(view);
		return view;
	}
	
	private void setupForgotPassword(View view) {
		Resources res = getResources();
		TextView forgotPassword = (TextView) view.findViewById(R.id.forgot_password);
		
		// The path gets a locale segment for any language except Italian. For example, with
		// default locale en_US, s is "/en_US" and the url ends in "/en_US/app_users/password/new".
		// For it_IT, the url ends in just "/app_users/password/new".
		String s = Locale.getDefault().getLanguage().compareTo("it") == 0 ? "" : "/"
				+ Locale.getDefault().toString();
		String url = "http://" + ((General) getActivity().getApplication()).getGCMServerURL() + s
				+ "/app_users/password/new";
		
		// The string resource is a format pattern that receives the url. The result is parsed as
		// HTML, and LinkMovementMethod makes the link inside it clickable.
		String link = String.format(res.getString(R.string.forgot_password), url);
		Log.e("CIAO", link);
		forgotPassword.setText(Html.fromHtml(link));
		forgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void setupValidator(final View view) {
		validator = new Validator(this);
		validator.setValidationListener(new Validator.ValidationListener() {
			@Override
			public void onValidationSucceeded() {
				// Shows only the spinner while the request runs by hiding both result markers
				// before the network call.
				view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				view.findViewById(R.id.check).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.wrong).setVisibility(View.INVISIBLE);
				// login() reports back to this fragment through onSuccess or onError below.
				User.build("https://api.vendor.example/remote-users/login")
						.setEmail(email.getText().toString())
						.setPassword(password.getText().toString())
						.setDevice_id(SignupWamiFragment.getDeviceID(getActivity()))
						.setApp_key(
								((General) getActivity().getApplication()).getWamiID())
						.setHostUrl(
								((General) getActivity().getApplication()).getPublisherApp(),
								((General) getActivity().getApplication()).getGCMServerURL())
						.login(getActivity(), SigninWamiFragment.this);
			}
			
			@Override
			public void onValidationFailed(View failedView, Rule<?> failedRule) {
				// Re-enables the button that onClick disabled. Without this, a failed validation
				// would leave the form unable to submit.
				getActivity().findViewById(R.id.signin_button).setClickable(true);
				String message = failedRule.getFailureMessage();
				
				// A failing field gets focus and an error popup. Any other failing view gets a
				// short toast instead.
				if (failedView instanceof EditText) {
					failedView.requestFocus();
					((EditText) failedView).setError(message);
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void setupSigninButton(View view) {
		signin = (TextView) view.findViewById(R.id.signin_button);
		signin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until a result arrives, so a second tap cannot start a
				// second request. It is re-enabled by a validation failure, or at the end of the
				// result animations.
				v.setClickable(false);
				validator.validateAsync();
			}
		});
	}
	
	@Override
	public void onError(String message, int code) {
		if (getActivity() == null) return; // a result after the screen was left is dropped
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		// resetto le credenziali salvate
		WamiSessionManager.WamiCredentials credentials = WamiSessionManager.WamiCredentials
				.getInstance(getActivity());
		credentials.clearLastSaved();
		
		// Two chained animations run here. The progress bar fades out, and when that ends it is
		// hidden and the wrong marker fades in. Only after the second animation ends is the button
		// re-enabled and turned red.
		Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (getActivity() == null) return; // the screen was left meanwhile
				getActivity().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
				Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				ani.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (getActivity() == null) return; // the screen was left meanwhile
						getActivity().findViewById(R.id.wrong).setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.signin_button).setClickable(true);
						getActivity().findViewById(R.id.signin_button).setBackgroundResource(
								R.color.red_rounded_box);
					}
				});
				getActivity().findViewById(R.id.wrong).startAnimation(ani);
			}
		});
		// Each animation listener calls getActivity(), and does nothing once the fragment is
		// detached.
		getActivity().findViewById(R.id.progressBar).startAnimation(ani);
	}
	
	/**
	 * Does nothing, because this fragment's request is built from a User and handled by the
	 * overload below.
	 */
	@Override
	public void onSuccess(WamiFBUser credentials, LoginResponse response) {
	}
	
	@Override
	public void onSuccess(User credentials, LoginResponse response) {
		if (getActivity() == null) return; // a result after the screen was left is dropped
		WamiSessionManager.WamiCredentials login_credentials = WamiSessionManager.WamiCredentials
				.getInstance(getActivity());
		// Credentials are saved before any animation starts, so they are stored even if the user
		// leaves during the animation.
		login_credentials.save(credentials, response);
		
		// Same debug guard as setupAnalytics; the tracker is also null when its creation failed.
		if (tracker != null && !((General) getActivity().getApplication()).isDebugOn()) tracker.send(MapBuilder
				.createEvent("signin", "WamiLogin", "WamiLogin", null).build());
		Log.e(TAG, "id: " + response.getOID());
		// Uses the same two-step animation as onError but ends on the check marker. The next
		// activity is started with LOGIN_OK only after the fade-in finishes.
		Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (getActivity() == null) return; // the screen was left meanwhile
				getActivity().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
				Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				ani.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if (getActivity() == null) return; // the screen was left meanwhile
						getActivity().findViewById(R.id.check).setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.signin_button).setClickable(true);
						((LoginManager) getActivity()).startNextActivity(LoginActivity.LOGIN_OK);
					}
				});
				getActivity().findViewById(R.id.check).startAnimation(ani);
			}
		});
		getActivity().findViewById(R.id.progressBar).startAnimation(ani);
	}
	
	/**
	 * Helper class to handle the focus change of the input boxes.
	 */
	class EditFocusChangeListener implements View.OnFocusChangeListener {
		
		/**
		 * The fragment's root view, used to find the markers without going through getActivity().
		 */
		private View view;
		
		public EditFocusChangeListener(View view) {
			this.view = view;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			view.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.check).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.wrong).setVisibility(View.INVISIBLE);
			// Restores the normal button background that onError replaced with red.
			signin.setBackgroundResource(R.drawable.prenota_layout_button);
		}
	}
	
	/**
	 * The int-action callbacks of LoginListener do nothing in this fragment.
	 */
	@Override
	public void onSuccess(int action) {
	}
	
	@Override
	public void onError(int action) {
	}
}

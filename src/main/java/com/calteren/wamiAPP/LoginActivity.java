/*
 * Hosts the login flow: a first-run onboarding screen, a pass-through when stored credentials
 * exist, and three fragments for choosing a login mode, signing in and signing up by email. The
 * fragments call back through the LoginManager methods, which stack the email fragments over the
 * login fragment or end the flow through startNextActivity. That method either returns LOGIN_OK or
 * LOGIN_FAIL to a caller that set LOGIN_REQ_EXTRA, or starts the application's home class.
 */
package com.calteren.wamiAPP;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.calteren.wamiAPP.fragments.LoginFragment;
import com.calteren.wamiAPP.fragments.SigninWamiFragment;
import com.calteren.wamiAPP.fragments.SignupWamiFragment;
import com.calteren.wamiAPP.interfaces.LoginManager;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.onBoarding.OnBoardingActivity;

import settings.General;

/**
 * 
 * Activity che implementa le schermate iniziali per il login dell'app
 * 
 */
public class LoginActivity extends ActionBarActivity implements LoginManager {

	/**
	 * fragment per il login
	 */
	private LoginFragment loginFragment;
	/**
	 * fragment per la modalita di login tramite email
	 */
	private SigninWamiFragment signinWamiFragment;
	/**
	 * fragment per la modalita di signup tramite email
	 */
	private SignupWamiFragment signupWamiFragment;

	private static final String TAG = "LoginActivity";

	private static final String LOGIN_FRAGMENT = "LoginFragment";
	private static final String SIGNIN = "signin";
	private static final String SIGNUP = "signup";

	/**
	 * @see android.support.v4.app.Fragment#onActivityResult(int requestCode,
	 *      int resultCode, Intent data)
	 */
	public static final int LOGIN_OK = 24589;
	/**
	 * @see android.support.v4.app.Fragment#onActivityResult(int requestCode,
	 *      int resultCode, Intent data)
	 */
	public static final int LOGIN_FAIL = 2989;
	/**
	 * @see android.support.v4.app.Fragment#startActivityForResult(Intent
	 *      intent, int requestCode)
	 */
	public static final int LOGIN_REQ = 45067;
	/**
	 * intent extra della login request
	 */
	public static final String LOGIN_REQ_EXTRA = "login_req";

	/**
	 * richiama l'onboardingActivity
	 */
	private final int ONBOARDING_ACTIVITY = 1;

	/**
	 * Preference key; a missing value reads as true, so a fresh install counts as first startup.
	 */
	private static final String FIRST_STARTUP = "firstStartup";

	/**
	 * credenziali per il login wami
	 */
	private WamiSessionManager.WamiCredentials wamiCredentials;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// rimuove la barra del titolo!

		getSupportActionBar().hide();

		wamiCredentials = WamiSessionManager.WamiCredentials.getInstance(this);

		SharedPreferences settings = getSharedPreferences(((General) getApplication()).getAppSettings(), 0);
		// The flag is written false before onboarding starts, so onboarding launches only on the
		// first run against this preference file.
		if (settings.getBoolean(FIRST_STARTUP, true)) {

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(FIRST_STARTUP, false);
			editor.apply();

			Intent onBoarding = new Intent(this.getBaseContext(), OnBoardingActivity.class);
			onBoarding.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(onBoarding, ONBOARDING_ACTIVITY);

		}

		// Saved credentials skip the login screens; onCreate still continues into the fragment
		// setup below.
		if (wamiCredentials.exists()) {
			Log.e(TAG, "esistono credenziali");
			startNextActivity(LOGIN_OK);
		}

		// prima istanza della activity
		if (savedInstanceState == null) {
			// On a fresh start only the choice fragment is added; the two email fragments are
			// created now but added later, on demand.
			setupFragment();
		}
		// istanza esistente
		else {
			restoreLastFragment();
		}
	}

	/**
	 * Istanzia tutti i fragment per le varie scelte di login
	 */
	private void setupFragment() {

		loginFragment = new LoginFragment();
		signinWamiFragment = new SigninWamiFragment();
		signupWamiFragment = new SignupWamiFragment();

		getSupportFragmentManager().beginTransaction().add(android.R.id.content, loginFragment, LOGIN_FRAGMENT).commit();

	}

	/**
	 * Instanzia il fragment corrente
	 */
	private void restoreLastFragment() {
		// After recreation the FragmentManager has already restored the visible fragment. That
		// instance is kept and the other two are recreated, so signupByEmail and
		// loginExistingAccount never add a null fragment. If nothing matches, all three fields
		// stay null.
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment instanceof LoginFragment) {
			Log.wtf(TAG, "LoginFragment");
			loginFragment = (LoginFragment) fragment;
			signinWamiFragment = new SigninWamiFragment();
			signupWamiFragment = new SignupWamiFragment();
		}
		if (fragment instanceof SigninWamiFragment) {
			Log.wtf(TAG, "SigninWamiFragment");
			signinWamiFragment = (SigninWamiFragment) fragment;
			loginFragment = new LoginFragment();
			signupWamiFragment = new SignupWamiFragment();
		}
		if (fragment instanceof SignupWamiFragment) {
			Log.wtf(TAG, "SignupWamiFragment");
			signupWamiFragment = (SignupWamiFragment) fragment;
			loginFragment = new LoginFragment();
			signinWamiFragment = new SigninWamiFragment();
		}
	}

	@Override
	public void onBackPressed() {
		// semplice activity da chiudere quando non serve piu
		if (loginFragment != null && loginFragment.isVisible() && (signinWamiFragment == null || !signinWamiFragment.isVisible()) && (signupWamiFragment == null || !signupWamiFragment.isVisible())) {
			// Pressing Back on the bare choice screen of a login requested for a result reports
			// LOGIN_FAIL; super.onBackPressed and popBackStack still run afterwards.
			if (getIntent().hasExtra(LOGIN_REQ_EXTRA) && getIntent().getBooleanExtra(LOGIN_REQ_EXTRA, false)) {
				Log.e(TAG, "login fail");
				setResult(LOGIN_FAIL);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.view_down_out);
			}
		}
		super.onBackPressed();
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * signup mediante registrazione tramite email
	 */
	@Override
	public void signupByEmail() {
		Log.wtf(TAG, "signupByEmail");
		// The fragment is added over the login fragment instead of replacing it and is put on the
		// back stack, so Back removes it with the view_down_out animation.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.pull_up, 0, R.anim.view_down_out, R.anim.view_down_out).addToBackStack(null).add(android.R.id.content, signupWamiFragment, SIGNUP).commit();

	}

	/**
	 * login mediante email
	 */
	@Override
	public void loginExistingAccount() {
		Log.wtf(TAG, "loginExistingAccount");
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.pull_up, 0, R.anim.view_down_out, R.anim.view_down_out).addToBackStack(null).add(android.R.id.content, signinWamiFragment, SIGNIN).commit();

	}

	/**
	 * effettua il login in modo anonimo
	 */
	@Override
	public void skip() {

		startNextActivity(LOGIN_FAIL);
	}

	/**
	 * @param resp
	 *            LOGIN_OK login ok, altrimenti fail del login
	 */
	@Override
	public void startNextActivity(int resp) {

		// Only callers that set LOGIN_REQ_EXTRA to true get a result; any code other than LOGIN_OK
		// is reported as LOGIN_FAIL.
		if (getIntent().hasExtra(LOGIN_REQ_EXTRA) && getIntent().getBooleanExtra(LOGIN_REQ_EXTRA, false)) {
			switch (resp) {
			case LOGIN_FAIL:
				Log.e(TAG, "login fail");
				setResult(LOGIN_FAIL);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.view_down_out);
				break;
			case LOGIN_OK:
				Log.e(TAG, "login ok");
				setResult(LOGIN_OK);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.view_down_out);
				break;
			default:
				Log.e(TAG, "login fail");
				setResult(LOGIN_FAIL);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.view_down_out);
				break;
			}
		} else {
			// Otherwise the flow ends by starting the home class from General as a new task;
			// skip() also lands here, and the LOGIN_FAIL code is then not used.
			getSupportFragmentManager().popBackStack();

			Intent main = new Intent(this.getBaseContext(), ((General) getApplication()).getHomeClass());
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			finish();
			startActivity(main);
		}

	}

}

/*
 * Runs the onboarding pages: it hides the action bar, locks orientation to landscape on tablets
 * and portrait elsewhere, and shows the welcome page. The OnBoardingManager callbacks swap pages
 * in android.R.id.content with the same slide animations and add no back stack entries, and
 * startLoginActivity closes the screen.
 */
package com.calteren.wamiAPP.onBoarding;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.OnBoardingManager;
import com.calteren.wamiAPP.utils.ScreenUtils;

public class OnBoardingActivity extends ActionBarActivity implements
		OnBoardingManager {

	/**
	 * Created anew in every onCreate; the replace calls show these instances.
	 */
	private WelcomeFragment welcomeFragment;
	private AmerigoFragment amerigoFragment;

	private MenuFragment menuFragment;
	private LikeFragment likeFragment;

	private static final String WELCOME_FRAGMENT = "welcome_fragment";
	private static final String AMERIGO_TUTORIAL_FRAGMENT = "amerigo_tutorial_fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		if (ScreenUtils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setupFragment();
	}

	/**
	 * The empty body skips super, so Back neither closes the screen nor returns to an earlier
	 * page.
	 */
	@Override
	public void onBackPressed() {
	}

	private void setupFragment() {

		welcomeFragment = new WelcomeFragment();
		amerigoFragment = new AmerigoFragment();

		menuFragment = new MenuFragment();
		likeFragment = new LikeFragment();

		// A recreated screen already holds its restored page.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, welcomeFragment, WELCOME_FRAGMENT)
					.commit();

	}

	@Override
	public void openAmerigoTutorial() {

		// replace removes the current page, and without addToBackStack there is no transaction to
		// undo.
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.dx_to_sx, R.anim.back_exit)
				.replace(android.R.id.content, amerigoFragment,
						AMERIGO_TUTORIAL_FRAGMENT).commit();

	}

	@Override
	public void openMenuTutorial() {

		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.dx_to_sx, R.anim.back_exit)
				.replace(android.R.id.content, menuFragment,
						AMERIGO_TUTORIAL_FRAGMENT).commit();

	}

	@Override
	public void openLikeFavTutorial() {

		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.dx_to_sx, R.anim.back_exit)
				.replace(android.R.id.content, likeFragment,
						AMERIGO_TUTORIAL_FRAGMENT).commit();

	}

	@Override
	public void startLoginActivity() {

		// No activity is started here; finish closes onboarding, and overridePendingTransition,
		// called right after it, gives the exit the slide animation.
		finish();
		overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}

}

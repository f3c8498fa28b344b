/*
 * Fills the shared tutorial page with the welcome picture, title and text resources; pressing next
 * calls openAmerigoTutorial on the hosting OnBoardingManager.
 */
package com.calteren.wamiAPP.onBoarding;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.OnBoardingManager;

/**
 * The first page, welcoming to the guide.
 */
public class WelcomeFragment extends OnBoardingPageFragment {

	@Override
	protected int getPicture() {
		return R.drawable.onboarding_welcome;
	}

	@Override
	protected int getTitle() {
		return R.string.onboarding_welcome_title;
	}

	@Override
	protected int getText() {
		return R.string.onboarding_welcome_text;
	}

	@Override
	protected void next(OnBoardingManager manager) {
		manager.openAmerigoTutorial();
	}
}

package com.calteren.wamiAPP.onBoarding;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.OnBoardingManager;

/**
 * The page on Amerigo, who suggests the places near the user that are open now.
 */
public class AmerigoFragment extends OnBoardingPageFragment {

	@Override
	protected int getPicture() {
		return R.drawable.onboarding_amerigo;
	}

	@Override
	protected int getTitle() {
		return R.string.onboarding_amerigo_title;
	}

	@Override
	protected int getText() {
		return R.string.onboarding_amerigo_text;
	}

	@Override
	protected void next(OnBoardingManager manager) {
		manager.openMenuTutorial();
	}
}

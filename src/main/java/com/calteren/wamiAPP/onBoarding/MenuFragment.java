/*
 * Fills the shared tutorial page with the menu picture, title and text resources; pressing next
 * calls openLikeFavTutorial on the hosting OnBoardingManager.
 */
package com.calteren.wamiAPP.onBoarding;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.OnBoardingManager;

/**
 * The page on the menu of the guide's categories.
 */
public class MenuFragment extends OnBoardingPageFragment {

	@Override
	protected int getPicture() {
		return R.drawable.onboarding_menu;
	}

	@Override
	protected int getTitle() {
		return R.string.onboarding_menu_title;
	}

	@Override
	protected int getText() {
		return R.string.onboarding_menu_text;
	}

	@Override
	protected void next(OnBoardingManager manager) {
		manager.openLikeFavTutorial();
	}
}

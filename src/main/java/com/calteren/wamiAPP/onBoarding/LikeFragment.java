/*
 * Fills the shared tutorial page with the like-and-favourites picture, title and text resources;
 * its next button calls startLoginActivity on the hosting OnBoardingManager instead of opening
 * another tutorial page.
 */
package com.calteren.wamiAPP.onBoarding;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.OnBoardingManager;

/**
 * The page on likes and favourites, the last one.
 */
public class LikeFragment extends OnBoardingPageFragment {

	@Override
	protected int getPicture() {
		return R.drawable.onboarding_like;
	}

	@Override
	protected int getTitle() {
		return R.string.onboarding_like_title;
	}

	@Override
	protected int getText() {
		return R.string.onboarding_like_text;
	}

	@Override
	protected void next(OnBoardingManager manager) {
		manager.startLoginActivity();
	}
}

package com.calteren.wamiAPP.interfaces;

/**
 * Host of the tutorial pages: each page moves on to the next.
 */
public interface OnBoardingManager {

	void openAmerigoTutorial();

	void openMenuTutorial();

	void openLikeFavTutorial();

	void startLoginActivity();
}

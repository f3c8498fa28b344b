package com.calteren.wamiAPP.interfaces;

/**
 * Told when the drawer has opened or closed.
 */
public interface OnDrawerLayoutSwipeListener {

	void onOpenSwipe();

	void onCloseSwipe();
}

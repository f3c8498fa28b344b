package com.calteren.wamiAPP.interfaces;

import android.view.View;

/**
 * A map shown behind a list.
 */
public interface NavigationMapControls {

	/**
	 * The listener for a click that uncovers the map.
	 */
	View.OnClickListener getMapListener();

	/**
	 * Draws again the points the host gives.
	 */
	void notifyMapDataChanged();
}

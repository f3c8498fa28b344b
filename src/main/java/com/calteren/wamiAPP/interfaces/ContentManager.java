package com.calteren.wamiAPP.interfaces;

import android.view.View;
import android.widget.FrameLayout;

import com.calteren.wamiAPP.json.category.ItemChildren;

/**
 * Host of a place's page: it gives each value the page shows (null hides it) and hears the taps.
 */
public interface ContentManager {

	String getLocalTipUser();

	String getLocalTipContent();

	String getLocalTipAvatar();

	String setTitle();

	String setSubtitle();

	String setContent();

	String setPhone();

	String setMail();

	String setWebSite();

	String[] setPhotogallery();

	String setDistance();

	String setFasciaPrezzo();

	/**
	 * One of ItemChildren.OPEN, CLOSED, OPENING_AT and PERIOD_NOT_AVAILABLE.
	 */
	int setStato(FrameLayout frame);

	String setNextOpeningHours(FrameLayout frame);

	void onPhoneClick(View view);

	void onMailClick(View view);

	void onWebSiteClick(View view);

	void onPhotogalleryClick(View view);

	void onContentClick(View view);

	ItemChildren getItemChildren();
}

package com.calteren.wamiAPP.interfaces;

import java.util.List;

/**
 * Host of a photo gallery.
 */
public interface PhotoManager {

	/**
	 * The photos' addresses.
	 */
	List<String> setUrls();

	void onItemClick(int position);
}

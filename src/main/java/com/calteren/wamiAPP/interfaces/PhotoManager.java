package com.calteren.wamiAPP.interfaces;

import java.util.List;

/**
 * Host of a photo gallery.
 */
public interface PhotoManager {

	/**
	 * The photos' addresses.
	 */
	List<String> getUrls();

	void onItemClick(int position);
}

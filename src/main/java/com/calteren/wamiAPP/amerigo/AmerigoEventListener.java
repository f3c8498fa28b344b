package com.calteren.wamiAPP.amerigo;

import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.List;

/**
 * Told when Amerigo's suggestions are ready.
 */
public interface AmerigoEventListener {

	void onResultsRetrieved(List<ItemChildren> results);

	/**
	 * No suggestion was found.
	 */
	void onRetrieveError();
}

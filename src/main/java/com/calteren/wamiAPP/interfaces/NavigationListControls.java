package com.calteren.wamiAPP.interfaces;

import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.ArrayList;

/**
 * A list of the category tree: the host drives it through these calls.
 */
public interface NavigationListControls {

	boolean hasPositionToShow(ArrayList<ItemChildren> itemChildrens);

	boolean hasPositionToShow();

	void showNext(ItemChildren itemChildren);

	void returnToPrevious();

	ArrayList<ItemChildren> getItemChildrens();

	void showOrderDialog();

	void notifyDataChanged();
}

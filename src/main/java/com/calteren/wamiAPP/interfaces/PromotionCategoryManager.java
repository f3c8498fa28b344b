package com.calteren.wamiAPP.interfaces;

import com.calteren.wamiAPP.json.PromotionCategory;

/**
 * Host of the promotions of one category.
 */
public interface PromotionCategoryManager {

	PromotionCategory getPromotionCategory();
}

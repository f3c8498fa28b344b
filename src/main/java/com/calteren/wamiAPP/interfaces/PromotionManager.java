package com.calteren.wamiAPP.interfaces;

import com.calteren.wamiAPP.json.Promotion;

/**
 * Host of a promotion's page.
 */
public interface PromotionManager {

	Promotion getPromotion();
}

/*
 * Shows the promotions of one category, received as the "PromotionCategory" parcelable extra. Its
 * title and the "color" extra, default 0, set up the action bar, and getPromotionCategory serves
 * the category to the layout's fragments.
 */
package com.calteren.wamiAPP;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.calteren.wamiAPP.interfaces.PromotionCategoryManager;
import com.calteren.wamiAPP.json.PromotionCategory;
import com.calteren.wamiAPP.utils.Utilities;

public class PromotionsListActivity extends ActionBarActivity implements PromotionCategoryManager {

	private PromotionCategory promotionCategory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_list_activity);

		// The extra must be present, since its title is read right away.
		promotionCategory = getIntent().getParcelableExtra("PromotionCategory");
		Utilities.configureActionBar(this, promotionCategory.getTitle());
		Utilities.setActionBarColor(getSupportActionBar(), getIntent().getIntExtra("color", 0));
	}
	
	@Override
	public PromotionCategory getPromotionCategory() {
		return promotionCategory;
	}

	/**
	 * Home acts as back and returns true. Every other item is passed to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed(); 
			ret = true;
			break;
		default: 
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
}

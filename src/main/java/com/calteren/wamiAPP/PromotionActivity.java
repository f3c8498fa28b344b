/*
 * Shows one promotion, received as the "Promotion" parcelable extra. The action bar gets the
 * promotion's title and the "color" extra, which defaults to 0, and getPromotion serves the
 * promotion to the layout's fragments.
 */
package com.calteren.wamiAPP;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.calteren.wamiAPP.interfaces.PromotionManager;
import com.calteren.wamiAPP.json.Promotion;
import com.calteren.wamiAPP.utils.Utilities;

public class PromotionActivity extends ActionBarActivity implements PromotionManager {
	
	private Promotion promotion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_activity);
		
		// The extra must be present, since its title is read on the next line.
		promotion = getIntent().getParcelableExtra("Promotion");
		Utilities.configureActionBar(this, promotion.getTitle());
		Utilities.setActionBarColor(getSupportActionBar(), getIntent().getIntExtra("color", 0));
	}

	@Override
	public Promotion getPromotion() {
		return promotion;
	}

	/**
	 * Home acts as back and consumes the event. Other items go to the default handling.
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

/*
 * Hosts the promotions grid layout, taking the action bar title and color from the "title" and
 * "color" extras. Home acts as back.
 */
package com.calteren.wamiAPP;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.calteren.wamiAPP.utils.Utilities;

public class PromotionsGridActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_grid_activity);
		
		Utilities.configureActionBar(this, getIntent().getStringExtra("title"));
		Utilities.setActionBarColor(getSupportActionBar(), getIntent().getIntExtra("color", 0));
	}

	/**
	 * Returns true for home after going back, and otherwise returns the default handling's result.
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

/*
 * Shows a category's page from the layout's fragment, titled and colored from the "itemChildren"
 * extra.
 */
package com.calteren.wamiAPP;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

/**
 * The HTML page of a category ("itemChildren" extra), shown by its WebFragment.
 */
public class WebActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		// The extra must be present: its title and color are read without a check.
		ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
		Utilities.configureActionBar(this, ic.getTitle());
		Utilities.setActionBarColor(getSupportActionBar(), ic.getColor());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

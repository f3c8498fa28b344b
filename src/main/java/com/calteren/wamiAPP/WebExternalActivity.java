package com.calteren.wamiAPP;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.calteren.wamiAPP.fragments.WebExternalFragment;
import com.calteren.wamiAPP.utils.Utilities;

/**
 * The in-app browser: the page of the "url" extra (http:// is added to an address without a
 * scheme) under the "title" extra.
 */
public class WebExternalActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_external_activity);
		Utilities.configureActionBar(this, getIntent().getStringExtra("title"));
		String url = getIntent().getStringExtra("url");
		if (url != null && !url.contains("://"))
			url = "http://" + url;
		((WebExternalFragment) getSupportFragmentManager().findFragmentById(R.id.web_external_fragment)).loadURL(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

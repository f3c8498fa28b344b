package com.calteren.wamiAPP;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.calteren.wamiAPP.json.CMSInfo;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

/**
 * The guide's information page: its InfoFragment gets the guide's info (files/info/app_info.json),
 * or is told there is none.
 */
public class InfoActivity extends ActionBarActivity {

	/**
	 * The page that shows the guide's info.
	 */
	public interface InfoActivityInterface {
		void setCMSInfo(CMSInfo cmsInfo);

		void onError();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
		Utilities.configureActionBar(this, ic != null ? ic.getTitle() : getString(R.string.app_name));
		if (ic != null)
			Utilities.setActionBarColor(getSupportActionBar(), ic.getColor());
	}

	@Override
	protected void onStart() {
		super.onStart();
		final InfoActivityInterface page = (InfoActivityInterface) getSupportFragmentManager().findFragmentById(R.id.info_fragment);
		View view = findViewById(R.id.info_fragment);
		// the reader of the other guides' header: it reads the file when given views, here the page
		new OtherGuidesActivity.AsyncTaskCMSInfoJSON() {
			@Override
			protected void onPostExecute(Void result) {
				if (isFinishing())
					return;
				if (cmsInfo != null)
					page.setCMSInfo(cmsInfo);
				else
					page.onError();
			}
		}.execute(this, view, view);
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

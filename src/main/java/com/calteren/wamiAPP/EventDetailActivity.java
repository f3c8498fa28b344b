package com.calteren.wamiAPP;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteren.wamiAPP.adapter.EventAdapter;
import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * One event ("event" extra), drawn as the events list draws it, with its date ("date" extra) and
 * the bar in the category's colour ("color" extra) when they come. Without an event, as after a
 * push whose event could not be fetched, it closes at once.
 */
public class EventDetailActivity extends ActionBarActivity {

	private static final String TAG = "EventDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Event event = getIntent().getParcelableExtra("event");
		if (event == null) {
			Log.e(TAG, "no event");
			finish();
			return;
		}
		setContentView(R.layout.event_detail_activity);
		Utilities.configureActionBar(this, event.getTitle());
		Utilities.setActionBarColor(getSupportActionBar(), getIntent().getIntExtra("color", 0));

		TextView date = (TextView) findViewById(R.id.event_detail_date);
		Date day = (Date) getIntent().getSerializableExtra("date");
		if (day != null)
			date.setText(DateFormat.getDateInstance(DateFormat.FULL).format(day));
		ViewGroup container = (ViewGroup) findViewById(R.id.event_detail_container);
		container.addView(new EventAdapter(this, R.layout.event_list_item, Collections.singletonList(event))
				.getView(0, null, container));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.sx_to_dx, R.anim.enter_exit);
	}
}

package com.calteren.wamiAPP;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.adapter.CustomAdapter;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.util.ArrayList;
import java.util.List;

import settings.General;

/**
 * An itinerary ("itemChildren" extra): its description and its stops in order; a stop opens its
 * page.
 */
public class ItineraryActivity extends ActionBarActivity {

	private ItemChildren itinerary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itinerary = getIntent().getParcelableExtra("itemChildren");
		setContentView(R.layout.itinerary_activity);
		Utilities.configureActionBar(this, itinerary.getTitle());
		Utilities.setActionBarColor(getSupportActionBar(), itinerary.getColor());

		TextView content = (TextView) findViewById(R.id.itinerary_content);
		if (itinerary.hasContent()) {
			content.setText(new Bypass().markdownToSpannable(itinerary.getContent()));
			content.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			content.setVisibility(View.GONE);
		}

		final List<ItemChildren> stops = getStops();
		ListView list = (ListView) findViewById(R.id.itinerary_list);
		list.setAdapter(new CustomAdapter(this, R.layout.navigation_list_item, stops, ScreenUtils.isTablet(this),
				((General) getApplication()).getRootURL()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utilities.performHapticFeedBack(ItineraryActivity.this, view);
				Utilities.selectAction(ItineraryActivity.this, OfflineFinalPageActivity.class, stops.get(position));
			}
		});
	}

	/**
	 * The stops in the itinerary's order; ids the guide does not hold are skipped.
	 */
	private List<ItemChildren> getStops() {
		List<ItemChildren> stops = new ArrayList<ItemChildren>();
		if (itinerary.hasItinerary())
			for (int id : itinerary.getItinerary()) {
				ItemChildren stop = ItemChildren.getItemChildren(this, id);
				if (stop != null)
					stops.add(stop);
			}
		return stops;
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

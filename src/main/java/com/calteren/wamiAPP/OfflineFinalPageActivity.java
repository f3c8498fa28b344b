/*
 * Gives the place page a position option that opens the offline map on this one place. Only the
 * helper's handling of that option changes; everything else comes from FinalPageActivity.
 */
package com.calteren.wamiAPP;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.calteren.wamiAPP.helper.FinalPageActivityHelper;
import com.calteren.wamiAPP.json.category.ItemChildren;

import java.util.ArrayList;

/**
 * The page of a place whose position opens on the offline map.
 */
public class OfflineFinalPageActivity extends FinalPageActivity {

	@Override
	protected FinalPageActivityHelper createHelper(DrawerLayout drawerLayout, ListView drawerList) {
		// The anonymous subclass overrides only the position option; itemChildren is the page's
		// place, handed to the helper as well.
		return new FinalPageActivityHelper(this, drawerLayout, drawerList, itemChildren) {
			@Override
			public void onPositionOptionClick() {
				Intent map = new Intent(OfflineFinalPageActivity.this, OfflineCustomMapActivity.class);
				map.putExtra("title", itemChildren.getTitle());
				// The map screen takes a list of points, so the single place is wrapped in a
				// one-element list.
				ArrayList<ItemChildren> points = new ArrayList<ItemChildren>();
				points.add(itemChildren);
				map.putParcelableArrayListExtra("points", points);
				startActivity(map);
				// Replaces the default transition: the map slides up from below.
				overridePendingTransition(R.anim.pull_up, R.anim.exit_down);
			}
		};
	}
}

package com.calteren.wamiAPP;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

public class LinkToLeafActivityManager extends ActionBarActivity {
	private static final String TAG = "LinkToLeafActivityManager";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		handleIntent(getIntent());
	}

	/**
	 * Links delivered to an already running instance go through the same handling.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent");
		if (intent.getAction().equals(Intent.ACTION_VIEW)) {
			String data = intent.getDataString();
			if (isLeafLink(data)) {
				int idLeaf = Integer.parseInt(data.replace(SCHEDA_LINK, "").replace("/", ""));
				ItemChildren ic = ItemChildren.getItemChildren(this, idLeaf);

				// Unknown ids and non-leaf items open nothing, but the activity still finishes
				// below.
				if (ic != null && ic.isLeaf()) {

					switch (ic.getCatType()) {
					case CATEGORY_LEAF:
						Utilities.showLeaf(this, OfflineFinalPageActivity.class, ic);
						break;
					case CATEGORY_BROWSER:
						Utilities.selectAction(this, OfflineFinalPageActivity.class, ic);
						break;
					case CATEGORY_ITINERARY:
						// The loop only builds a log string; the whole item is passed to
						// ItineraryActivity.
						if (ic.hasItinerary()) {
							String iti = "";
							for (int i : ic.getItinerary()) {
								iti = iti + i + ", ";
							}
							Log.d(TAG, "itinerario: " + iti);
							Intent itinerary = new Intent(LinkToLeafActivityManager.this, ItineraryActivity.class);
							itinerary.putExtra("itemChildren", ic);
							startActivity(itinerary);
							overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
						}
						break;
					case CATEGORY_TEXT_LEAF:
						Intent descriptionActivity = new Intent(this, DescriptionPageActivity.class);
						descriptionActivity.putExtra("itemChildren", ic);
						startActivity(descriptionActivity);
						overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
						break;
					default:
						break;
					}
				}

				finish();

			}

			Log.d(TAG, intent.getDataString());
		} else {
			finish();
		}
	}

	private static boolean isLeafLink(String url) {
		return url.startsWith(SCHEDA_LINK);
	}

	private static final String SCHEDA_LINK = "scheda://";
}

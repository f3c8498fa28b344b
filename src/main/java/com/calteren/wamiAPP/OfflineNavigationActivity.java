/*
 * Runs the navigation screen on an offline mapsforge map built from a raw map resource, with zoom
 * limited to levels 11–21. When a marker is opened, phones first animate the navigation list down,
 * then zoom to level 19, center on the point, simulate a tap on every overlay and show the
 * directions panel. Tablets skip the animation and the tap. The directions panel toggles: it is
 * added when no directions button is present and removed when one is. Tapping the panel slides it
 * out and launches a navigation intent for the item's address. Every activity launch flushes the
 * map fragment first.
 */
package com.calteren.wamiAPP;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.calteren.wamiAPP.CustomUI.NavigationOverscrollListView;
import com.calteren.wamiAPP.fragments.NavigationFragment;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.interfaces.NavigationOfflineMapControls;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import settings.General;

/**
 * NavigationActivity che usa una mappa mapsforge offline.
 */
public class OfflineNavigationActivity extends NavigationActivity
						implements OfflineMapManager {
	
	private static final String TAG = "OfflineNavigationActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public int getMapViewId() {
		return 0;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Copies the raw map resource chosen by the application object into a file and attaches it to
	 * the map view, then sets the theme, text scale, clickability and zoom range.
	 */
	@Override
	public void registerMapView(AbsMapView mapView) {
		// recupero la mappa
		InputStream inputStream = getResources().openRawResource(((General)getApplication()).getMapResource());
		
		// converto la mappa in file
		File map = Utilities.createFileFromInputStream(this, inputStream);
		
		// setto il file alla mappa
		mapView.setMapFile(map);
		
		// The text scale follows the display's scaledDensity, so map labels grow with the user's
		// font size setting.
		mapView.setRenderTheme(InternalRenderTheme.MAPBOX);
		
		// setto la scala del testo
		mapView.setTextScale(getResources().getDisplayMetrics().scaledDensity);
		
		//abilito il click della mappa
		mapView.setClickable(true);

		// Levels 11 and 21 bound all later zooming, including the fixed level 19 used when a
		// marker is focused.
		MapZoomControls controls = mapView.getMapZoomControls();
		// setto lo zoom minimo
		controls.setZoomLevelMin((byte) 11);
		// setto lo zoom massimo
		controls.setZoomLevelMax((byte) 21);

		// abilito i controlli zoom
		mapView.setBuiltInZoomControls(true);
	}

	/**
	 * The argument is ignored, so further navigation levels always open this offline activity.
	 */
	@Override
	protected void setNavigationActivityClass(Class<?> nLevelActivityClass) {
		super.setNavigationActivityClass(OfflineNavigationActivity.class);
	}

	/**
	 * The argument is ignored, so leaf pages always open OfflineFinalPageActivity.
	 */
	@Override
	protected void setLeafActivityClass(Class<?> leafActivityClass) {
		super.setLeafActivityClass(OfflineFinalPageActivity.class);
	}

	@Override
	public void onMapLoaded(AbsMapView mapView) {
		
	}

	@Override
	public byte setMapCenter() {
		return 0;
	}

	@Override
	public void onMapCentered(AbsMapView mapView) {
		moveMapToCenterHeader(mapView);
	}

	/**
	 * On phones only, shifts the map center by minus a quarter of the root view height. For
	 * example, a 1600 px root view gives moveCenter(0, -400).
	 */
	private void moveMapToCenterHeader(AbsMapView mapView) {
		if(!ScreenUtils.isTablet(this)){
			// sposto il centro della mappa di un quarto dell'altezza della vista
			mapView.getMapViewPosition().moveCenter(
					0,
					-(mapView.getRootView().getHeight()/4));
		}
	}

	/**
	 * Flushes the map fragment before any activity is started. Activity.startActivity(Intent) also
	 * routes here with null options, so the directions launch below is covered too.
	 */
	@Override
	public void startActivity(Intent intent, Bundle options) {
		// svuoto la mappa prima di cambiare activity
		OfflineMapFragment offlineMapFragment = (OfflineMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		offlineMapFragment.flushMap();
		super.startActivity(intent, options);
	}
	
	@Override
	public void openMapAndFocusMarker(final GeoPoint geopoint,final ItemChildren itemChildren) {
		super.openMapAndFocusMarker(geopoint,itemChildren);
		// A null point or a null item skips both paths, so nothing is zoomed and no panel is
		// shown.
		if(geopoint != null && itemChildren != null) {
			// mobile? tablet?
			if(ScreenUtils.isTablet(this)){
				rankBtablet(geopoint,itemChildren);
			}
			else{
				rankB(geopoint,itemChildren);
			}
		}
	}

	/**
	 * Phone path: runs only when the navigation fragment and its list are present, and does the
	 * map work inside the animation callbacks.
	 */
	private void rankB(final GeoPoint geopoint,final ItemChildren itemChildren) {
		if(getSupportFragmentManager().findFragmentById(R.id.navigation_fragment)!=null) {
			NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
			NavigationOverscrollListView nolv = (NavigationOverscrollListView)navigationFragment.getListView();
			if(nolv != null){
				// List size is measured only while the cached value is still 0, so later calls
				// reuse the first nonzero measurement.
				listHeight = listHeight==0?nolv.getHeight():listHeight;
				listWidth = listWidth==0?nolv.getWidth():listWidth;

				Animation.AnimationListener al = new Animation.AnimationListener() {
					// The map view is looked up once, when the listener is built, before the
					// animation starts.
					private AbsMapView map =((NavigationOfflineMapControls)getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapView();
					@Override
					public void onAnimationStart(Animation arg0) {
						Log.w(TAG, "openMapAndOpenMarker");
						if(map != null){
							// Zoom and center are set when the animation starts, so the map is
							// positioned while the list moves.
							map.getMapViewPosition().setZoomLevel((byte) 19);
							map.getMapViewPosition().setCenter(geopoint);
						}
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}


					// After the list has moved, each overlay gets a synthetic tap at the point,
					// and then the directions panel is toggled.
					@Override
					public void onAnimationEnd(Animation arg0) {
						// simulo il tap sul punto in tutti gli overlay
						if(map!=null && map.getOverlays().size()>0) {
							List<Overlay> overList = map.getOverlays();
							Iterator<Overlay> ite = overList.iterator();
							while (ite.hasNext()) {
								Overlay over = ite.next();
								over.onTap(geopoint, (MapView) map);
							}
						}
						setupPortamiFrame(itemChildren);
					}
				};
				getNavigationActivityHelper().animateDown(nolv, listHeight, al);
			}
		}
	}


	/**
	 * Tablet path: zooms and centers at once with no animation and no overlay tap.
	 */
	private void rankBtablet(GeoPoint geopoint,ItemChildren itemChildren) {
		AbsMapView map = ((NavigationOfflineMapControls)getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapView();
		map.getMapViewPosition().setZoomLevel((byte) 19);
		map.getMapViewPosition().setCenter(geopoint);
		
		setupPortamiFrame(itemChildren);
	}

	/**
	 * Toggles the directions panel inside portami_frame. A first call inflates it, and a later
	 * call with the button present removes the button.
	 */
	private void setupPortamiFrame(final ItemChildren itemChildren) {
    	final ViewGroup portamiFrame = (ViewGroup) findViewById(R.id.portami_frame);
		View pb = findViewById(R.id.portami_button);
		
    	// If the frame is absent, neither branch runs. The else branch is reached only when the
    	// frame exists and pb is not null.
    	if(portamiFrame != null && pb == null){
			final View rankB = getLayoutInflater().inflate(R.layout.rank_b_direction, null);
			
			// The text shows the distance from the current location found by LocationFinder to the
			// item's location.
			String distanza = Utilities.calculateDistance(getBaseContext(),
					new LocationFinder(getBaseContext()).getLocation(), itemChildren.getLocation());
			
			TextView distance = (TextView) rankB.findViewById(R.id.distance);
			distance.setText(distanza);
			
			rankB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					Animation pull_up_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_up_out);
					v.setAnimation(pull_up_out);
					
					// A duration of 100 ms replaces the value loaded from the resource. Fill-after
					// holds the hidden state until the view is removed.
					pull_up_out.setDuration(100);
					pull_up_out.setFillAfter(true);
					
					pull_up_out.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The panel is removed before the intent is sent, so it is gone when
							// the user returns.
							portamiFrame.removeView(v);
							
							// apro il navigatore verso l'indirizzo
							StringBuilder uri = new StringBuilder();
							// The item's address is appended to the navigation URI exactly as it
							// is.
							uri.append("google.navigation:q=").append(itemChildren.getAddress() );
							Intent directions = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
							try {
								startActivity(directions);
							} catch (ActivityNotFoundException e) {
								Log.e(TAG, "no app for the directions: " + e.getMessage());
							}
						}
					});
					v.startAnimation(pull_up_out);
				}
			});
			Animation ani = AnimationUtils.loadAnimation(getBaseContext(), R.anim.pull_down_in);
			rankB.setAnimation(ani);
			portamiFrame.addView(rankB);
		} else if (portamiFrame != null) {
			// cancel
			Animation pull_up_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_up_out);
			pb.setAnimation(pull_up_out);
			
			portamiFrame.removeView(pb);
		}
	}
}

/*
 * Home screen for a city guide. On first creation a background startup task reads the stored
 * preferences, network state and app version, and then either launches UpdateActivityB to load
 * data (request code 2 for remote, 3 for local) or fills the home lists straight away. Filling the
 * lists, whether done directly or from onActivityResult after an update, loads the top-level items
 * into the drawer menu and refreshes the navigation fragment. It also unlocks the drawer, shows
 * the action bar, adds the map fragment on tablets, and starts background server checks for a new
 * version and for an editor request. The map fragment is added in onResume and removed through
 * flush in onPause. The static splashNotDone flag lets the startup task run once per activity
 * lifetime, and onDestroy resets it. Most TreeNavigator and OfflineMapManager callbacks return
 * fixed values; the ones that do work forward to the map fragment or drive the list and sidebar
 * animations.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.SearchAutoComplete;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calteren.wamiAPP.CustomUI.MenuExpandedListView;
import com.calteren.wamiAPP.CustomUI.NavigationOverscrollListView;
import com.calteren.wamiAPP.adapter.CustomAdapter;
import com.calteren.wamiAPP.adapter.MenuDrawerAdapter;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.fragments.HomeListFragment;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.fragments.SideBarFragment;
import com.calteren.wamiAPP.helper.MainActivityHelper;
import com.calteren.wamiAPP.interfaces.NavigationListControls;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.interfaces.NavigationOfflineMapControls;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.interfaces.OnDrawerLayoutSwipeListener;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;
import com.calteren.wamiAPP.notifications.receiver.NotificationReceiver;
import com.calteren.wamiAPP.update.UpdateActivityB;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.android.models.AbsMapView;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import settings.General;

public class MainActivityCityB extends ActionBarActivity implements TreeNavigator, OfflineMapManager,
		OnDrawerLayoutSwipeListener {

	/*
	 * costanti
	 */
	private static final String TAG = "MainActivityCityB";
	/**
	 * Extra key under which startPromotionActivity passes the item title.
	 */
	public final String TITLE = "title";
	/**
	 * Preference key; a missing value reads as true, so a fresh install is treated as a first run.
	 */
	public static final String FIRST_RUN = "firstRun";
	/**
	 * Preference key for the app version string recorded after the last successful data load;
	 * checkIfUpdateNeeded compares it with the installed version.
	 */
	public static final String DATA_VERSION = "data_version";
	/**
	 * Preference key telling whether the last data load came from the server (true) or from the
	 * bundled data (false).
	 */
	public static final String FROM_REMOTE = "from_remote";
	/**
	 * Preference key holding the day-of-year (1 to 366) of the last daily remote update;
	 * dailyUpdateDone reads it with a default of 0, which never equals a real day.
	 */
	private static final String LAST_DAILY_UPDATE = "last_daily_update";

	/**
	 * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int MENU_WAMI = 1;
	private static final int MENU_AMERIGO_SETTINGS = 2;
	private static final int MENU_SEARCH = 3;

	/**
	 * Static, so it outlives a single activity instance in the process. onCreate sets it to false
	 * when it starts CreateAsync, and onDestroy sets it back to true. onResume adds the map
	 * fragment only while it is false.
	 */
	protected static boolean splashNotDone = true;

	/**
	 * Static flag that makes moveMapToCenterHeader shift the map only once; onMapLoaded clears it
	 * so the next centring shifts again.
	 */
	static boolean alreadyCentered = false;

	/**
	 * Assigned on the CreateAsync background thread and set to null when that task ends;
	 * onActivityResult fetches it again before writing.
	 */
	protected SharedPreferences settings;

	/**
	 * Both values are filled from preferences by CreateAsync before it picks a startup branch.
	 */
	protected boolean isFirstRun = true;
	protected boolean isUpdatedFromRemote = false;
	/**
	 * Set in onBackPressed; the version and editor check tasks test it so that no dialog opens
	 * after the user has left.
	 */
	protected boolean backPressed = false;

	/**
	 * Both stay null in debug mode; onStart catches the resulting NullPointerException.
	 */
	protected GoogleAnalytics gAn;
	protected Tracker tracker;

	/**
	 * The most recent list-population task, kept so that onStop can cancel it while it runs.
	 */
	private PopulateListsAsyncTask populateAsyncTask;

	protected CustomAdapter adapter;

	/**
	 * Helper that owns the drawer layout, its toggle and menu adapter, the list slide animations
	 * and the new-version and editor popups.
	 */
	private MainActivityHelper mAh;

	/**
	 * Activity classes set in onCreate; the protected setters let a subclass replace them.
	 */
	private Class<?> nLevelClass;
	private Class<?> webClass;

	private String trackerId;

	private boolean isForTablet = false;
	/**
	 * Computed once in onCreate; it decides the sidebar loading, the header setup and the drawer
	 * swipe listener.
	 */
	private boolean isTabletLandscape = false;

	private WamiSessionManager.WamiCredentials wamiCredentials;

	/**
	 * Cached list size; 0 means not measured yet, and the value is taken from the list view on
	 * first use.
	 */
	private int listHeight;
	private int listWidth;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView add any
		// content, otherwise Android throws.
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		}

		super.onCreate(savedInstanceState);

		// Google Analytics is set up only outside debug mode; a null from the application's
		// tracking data is caught and logged.
		if (!((General) getApplication()).isDebugOn()) {
			gAn = GoogleAnalytics.getInstance(this);
			gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);

			try {
				tracker = gAn.getTracker(((General) getApplication()).getTrackingID());
			} catch (NullPointerException e) {
				Log.e(TAG, "impossible to instantiate tracker from general");
				e.printStackTrace();
			}
		}

		setContentView(R.layout.home_activity);
		this.isForTablet = ScreenUtils.isTablet(this);
		this.wamiCredentials = WamiSessionManager.WamiCredentials.getInstance(this);

		// Landscape is sampled only at creation; a rotation recreates the activity and recomputes
		// it.
		if (isForTablet && ScreenUtils.isInLandscapeOrientation(getApplication())) {
			this.isTabletLandscape = true;
		} else {
			Log.d(TAG, "Layout smartphone");
		}

		// ActionBar
		Utilities.configureHomeActionBar(this, getString(R.string.app_name));
		ColorDrawable backgroundDrawable = new ColorDrawable(Color.WHITE);
		this.getSupportActionBar().setBackgroundDrawable(backgroundDrawable);

		// MainActivityHelper
		mAh = new MainActivityHelper(this, (DrawerLayout) findViewById(R.id.drawer_layout),
				(MenuExpandedListView) findViewById(R.id.left_drawer));
		// The drawer stays locked closed until PopulateListsAsyncTask has filled its menu and
		// unlocks it.
		mAh.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mAh.setActionBarDrawerToggle();

		// action bar nascosta
		getSupportActionBar().hide();

		this.setWebClass(WebActivity.class);
		this.setNLevelClass(OfflineNavigationActivity.class);

		// Runs the startup decision only when no earlier instance has started it; recreations that
		// happen while the flag is false skip it.
		if (splashNotDone) {
			splashNotDone = false;
			CreateAsync async = new CreateAsync(this);
			async.execute(null, null);
		}

		// Opening the home screen cancels any pending local notification alarm; setNotification
		// arms a new one when the user backs out.
		verifyIfNotificationIsSet();
	}

	/**
	 * Cancella l'allarme della notifica locale
	 */
	private void verifyIfNotificationIsSet() {
		NotificationReceiver recv = new NotificationReceiver();
		recv.cancelAlarm(this);
	}

	/**
	 * Syncing after restore makes the toggle icon match the drawer's open or closed state.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mAh.getDrawerToggle().syncState();
	}

	/**
	 * Slides the list down to reveal the map. When the animation starts, the map zooms to level 19
	 * centred on the point; when it ends, a tap at that point is passed to every overlay. A null
	 * geopoint does nothing, and the navigation fragment must be a HomeListFragment.
	 */
	@Override
	public void openMapAndFocusMarker(final GeoPoint geopoint, ItemChildren point) {

		if (geopoint != null) {
			NavigationOverscrollListView nolv = (NavigationOverscrollListView) ((HomeListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.navigation_fragment)).getListView();

			// The size is measured once and reused, so later calls ignore any changes while the
			// list is animated or hidden.
			this.listHeight = (listHeight == 0) ? nolv.getHeight() : listHeight;
			this.listWidth = (listWidth == 0) ? nolv.getWidth() : listWidth;

			AnimationListener animationListener = new AnimationListener() {
				// Both fields are resolved when the listener is built, before the animation runs;
				// map stays null when no map fragment is attached, and the callbacks then skip
				// their work.
				Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.map_frame);
				AbsMapView map = mapFragment == null ? null
						: ((NavigationOfflineMapControls) mapFragment).getMapView();

				@Override
				public void onAnimationStart(Animation animation) {
					Log.w(TAG, "openMapAndOpenMarker");
					if (map != null) {
						map.getMapViewPosition().setZoomLevel((byte) 19);
						map.getMapViewPosition().setCenter(geopoint);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (map != null && map.getOverlays().size() > 0) {
						List<Overlay> overList = map.getOverlays();
						Iterator<Overlay> ite = overList.iterator();
						while (ite.hasNext()) {
							Overlay over = ite.next();
							// Every overlay gets the same synthetic tap, so whichever overlay
							// holds an item at that point reacts as if the user had tapped it.
							over.onTap(geopoint, (MapView) map);
						}
					}
				}
			};
			mAh.animateDown(nolv, listHeight, animationListener);
		}
	}

	@Override
	public boolean getIsFavourite() {
		return false;
	}

	/**
	 * Controlla se la data associata alla versione corrente dell'app e' uguale
	 * a quella indicata nel file di preferenze
	 * 
	 * @return TRUE se le versioni sono diverse, FALSE altrimenti
	 */
	private boolean checkIfUpdateNeeded() {
		// SETTAGGIO VARIABILI
		boolean updateNeeded = true;
		Log.d(TAG, "checkIfUpdateNeeded");
		String dataVersion;
		SharedPreferences shPref = getSharedPreferences(((General) getApplication()).getAppSettings(),
				Context.MODE_PRIVATE);
		// On a first run an update is always reported. Otherwise the stored version is checked for
		// containing the installed one, with "1.0" as the default. Example: stored "2.1.0" and
		// installed "2.1" gives contains true, so no update; stored "2.0" gives true.
		if (shPref.getBoolean(FIRST_RUN, true)) {
			Log.d(TAG, "checkIfUpdateNeeded - first run");
			dataVersion = Utilities.getVersionApp(this);
			shPref.edit().putString(DATA_VERSION, dataVersion);
		} else {
			// VERIFICA DI UPDATE
			dataVersion = shPref.getString(DATA_VERSION, "1.0");
			Log.d("main version", dataVersion);
			updateNeeded = (dataVersion.contains(Utilities.getVersionApp(this))) ? false : true;
		}
		return updateNeeded;
	}

	/**
	 * Outside debug mode each start sends a "Suggested" screen view to both WamiAnalytics and the
	 * Google tracker; a null tracker or missing application data ends in the catch.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (!((General) this.getApplication()).isDebugOn()) {
				Log.w(TAG, "invio al tracker");
				WamiAnalytics.WamiTracker wamiAnalytics = WamiAnalytics.getInstance(this, ((General) this.getApplication()).getWamiID());
				wamiAnalytics.send("Suggested", 0);
				// "&cd" is the Google Analytics screen-name field, set before the app view hit is
				// built.
				tracker.set("&cd", "Suggested");
				tracker.send(MapBuilder.createAppView().build());
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "debug status not found...");
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");
		// Tablet landscape gets settings and Wami icons, tablet portrait only Wami, and every
		// other device the inflated search menu with a SearchView.
		if (ScreenUtils.isTablet(this.getApplication()) && ScreenUtils.isInLandscapeOrientation(this.getApplication())) {
			MenuItem item;
			// The item uses the share string as its title but the settings icon, and selecting it
			// opens AmerigoSettingsActivity.
			item = menu.add(0, MENU_AMERIGO_SETTINGS, 0, getString(R.string.share)).setIcon(R.drawable.settings_blue);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			item = menu.add(0, MENU_WAMI, 0, "Wami").setIcon(R.drawable.cigno_wami);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		} else if (ScreenUtils.isTablet(this.getApplication())
				&& ScreenUtils.isInPortraitOrientation(this.getApplication())) {
			MenuItem item;
			item = menu.add(0, MENU_WAMI, 0, "Wami").setIcon(R.drawable.cigno_wami);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.search_menu_home, menu);

			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
			final MenuItem searchMenuItem = menu.findItem(R.id.action_search);

			// Ties the SearchView to this activity's searchable configuration from the system
			// SearchManager.
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

			searchView.setFocusable(true);
			searchView.setFocusableInTouchMode(false);
			searchView.setIconified(true);
			searchView.setSubmitButtonEnabled(false);
			searchView.setQueryHint(getString(R.string.search_hint));

			// Submitting a query opens SearchActivity with it and consumes the event; text changes
			// return false and leave default behaviour.
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(final String query) {
					final Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
					intent.putExtra(SearchManager.QUERY, query);
					startActivity(intent);
					return true;
				}

				@Override
				public boolean onQueryTextChange(final String query) {
					return false;
				}
			});

			// The query text is set to black so it reads on the white action bar set in onCreate.
			SearchAutoComplete searchAutoComplete = (SearchAutoComplete) searchView
					.findViewById(R.id.search_src_text);
			searchAutoComplete.setTextColor(Color.BLACK);

			// The focus listener is added only on API 14 and later; losing focus collapses the
			// search item and clears the query without submitting it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
					@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == false) {
							searchMenuItem.collapseActionView();
							searchView.setQuery("", false);
						}
					}
				});
			}

			// Hides the soft keyboard in case building the SearchView raised it.
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
		// The home button toggles the left drawer.
		case android.R.id.home:
			if (mAh.getDrawerLayout().isDrawerOpen(Gravity.LEFT)) {
				mAh.getDrawerLayout().closeDrawer(Gravity.LEFT);
			} else {
				mAh.getDrawerLayout().openDrawer(Gravity.LEFT);
			}
			break;
		case MENU_SEARCH:
			Intent i = new Intent(this, SearchActivity.class);
			i.putExtra(SearchManager.QUERY, "");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			break;
		// Opens the first item tagged [other-guides]. A null list or an empty one is caught and
		// logged, and the menu tap then does nothing.
		case MENU_WAMI:
			try {
				List<ItemChildren> otherGuides = ItemChildren.getItemChildrenWithTag(this, "[other-guides]");
				ItemChildren ic = otherGuides.get(0);
				Intent intent = new Intent(this, OtherGuidesActivity.class);
				intent.putExtra("itemChildren", ic);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (NullPointerException excp) {
				Log.e(TAG, "Impossibile recuperare itemChildren con tag [other-guides]");
			} catch (IndexOutOfBoundsException ex) {
				Log.e(TAG, "IndexOutOfBoundsException - Nessun elemento con tag [other-guides]");
			}
			break;
		case MENU_AMERIGO_SETTINGS:
			Intent amerigoIntent = new Intent(this, AmerigoSettingsActivity.class);
			startActivity(amerigoIntent);
			break;
		// Unknown ids go to the superclass, and its result becomes the return value.
		default:
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	/**
	 * Redraws the drawer rows, then adds the map fragment again; this pairs with onPause removing
	 * it. addMapFragment itself skips phones and duplicates.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "onResume");
		if (mAh.getDrawerList() != null) {
			mAh.getDrawerList().invalidateViews();
		}
		if (!splashNotDone) {
			Log.e(TAG, "aggiungo il fragment onResume. !splashNotDone");
			addMapFragment();
		}
	}

	/**
	 * The map fragment is removed on every pause through flush, which also releases the map data
	 * first.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		removeMapFragment();
	}

	private void removeMapFragment() {
		flush();
	}

	/**
	 * Cancelling interrupts the population task only while it is RUNNING; a finished or pending
	 * task is left alone.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// se l'async task e' in esecuzione, la cancello
		if (populateAsyncTask != null && populateAsyncTask.getStatus() == Status.RUNNING) {
			populateAsyncTask.cancel(true);
		}
	}

	/**
	 * Clearing the flag lets the next instance run the startup decision again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		splashNotDone = true;
	}

	/**
	 * Codes 2 (remote) and 3 (local) come from startUpdateActivity. On RESULT_OK both call the
	 * subclass hook, fill the lists and record FIRST_RUN false plus the current version, differing
	 * only in FROM_REMOTE. On RESULT_CANCELED the home closes, so the user never sees an empty
	 * home.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				onResultOK();
				populateAsyncTask = new PopulateListsAsyncTask(this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					populateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					populateAsyncTask.execute();
				// commit writes synchronously, so the stored state is current before another
				// startup check can read it.
				settings = getSharedPreferences(((General) getApplication()).getAppSettings(), Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putBoolean(FIRST_RUN, false);
				editor.putString(DATA_VERSION, Utilities.getVersionApp(this));
				editor.putBoolean(FROM_REMOTE, true);
				editor.commit();
			}
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				onResultOK();
				populateAsyncTask = new PopulateListsAsyncTask(this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					populateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					populateAsyncTask.execute();
				settings = getSharedPreferences(((General) getApplication()).getAppSettings(), Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putBoolean(FIRST_RUN, false);
				editor.putString(DATA_VERSION, Utilities.getVersionApp(this));
				editor.putBoolean(FROM_REMOTE, false);
				editor.commit();
			}
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * OnResultOK e' un metodo chiamato onActivityResult avvenuto con
	 * successo...subclasssable...
	 */
	protected void onResultOK() {
	}

	/**
	 * 
	 * @param forResult
	 *            : TRUE per avviare la UpdateActivity attendendone il risultato
	 * @param fromRemote
	 *            : TRUE se aggiorna da remoto, FALSE da locale
	 */
	public void startUpdateActivity(boolean forResult, boolean fromRemote) {
		// The remote flag travels as extra "remote" and picks request code 2 or 3, which
		// onActivityResult maps back. Started without a result, the lists are not refilled when
		// the update ends.
		Intent aggiorna = new Intent(this, UpdateActivityB.class);
		aggiorna.putExtra("remote", fromRemote);
		MainActivityHelper.setUpdateURL(aggiorna, (General) getApplication());
		if (forResult) {
			if (fromRemote) {
				startActivityForResult(aggiorna, 2);
			} else {
				startActivityForResult(aggiorna, 3);
			}
		} else {
			startActivity(aggiorna);
		}
	}

	/**
	 * Trivial accessors for the activity classes set in onCreate.
	 */
	protected Class<?> getNLevelClass() {
		return nLevelClass;
	}

	protected void setNLevelClass(Class<?> nLevelClass) {
		this.nLevelClass = nLevelClass;
	}

	protected Class<?> getWebClass() {
		return webClass;
	}

	protected void setWebClass(Class<?> webClass) {
		this.webClass = webClass;
	}

	/**
	 * Controlla se e' stato gia fatto aggiornamento quotidiano
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private boolean dailyUpdateDone() {
		// True only when the stored day-of-year equals today's. Example: stored 45, today 45 gives
		// true, so no daily update; today 46 gives false.
		SharedPreferences settings = getSharedPreferences(((General) getApplication()).getAppSettings(),
				Context.MODE_PRIVATE);
		int last_update = settings.getInt(LAST_DAILY_UPDATE, 0);
		Calendar today = Calendar.getInstance();
		int today_of_year = today.get(Calendar.DAY_OF_YEAR);
		return (last_update == today_of_year) ? true : false;
	}

	/**
	 * Controlla se la versione dal server != versione installata Metodo
	 * "isVersionFromServerDifferent" NB: devi settare in General.java la URL da
	 * interrogare per la verifica della versione
	 * 
	 * @return true se nuova, false altrimenti
	 */
	protected boolean isVersionFromServerDifferent() {
		// Blocking network call, so it runs from CheckNewVersionAsyncTask off the main thread. Any
		// exception or a status other than 200 returns false.
		boolean versionIsDifferent = false;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(((General) getApplication()).getAndroidVersionURL());
		try {
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String server_response = "";
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				// The body is buffered into memory first, then consumeContent releases the
				// entity's resources.
				response.getEntity().writeTo(outstream);
				HttpEntity responseEntity = response.getEntity();
				responseEntity.consumeContent();
				server_response = outstream.toString();
				// controllo la versione installata:
				String versioneInstallata = Utilities.getVersionApp(getBaseContext());
				((General) getApplication()).setHasCheckedNewVersion(true);
				// A body containing "html" is treated as an error page, and no version popup
				// follows. Otherwise the body must equal the installed version exactly. Example:
				// body "2.3" and installed "2.2" gives true; an empty installed version always
				// gives false.
				if (server_response.contains("html")) {// se e' una pagina di errore evito
														// il popup versione
					versionIsDifferent = false;
				} else if (!versioneInstallata.equals("") && !outstream.toString().equals(versioneInstallata)) {
					// false se la versione installata e' vuota
					versionIsDifferent = true;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return versionIsDifferent;
	}

	/**
	 * CHIEDE AL SERVER SE L'APPLICAZIONE CERCA UN EDITOR
	 * 
	 * @return
	 */
	protected boolean isAnEditorNeeded() {
		// Blocking GET, called from CheckIfAppNeedsAnEditor; only an exact "YES" body returns
		// true, and errors or a status other than 200 return false.
		boolean isAnEditorNeeded = false;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(((General) getApplication()).getEditorNeededURL());
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				String server_response;
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				response.getEntity().writeTo(outstream);
				HttpEntity responseEntity = response.getEntity();
				responseEntity.consumeContent();
				server_response = outstream.toString();
				Log.e(TAG, "isAnEditorNeeded - " + server_response);
				((General) getApplication()).setHasCheckedFindEditor(true);
				if (server_response.contains("html")) {// se e' una pagina di errore evito il popup
					isAnEditorNeeded = false;
				} else {
					isAnEditorNeeded = (server_response.equals("YES")) ? true : false;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isAnEditorNeeded;
	}

	@Override
	public void onBackPressed() {
		// An open new-version popup is dismissed before the activity finishes.
		if ((mAh != null) && (mAh.getPopupNewVersion() != null) && (mAh.getPopupNewVersion().isShowing())) {
			mAh.getPopupNewVersion().dismiss();
			Log.d("MainActivityCityB - Dialog", "dialog dismiss");
		}
		// backPressed is set before super.onBackPressed so that check tasks finishing later skip
		// their dialogs; the notification is armed afterwards.
		backPressed = true;
		super.onBackPressed();
		setNotification();
	}

	/**
	 * Setta la notifica locale
	 */
	private void setNotification() {
		// Uses the last viewed category and leaf; an alarm is set only when the category is
		// non-null and the id is positive, so an id of 0 schedules nothing.
		NotificationReceiver receiver = new NotificationReceiver();
		String root = LocalizedNotificationManager.getLastViewedCategory(this);
		int id = LocalizedNotificationManager.getNotificationLeaf(this);

		if ((root != null) && (id > 0)) {
			receiver.setAlarm(this, root, id);
		}
	}

	/**
	 * Classe interna per popolare le due liste nella Home
	 */
	class PopulateListsAsyncTask extends AsyncTask<Void, Void, ArrayList<ItemChildren>> {
		/**
		 * Kept to build the drawer adapter and to show the action bar in onPostExecute.
		 */
		private Activity activity;

		public PopulateListsAsyncTask(ActionBarActivity activity) {
			this.activity = activity;

		}

		@Override
		protected ArrayList<ItemChildren> doInBackground(Void... params) {
			// Loads the top-level items (NO_PARENT_ID) off the main thread; a null result is
			// logged and the activity is finished.
			ArrayList<ItemChildren> children = (ArrayList<ItemChildren>) ItemChildren.getChildren(activity, ItemChildren.NO_PARENT_ID);
			if (children == null) { // errore nel recuperare gli itemchildren
				Log.e(TAG, "errore nel recupero degli itemchildren.");
				finish();
			}
			return children;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPostExecute(ArrayList<ItemChildren> item) {
			// Runs on the main thread once the items are loaded. In order, it refreshes the
			// sidebar and navigation fragments, then the drawer and action bar, then the map, and
			// last the server checks.
			NavigationListControls naviControls = null;

			// The sidebar exists only in the tablet landscape layout and is loaded only there.
			if (isTabletLandscape && getSupportFragmentManager().findFragmentById(R.id.sidebar_fragment) != null) {
				((SideBarFragment) getSupportFragmentManager().findFragmentById(R.id.sidebar_fragment)).load();
			}

			// The grid fragment id is tried first and the list fragment second; whichever the
			// current layout holds is notified, and with neither, nothing is notified.
			naviControls = (NavigationListControls) getSupportFragmentManager().findFragmentById(
					R.id.navigation_grid_fragment);

			if (naviControls == null) {
				naviControls = (NavigationListControls) getSupportFragmentManager().findFragmentById(
						R.id.navigation_fragment);
			}

			if (naviControls != null) {
				naviControls.notifyDataChanged();
			}

			// The loaded items become the drawer menu, then its click listener is attached.
			mAh.setMenuAdapter(new MenuDrawerAdapter(activity, R.layout.drawer_menu_item, item,
					((General) getApplication()).getRootURL()));
			mAh.initDrawerOnItemClickListener();
			// Only tablet landscape listens to drawer swipes; onOpenSwipe and onCloseSwipe then
			// slide the content.
			if (isTabletLandscape) {
				mAh.setOnDrawerLayoutSwipe((MainActivityCityB) activity);
			}
			// Undoes the lock set in onCreate now that the menu is filled.
			mAh.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			((ActionBarActivity) activity).getSupportActionBar().show();

			/* QUA INSERISCO LA CHIAMATA ALLA MAPPA E AL FRAGMENT */
			addMapFragment();

			/*
			 * Check se si deve aggiornare la versione dell'applicazione
			 ***********/
			if (!((General) getApplication()).hasCheckedNewVersion()) {
				// controllo se ci sia connettivita (voglio evitare inutili
				// errori, se non c'e' connettivita ovviamente)
				if (Utilities.checkNetworkConnectionNoToast(activity)) {
					// chiedo la versione dal server
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// On API 11 and later, executeOnExecutor runs the check in parallel with
						// other tasks instead of waiting on the default serial queue.
						new CheckNewVersionAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new CheckNewVersionAsyncTask().execute();
					}
				}
			} else {
				if (((General) getApplication()).isNewVersionAvailable()) {
					mAh.showPopupNewVersion();
				}
			}

			// Same pattern for the editor request: one network check per process, then the stored
			// answer decides the dialog.
			if (!((General) getApplication()).hasCheckedFindEditor()) {
				Log.e(TAG, "-------------------------------------------- controllo editor");
				// controllo se ci sia connettivita (voglio evitare inutili errori, se non c'e' connettivita ovviamente)
				if (Utilities.checkNetworkConnectionNoToast(activity)) {
					// chiedo al server se l'applicazione cerca un editor
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new CheckIfAppNeedsAnEditor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new CheckIfAppNeedsAnEditor().execute();
					}
				}
			} else {
				if (((General) getApplication()).isNewEditorNeeded()) {
					mAh.showNewEditorDialog();
				}
			}
		}
	}

	public class CheckIfAppNeedsAnEditor extends AsyncTask<Void, Boolean, Boolean> {
		/**
		 * Performs the blocking editor request off the main thread.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return isAnEditorNeeded();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// isAnEditorNeeded returns a primitive, so the boxed result is never null here. A true
			// result is stored on the application so that later populations show the dialog
			// without asking the server again.
			if (result) {
				((General) getApplication()).setIsNewEditorNeeded(true);
				Log.e(TAG, "CheckIfAppNeedsAnEditor - L'applicazione ricerca editor");
				// controllo se hanno premuto indietro o meno...
				if (!backPressed) {
					mAh.showNewEditorDialog();
				}
			} else {
				Log.e(TAG, "CheckIfAppNeedsAnEditor - L'applicazione non ricerca editor");
			}
		}
	}

	public class CheckNewVersionAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
		/**
		 * Performs the blocking version request off the main thread.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return isVersionFromServerDifferent();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A true result is stored on the application, and the popup opens unless the user has
			// already pressed back.
			if (result) {
				((General) getApplication()).setIsNewVersionAvailable(true);
				Log.d(TAG, "CheckNewVersionAsyncTask - L'applicazione NON è aggiornata");
				// controllo se hanno premuto indietro o meno...
				if (!backPressed) {
					mAh.showPopupNewVersion();
				}
			} else {
				Log.d(TAG, "CheckNewVersionAsyncTask - L'applicazione è aggiornata");
			}
		}
	}

	/**
	 * These overrides return fixed answers: the home has no linked marker and shows no map icon.
	 */
	@Override
	public boolean hasLinkedMarker() {
		return false;
	}

	/**
	 * Returns the items of the navigation_fragment list; when that fragment is missing, the
	 * NullPointerException is caught and null is returned.
	 */
	@Override
	public ArrayList<ItemChildren> getPointList() {
		ArrayList<ItemChildren> items = null;
		try {
			NavigationListControls nc = (NavigationListControls) getSupportFragmentManager().findFragmentById(
					R.id.navigation_fragment);
			items = nc.getItemChildrens();
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException in getPointList");
		}
		return items;
	}

	@Override
	public boolean showMapIconOnActionBar() {
		return false;
	}

	/**
	 * Forwards the change to the map fragment only when one is attached to map_frame.
	 */
	@Override
	public void mapPointsChanged() {
		if (getSupportFragmentManager().findFragmentById(R.id.map_frame) != null) {
			Log.e(TAG, "onMapPointsChanged");
			((NavigationMapControls) getSupportFragmentManager().findFragmentById(R.id.map_frame)).notifyMapDataChanged();
		}
	}

	/**
	 * Slides the list down like openMapAndFocusMarker, but without moving the map or tapping
	 * overlays.
	 */
	@Override
	public void onMapClick(View v) {
		if (this.getSupportFragmentManager().findFragmentById(R.id.navigation_fragment) != null) {
			NavigationOverscrollListView nolv = (NavigationOverscrollListView) ((HomeListFragment) this
					.getSupportFragmentManager().findFragmentById(R.id.navigation_fragment)).getListView();
			this.listHeight = (listHeight == 0) ? nolv.getHeight() : listHeight;
			this.listWidth = (listWidth == 0) ? nolv.getWidth() : listWidth;
			mAh.animateDown(nolv, this.listHeight);
		}
	}

	@Override
	public int getMapViewId() {
		return 0;
	}

	/**
	 * The map resource is copied from raw resources into a file for the map view. Labels scale
	 * with the display's scaledDensity, and zoom is limited to levels 11 to 21 with the zoom
	 * buttons shown.
	 */
	@Override
	public void registerMapView(AbsMapView mapView) {
		// set map file
		InputStream inputStream;
		inputStream = getResources().openRawResource(((General) getApplication()).getMapResource());
		File file = Utilities.createFileFromInputStream(this, inputStream);
		mapView.setMapFile(file);

		// set renderTheme
		mapView.setRenderTheme(InternalRenderTheme.MAPBOX);

		// set scale text
		mapView.setTextScale(getResources().getDisplayMetrics().scaledDensity);

		// clickable map
		mapView.setClickable(true);

		// zoom controls
		MapZoomControls mapZoomControls = mapView.getMapZoomControls();
		mapZoomControls.setZoomLevelMin((byte) 11);
		mapZoomControls.setZoomLevelMax((byte) 21);
		// zoom controls
		mapView.getMapZoomControls().setShowMapZoomControls(true);

		// built-in zoom controls
		mapView.setBuiltInZoomControls(true);
	}

	@Override
	public boolean isEmptied() {
		return false;
	}

	@Override
	public TreeNavigator getNavigator() {
		return this;
	}

	/**
	 * The route methods are no-ops returning false or null; the home keeps no navigation route,
	 * and getCurrentPosition always reports 1.
	 */
	@Override
	public boolean addToRoute(Integer child) {
		return false;
	}

	@Override
	public boolean setRoute(ArrayList<Integer> route) {
		return false;
	}

	@Override
	public ArrayList<Integer> getRoute() {
		return null;
	}

	@Override
	public boolean removeAll() {
		return false;
	}

	@Override
	public Integer removeFromRoute(int index) {
		return null;
	}

	@Override
	public boolean removeFromRoute(Integer child) {
		return false;
	}

	@Override
	public int getCurrentPosition() {
		return 1;
	}

	@Override
	public boolean pop() {
		return false;
	}

	/**
	 * A change in the list is passed on to the map so that its points follow.
	 */
	@Override
	public void onListChanged() {
		Log.e(TAG, "onListChanged");
		mapPointsChanged();
	}

	/**
	 * The header layout depends on whether the tablet landscape layout is active.
	 */
	@Override
	public void onListSetup(AbsListView listView) {
		mAh.setupHeader(isTabletLandscape);
	}

	/**
	 * Makes the map visible and clears alreadyCentered, so the next onMapCentered applies the
	 * header offset again.
	 */
	@Override
	public void onMapLoaded(AbsMapView mapView) {
		mapView.setVisibility(View.VISIBLE);
		if (alreadyCentered) {
			alreadyCentered = false;
		}
		Log.e(TAG, "onMapLoaded");
	}

	/**
	 * Aggiunge il mapFragment al layout della lista
	 */
	private void addMapFragment() {
		// Adds the map only on tablets, only when map_frame is empty and only while the activity
		// is not finishing, which prevents duplicates from repeated onResume calls.
		// commitAllowingStateLoss lets the commit go through even when it runs from onPostExecute
		// after the state has been saved.
		if (ScreenUtils.isTablet(this) && getSupportFragmentManager().findFragmentById(R.id.map_frame) == null
				&& !isFinishing()) {

			// INSERISCO IL FRAGMENT DELLA MAPPA
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			OfflineMapFragment offlineMapFragment = new OfflineMapFragment();
			offlineMapFragment.setRetainInstance(true);
			fragmentTransaction.add(R.id.map_frame, offlineMapFragment, "map_fragment");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Sposta la visualizzazione della mappa per far notare che è stata centrata
	 * 
	 * @param view
	 */
	private void moveMapToCenterHeader(AbsMapView view) {
		// In portrait, moves the centre up by a quarter of the root view's height. Example: a root
		// height of 1200 gives moveCenter(0, -300). The flag is set even in landscape, so the
		// shift happens at most once until onMapLoaded clears it.
		Log.e(TAG, "moveMapToCenterHeader");

		if (!alreadyCentered && view != null) {

			if (!ScreenUtils.isInLandscapeOrientation(this)) {
				try {
					Log.e(TAG, "altezza del genitore:" + view.getRootView().getHeight());
					view.getMapViewPosition().moveCenter(0, -(view.getRootView().getHeight() / 4));
				} catch (NullPointerException e) {
					Log.e(TAG, "La mappa non ha root view: " + e.getMessage());
				}
			}
			alreadyCentered = true;
		}
	}

	/**
	 * Tablets skip restoring the saved view state, so their fragments and map are rebuilt fresh.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (!isForTablet) {
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	/**
	 * Slides the content frame left by the sidebar's width over 300 ms. fillAfter keeps it there,
	 * and the sidebar is hidden at the end. Example: a width of 320 translates from 0 to -320. The
	 * sidebar fragment must be attached.
	 */
	@Override
	public void onOpenSwipe() {
		final View sidebarView = getSupportFragmentManager().findFragmentById(R.id.sidebar_fragment).getView();
		Animation ani = new TranslateAnimation(0, -sidebarView.getWidth(), 0, 0);
		ani.setDuration(300);
		ani.setFillAfter(true);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		findViewById(R.id.content_frame).startAnimation(ani);
		ani.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sidebarView.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onCloseSwipe() {
		// The reverse of onOpenSwipe: the sidebar is shown first, then the content slides from
		// -width back to 0, without fillAfter, since 0 is its resting place.
		final View sidebarView = getSupportFragmentManager().findFragmentById(R.id.sidebar_fragment).getView();
		sidebarView.setVisibility(View.VISIBLE);
		TranslateAnimation ani = new TranslateAnimation(-sidebarView.getWidth(), 0, 0, 0);
		ani.setDuration(300);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		findViewById(R.id.content_frame).startAnimation(ani);
	}

	@Override
	public byte setMapCenter() {
		return 0;
	}

	/**
	 * Applies the header offset when the map reports that it is centred.
	 */
	@Override
	public void onMapCentered(AbsMapView mapView) {
		Log.e(TAG, "onMapCentered");
		moveMapToCenterHeader(mapView);
	}

	/**
	 * Releases the map data through flushMap before removing the fragment; returns true only when
	 * a fragment was found in map_frame, which must be an OfflineMapFragment.
	 */
	protected boolean flush() {
		boolean result = false;

		if (getSupportFragmentManager().findFragmentById(R.id.map_frame) != null) {
			((OfflineMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frame)).flushMap();
			Log.e(TAG, "tolgo il fragment della mappa. flush");

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.remove(fragmentManager.findFragmentById(R.id.map_frame));
			fragmentTransaction.commitAllowingStateLoss();

			result = true;
		} else {
			Log.e("SherlockFragmentActivityOfflineMapAbs", "nè offline_map_fragment nè map_fragment trovati");
		}
		return result;
	}

	/**
	 * Request code for the login screen; onActivityResult sends it to its default branch, which
	 * does nothing.
	 */
	private final static int GET_COUPON_REQUEST = 45067;

	/**
	 * Opens the login screen asking for a result, with a pull-up entry animation.
	 */
	private void startActivityForLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("login_req", true);
		startActivityForResult(intent, GET_COUPON_REQUEST);
		overridePendingTransition(R.anim.pull_up, R.anim.fade_out);
	}

	/**
	 * Startss the {@link OfflineNavigationActivity} with the given
	 * {@link ItemChildren} set as the {@link ItemChildren} to open
	 */
	public void startFavouriteNavigationActivity(ItemChildren itemChildren) {

		// With stored credentials, opens OfflineNavigationActivity on a route that holds only this
		// item's id and the favourite flag; without them, the login screen opens instead.
		if (wamiCredentials.exists()) {
			Intent intent = new Intent(this, OfflineNavigationActivity.class);
			ArrayList<Integer> route = new ArrayList<Integer>();
			route.add(itemChildren.getId());
			intent.putExtra("favourite", true);
			intent.putExtra("route", route);
			this.startActivity(intent);
			overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
		} else {
			this.startActivityForLogin();
		}
	}

	/**
	 * Passes the item's title and colour to the promotions grid.
	 */
	public void startPromotionActivity(ItemChildren ic) {
		Intent intent = new Intent(this, PromotionsGridActivity.class);
		intent.putExtra(TITLE, ic.getTitle());
		intent.putExtra("color", ic.getColor());
		this.startActivity(intent);
		overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}

	public class CreateAsync extends AsyncTask<String, String, Boolean> {
		/**
		 * Reference passed on to PopulateListsAsyncTask when the stored data can be shown
		 * directly.
		 */
		ActionBarActivity activity;

		public CreateAsync(ActionBarActivity activity) {
			this.activity = activity;

		}

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean done = false;
			// The preferences are read on the background thread, and the result fills the fields
			// read by the branches below.
			settings = getSharedPreferences(((General) getApplication()).getAppSettings(), Context.MODE_PRIVATE);
			isFirstRun = settings.getBoolean(MainActivityCityB.FIRST_RUN, true);
			isUpdatedFromRemote = settings.getBoolean(MainActivityCityB.FROM_REMOTE, false);

			// The startup decision tree. Every branch that launches UpdateActivityB uses request
			// code 2, or 3 offline, where the guide the app carries is read. onActivityResult then
			// populates the lists, so done stays false there to avoid a second population. done is
			// true only when the stored data can be shown as is. One exception is the
			// local-to-remote branch, which sets done and also starts an update.
			if (isFirstRun) { // FIRST RUN

				if (Utilities.checkNetworkConnectionNoToast(getBaseContext())) {
					Log.d(TAG, "1 risultato, prelevo da remoto");
					// A remote first load also records today as the daily update, so the same day
					// does not trigger a second remote load.
					startUpdateActivity(true, true);
					Editor e = settings.edit();
					e.putInt(LAST_DAILY_UPDATE, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
					e.apply();
				} else {
					Log.d(TAG, "1 risultato, prelevo da locale");
					startUpdateActivity(true, false);
				}
			} else { // NOT FIRST RUN

				if (checkIfUpdateNeeded()) { // UPDATE
												// NEEDED

					if (Utilities.checkNetworkConnectionNoToast(getBaseContext())) {
						// clear erases every preference, including FIRST_RUN and
						// LAST_DAILY_UPDATE, before the remote reload. A successful result then
						// writes back only FIRST_RUN, DATA_VERSION and FROM_REMOTE.
						Editor e = settings.edit();
						e.clear();
						e.commit();
						Log.d(TAG, "!1 update needed risultato, prelevo da remoto");
						startUpdateActivity(true, true);
					} else {
						Log.d(TAG, "!1 update needed risultato, prelevo da locale");
						startUpdateActivity(true, false);
					}
				} else { // UPDATE NOT NEEDED
					// The version matches, so only the once-a-day remote refresh can still start
					// an update.
					if (!dailyUpdateDone()) {
						if (Utilities.checkNetworkConnectionNoToast(getBaseContext())) {
							Log.d(TAG, "Aggiornamento quotidiano");
							Editor e = settings.edit();
							// Today is recorded before the update starts, so the daily refresh is
							// attempted once per day even if it fails.
							e.putInt(LAST_DAILY_UPDATE, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
							e.apply();
							startUpdateActivity(true, true);
						} else {
							// offline, the stored data are shown as they are
							done = true;
						}
					} else {
						// Data already loaded from the server today are shown without another
						// load.
						if (isUpdatedFromRemote) { // 1 risultato, da
													// remoto
							done = true;
						} else { // 1 risultato, da locale
							if (Utilities.checkNetworkConnectionNoToast(getBaseContext())) {
								Log.d(TAG, "!1 update not needed, risultato, prelevo da remoto");
								Editor e = settings.edit();
								e.clear();
								e.commit();
								startUpdateActivity(true, true);
								done = true;
							} else {
								done = true;
							}
						}
					}
				}
			}
			// The field is dropped here, and onActivityResult fetches the preferences again before
			// writing.
			settings = null;
			return done;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean done) {
			// Lists are filled here only when no update result will fill them; otherwise
			// onActivityResult starts the population.
			if (done) {
				populateAsyncTask = new PopulateListsAsyncTask(activity);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					populateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					populateAsyncTask.execute();
				}
			}
		}
	}
}

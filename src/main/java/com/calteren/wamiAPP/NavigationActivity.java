/*
 * Drives one level of a category tree browser: the activity keeps a route, a list of category ids
 * from the root down to the shown level, and fragments push, pop or replace levels through the
 * TreeNavigator methods it implements. The route comes from the launching intent or, after
 * recreation, from saved state, and onSaveInstanceState writes it back. onStart builds the drawer
 * helper and loads the top-level menu items on a worker thread, then wires the drawer on the main
 * thread. When the list fragment reports a change, onListChanged refreshes the map points, the
 * child count and the action bar from the last id in the route. Back presses first lift a lowered
 * list, then step up a level, and close the activity only when the route holds a single id.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.CustomUI.MenuExpandedListView;
import com.calteren.wamiAPP.CustomUI.NavigationOverscrollListView;
import com.calteren.wamiAPP.adapter.MenuDrawerAdapter;
import com.calteren.wamiAPP.fragments.NavigationFragment;
import com.calteren.wamiAPP.fragments.SideBarFragment;
import com.calteren.wamiAPP.helper.NavigationActivityHelper;
import com.calteren.wamiAPP.interfaces.MapManager;
import com.calteren.wamiAPP.interfaces.NavigationListControls;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.interfaces.OnDrawerLayoutSwipeListener;
import com.calteren.wamiAPP.interfaces.SherlockFragmentActivityOfflineMapAbs;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.GeoPoint;

import settings.General;

/**
 * Serves as its own TreeNavigator (getNavigator returns this), as the MapManager that supplies
 * points and map clicks, and as the swipe listener for the tablet sidebar.
 */
public class NavigationActivity extends SherlockFragmentActivityOfflineMapAbs implements TreeNavigator, MapManager,
		OnDrawerLayoutSwipeListener {

	private static final String TAG = "NavigationActivity";

	/**
	 * Defaults are set at the end of onCreate; because the setters are protected, a subclass can
	 * replace them after calling super.onCreate.
	 */
	private Class<?> navigationActivityClass;

	private Class<?> leafActivityClass;

	/**
	 * Ids from the root to the current level; the last element is the current position. It must be
	 * non-null and non-empty before getCurrentPosition, isEmptied or the other route methods run.
	 */
	protected ArrayList<Integer> route;

	private Class<?> multiPointClass;

	/**
	 * Restored the same way as the route; when true, registerNotificationParams saves nothing.
	 */
	protected boolean isFavourite = false;

	protected NavigationActivityHelper naviHelper;

	/**
	 * Last colour applied to the action bar, so configureActionBar rebuilds the background only
	 * when the current item's colour differs; 0 means no colour has been applied yet.
	 */
	private int categoryColor = 0;

	/**
	 * Set from ScreenUtils in onCreate; setupHeader adds the transparent map header only when this
	 * is false.
	 */
	private boolean isForTablet = false;

	/**
	 * Set when the drawer layout's tag reads "tablet-land", so a layout variant marks itself;
	 * onStart loads the sidebar only in that case.
	 */
	protected boolean isTabletLandscape = false;

	private static final String ROUTE = "route";
	
	private static final String FAVOURITE = "favourite";
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar feature must be requested before super.onCreate and setContentView, since
		// requestFeature fails once content exists; the native action bar starts at API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		}
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the intent, so a recreated activity keeps the levels
		// walked into since launch rather than the route it was started with.
		if (savedInstanceState != null) {
			route = savedInstanceState.getIntegerArrayList(ROUTE);
			isFavourite = savedInstanceState.getBoolean(FAVOURITE);
		} else {
			route = getIntent().getIntegerArrayListExtra(ROUTE); //then I know I can obtain the correct route
			isFavourite = getIntent().getBooleanExtra(FAVOURITE, false);
		}
		if (route != null)
			Log.d(TAG, "====================" + route.toString() + "=====================");
						
		setContentView(R.layout.navigation_activity); //set the rootView that allow the custom interaction
		
		isForTablet = ScreenUtils.isTablet(this); //if is for tablet I will use other system
		
		// If the layout has no drawer_layout, findViewById returns null, the catch swallows the
		// exception and the flag stays false.
		try {
			String tag = (String) this.findViewById(R.id.drawer_layout).getTag();
			if (tag != null && tag.equals("tablet-land"))
				isTabletLandscape = true;
		} 
		catch (NullPointerException e) {
		}
		
		Utilities.configureActionBar(this, getIntent().getStringExtra("title")); //configure the action bar (sherlock compatible)
		
		this.setNavigationActivityClass(NavigationActivity.class); //set the initial reference
		
		this.setLeafActivityClass(FinalPageActivity.class);
		
		this.setMultiPointClass(CustomMapActivity.class);
	}

	@Override 
	protected void onStart() {		
		super.onStart();
		// Rebuilt on every onStart, so each return to the foreground binds a fresh helper to the
		// current drawer views.
		naviHelper = new NavigationActivityHelper(this, (DrawerLayout) findViewById(R.id.drawer_layout),
				 (MenuExpandedListView) findViewById(R.id.left_drawer));
		
		//instantiate the Async task that will get the menu with the slide bar
		new AsyncTask<OnDrawerLayoutSwipeListener,Void,ArrayList<ItemChildren>>(){
			
			// Captured in doInBackground from the single execute argument, this activity, so
			// onPostExecute can hand it to the helper.
			OnDrawerLayoutSwipeListener onDrawerLayoutSwipeListener;
			
			@Override
			protected ArrayList<ItemChildren> doInBackground(OnDrawerLayoutSwipeListener... params) {
				onDrawerLayoutSwipeListener = params[0];
				// Reads the items with no parent, the top-level menu entries, off the main thread.
				ArrayList<ItemChildren> itemChildrens = (ArrayList<ItemChildren>) ItemChildren.getChildren(getBaseContext(), ItemChildren.NO_PARENT_ID);
				return itemChildrens;
			}
			
			@Override
			protected void onPostExecute(ArrayList<ItemChildren> result) {
				// Runs on the main thread, so the drawer views and fragments can be touched here;
				// the adapter also receives the root URL from the General application object.
				super.onPostExecute(result);
				naviHelper.setMenuAdapter(new MenuDrawerAdapter(getBaseContext(), R.layout.drawer_menu_item, result, 
						((General) getApplication()).getRootURL()));
				naviHelper.initDrawerOnItemClickListener();
				// Registering for swipes happens only here, so onOpenSwipe and onCloseSwipe are
				// driven only in a landscape-tablet layout that holds a sidebar fragment.
				if ( isTabletLandscape && 
						getSupportFragmentManager().findFragmentById(R.id.sidebar_fragment) != null ) {
					SideBarFragment sideBarFragment = ((SideBarFragment) getSupportFragmentManager()
							.findFragmentById(R.id.sidebar_fragment));
					sideBarFragment.load();
					naviHelper.setOnDrawerLayoutSwipe(onDrawerLayoutSwipeListener);
				}
				naviHelper.setActionBarDrawerToggle();
			}
		}.execute(this);
		
	}
	
	/**
	 * Styles the action bar from the item at the end of the route. Color.rgb rebuilds the colour
	 * from its components and drops alpha: 0x80FF0000 becomes opaque 0xFFFF0000.
	 */
	private void configureActionBar() {
		Log.e(TAG, "ConfigureActionBar");
		WeakReference<NavigationListControls> nf = new WeakReference<NavigationListControls>(retrieveNavigationControls());
		// Held strongly: nothing else holds this item while the bar is set up.
		ItemChildren ic = ItemChildren.getItemChildren(this, getCurrentPosition());

		// Because 0 doubles as the initial categoryColor and as no colour, an item with colour 0
		// leaves the bar as it was.
		if (ic.getColor() != 0 && ic.getColor()!=categoryColor){ //set the actionbar color if != 0
			categoryColor = ic.getColor();
			int p = ic.getColor();
			ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
			this.getSupportActionBar().setBackgroundDrawable(c);
		}
		String title = ic.getLabelTitle();
		// A null or empty label keeps the previous title; the action bar must have a custom view
		// containing R.id.title.
		if(title != null && title.length() > 0)
		{
			TextView t = (TextView) this.getSupportActionBar().getCustomView().findViewById(R.id.title);
			t.setText(ic.getLabelTitle());
			t.invalidate();
		}
		
		// The last call wins, so the standard title ends hidden and only the custom view's title
		// shows.
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		nf.clear();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu, menu1);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final MenuItem searchMenuItem = menu1.findItem(R.id.action_search);
		
		// The support SearchView is fetched through MenuItemCompat so the same code runs on older
		// APIs.
		final SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu1.findItem(R.id.action_search));

		// Configure the search info and add any event listeners
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setFocusable(true);
		searchView.setFocusableInTouchMode(false);
		searchView.setIconified(true);
		searchView.setSubmitButtonEnabled(false);
		searchView.setQueryHint(getString(R.string.search_hint));
		// Submitting opens SearchActivity with the text as the "query" extra and returns true to
		// mark the submit handled; text changes return false and keep default handling.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {

				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);

				intent.putExtra("query", query);
				startActivity(intent);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		// Only on API 14 and up, matching the TargetApi(14) on onFocusChange. Losing focus
		// collapses the item and clears the text; the false argument keeps setQuery from
		// submitting.
		if (Build.VERSION.SDK_INT > 13) {
			searchView
					.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						@TargetApi(14)
						public void onFocusChange(View view, boolean queryTextFocused) {
							if (!queryTextFocused) {
								searchMenuItem.collapseActionView();
								searchView.setQuery("", false);
							}
						}
					});
		}
		// Hide the keyboard on creation
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_IMPLICIT_ONLY hides the keyboard only if the user did not open it explicitly.
		inputManager.hideSoftInputFromWindow(searchView.getWindowToken(),
		InputMethodManager.HIDE_IMPLICIT_ONLY);

		return super.onCreateOptionsMenu(menu1);
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		// Starts a local search with no initial query, no text selection and an empty app-data
		// bundle.
		startSearch(null, false, appData, false);
		return super.onSearchRequested();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The value is an ArrayList of Integer, so getIntegerArrayList in onCreate reads it back.
		outState.putSerializable(ROUTE, route);
		outState.putBoolean(FAVOURITE, isFavourite);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Id 1 is matched as a literal. Every item, matched or not, is reported as handled by
		// returning true.
		case 1: // animates the drawer menu
			naviHelper.animateDrawer();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;

	}

	/**
	 * Lifts the list if it is lowered, otherwise goes back one level or closes the activity.
	 */
	@Override
	public void onBackPressed() {
		// listDown is a static flag on the helper class, shared by every instance; it is checked
		// first so Back lifts a list lowered by onMapClick before any level change.
		if (NavigationActivityHelper.listDown) {
			NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager()
					.findFragmentById(R.id.navigation_fragment);
			if (navigationFragment != null) {

				NavigationOverscrollListView nolv = ((NavigationOverscrollListView) navigationFragment
						.getListView());

				if (nolv != null) {
					naviHelper.animateUp(nolv);
				}
			}
		} else if (isEmptied()) {
			super.onBackPressed();
			finish();
		} else {
			// Otherwise the list or grid fragment chosen by retrieveNavigationControls steps back
			// a level.
			NavigationListControls navi = retrieveNavigationControls();
			navi.returnToPrevious();
		}
	}

	
	@Override
	protected void registerNotificationParams() {
		if (!isFavourite) {
			ItemChildren current = ItemChildren.getItemChildren(this, this.getCurrentPosition());
			Log.e(TAG, current.getDescription());
			List<ItemChildren> itemChildrens = ItemChildren.
					getNearestLeavesItemChildrenInBBOX(this, ItemChildren.LeafType.PAYING, current.getRootName());
			ItemChildren.orderItemChildrenByPosition(itemChildrens, 
					new LocationFinder(this).getLocation());
			
			LocalizedNotificationManager.saveLastViewedCategory(this, current.getDescription(),
					current.getId());
			
			// With no leaves, only the category is saved.
			if(itemChildrens.size() > 0) {
				LocalizedNotificationManager.saveNotificationLeaf(this, 
						itemChildrens.get(0).getId());
			}			
		}
	}

	
	/* The header is added only if the screen is not for tablet */
	private void setupHeader() {
		// On phones, adds a transparent header to the list whose clicks go to the map fragment's
		// listener, so taps on the strip above the list reach the map. It then refreshes the child
		// count and the filter button.
		NavigationMapControls cmf = (NavigationMapControls) 
				getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		if (isForTablet == false) {
			NavigationFragment navFragment = (NavigationFragment) 
					getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
			ListView lista = navFragment.getListView();
			// Held strongly: nothing else holds the new views until the list does.
			FrameLayout r = new FrameLayout(this);

			// inflate with a root attaches the layout and returns the root, so invisibleHeader is
			// the FrameLayout r that wraps transparent_header.
			View invisibleHeader = getLayoutInflater().inflate(R.layout.transparent_header, r);
			invisibleHeader.setOnClickListener(cmf.getMapListener());
			
			lista.addHeaderView(invisibleHeader);
		}
		setChildrenNumberIcon();
		setFilter();
	}
	
	private void setFilter() {
		// The filter button is optional in the layout; when present, a click opens the order
		// dialog of the current list or grid fragment.
		WeakReference<Button> filter = new WeakReference<Button>((Button) findViewById(R.id.filter_icon));
		if (filter.get() != null) {
			filter.get().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "cliccato filtra");
					Utilities.performHapticFeedBack(getBaseContext(), v);
					WeakReference<NavigationListControls> nf = new WeakReference<NavigationListControls>(
							retrieveNavigationControls());
					if (nf.get() != null) {
						Log.d(TAG, "mostro il filtro");
						nf.get().showOrderDialog();
					}
					nf.clear();
				}
			});
		}
		filter.clear();
	}


	private void setChildrenNumberIcon() {
		WeakReference<TextView> childrenNumber = new WeakReference<TextView>((TextView) findViewById(R.id.children_number));

		if (childrenNumber.get() != null) {
			WeakReference<NavigationListControls> nf = new WeakReference<NavigationListControls>(retrieveNavigationControls());
			// Shows the number of children as plain text: 12 children gives "12". The fragment
			// returned must be non-null here.
			childrenNumber.get().setText("" + nf.get().getItemChildrens().size());
			nf.clear();
		}
		childrenNumber.clear();
	}

	@Override
	public boolean isEmptied() {
		// True when the route holds only the root id.
		return route.size() == 1;
	}

	@Override
	public TreeNavigator getNavigator() {
		return this;
	}

	@Override
	public boolean addToRoute(Integer child) {
		return route.add(child);
	}

	@Override
	public boolean removeAll() {
		// Empties the route; returns true only if it held at least one id.
		return route.removeAll(route);
	}

	@Override
	public Integer removeFromRoute(int position) {
		// The int overload removes by index and returns the removed id. With route [5, 3, 7],
		// removeFromRoute(1) removes 3.
		return route.remove(position);
	}

	@Override
	public boolean removeFromRoute(Integer child) {
		// The Integer overload removes by value, the first match:
		// removeFromRoute(Integer.valueOf(7)) on [5, 3, 7] removes 7 and returns true.
		return route.remove(child);
	}

	@Override
	public int getCurrentPosition() {
		// An empty route throws IndexOutOfBoundsException here.
		return route.get(route.size() - 1);
	}

	@Override
	public boolean pop() {
		// Removes the last id; the result is false only if that element was null.
		return route.remove(route.size() - 1) != null;
	}

	@Override
	public void onListChanged() {
		// Map points, child count and action bar are refreshed in that order, each read from the
		// current list and route.
		Log.e(TAG, "onListChanged");
		mapPointsChanged();
		setChildrenNumberIcon();
		configureActionBar();
	}

	@Override
	public boolean hasLinkedMarker() {
		return false;
	}

	@Override
	public ArrayList<ItemChildren> getPointList() {
		return retrieveNavigationControls().getItemChildrens();
	}

	@Override
	public boolean showMapIconOnActionBar() {
		return false;
	}

	@Override
	public void mapPointsChanged() {
		Log.e(TAG, "onMapPointsChanged");
		// Layouts without a map fragment skip the refresh.
		if (getSupportFragmentManager().findFragmentById(R.id.map_fragment) != null) { 
			((NavigationMapControls) getSupportFragmentManager()
					.findFragmentById(R.id.map_fragment)).notifyMapDataChanged();
		}
	}

	/**
	 * Static, so shared across instances; set at the first map click and reused afterwards. If the
	 * list first measured 800 px tall, later clicks lower it by 800 px even if it has since
	 * changed size.
	 */
	public static int listHeight = 0; 
	public static int listWidth = 0; 

	@Override
	public void onMapClick(View view) {

		final NavigationFragment navigationFragment = (NavigationFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_fragment);
		NavigationOverscrollListView nolv = ((NavigationOverscrollListView) navigationFragment
				.getListView());
		
		// A value of 0 means not yet measured; a list measured as 0 px is measured again on the
		// next click.
		listHeight = (listHeight==0)?nolv.getHeight():listHeight;
		listWidth = (listWidth==0)?nolv.getWidth():listWidth;
		
		naviHelper.animateDown(nolv, listHeight);
	}

	@Override
	public boolean setRoute(ArrayList<Integer> route) {
		// Keeps the caller's list itself, so later changes on either side are seen by both.
		this.route =  route;
		
		return true;
	}

	@Override
	public ArrayList<Integer> getRoute() {
		return this.route;
	}

	protected Class<?> getNavigationActivityClass() {
		return navigationActivityClass;
	}

	protected void setNavigationActivityClass(Class<?> navigationActivityClass) {
		this.navigationActivityClass = navigationActivityClass;
	}

	protected Class<?> getMultiPointClass() {
		return multiPointClass;
	}

	protected void setMultiPointClass(Class<?> multiPointClass) {
		this.multiPointClass = multiPointClass;
	}


	public Class<?> getLeafActivityClass() {
		return leafActivityClass;
	}

	protected void setLeafActivityClass(Class<?> leafActivityClass) {
		this.leafActivityClass = leafActivityClass;
	}


	@Override
	public void onListSetup(AbsListView listView) {
		setupHeader(); //if possible we add the header
	}


	public NavigationListControls retrieveNavigationControls() {
		NavigationListControls nlc; 
		// Tablets use the grid fragment and phones the list fragment; the result is null if the
		// layout lacks that fragment.
		if(ScreenUtils.isTablet(this))
			nlc = (NavigationListControls) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_grid_fragment);
		else
			nlc = (NavigationListControls) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_fragment);
		return nlc;
	}

	/**
	 * Handles a swipe for opening the navigation drawer.
	 */
	@Override
	public void onOpenSwipe() {
		// Slides the content left by the sidebar width over 300 ms; fillAfter keeps it there, and
		// the sidebar is hidden when the slide ends. With a 240 px sidebar the content ends 240 px
		// to the left.
		TranslateAnimation ani = new TranslateAnimation(0,
		        - findViewById(R.id.sidebar).getWidth(), 0, 0);
		ani.setDuration(300L);
		ani.setFillAfter(true);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		findViewById(R.id.content_frame).startAnimation(ani);
		ani.setAnimationListener(new Animation.AnimationListener() { 
		    @Override
		    public void onAnimationStart(Animation animation) {
		    }
		    @Override
		    public void onAnimationRepeat(Animation animation) {
		    }
		    @Override
		    public void onAnimationEnd(Animation animation) {
		        findViewById(R.id.sidebar).setVisibility(View.INVISIBLE);
		    }
		});
	}

	/**
	 * Handles a swipe for closing the navigation drawer.
	 */
	@Override
	public void onCloseSwipe() {
		// The sidebar is shown before the slide starts. The content moves from minus the sidebar
		// width back to 0; without fillAfter it then rests at its layout position.
		findViewById(R.id.sidebar).setVisibility(View.VISIBLE);
		TranslateAnimation ani = new TranslateAnimation(
		        - findViewById(R.id.sidebar).getWidth(), 0, 0, 0);
		ani.setDuration(300L);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		findViewById(R.id.content_frame).startAnimation(ani);
	}

	@Override
	public void openMapAndFocusMarker(GeoPoint geopoint, ItemChildren itemChildren) {
		
	}

	@Override
	public boolean getIsFavourite() {
		// Set from the intent or saved state in onCreate and not changed elsewhere in this class.
		return isFavourite;
	}
	
	public NavigationActivityHelper getNavigationActivityHelper() {
		// Null until onStart has run.
		return naviHelper;
	}
}

/*
 * Manages a side navigation drawer for an Activity and routes taps on menu items to screens.
 * setActionBarDrawerToggle must run before the drawer is used. It looks up the content frame and
 * registers a toggle whose callbacks notify the optional swipe listener and push the content frame
 * sideways as the drawer slides. selectAction reads an item's description as a bracketed tag and
 * passes the item to one of the abstract start hooks; two tags go directly to MainActivityCityB
 * methods. Subclasses supply those hooks and, through initDrawerOnItemClickListener, decide how
 * list taps reach them.
 */
package com.calteren.wamiAPP.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calteren.wamiAPP.MainActivityCityB;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.OnDrawerLayoutSwipeListener;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;

/**
 * Suppresses lint's API-level warning; the API 11 call setTranslationX in onDrawerSlide is guarded
 * by a runtime SDK check.
 */
@SuppressLint("NewApi")
public abstract class AbsDrawerMenuHelper {
	/**
	 * Must be an Activity: setActionBarDrawerToggle casts it, and selectAction casts it to
	 * MainActivityCityB for the favourites and promotions tags.
	 */
	private Context context;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ListView drawerList;
	protected static final String TAG = "AbsDrawerMenuHelper";
	/**
	 * last translation applied, needed to do a translation animation
	 * respect to the current position, not to the original one
	 */
	private float lastTranslate = 0.0f;
	/**
	 * Null until setActionBarDrawerToggle runs; the slide callback that uses it is registered in
	 * that same method, after this lookup.
	 */
	private View contentFrame;
	/**
	 * Optional; every drawer callback checks it for null, so it may be set before or after the
	 * toggle is installed.
	 */
	protected OnDrawerLayoutSwipeListener swipeListener;

	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param drawerLayout
	 * @param drawerList
	 */
	public AbsDrawerMenuHelper(Context context, DrawerLayout drawerLayout,
			ListView drawerList) {
		this.context = context;
		this.drawerLayout = drawerLayout;
		this.drawerList = drawerList;
	}

	/**
	 * set ActionBarToggle options
	 */
	public void setActionBarDrawerToggle() {
		// remove color effect
		drawerLayout.setScrimColor(Color.TRANSPARENT);

		// Throws ClassCastException if the context is not an Activity.
		contentFrame = ((Activity) context).findViewById(R.id.content_frame);
		drawerToggle = new ActionBarDrawerToggle((Activity) context,
				drawerLayout, R.drawable.drawer_icon, R.string.other_info,
				R.string.other_info) {
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
			};

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			public void onDrawerClosed(View view) {

				// The listener is told before the toggle updates its own state.
				if (swipeListener != null) {
					swipeListener.onCloseSwipe();
				}
				super.onDrawerClosed(view);
				// Calls the toggle's own slide handling with offset 0, bypassing the override
				// below, so the content frame keeps its current translation.
				super.onDrawerSlide(view, 0);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				if (swipeListener != null) {
					swipeListener.onOpenSwipe();
				}
				super.onDrawerOpened(drawerView);
				// As on close, the toggle's slide state is reset to 0 while the content frame
				// stays shifted.
				super.onDrawerSlide(drawerView, 0);
			}

			/**
			 * Called when a drawer's position changes.
			 * 
			 * @param drawerView
			 *            The child view that was moved
			 * @param slideOffset
			 *            The new offset of this drawer within its range, from
			 *            0-1
			 */
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The content moves by the drawer's visible width. Example: a 600 px list at
				// offset 0.5 gives a 300 px shift, and at offset 1 the frame sits fully beside the
				// open drawer.
				float moveFactor = (drawerList.getWidth() * slideOffset);
				if (Build.VERSION.SDK_INT >= 11) {
					contentFrame.setTranslationX(moveFactor);
				} else {
					// Before API 11 views cannot be moved directly. A zero-length animation with
					// fillAfter leaves the frame drawn at the new offset; lastTranslate makes the
					// next step start from there, e.g. 300 then 450 animates 300→450.
					TranslateAnimation anim = new TranslateAnimation(
							lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					contentFrame.startAnimation(anim);
					lastTranslate = moveFactor;
				}
			}
		};

		// set drawer listener
		drawerLayout.setDrawerListener(drawerToggle);
	}

	/**
	 * set a listener for swipe gestures
	 * 
	 * @param listener
	 */
	public void setOnDrawerLayoutSwipe(OnDrawerLayoutSwipeListener listener) {
		this.swipeListener = listener;
	}

	/**
	 * Toggles the drawer from its current state, so repeated calls alternate between open and
	 * close.
	 */
	public void animateDrawer() {
		if (drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.closeDrawer(drawerList);
		} else {
			drawerLayout.openDrawer(drawerList);
		}
	}

	/**
	 * set ListView menu adapter
	 * 
	 * @param menuDrawerAdapter
	 */
	public void setMenuAdapter(ListAdapter menuDrawerAdapter) {
		drawerList.setAdapter(menuDrawerAdapter);
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}

	public void setDrawerToggle(ActionBarDrawerToggle drawerToggle) {
		this.drawerToggle = drawerToggle;
	}

	public ListView getDrawerList() {
		return drawerList;
	}

	public void setDrawerList(ListView drawerList) {
		this.drawerList = drawerList;
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * Navigation hooks called by selectAction, one per tag; most receive the tapped item.
	 */
	protected 
	abstract void startUpdateActivity(boolean cache, boolean goHome);
	
	protected 
	abstract void startWeatherActivity(ItemChildren ic);
	
	protected
	abstract void startSettingsActivity(ItemChildren itemChildren);
	
	protected 
	abstract void startOtherGuidesActivity(ItemChildren ic);
	
	protected 
	abstract void startFacebookActivity();
	
	protected
	abstract void startNotificationActivity(ItemChildren itemChildren);
	
	protected 
	abstract void startContactsActivity(ItemChildren ic);
	
	protected 
	abstract void startGuideInfoActivity(ItemChildren ic);
	
	protected 
	abstract void startEventsActivity(ItemChildren itemChildren);
	
	protected 
	abstract void startNewsActivity(ItemChildren itemChildren);
	
	protected 
	abstract void startHomeActivity(ItemChildren ic);
	
	protected 
	abstract void startWebExternalActivity(ItemChildren itemChildren);
	
	protected 
	abstract void startWebActivity(ItemChildren itemChildren);

	/**
	 * The match is exact and case-sensitive on the description, and a null description throws
	 * NullPointerException. Any unmatched tag, including plain text, falls through to
	 * startWebActivity.
	 */
	protected void selectAction(ItemChildren itemChildren) {

		Log.d(TAG, itemChildren.toString());
		String subtitle = itemChildren.getDescription();
		if (subtitle.equals("[amerigo]")) {
			startHomeActivity(itemChildren);
		} else if (subtitle.equals("[events]")) {
			startEventsActivity(itemChildren);
		} else if (subtitle.equals("[news]")) {
			startNewsActivity(itemChildren);
		} else if (subtitle.equals("[update-app]")) {
			// The arguments are fixed here and do not depend on the tapped item.
			startUpdateActivity(false, true);
		} else if (subtitle.equals("[facebook]")) {
			startFacebookActivity();
		} else if (subtitle.equals("[notification]")) {
			startNotificationActivity(itemChildren);
		} else if (subtitle.equals("[update-app]")) {
			startUpdateActivity(false, true);
		} else if (subtitle.equals("[guide-info]")) {
			startGuideInfoActivity(itemChildren);
		} else if (subtitle.equals("[contacts]")) {
			startContactsActivity(itemChildren);
		} else if (subtitle.equals("[other-guides]")) {
			startOtherGuidesActivity(itemChildren);
		} else if (subtitle.equals("[settings]")) {
			startSettingsActivity(itemChildren);
		} else if (subtitle.equals("[weather]")) {
			startWeatherActivity(itemChildren);
		} else if (subtitle.equals("[browser]")) {
			startWebExternalActivity(itemChildren);
		} else if (subtitle.equals("[favourites]")) {
			((MainActivityCityB) context)
					.startFavouriteNavigationActivity(itemChildren);
		} else if (subtitle.equals("[promotions]")) {
			((MainActivityCityB) context)
					.startPromotionActivity(itemChildren);
		} else {
			// open the web activity
			startWebActivity(itemChildren);
		}
	}
	
	/**
	 * set drawer items listeners
	 */
	public 
	abstract void initDrawerOnItemClickListener();
}

/*
 * Drawer helper for the category screens, with four jobs. Leaf entries go through selectAction:
 * outside the home screen, this opens the promotion and favourite tags itself and passes every
 * other leaf to the base class. Non-leaf entries open OfflineNavigationActivity with a one-element
 * route. The start* overrides map each drawer action to a screen, mostly passing the item as the
 * "itemChildren" extra and using a slide transition. animateDown and animateUp slide a list with
 * the view property animator and keep the static listDown flag in step. initAnalytics must run
 * before sendToAnalytics for the Google tracker to receive page views, and debug builds send
 * nothing.
 */
package com.calteren.wamiAPP.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calteren.wamiAPP.AmerigoSettingsActivity;
import com.calteren.wamiAPP.EventActivity;
import com.calteren.wamiAPP.InfoActivity;
import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.MainActivityCityB;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.OfflineNavigationActivity;
import com.calteren.wamiAPP.OtherGuidesActivity;
import com.calteren.wamiAPP.PromotionsGridActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WeatherActivity;
import com.calteren.wamiAPP.WebActivity;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.CustomUI.NavigationOverscrollListView;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.update.UpdateActivityB;
import com.calteren.wamiAPP.utils.Utilities;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import settings.General;

/**
 * Drawer helper of the category screens: a drawer entry opens the next level of the tree, or the
 * screen its tag names. It also slides the list down to uncover the map behind it, and back up.
 */
public class NavigationActivityHelper extends AbsDrawerMenuHelper {

	/**
	 * True while a list is slid down over the map.
	 */
	public static boolean listDown = false;

	/**
	 * Milliseconds, used for both the down and the up slide.
	 */
	private static final long SLIDE_DURATION = 400;
	/**
	 * The part of the list, in dp, left showing below the map.
	 */
	private static final int LIST_PEEK_DP = 80;

	/**
	 * Stays null in debug builds or until initAnalytics runs; sendToAnalytics checks for that.
	 */
	private Tracker tracker;

	/**
	 * The context must be an Activity, since start(Intent) casts it to set the transition.
	 */
	public NavigationActivityHelper(Context context, DrawerLayout drawerLayout, ListView drawerList) {
		super(context, drawerLayout, drawerList);
	}

	@Override
	public void initDrawerOnItemClickListener() {
		getDrawerList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Haptic feedback is given for every tap, header included.
				Utilities.performHapticFeedBack(getContext(), view);
				// the list may start with the header of the guide's payoff
				Object item = parent.getItemAtPosition(position);
				// Rows that are not ItemChildren, such as the header, only close the drawer.
				if (item instanceof ItemChildren) {
					ItemChildren ic = (ItemChildren) item;
					// Leaves are actions; other nodes open the next level of the tree.
					if (ic.isLeaf())
						selectAction(ic);
					else
						showNext(ic);
				}
				// Closing the drawer after starting the next screen happens for every click,
				// including header taps.
				getDrawerLayout().closeDrawer(getDrawerList());
			}
		});
	}

	/**
	 * Favourites and promotions, which the home opens itself, are opened here on the other
	 * screens.
	 */
	@Override
	protected void selectAction(ItemChildren ic) {
		// On the home screen every leaf, promotions and favourites included, goes to the base
		// class.
		if (getContext() instanceof MainActivityCityB) {
			super.selectAction(ic);
		} else if (General.PROMOTION_TAG.equals(ic.getDescription())) {
			Intent promotions = new Intent(getContext(), PromotionsGridActivity.class);
			promotions.putExtra("title", ic.getTitle());
			promotions.putExtra("color", ic.getColor());
			start(promotions);
		} else if (General.FAVOURITE_TAG.equals(ic.getDescription())) {
			// Favourites need a signed-in account. Without stored credentials, the login screen
			// opens instead with login_req set.
			if (WamiSessionManager.WamiCredentials.getInstance(getContext()).exists()) {
				Intent favourites = new Intent(getContext(), OfflineNavigationActivity.class);
				// The route starts at the tapped entry's id, and the "favourite" extra tells the
				// navigation screen to show favourites.
				ArrayList<Integer> route = new ArrayList<Integer>();
				route.add(ic.getId());
				favourites.putExtra("favourite", true);
				favourites.putExtra("route", route);
				start(favourites);
			} else {
				start(new Intent(getContext(), LoginActivity.class).putExtra("login_req", true));
			}
		} else {
			super.selectAction(ic);
		}
	}

	protected void initAnalytics() {
		General general = (General) getContext().getApplicationContext();
		if (!general.isDebugOn()) {
			GoogleAnalytics gAn = GoogleAnalytics.getInstance(getContext());
			gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
			tracker = gAn.getTracker(general.getTrackingID());
		}
	}

	/**
	 * A page view of a category, to the guide's tracker and to Google Analytics.
	 */
	protected void sendToAnalytics(String title, int id) {
		General general = (General) getContext().getApplicationContext();
		if (!general.isDebugOn()) {
			WamiAnalytics.getInstance(getContext(), general.getWamiID()).send(title, id);
			if (tracker != null) {
				// "&cd" is the screen name field, so the app view sent next is recorded under this
				// category title.
				tracker.set("&cd", title);
				tracker.send(MapBuilder.createAppView().build());
			}
		}
	}

	/**
	 * Opens the level below the category.
	 */
	protected void showNext(ItemChildren ic) {
		Intent navigation = new Intent(getContext(), OfflineNavigationActivity.class);
		ArrayList<Integer> route = new ArrayList<Integer>();
		route.add(ic.getId());
		navigation.putExtra("route", route);
		// The page view is sent before the screen starts, using the label title and the category
		// id.
		sendToAnalytics(ic.getLabelTitle(), ic.getId());
		start(navigation);
	}

	/**
	 * Every screen opened through here gets the same slide-in transition; calling
	 * overridePendingTransition right after startActivity is what applies it to this launch.
	 */
	private void start(Intent intent) {
		getContext().startActivity(intent);
		((Activity) getContext()).overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}

	private void start(Class<?> screen, ItemChildren ic) {
		Intent intent = new Intent(getContext(), screen);
		// The whole item travels as an extra, so the target screen reads it under the
		// "itemChildren" key.
		intent.putExtra("itemChildren", ic);
		start(intent);
	}

	/**
	 * Slides the list down, uncovering the map behind it.
	 */
	public void animateDown(NavigationOverscrollListView list, int listHeight) {
		animateDown(list, listHeight, null);
	}

	/**
	 * As animateDown(list, listHeight), telling the listener when the slide starts and ends.
	 */
	public void animateDown(NavigationOverscrollListView list, int listHeight, final Animation.AnimationListener listener) {
		// Converts the dp peek to pixels; for example, at density 2.0 the peek is 160 px.
		float peek = LIST_PEEK_DP * getContext().getResources().getDisplayMetrics().density;
		// The listener expects an Animation, so this one covers the same distance only to be
		// handed to it; the actual movement comes from the view property animator below.
		final Animation slide = new TranslateAnimation(0, 0, 0, listHeight - peek);
		// Set at the start of the slide, not at its end, and shared by every helper instance.
		listDown = true;
		// With a list height of 1000 px and a 160 px peek, the list moves down 840 px. A list
		// shorter than the peek gets max(0, ...) = 0 and does not move.
		list.animate().translationY(Math.max(0, listHeight - peek)).setDuration(SLIDE_DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						if (listener != null)
							listener.onAnimationStart(slide);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (listener != null)
							listener.onAnimationEnd(slide);
					}
				});
	}

	/**
	 * Slides the list back over the map.
	 */
	public void animateUp(NavigationOverscrollListView list) {
		listDown = false;
		// Clearing the listener matters because the view keeps one property animator; without
		// this, the down slide's listener would also fire when the up slide ends.
		list.animate().translationY(0).setDuration(SLIDE_DURATION).setListener(null);
	}

	@Override
	protected void startUpdateActivity(boolean forResult, boolean fromRemote) {
		Intent update = new Intent(getContext(), UpdateActivityB.class);
		update.putExtra("remote", fromRemote);
		// The update URL goes in through MainActivityHelper, and this screen opens without the
		// slide transition.
		MainActivityHelper.setUpdateURL(update, (General) getContext().getApplicationContext());
		getContext().startActivity(update);
	}

	@Override
	protected void startWeatherActivity(ItemChildren ic) {
		start(WeatherActivity.class, ic);
	}

	/**
	 * The settings screen holds the suggestion, app and notification settings.
	 */
	@Override
	protected void startSettingsActivity(ItemChildren itemChildren) {
		start(AmerigoSettingsActivity.class, itemChildren);
	}

	@Override
	protected void startNotificationActivity(ItemChildren itemChildren) {
		// The notifications entry opens the same settings screen as the settings entry.
		start(AmerigoSettingsActivity.class, itemChildren);
	}

	@Override
	protected void startOtherGuidesActivity(ItemChildren ic) {
		start(OtherGuidesActivity.class, ic);
	}

	@Override
	protected void startFacebookActivity() {
		Utilities.openFacebookPage(getContext());
	}

	/**
	 * Writes to the guide's mail contact.
	 */
	@Override
	protected void startContactsActivity(ItemChildren ic) {
		// The mail has no subject; a device without a mail app gets an error toast instead.
		Intent mail = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + ((General) getContext().getApplicationContext()).getMailContact()));
		try {
			getContext().startActivity(mail);
		} catch (ActivityNotFoundException e) {
			Utilities.showErrorToast(getContext(), R.string.no_mail_found);
		}
	}

	@Override
	protected void startGuideInfoActivity(ItemChildren ic) {
		start(InfoActivity.class, ic);
	}

	@Override
	protected void startEventsActivity(ItemChildren itemChildren) {
		start(EventActivity.class, itemChildren);
	}

	@Override
	protected void startNewsActivity(ItemChildren itemChildren) {
		start(NewsActivity.class, itemChildren);
	}

	@Override
	protected void startHomeActivity(ItemChildren ic) {
		// The home class comes from the application object rather than a fixed screen.
		Intent home = new Intent(getContext(), ((General) getContext().getApplicationContext()).getHomeClass());
		// CLEAR_TOP closes the screens above an existing home instance, and SINGLE_TOP lets that
		// instance take the intent through onNewIntent instead of being recreated.
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		start(home);
	}

	@Override
	protected void startWebExternalActivity(ItemChildren itemChildren) {
		Intent web = new Intent(getContext(), WebExternalActivity.class);
		web.putExtra("title", itemChildren.getTitle());
		// The address is the item's getSitoWeb() extra field, paired with its title.
		web.putExtra("url", itemChildren.getExtraFields().getSitoWeb());
		start(web);
	}

	@Override
	protected void startWebActivity(ItemChildren itemChildren) {
		start(WebActivity.class, itemChildren);
	}
}

/*
 * Supports the main activity. It opens offline navigation for a chosen category and builds the
 * download list that UpdateActivityB receives. It also shows a new-version dialog that links to
 * the store, fills the home list's header, and opens the editor dialog fragment. The header is
 * either a category filter strip on phones or a search box with a settings button on tablets in
 * portrait. The context is cast to Activity and FragmentActivity throughout, so the helper must be
 * built with an activity. The header's click listener reads and writes amerigoPrefHelper, and the
 * new-version dialog is cached in popupNewVersion.
 */
package com.calteren.wamiAPP.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.AmerigoSettingsActivity;
import com.calteren.wamiAPP.OfflineNavigationActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.SearchActivity;
import com.calteren.wamiAPP.adapter.HomeFilterAdapter;
import com.calteren.wamiAPP.adapter.TwoWayView;
import com.calteren.wamiAPP.amerigo.Amerigo;
import com.calteren.wamiAPP.amerigo.AmerigoPrefHelper;
import com.calteren.wamiAPP.fragments.NewEditorDialogFragment;
import com.calteren.wamiAPP.interfaces.NavigationMapControls;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.update.UpdateActivityB;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import settings.General;

/**
 * This class implements a variety of utility methods
 * used from the main activity.
 */
public class MainActivityHelper extends NavigationActivityHelper {

	protected static final String TAG = "MainActivityHelper";
	
	/**
	 * Request codes for startActivityForResult, so the activity's result handler can tell a remote
	 * refresh (2) from a local one (3).
	 */
	public final static int UPDATE_JSON_REMOTE = 2;
	public final static int UPDATE_JSON_LOCAL = 3;
	
	/**
	 * Holds the selected root-category filter that the header strip's click listener reads, sets
	 * and clears.
	 */
	private AmerigoPrefHelper amerigoPrefHelper;
	
	/**
	 * The package name is appended to one of these store URIs; the market scheme is tried first
	 * and this web address is the fallback.
	 */
	public static final String PLAY_STORE_APP_URI = "http://play.google.com/store/apps/details?id=";
	public static final String MARKET_APP_URI = "market://details?id=";
	/**
	 * Once created, the dialog is kept and never rebuilt, so showPopupNewVersion shows it at most
	 * once per helper.
	 */
	private AlertDialog popupNewVersion = null;
	 /**
	  * Kept alongside getContext() and later cast to FragmentActivity, so it must be that kind of
	  * activity.
	  */
	 private Context context;
	
	public MainActivityHelper(Context context, DrawerLayout drawerLayout, ListView drawerList) {
		super(context, drawerLayout, drawerList);
		this.context = context; 
		amerigoPrefHelper = new AmerigoPrefHelper(context);
		
		initAnalytics();
	}
	
	@Override
	protected void showNext(ItemChildren ic) {
		// Passes a one-element route holding only the chosen category id, records the choice for
		// analytics, then starts navigation. The transition is set after startActivity so it
		// applies to that launch.
		Intent navigation = new Intent(getContext(), OfflineNavigationActivity.class);
		ArrayList<Integer> route = new ArrayList<Integer>();
		route.add(ic.getId());
		navigation.putExtra("route", route);
		
		sendToAnalytics(ic.getLabelTitle(), ic.getId());
		getContext().startActivity(navigation);
		((Activity) getContext()).overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	/**
	 * Fills two parallel five-slot arrays, where urls[i] is saved as names[i]. The slots hold the
	 * guides index, the category zip, the marker JSON, app info and, when the preference is on,
	 * attachments. Otherwise slot 4 stays null in both arrays.
	 */
	public static void setUpdateURL(Intent update, General general){
		String[] urls = new String[5];
		
		urls[0] = "http://www.guides-host.example/guides.json";

		urls[2] = general.getJsonMarkerURL();
		// For Italian, the category zip and app_info.json come from the configured URL and the
		// root without any language folder.
		if (Locale.getDefault().getISO3Language().equals(Locale.ITALIAN .getISO3Language())){
			urls[1] = general.getJsonCategoryURLZIP();
			urls[3] = general.getRootURL() + "/app_info.json";
		}
		else{
			boolean founLang = false;
			// For example, if the device language is "de" and "de" is listed, the category zip URL
			// becomes root/de/<zip name>. The loop does not stop at a match, so a repeated entry
			// only writes the same values again.
			for (String l : general.getAlternativeLanguages()) {
				Log.d("Main", l + " " + Locale.getDefault().getLanguage());
				if (l.equals(Locale.getDefault().getLanguage())){
					urls[1] = general.getRootURL() + "/" + Locale.getDefault().getLanguage() + "/" + general.getJsonZipPacketName();
					urls[3] = general.getRootURL() + "/" + Locale.getDefault().getLanguage() + "/" + "app_info.json";
					founLang = true;
				}
			}
			// With no listed match, both language-specific URLs point at the default language's
			// folder.
			if (!founLang){
				urls[1] = general.getRootURL() + "/" + 
						  general.getDefaultLanguage() + "/" + general.getJsonZipPacketName();
				
				urls[3] = general.getRootURL() + "/" + 
						  general.getDefaultLanguage() + "/" + "app_info.json";
			}
		}
			
		update.putExtra("urls",  urls);
		
		String[] names = new String[5];
		names[0] = "guides.json";
		names[1] = general.getJsonCategoryZipFileName();
		names[2] = general.getJsonMarkerFileName();
		names[3] = "app_info.json";
		
		// The attachments preference defaults to false, so attachments are only fetched after the
		// user turns them on.
		boolean downloadAttachments = general.getSharedPreferences("down_at_prefs", Context.MODE_PRIVATE).getBoolean("download_attachments", false);
		if (downloadAttachments){
			urls[4] = general.getJsonAttachmentURL();
			names[4] = general.getJsonAttachmentFileName();
		}
		
		update.putExtra("paths",  names);
		
	}

	@Override
	protected void startUpdateActivity(boolean forResult, boolean fromRemote) {	
		// The "remote" extra tells UpdateActivityB where to update from. When a result is wanted,
		// the matching request code is used so the caller can tell the two cases apart.
		Intent aggiorna = new Intent(getContext(), UpdateActivityB.class);
		aggiorna.putExtra("remote", fromRemote);
		
		setUpdateURL(aggiorna, (General) (((Activity)getContext()).getApplication()));

		if (forResult) {
			if (fromRemote)
				((Activity)getContext()).startActivityForResult(aggiorna, UPDATE_JSON_REMOTE);
			else
				((Activity)getContext()).startActivityForResult(aggiorna, UPDATE_JSON_LOCAL);
		} else {
			getContext().startActivity(aggiorna);
		}
	}
		
	/**
	 * Builds and shows the dialog only on the first call; later calls do nothing while the cached
	 * instance exists.
	 */
	public void showPopupNewVersion() {
		if (popupNewVersion == null) {
			AlertDialog.Builder ad = new AlertDialog.Builder(getContext())
					.setIcon(R.drawable.icon_small)
					.setTitle(getContext().getString(R.string.app_name))
					.setMessage(getContext().getString(R.string.new_version_available))
					.setPositiveButton(getContext().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// The package name is read back through PackageManager to
									// build the store URI.
									String appPackage = "";
									try {
										appPackage = getContext()
												.getPackageManager()
												.getPackageInfo(
														getContext()
																.getPackageName(),
														0).packageName;
									} catch (PackageManager.NameNotFoundException e) {
										// should never happen
									}

									// Opens the store entry through the market scheme.
									// ActivityNotFoundException means no app handles it, so the
									// web store URL is opened instead.
									try {
										getContext()
												.startActivity(
														new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(MARKET_APP_URI
																		+ appPackage)));
									} catch (ActivityNotFoundException e) {
										// no market app available, fall back to the web store
										getContext()
												.startActivity(
														new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(PLAY_STORE_APP_URI
																		+ appPackage)));
									}
								}
							})
					.setNegativeButton(getContext().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								// AlertDialog buttons dismiss the dialog themselves, so cancel
								// needs no code.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

			popupNewVersion = ad.create();
			// A tap outside the dialog does not dismiss it; only the buttons or back close it.
			popupNewVersion.setCanceledOnTouchOutside(false);
			popupNewVersion.show();
		}
	}
	
	/**
	 * Phones get the category filter strip and tablets in portrait get the search header. Tablets
	 * in landscape get no header at all.
	 */
	public void setupHeader(boolean isTabletLandscape) {
		// This may be null; the map listener is attached to the header only when the fragment is
		// present.
		NavigationMapControls cmf = (NavigationMapControls) (((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentById(R.id.map_frame));
		
		ListView lista = (ListView)((Activity)getContext()).findViewById(android.R.id.list);
		
		// if not tablet show header
		if (!ScreenUtils.isTablet(context)) {
			// Inflating with a non-null root attaches the layout to that FrameLayout and returns
			// the FrameLayout. The header is therefore the wrapper, and findViewById still reaches
			// its children.
			WeakReference<FrameLayout> r = new WeakReference<FrameLayout>(new FrameLayout(getContext()));
			WeakReference<View> header = new WeakReference<View>(((Activity)getContext()).getLayoutInflater().inflate(R.layout.home_layout_header_150, r.get() ));
			
			TwoWayView categoriesList =  (TwoWayView) header.get().findViewById(R.id.mainCategoriesList);
			
			//Convert 16dp to px
			final float scale = context.getResources().getDisplayMetrics().density;
			// For example, a density of 2.0 gives 16 * 2.0 + 0.5 = 32.5, which truncates to 32 px.
			// A density of 1.5 gives 24.5, which becomes 24. The 0.5 rounds to the nearest pixel.
			int padding_in_dp = 16;  
			int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
			categoriesList.setItemMargin(padding_in_px);
			
			List<ItemChildren> rootCategories = ItemChildren.getChildren(context, ItemChildren.NO_PARENT_ID);
			
			// Removes entries through the iterator, which avoids ConcurrentModificationException.
			// Only group-0 amerigable categories are kept. The "[amerigo]" entry is turned into
			// the all-suggestions choice with a localized title and white colour.
			for (Iterator<ItemChildren> ite = rootCategories.iterator(); ite.hasNext(); ) {
			    ItemChildren itemChildren = ite.next();
			    if(itemChildren.getGroup() != 0 || itemChildren.getAmerigable() != true) {
			    	ite.remove();
			    } else if (itemChildren.getDescription().equals("[amerigo]")) {
		    		itemChildren.setDescription("[all_suggestions]");
		    		itemChildren.setTitle(context.getResources().getString(R.string.near_this_place));
		    		itemChildren.setColor(Color.parseColor("#ffffff"));
		    	} 
			}
			
			HomeFilterAdapter homeFilterAdapter = new HomeFilterAdapter(context,R.layout.home_filter_item,rootCategories);
		     categoriesList.setAdapter(homeFilterAdapter);
		     categoriesList.setOnItemClickListener(new customClickListener());
		     
		    // The header is only added when the list has none, so calling setupHeader again does
		    // not stack duplicate headers.
		    if (lista != null && lista.getHeaderViewsCount() == 0 ) {
		    	lista.addHeaderView(header.get()); 
		    	
		    	if (header != null && header.get() != null && cmf != null) {
		    		header.get().setOnClickListener(cmf.getMapListener());
		    	}
			}
			
		    // Clears the local weak references only; the list still holds the header it was given.
		    r.clear();
		    header.clear();
		} else if (!isTabletLandscape) {
			
			WeakReference<FrameLayout> r = new WeakReference<FrameLayout>(new FrameLayout(getContext()));
			WeakReference<View> header = new WeakReference<View>(((Activity)getContext()).getLayoutInflater().inflate(R.layout.home_header, r.get() ));
			
			EditText edt = (EditText)header.get().findViewById(R.id.edt_search_home);
			
			edt.setOnEditorActionListener(
                   new TextView.OnEditorActionListener() {
                       @Override
                       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                           // Only the keyboard's search action is consumed; returning false for
                           // other actions leaves their default handling in place.
                           boolean handled = false;
                           if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                              Intent intent = new Intent(getContext().getApplicationContext(),SearchActivity.class);
                              // The typed text is passed as SearchManager.QUERY, the extra under
                              // which search activities conventionally read the query.
                              intent.putExtra(SearchManager.QUERY, v.getText().toString());
                              getContext().startActivity(intent);
                              handled = true;
                           }
                           return handled;
                       }
                   }
           );
			

			Button btn = (Button)header.get().findViewById(R.id.settings);


			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Gives haptic feedback before opening the Amerigo settings screen.
					Utilities.performHapticFeedBack(getContext(), v);
					Intent intent = new Intent(getContext(),
							AmerigoSettingsActivity.class);
					getContext().startActivity(intent);

				}
			});
			
			// Uses the same single-header guard as the phone branch.
			if (lista != null && lista.getHeaderViewsCount() == 0 ) {
		    	lista.addHeaderView(header.get()); 
		    	
		    	if (header != null && header.get() != null && cmf != null) {
		    		header.get().setOnClickListener(cmf.getMapListener());
		    	}
			}
			
		    r.clear();
		    header.clear();
		}
	}
	
	/**
	 * Returns null until showPopupNewVersion has run once.
	 */
	public AlertDialog getPopupNewVersion(){
		 return popupNewVersion;
	}
	
	public void showNewEditorDialog() {
		FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
		// Shows the dialog only if no fragment with this tag is attached and the fragment's own
		// flag says it has not been shown.
		if(fragmentManager.findFragmentByTag(NewEditorDialogFragment.TAG) == null && !NewEditorDialogFragment.isAlreadyShown()) { 
			NewEditorDialogFragment dialog = new NewEditorDialogFragment();
			
			// Calling show after the activity's state is saved throws IllegalStateException. It is
			// printed here so the activity keeps running, and the log line below still runs.
			try {
				dialog.show(fragmentManager, NewEditorDialogFragment.TAG);
			} catch(IllegalStateException e) {
				e.printStackTrace();
			}

			Log.e("showNewEditorDialog", "ok");
		}	
	}
    
	/**
	 * Selects a root category filter (or clears it for "all suggestions")
	 * and reloads the Amerigo results.
	 */
	private class customClickListener implements AdapterView.OnItemClickListener {

	    /**
	     * Three branches are taken. One is a different category while a filter is stored, one is
	     * any category while none is stored, and one is the all-suggestions entry while a filter
	     * is stored. Each stores or clears the filter, marks the tapped item, reloads Amerigo
	     * results and refreshes the strip.
	     */
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	ItemChildren itemChildren = (ItemChildren)parent.getItemAtPosition(position);
	    	int[] rootIds = amerigoPrefHelper.getRootIDs();
	    	
	    	if(rootIds != null && rootIds[0] != itemChildren.getId() && itemChildren.getDescription() != "[all_suggestions]") {
	    		
	    		amerigoPrefHelper.setRootIDs(itemChildren.getId());
	    		showDivider(view, itemChildren.getColor());
	    		Amerigo.getInstance(context).loadAmerigoResults();
	    		((HomeFilterAdapter)parent.getAdapter()).notifyDataSetChanged();
	    		
	    	} else if(rootIds == null && itemChildren.getDescription() != "[all_suggestions]") {
	    		amerigoPrefHelper.setRootIDs(itemChildren.getId());
	    		showDivider(view, itemChildren.getColor());
	    		Amerigo.getInstance(context).loadAmerigoResults();
	    		((HomeFilterAdapter)parent.getAdapter()).notifyDataSetChanged();
	    		
	    	} else if(rootIds != null && itemChildren.getDescription() == "[all_suggestions]") {
	    		amerigoPrefHelper.emptyRootIDs();
	    		showDivider(view, itemChildren.getColor());
	    		Amerigo.getInstance(context).loadAmerigoResults();
	    		((HomeFilterAdapter)parent.getAdapter()).notifyDataSetChanged();
	    	}
	    	
	    	
	    }
	}
	/**
	 * The tapped item's layout must contain both divider views; the lower one takes the category
	 * colour and both are made visible.
	 */
	private void showDivider(View view, int color) {
 		view.findViewById(R.id.home_filter_divider).setBackgroundColor(color);
 		view.findViewById(R.id.home_filter_divider).setVisibility(View.VISIBLE);
 		view.findViewById(R.id.home_filter_divider_above).setVisibility(View.VISIBLE);
	}
}

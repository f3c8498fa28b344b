/*
 * Shows Amerigo suggestion items in a list whose header rows can hold a GPS-enable banner and, on
 * tablets in landscape, an extra Amerigo header. The fragment tracks whether the top of the list
 * is visible (canPopupBeShown) and whether fresh results are waiting (areNewResultsAvailable). New
 * results replace the list at once only when the top is visible; otherwise a "new suggestions"
 * button is offered once scrolling stops at the top. setAdapter always goes through
 * setCustomAdapter, which refreshes the headers and hides that button before attaching the
 * adapter. Tapping an item dispatches on its category type to a leaf page, an itinerary, a
 * description page or the next level.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calteren.wamiAPP.DescriptionPageActivity;
import com.calteren.wamiAPP.ItineraryActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.HomeAdapter;
import com.calteren.wamiAPP.amerigo.Amerigo;
import com.calteren.wamiAPP.amerigo.AmerigoEventListener;
import com.calteren.wamiAPP.interfaces.NavigationListControls;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import settings.General;

public class HomeListFragment extends NavigationFragment implements NavigationListControls, AmerigoEventListener, AbsListView.OnScrollListener  {
	
	private static final String TAG="HomeListFragment";
	/**
	 * Request code for the location settings screen; HomeGridFragment uses the same value, so both
	 * fragments share this case in onActivityResult.
	 */
	public static final int GPS_ENABLE_REQUEST_CODE = 4;
	
	/**
	 * Null until the first results arrive, so the first onResultsRetrieved call takes the
	 * initial-setup branch.
	 */
	protected ArrayList<ItemChildren> itemChildrenList;
	/**
	 * True only while the first visible row is index 0. Set by onScroll.
	 */
	private boolean canPopupBeShown = true;
	/**
	 * Set when results arrived while the user was scrolled away; cleared when the button applies
	 * them.
	 */
	protected boolean areNewResultsAvailable = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		try {
			// The host activity must implement TreeNavigator; the cast failure is rethrown with a
			// message naming the activity.
			navigator = (TreeNavigator)getActivity();
		} catch (ClassCastException cce) {
			throw new ClassCastException(getActivity().toString()+" per utilizzare HomeListFragment deve implementare l'interfaccia TreeNavigator.");
		}
		Amerigo.getInstance(getActivity()).setListener(this);
	}

	@Override
	protected void initList() {
	}
	
	public void loadListItems() {

		Amerigo.getInstance(getActivity()).loadAmerigoResults();
	}
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	//verifica che il click provenga da un item della lista e non dal footer
    	if (position < l.getCount()-l.getFooterViewsCount()){
    		int i = position - getListView().getHeaderViewsCount();
    		if(i>=0){
    			Utilities.performHapticFeedBack(getActivity(), v);
    			// The cast relies on the list's adapter being a HeaderViewListAdapter wrapped
    			// around an ArrayAdapter, and i is an index into that inner adapter.
    			ItemChildren ic = (ItemChildren)((ArrayAdapter)((HeaderViewListAdapter)l.getAdapter()).getWrappedAdapter()).getItem(i); 
    			Log.e(TAG,"cliccato: "+ic.getLabelTitle());
    			if (ic.isLeaf()) {
    				switch (ic.getCatType()) {
					case CATEGORY_LEAF:
						Utilities.showLeaf(getActivity(), OfflineFinalPageActivity.class, ic);
						break;
					case CATEGORY_BROWSER:
						Utilities.selectAction(getActivity(), OfflineFinalPageActivity.class, ic);
						break;
					case CATEGORY_ITINERARY:
						// Nothing opens if the item has no itinerary. The loop only builds a log
						// string; stops 3 and 7 give "3, 7, ".
						if (ic.hasItinerary()) {
							String iti = "";
							for (Integer stop : ic.getItinerary()) {
								iti+=stop+", ";
							}
							Log.d(TAG, "itinerario: "+iti);

							Intent itinerary = new Intent(getActivity(),ItineraryActivity.class);
							itinerary.putExtra("itemChildren", ic);
							getActivity().startActivity(itinerary);
							getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
						}
						break;
					case CATEGORY_TEXT_LEAF:
						Intent descriptionActivity = new Intent(getActivity(),DescriptionPageActivity.class);
						descriptionActivity.putExtra("itemChildren", ic);
						getActivity().startActivity(descriptionActivity);
						getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
						break;
					default:
						break;
					}
    			} else {
    				showNext(ic);
    			}
    		}
    	}
    }
    
    protected void setCustomAdapter(ListAdapter customAdapter, int resource, ArrayList<ItemChildren> itemList) {
    	// The headers are refreshed and the pending-results button is hidden before the new
    	// adapter is attached.
    	setGPSEnableHeader();
    	setAmerigoHeader();
    	setVisibilityButtonMoreSuggestions(false);
    	setListAdapter(customAdapter);
	}
    
    protected View headerGPS;
    protected void hideLoadingView() {
		View view = getView().findViewById(R.id.progress_loading);
		if(view!=null)
			view.setVisibility(View.GONE);
    }
    
    private View headerAmerigo;
    private void setAmerigoHeader(){    	
    	// The Amerigo header is added only on a tablet in landscape and only once, because
    	// headerAmerigo stays non-null after the first inflation.
    	if (ScreenUtils.isTablet(getActivity()) && ScreenUtils.isInLandscapeOrientation(getActivity())&& headerAmerigo==null) {
			headerAmerigo = getActivity().getLayoutInflater().inflate(R.layout.amerigo_header, null);	
			getListView().addHeaderView(headerAmerigo);
		}
	}
	
	public void setGPSEnableHeader() {
		// There are three cases. With GPS off and no banner yet, it is inflated, wired, animated
		// and added as a header. With GPS off and a banner already present, the banner is made
		// visible. With GPS on and a banner present, it is removed from the list.
		if (!Utilities.isGPSProviderEnabled(getActivity()) && headerGPS==null) {
			headerGPS = getActivity().getLayoutInflater().inflate(R.layout.gps_enable_header, null);
						
			Button btn = (Button)headerGPS.findViewById(R.id.btnEnableGPS);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getActivity(), v);
					Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					startActivityForResult(intent, GPS_ENABLE_REQUEST_CODE);	
				}
			});
			//nascondiamo il widget se si clicca sulla x
			View imgbtn = headerGPS.findViewById(R.id.btnCloseGPSHeader);
			imgbtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getActivity(), v);					
					Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.collapse_out);
					ani.setFillAfter(true);
					headerGPS.findViewById(R.id.gps_popup).startAnimation(ani);
					ani.setAnimationListener(new AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							// The close button removes the header only after the collapse
							// animation ends, so the animation plays out first.
							getListView().removeHeaderView(headerGPS);
						}
					});
				}
			});
			Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_in);
			ani.setFillAfter(true);
			headerGPS.findViewById(R.id.gps_popup).setAnimation(ani);
			getListView().addHeaderView(headerGPS);
		} else if (!Utilities.isGPSProviderEnabled(getActivity())) {
			if (headerGPS!=null)
				headerGPS.setVisibility(View.VISIBLE);
		} else {
			if (headerGPS!=null)
				getListView().removeHeaderView(headerGPS);
		}
	}
	
	private void setVisibilityButtonMoreSuggestions(boolean visible) {
		final View btnNewSuggestions = getView().findViewById(R.id.btnNewAmerigoSuggestions);
		Animation ani = null;
		if (visible) {
			// These early returns skip any change when the button is already in the requested
			// state, so the frequent calls from the scroll callbacks do not restart the 500 ms
			// fade.
			if (btnNewSuggestions.getVisibility()==View.VISIBLE)
				return;
			btnNewSuggestions.setVisibility(View.VISIBLE);
			ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		} else {
			if (btnNewSuggestions.getVisibility()==View.GONE)
				return;
			btnNewSuggestions.setVisibility(View.GONE);
			ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		}
		ani.setDuration(500L);
		ani.setFillAfter(true);
		btnNewSuggestions.startAnimation(ani);
		
		// Tapping applies the stored results through setAdapter, which also hides the button
		// through setCustomAdapter, and clears areNewResultsAvailable.
		btnNewSuggestions.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				Utilities.performHapticFeedBack(getActivity(), v);
				Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
				ani.setDuration(500L);
				v.startAnimation(ani);
				setAdapter();
				areNewResultsAvailable = false;
				ani.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					
					}
					public void onAnimationRepeat(Animation animation) {
					
					}
					public void onAnimationEnd(Animation animation) {
						v.setVisibility(View.GONE);
					}
				});
				
			}
		});
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        	case GPS_ENABLE_REQUEST_CODE:
        		Log.d(TAG,"onResult GPS_ENABLE_REQUEST_CODE");
        		setGPSEnableHeader();
        		// resultCode is not checked; the GPS state is read again, and results are reloaded
        		// only if GPS is now on.
        		if (Utilities.isGPSProviderEnabled(getActivity())) {
        			Amerigo.getInstance(getActivity()).loadAmerigoResults();
        		}
        		break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate( R.layout.homelist_fragment, null );
        return root;
    }
	
	/**
	 * Returns true if any leaf item has a position. A null list or null element raises
	 * NullPointerException, which is caught, so the method returns false.
	 */
	public boolean hasPositionToShow(ArrayList<ItemChildren> icl) {
		try {
			for (ItemChildren ic:icl)
				if (ic.isLeaf() && ic.hasPosition())
					return true;
		} catch (java.lang.NullPointerException npe) {
			npe.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG,"onPause");
		// Amerigo is stopped and this fragment unregistered while paused; onResume registers it
		// again.
		Amerigo.getInstance(getActivity()).stopAmerigo();		
		Amerigo.getInstance(getActivity()).removeListener();							
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		Amerigo.getInstance(getActivity()).setListener(this);									
	}
	
	@Override
	public ArrayList<ItemChildren> getItemChildrens() {
		return itemChildrenList;
	}
	
	public void notifyDataChanged() {
		Log.e(TAG,"notifyDataSetChanged - itemChildrenList");
		Amerigo.getInstance(getActivity()).updateAmerigoResults();
	}
	
	public void onResultsRetrieved(List<ItemChildren> results) {
		Log.d(TAG,"onResultsRetrieved");
		// A non-empty list means results are already displayed. At the top of the list the new
		// results are shown at once. Otherwise they are only flagged; setButtonMoreSuggestions
		// then keeps the button hidden until the user is back at the top.
		if (itemChildrenList != null && itemChildrenList.size() != 0) {
			// The cast requires Amerigo to deliver an ArrayList. The field is replaced now, but
			// the visible rows are rebuilt only when setAdapter runs.
			itemChildrenList = (ArrayList<ItemChildren>) results;
			if (canPopupBeShown) {
				setAdapter();
			} else {
				areNewResultsAvailable = true;
				setButtonMoreSuggestions();
			}
		} else {
			itemChildrenList = (ArrayList<ItemChildren>) results;
			navigator.onListChanged();
			navigator.onListSetup(getListView());
			setAdapter();
			hideLoadingView();
			// The scroll listener is registered only on this first-load path. Repeating the path
			// after an empty list or an error sets the same listener again.
			getListView().setOnScrollListener(this);
		}
	}
	
	private void setButtonMoreSuggestions() {
		// The button shows only when results are pending and the top row is visible. For example,
		// results arrive at row 5, so the button stays hidden. The user scrolls back to row 0 and
		// stops, onScrollStateChanged reports idle, and the button appears.
		if (areNewResultsAvailable && canPopupBeShown)
			setVisibilityButtonMoreSuggestions(true);
		else
			setVisibilityButtonMoreSuggestions(false);
	}
	
	protected void setAdapter() {
		// The host activity's Application must be a General instance, because its root URL is
		// passed to HomeAdapter.
		HomeAdapter adapter = new HomeAdapter(getActivity(), R.layout.home_list_item, itemChildrenList, false, ((General)getActivity().getApplication()).getRootURL());
        setCustomAdapter(adapter, R.layout.home_list_item, itemChildrenList);
        adapter.notifyDataSetChanged();
	}
	
	public void onRetrieveError() {
		Log.e(TAG,"onRetrieveError");
		// no suggestions for the choice: the list is emptied
		itemChildrenList = new ArrayList<ItemChildren>();
		setAdapter();
		hideLoadingView();
	}
	
	public void showOrderDialog() {	
	}
	public boolean hasPositionToShow() {
		return false;
	}
	public void showNext(ItemChildren itemChildren) {
	}
	public void returnToPrevious() {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// firstVisibleItem counts header rows too, so a visible header at the top also counts as
		// being at the top.
		canPopupBeShown = (firstVisibleItem==0);
		// While away from the top this keeps the button hidden. Showing it again is left to
		// onScrollStateChanged once scrolling stops.
		if (!canPopupBeShown)
				setButtonMoreSuggestions();
	}

	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		// Re-evaluated only when scrolling stops, so the button does not appear while the list is
		// still moving.
		if (scrollState==SCROLL_STATE_IDLE)
			setButtonMoreSuggestions();
	}
}

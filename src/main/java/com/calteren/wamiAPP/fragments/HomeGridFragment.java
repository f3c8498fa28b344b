/*
 * Shows suggestion items supplied by the Amerigo singleton in a grid, with a banner asking the
 * user to turn on GPS when the GPS provider is off. The fragment registers itself as Amerigo's
 * listener in onCreate and onResume and unregisters in onPause, so results only arrive while it is
 * in the foreground. The first delivery through onResultsRetrieved builds the adapter and hides
 * the spinner. Later deliveries only store the new list and show a button that applies it.
 * Returning from the location settings screen re-checks the banner and reloads results once GPS is
 * on.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.HomeAdapter;
import com.calteren.wamiAPP.amerigo.Amerigo;
import com.calteren.wamiAPP.amerigo.AmerigoEventListener;
import com.calteren.wamiAPP.interfaces.NavigationListControls;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import settings.General;

public class HomeGridFragment extends NavigationGridFragment implements NavigationListControls, AmerigoEventListener  {

	private static final String TAG="HomeGridFragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		try {
			// The host activity must implement TreeNavigator; the cast failure is rethrown with a
			// message naming the activity, so a wrong host fails at creation rather than on first
			// navigation.
			navigator = (TreeNavigator)getActivity();
		} catch (ClassCastException cce) {
			throw new ClassCastException(getActivity().toString()+" per utilizzare HomeGridFragment deve implementare l'interfaccia TreeNavigator.");
		}
		// Starting with an empty list makes the first onResultsRetrieved call take the
		// initial-setup branch.
		itemChildrenList = new ArrayList<ItemChildren>();
		Amerigo.getInstance(getActivity()).setListener(this);
	}

	@Override
	protected void initList() {
	}

	@Override
	protected void initializeGridView() {
        super.initializeGridView();
		// Clicks on grid cells go to OnGridItemClickListener, and the GPS banner is evaluated once
		// the grid exists.
		gridView.setOnItemClickListener(new OnGridItemClickListener());
		setGPSEnableHeader();	
	}
	
	public void setGPSEnableHeader() {
		// The banner is looked up in the activity's layout, not in the fragment's own view, so the
		// activity layout must contain gps_enable_header.
		final View headerGPS = getActivity().findViewById(R.id.gps_enable_header);
		if (!Utilities.isGPSProviderEnabled(getActivity())) {
			Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_in);
			// fillAfter keeps the popup at the final frame of the expand animation instead of
			// snapping back.
			ani.setFillAfter(true);
			
			headerGPS.findViewById(R.id.gps_popup).setAnimation(ani);
			headerGPS.setVisibility(View.VISIBLE);
			
			Button btn = (Button)headerGPS.findViewById(R.id.btnEnableGPS);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getActivity(), v);
					Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					startActivityForResult(intent, HomeListFragment.GPS_ENABLE_REQUEST_CODE);	
				}
			});
			//nascondiamo il widget se si clicca sulla x
			View imgbtn = headerGPS.findViewById(R.id.btnCloseGPSHeader);
			imgbtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getActivity(), v);					
					// Closing plays the collapse animation first; the header is set to GONE only
					// in onAnimationEnd, so the animation stays visible until it finishes.
					Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.collapse_out);
					ani.setFillAfter(true);
					headerGPS.findViewById(R.id.gps_popup).startAnimation(ani);
					ani.setAnimationListener(new AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							headerGPS.setVisibility(View.GONE);
						}
					});
				}
			});
		} else {
			headerGPS.setVisibility(View.GONE);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; the provider state is queried again directly, so the outcome
        // does not depend on what the settings screen reports.
        switch (requestCode) {
        	case HomeListFragment.GPS_ENABLE_REQUEST_CODE:
        		Log.d(TAG,"onResult GPS_ENABLE_REQUEST_CODE");
        		setGPSEnableHeader();
        		if (Utilities.isGPSProviderEnabled(getActivity())) {
        			// Results are reloaded only if GPS is now enabled; otherwise the banner stays
        			// and nothing is requested.
        			Amerigo.getInstance(getActivity()).loadAmerigoResults();
        		}
        		break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	public void loadListItems() {
		Amerigo.getInstance(getActivity()).loadAmerigoResults();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid uses the same homelist_fragment layout as HomeListFragment, which supplies
        // progress_loading and btnNewAmerigoSuggestions.
        ViewGroup root = (ViewGroup) inflater.inflate( R.layout.homelist_fragment, null );
        return root;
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
	
	public void onResultsRetrieved(List<ItemChildren> results) {
		Log.d(TAG,"onResultsRetrieved");
		// A non-empty current list means results are already on screen. The new list is stored,
		// but the grid is only rebuilt when the user taps the button. An empty list, such as after
		// an error, is treated like a first load.
		if (itemChildrenList != null && itemChildrenList.size() != 0) {
			// The cast requires Amerigo to deliver an ArrayList; any other List type throws
			// ClassCastException.
			itemChildrenList = (ArrayList<ItemChildren>) results;
			final View btnNewSuggestions = getView().findViewById(R.id.btnNewAmerigoSuggestions);						
			btnNewSuggestions.setVisibility(View.VISIBLE);			
			btnNewSuggestions.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utilities.performHapticFeedBack(getActivity(), v);
					setAdapter();
					v.setVisibility(View.GONE);
				}
			});
		} else {
			itemChildrenList = (ArrayList<ItemChildren>) results;
			// The navigator is told about the new list and given the grid before the adapter is
			// attached.
			navigator.onListChanged();
			navigator.onListSetup(gridView);
	        setAdapter();
	        hideLoadingView();
		}
	}
	
	private void hideLoadingView() {
		View view = getView().findViewById(R.id.progress_loading);
		if(view!=null)
			view.setVisibility(View.GONE);
	}
	
	private void setAdapter() {
		// The host activity's Application must be a General instance, because its root URL is
		// passed to HomeAdapter.
		HomeAdapter adapter = new HomeAdapter(getActivity(), R.layout.home_list_item, itemChildrenList, false, ((General)getActivity().getApplication()).getRootURL());
        setCustomAdapter(adapter, R.layout.home_list_item, itemChildrenList);
        adapter.notifyDataSetChanged();
	}
	
	public void onRetrieveError() {
		Log.e(TAG,"onRetrieveError");
		hideLoadingView();
	}
	
	public void notifyDataChanged() {
		Log.e(TAG,"notifyDataSetChanged - itemChildrenList");
		// The refreshed results come back asynchronously through onResultsRetrieved.
		Amerigo.getInstance(getActivity()).updateAmerigoResults();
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
	
	private class OnGridItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {				
			Utilities.performHapticFeedBack(getActivity(), view);
			// The position maps straight into the adapter because a GridView has no header rows.
			// Leaf items open a page through Utilities.selectAction; other items go to showNext.
			ItemChildren ic = ((ItemChildren)parent.getAdapter().getItem(position));
			if (ic.isLeaf()) {
				Utilities.selectAction(getActivity(), OfflineFinalPageActivity.class, ic);
			} else {
				showNext(ic);
			}			
		}
	};
}

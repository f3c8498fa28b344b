/*
 * Searches items by keyword on a background task, shows the matches with a result count, and fades
 * the result box out while a search runs and back in when it ends. When the search field is
 * cleared, it shows the full list of searchable items instead. That list is built once on a second
 * background task, then cached and reused. The first search runs in onActivityCreated with the
 * query stored by loadFromQuerySearch. The isSearching flag stops a late full-list load from
 * replacing search results, and onStop cancels whichever task is still running.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.DescriptionPageActivity;
import com.calteren.wamiAPP.ItineraryActivity;
import com.calteren.wamiAPP.OfflineCustomMapActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.adapter.SearchAdapter;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

public class SearchFragment extends ListFragment {

	/**
	 * The host activity must implement this, and onAttach enforces it. It receives the full
	 * searchable list when that list is built, and again on later starts.
	 */
	public interface SearchFragmentInterface {
		public void setResults(ArrayList<ItemChildren> results);
	}

	private static final String TAG = "SearchFragment";

	protected ArrayAdapter<ItemChildren> adapter;
	/**
	 * Holds the last keyword search result and survives configuration changes because the instance
	 * is retained. It stays null until a search's background step runs, and onActivityCreated uses
	 * that null to decide whether to search.
	 */
	protected ArrayList<ItemChildren> results;
	/**
	 * Caches the full list of searchable items, so clearing the query a second time reuses it
	 * instead of rebuilding it.
	 */
	protected ArrayList<ItemChildren> searchList;
	/**
	 * Set by loadFromQuerySearch before the view exists, reset to an empty string when the field
	 * is cleared, and overwritten by each search's background step.
	 */
	protected String query;
	protected LinearLayout resultBox;
	protected TextView txtHeaderList;
	protected SearchFragmentInterface listener;
	/**
	 * True from the start of a search until its results are shown. CreateListTask checks it so it
	 * does not overwrite search results.
	 */
	protected boolean isSearching = false;
	/**
	 * Set when an item is opened, so the next onStart does not push the list to the activity
	 * again.
	 */
	protected boolean isItemSelected = false;
	protected CreateListTask createListTask = null;
	protected SearchAsyncTask searchTask;
	protected SearchView searchView;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment, container, false);
		resultBox = (LinearLayout)view.findViewById(R.id.results);
		txtHeaderList = (TextView)view.findViewById(R.id.result_text);
		setHasOptionsMenu(true);
		// Keeps the fields across activity recreation, so onActivityCreated can reshow the
		// existing results instead of searching again.
		setRetainInstance(true);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
		// Failing here at attach time means every later listener call can rely on the cast.
		if (! (activity instanceof SearchFragmentInterface))
			throw new ClassCastException(activity.toString() + " must implement .SearchFragmentInterface");
		listener = (SearchFragmentInterface) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// On first creation this searches for the query stored by loadFromQuerySearch. When
		// retained results exist, it only hides the progress bar and refreshes the count header.
		if (results == null)
			search(query);
		else
		{
			setProgressBarLoadingVisible(getView(), false, null);
			setNumberOfElement();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");

		// On the return from a clicked item, the list is not pushed to the activity again; later
		// starts push it. The listener must also implement OfflineMapManager, or this cast throws.
		if (searchList != null && !isItemSelected) {
			((OfflineMapManager)listener).mapPointsChanged();
			listener.setResults(searchList);
		}
		isItemSelected = false;
	}

	@Override
	public void onStop() {
		super.onStop();

		// A task cancelled here skips onPostExecute, so its results never reach a stopped view.
		if (createListTask != null && createListTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.w(TAG, "Stopping CreateListTask");
			createListTask.cancel(true);
		}
		
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.w(TAG, "Stopping SearchTask");
			searchTask.cancel(true);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		isItemSelected = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.search_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);

		searchView =(SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setFocusable(true);
		searchView.setIconified(true);
		searchView.setSubmitButtonEnabled(false);
		searchView.setQueryHint(getString(R.string.search_hint));
		searchView.setOnQueryTextListener(
				new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {

						// Returning true marks the submit as handled, so the SearchView takes no
						// default action.
						search(query);
						return true;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						Log.i(TAG, "onQueryTextChange");

						// Only clearing the text is acted on. Typing alone never searches; a
						// search needs a submit.
						if (newText.equals("")) {
							query = "";
							// From API 11 the result box fades out over 1000 ms; older versions
							// simply hide it.
							if (Build.VERSION.SDK_INT >= 11)
							{
								startResultBoxAnimation(1, 0, (short) 1000);
							}
							else
								resultBox.setVisibility(View.GONE);
							if(searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
							{
								searchTask.cancel(true);
								setProgressBarLoadingVisible(getView(), false, null);
								// a cancelled search delivers nothing, so the full list may show
								isSearching = false;
							}
							
							// The empty adapter removes stale results at once. Then either the
							// cached full list is shown, or it is built on CreateListTask.
							setListAdapter(new ArrayList<ItemChildren>());
							adapter.notifyDataSetChanged();
							
							if (searchList != null && searchList.size()>0)
							{
								Log.d(TAG, "Lista già presente");
								setListAdapter(searchList);
								adapter.notifyDataSetChanged();
							}
							else
							{
								Log.d(TAG, "Lista non presente");
								createListTask = new CreateListTask();
								createListTask.execute(getActivity());
							}
						}
						return true;
					}
				}
				);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Utilities.performHapticFeedBack(getActivity(), v);

		isItemSelected = true;
		
		// Rank 'b' opens the map with this single point. Other ranks dispatch on the category
		// type, and a type not listed opens nothing.
		final ItemChildren ic = adapter.getItem(position);
		Intent i;

		switch (ic.getRank()) {
		// map item: open it on the custom map
		case 'b':
			i = new Intent(getActivity(), OfflineCustomMapActivity.class);
			i.putExtra("title", ic.getTitle());
			ArrayList<ItemChildren> list = new ArrayList<ItemChildren>();
			list.add(ic);
			i.putParcelableArrayListExtra("points", list);
			startActivity(i);
			break;

		default:
			switch (ic.getCatType()) {
			case CATEGORY_LEAF:
				Utilities.showLeaf(getActivity(), OfflineFinalPageActivity.class, ic);
				break;
			case CATEGORY_TEXT_LEAF:
				Utilities.showLeaf(getActivity(), DescriptionPageActivity.class, ic);
				break;
			case CATEGORY_ITINERARY:
				Utilities.showLeaf(getActivity(), ItineraryActivity.class, ic);
				break;
			case CATEGORY_BROWSER:
				i = new Intent(getActivity(), WebExternalActivity.class);
				i.putExtra("title", ic.getTitle());
				i.putExtra("url", ic.getExtraFields().getSitoWeb());
				startActivity(i);
				break;
			}
			break;
		}
	}

	/**
	 * A null view, before onCreateView or after the view is gone, makes this do nothing. A null
	 * message falls back to the generic loading text.
	 */
	protected void setProgressBarLoadingVisible(View view, boolean isVisible, String message) {
		if (view != null) {
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_loading);
			if (isVisible) {
				ll.setVisibility(View.VISIBLE);
				TextView txt = (TextView) view.findViewById(R.id.txt_loading);

				if (message == null) 
					txt.setText(getActivity().getString(R.string.loading));
				else
					txt.setText(message);
			} 
			else {
				ll.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each call builds a new SearchAdapter, so the adapter field always matches the list currently
	 * shown.
	 */
	protected void setListAdapter(ArrayList<ItemChildren> array) {
		getListView().setFastScrollEnabled(true);
		adapter = new SearchAdapter(getActivity(), R.layout.search_list_item, array);
		setListAdapter(adapter);		
	}
	
	protected void setNumberOfElement() {
		Log.d(TAG, "setNumberOfElement");
		StringBuilder sb = new StringBuilder();

		// For example, a count of 1 gives "1 " plus the singular string, while 0 or 3 use the
		// plural. A null adapter gives "0 " plus the singular string.
		if (adapter != null) {
			if (adapter.getCount() == 1) {
				sb.append(adapter.getCount()).append(" ").append(getString(R.string.result));
			}
			else {
				sb.append(adapter.getCount()).append(" ").append(getString(R.string.results));
			}
		}
		else 
			sb.append(0).append(" ").append(getString(R.string.result));


		txtHeaderList.setText(sb.toString());

		if (Build.VERSION.SDK_INT >= 11)
		{
			startResultBoxAnimation(0, 1, (short) 1000);
		}
		else
			resultBox.setVisibility(View.VISIBLE);
	}

	/**
	 * The from and to values are alpha levels. The box is made visible when a fade-in (from 0)
	 * starts and is hidden when a fade-out (from 1) ends; other values leave visibility alone.
	 */
	protected void startResultBoxAnimation(final int from, final int to, final short millis) {
		AlphaAnimation ani = new AlphaAnimation(from, to);
		ani.setDuration(millis);
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (from == 0)
					resultBox.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (from == 1)
					resultBox.setVisibility(View.GONE);
			}
		});

		resultBox.setAnimation(ani);
		resultBox.startAnimation(ani);
	}

	/**
	 * Makes a new task on every call, because an AsyncTask instance can execute only once.
	 */
	public void search(String query) {
		searchTask = new SearchAsyncTask();
		searchTask.execute(query);
	}

	@SuppressLint("NewApi")
	public void loadFromQuerySearch(String query) {
		Log.d(TAG, "loadFromQuerySearch");
		this.query = query;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Drops both lists, so a new instance starts with nothing cached.
		searchList = null;
		results = null;
		System.gc();
	}

	@SuppressLint("NewApi")
	protected class CreateListTask extends AsyncTask<Object, Void, ArrayList<ItemChildren>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setProgressBarLoadingVisible(getView(), true, null);
		}

		@Override
		protected ArrayList<ItemChildren> doInBackground(Object... params) {

			// The field is assigned in the background step rather than in onPostExecute, so the
			// list stays cached even when it is not shown.
			searchList = (ArrayList<ItemChildren>) ItemChildren.getAllSearchItemChidren(getActivity());

			if (searchList != null)
				Log.d(TAG, "Numero elementi lista: " + searchList.size());

			return searchList;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ArrayList<ItemChildren> result) {

			// If a search started meanwhile, the list is kept in the cache but neither shown nor
			// pushed to the activity, and the search task handles the progress bar.
			if (!isSearching) {
				setListAdapter(result);
				adapter.notifyDataSetChanged();
				listener.setResults(result);
				setProgressBarLoadingVisible(getView(), false, null);
			}
		}
	}

	protected class SearchAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			isSearching = true;

			Log.d(TAG, "search() con query: "+query);

			setProgressBarLoadingVisible(getView(), true, getActivity().getString(R.string.searching));
			// Fades the result box out while searching; setNumberOfElement fades it back in when
			// the search finishes.
			startResultBoxAnimation(1, 0, (short) 1000);
			
			setListAdapter(new ArrayList<ItemChildren>());
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(String... params) {

			results = new ArrayList<ItemChildren>();
			// The query field is updated here, so the log line in onPreExecute still shows the
			// previous query.
			query = params[0];

			results = (ArrayList<ItemChildren>) ItemChildren.searchByKeyword(getActivity(), params[0]);

			Log.d(TAG, "Metodo search(): " + results.size() + " risultati");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Shows the results, updates the count, scrolls to the top and hides the progress bar.
			// Only then does it clear isSearching, so a later full-list load can show again.
			setListAdapter(results);
			setNumberOfElement();
			adapter.notifyDataSetChanged();
			getListView().setSelection(0);
			setProgressBarLoadingVisible(getView(), false, null);

			isSearching = false;

		}
	}

}

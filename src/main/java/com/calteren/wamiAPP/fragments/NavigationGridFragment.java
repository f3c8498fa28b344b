/*
 * Shows one level of a category tree in a GridView, drilling into a tapped category and stepping
 * back through the host activity, which must implement TreeNavigator and holds the route of ids.
 * onViewCreated binds the grid and its click listener, then onStart loads the children of the
 * navigator's current position into itemChildrenList and wraps them in a CustomAdapter. In
 * favourites mode the list instead comes from a background HTTP POST that returns an array of ids,
 * turned into items in onPostExecute. itemChildrenList, hasElementPosition and gridView are shared
 * by the lifecycle methods, the download task and the click listener.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.calteren.wamiAPP.DescriptionPageActivity;
import com.calteren.wamiAPP.ItineraryActivity;
import com.calteren.wamiAPP.NavigationActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.CustomAdapter;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.interfaces.NavigationListControls;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.WamiSession;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.mapsforge.core.model.GeoPoint;

import settings.General;

/**
 * questa classe gestisce il comportamento della navigazione.<br>
 * In questo caso la visualizzazione sarà a "griglia" invece che a lista.
 */
public class NavigationGridFragment extends Fragment implements
		NavigationListControls {

	private static final String TAG = "NavigationFragment";

	/**
	 * Stays null when debug is on or the tracking id lookup throws; the click listener catches the
	 * resulting NullPointerException.
	 */
	protected Tracker tracker;

	protected GoogleAnalytics gAn;

	/**
	 * True when the current list holds at least one leaf with a position; it is passed to the
	 * order popup to enable distance ordering.
	 */
	protected boolean hasElementPosition = false;

	protected ArrayList<ItemChildren> itemChildrenList;

	protected TreeNavigator navigator;

	protected GridView gridView;

	/**
	 * In favourites mode the first onResume only sets this flag, because onCreateView has already
	 * started a download; later resumes download again.
	 */
	protected boolean fragmentCreated = false;

	protected View view;

	/**
	 * Tells onPostExecute whether to call onListSetup: true only when the download was started
	 * from onCreateView, false for reloads from onResume.
	 */
	protected boolean calledFromOnCreated = false;

	public static final int ACTION_ORDER = 1;

	public NavigationGridFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the fragment add items to the host's options menu.
		setHasOptionsMenu(true);
		try {
			// The host activity must implement TreeNavigator; otherwise the cast fails and is
			// rethrown with a message naming the activity.
			navigator = (TreeNavigator) this.getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(
					this.getActivity().toString()
							+ " per utilizzare NavigationFragment deve implementare l'interfaccia TreeNavigator.");
		}

		// Google Analytics is set up only outside debug mode, logging warnings and above.
		if (!((General)this.getActivity().getApplication()).isDebugOn()) {
			gAn = GoogleAnalytics.getInstance(this.getActivity());
			gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
			try {

				tracker = gAn.getTracker(((General)this.getActivity().getApplication())
						.getTrackingID());

			} catch (NullPointerException e) {
				Log.e(TAG, "impossible to instantiate tracker from general");
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds the grid only outside favourites mode; in favourites mode the list is filled by
	 * DownloadFavouritesAsync instead.
	 */
	protected void initList() {
		if (!navigator.getIsFavourite()) {
			// Must run first so that onListChanged, hasPositionToShow and the adapter all see the
			// children of the current navigator position.
			notifyDataChanged(); // update
									// itemChildrenList
			navigator.onListChanged();
			hasElementPosition = hasPositionToShow(itemChildrenList);
			navigator.onListSetup(gridView);
			CustomAdapter adapter = new CustomAdapter(
					this.getActivity(),
					R.layout.navigation_list_item,
					itemChildrenList,
					true,
					((General)this.getActivity().getApplication())
							.getRootURL());
			setCustomAdapter(adapter, R.layout.navigation_list_item,
					itemChildrenList);

		}
	}

	/**
	 * Uses getView, so it is valid only after onCreateView has returned; onViewCreated calls it.
	 */
	protected void initializeGridView() {

		((GridView) this.getView().findViewById(R.id.grid))
				.setOnItemClickListener(new OnGridItemClickListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.navigation_fragment, container, false);

		// Without a connection no download is started here.
		if (navigator.getIsFavourite()
				&& Utilities.checkNetworkConnection(this.getActivity())) {
			calledFromOnCreated = true;
			DownloadFavouritesAsync downloader = new DownloadFavouritesAsync();
			downloader.execute();
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// gridView must be set before onStart, because initList and setCustomAdapter use it.
		gridView = (GridView) this.getView().findViewById(R.id.grid);

		initializeGridView();
	}

	@Override
	public void onStart() {
		super.onStart();
		initList();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (navigator.getIsFavourite()) {
			if (!fragmentCreated) {
				fragmentCreated = true;
			} else if (Utilities.checkNetworkConnection(this.getActivity())) {
				calledFromOnCreated = false;
				// An empty adapter clears the grid while the new download runs.
				CustomAdapter adapter = new CustomAdapter(
						this.getActivity(),
						R.layout.navigation_list_item,
						new ArrayList<ItemChildren>(),
						false,
						((General)this.getActivity().getApplication())
								.getRootURL());
				setCustomAdapter(adapter, R.layout.navigation_list_item, null);
				navigator.onListChanged();
				DownloadFavouritesAsync downloader = new DownloadFavouritesAsync();
				downloader.execute();
			}
		}

	}

	/**
	 * si occupa di scorrere la lista di {@link ItemChildren} in ingresso, cercando quelli dotati di posizione - condizione
	 * necessaria affinchè si possa abilitare l'ordinamento per distanza.
	 * 
	 * @param icl
	 *            la lista di {@link ItemChildren}
	 * @return true se c'è almeno uno elemento nella lista con una posizione
	 *         definita, false altrimenti.
	 */
	@Override
	public boolean hasPositionToShow(final ArrayList<ItemChildren> icl) {
		// Only leaves count. For example, a list of a category, a leaf without a position and a
		// leaf with one gives true at the third item. A null list or element ends the loop through
		// the caught exception, and the method returns whatever was found so far.
		boolean result = false;
		try {
			for (ItemChildren ic : icl) {
				if (ic.isLeaf() && ic.hasPosition()) {
					result = true;
					break;
				}
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean hasPositionToShow() {
		return hasPositionToShow(getItemChildrens());
	}

	/**
	 * Only the adapter is used here; the resource and item list parameters are not read by this
	 * class.
	 */
	protected void setCustomAdapter(ListAdapter customAdapter, int resource,
			ArrayList<ItemChildren> itemList) {

		gridView.setAdapter(customAdapter);
	}

	/**
	 * si occupa di aggiornare la lista in visualizzazione con i nuovi item relativi
	 * all'itemChildren in ingresso
	 * 
	 * @param ic
	 *            l'elemento selezionato nella gerarchia delle categorie
	 */
	@Override
	public void showNext(final ItemChildren ic) {
		// add id to the stack
		navigator.addToRoute(ic.getId());
		// The route is pushed first so that notifyDataChanged loads the children of ic. The
		// existing adapter is emptied and refilled in place rather than replaced.
		WeakReference<CustomAdapter> listAdapter = new WeakReference<CustomAdapter>(
				(CustomAdapter) gridView.getAdapter());

		listAdapter.get().clear();
		this.getActivity().setTitle(ic.getTitle());
		// reload the children of the current position

		notifyDataChanged();

		for (ItemChildren item : itemChildrenList) {
			listAdapter.get().add(item);
		}

		listAdapter.get().notifyDataSetChanged();

		navigator.onListChanged();

		// Clears only the weak reference, not the adapter's data.
		listAdapter.clear();
		// check whether the new list has one or more
		// items with position set

		hasElementPosition = hasPositionToShow(itemChildrenList);
	}

	/**
	 * ritorna alla lista di elementi precedente.
	 */
	@Override
	public void returnToPrevious() {

		// Popping before reloading makes notifyDataChanged return the parent level's children.
		navigator.pop();

		notifyDataChanged();

		hasElementPosition = hasPositionToShow(itemChildrenList);
		// get the adapter
		WeakReference<CustomAdapter> aco = new WeakReference<CustomAdapter>(
				(CustomAdapter) gridView.getAdapter());
		// clear data of the adapter
		aco.get().clear();
		// add all items
		if (Build.VERSION.SDK_INT >= 11) {
			// use addAll if SDK >= HONEYCOMB (API level 11)
			aco.get().addAll(itemChildrenList);
		} else {
			// cycle items to add them to the adapter
			for (ItemChildren item : itemChildrenList) {
				aco.get().add(item);
			}
		}
		// notify the adapter that data has changed
		aco.get().notifyDataSetChanged();

		navigator.onListChanged();
		aco.clear();
	}

	@Override
	public ArrayList<ItemChildren> getItemChildrens() {
		return itemChildrenList;
	}


	/**
	 * hasElementPosition decides whether the popup offers ordering by distance.
	 */
	@Override
	public void showOrderDialog() {
		((CustomAdapter) gridView.getAdapter()).showPopupOrder(
				getActivity(), hasElementPosition);
	}

	/**
	 * CATEGORY_LEAF and CATEGORY_BROWSER open the same leaf activity class supplied by the host,
	 * which must be a NavigationActivity. An itinerary opens only when its itinerary is non-null,
	 * otherwise nothing happens. Text leaves open DescriptionPageActivity. The started activities
	 * receive the item under the "itemChildren" extra.
	 */
	private void chooseTypeLeafToOpen(final ItemChildren ic) {
		Log.d(TAG, "cat type:" + ic.getCatType());
		Log.d(TAG, "itinerario: " + (ic.getItinerary() != null ? ic.getItinerary(): ""));

		switch (ic.getCatType()) {
		case CATEGORY_LEAF:
			Utilities.selectAction(this.getActivity(),
					((NavigationActivity) this.getActivity())
							.getLeafActivityClass(), ic);
			break;
		case CATEGORY_BROWSER:
			Utilities.selectAction(this.getActivity(),
					((NavigationActivity) this.getActivity())
							.getLeafActivityClass(), ic);
			break;
		case CATEGORY_ITINERARY:
			if (ic.getItinerary() != null) {

				Intent itinerary = new Intent(this.getActivity(),
						ItineraryActivity.class);
				itinerary.putExtra("itemChildren", ic);
				this.getActivity().startActivity(itinerary);
				this.getActivity()
						.overridePendingTransition(R.anim.dx_to_sx,
								R.anim.back_exit);
			}
			break;
		case CATEGORY_TEXT_LEAF:
			Intent elemTextActivity = new Intent(this.getActivity(),
					DescriptionPageActivity.class);
			elemTextActivity.putExtra("itemChildren",
					ic);
			this.getActivity().startActivity(elemTextActivity);
			this.getActivity().overridePendingTransition(R.anim.dx_to_sx,
					R.anim.back_exit);
			break;
		}
	}

	public ListAdapter getAdapter() {
		return gridView.getAdapter();
	}

	@Override
	public void notifyDataChanged() {
		// Reloads rather than notifies: it replaces itemChildrenList with the children of the
		// navigator's current position, leaving the adapter untouched.
		itemChildrenList = (ArrayList<ItemChildren>) ItemChildren
				.getChildren(this.getActivity(),
						navigator.getCurrentPosition());
	}



	/**
	 * onPreExecute shows the loading panel, doInBackground posts the server URL as JSON and
	 * returns the favourite ids, or null on failure. onPostExecute then rebuilds the list and
	 * adapter on the UI thread.
	 */
	private class DownloadFavouritesAsync extends
			AsyncTask<Void, Void, String[]> {

		private Gson gson = new Gson();

		/**
		 * Built when the task is constructed on the UI thread, since it reads the application from
		 * the activity.
		 */
		private JsonObj obj = new JsonObj(
				((General)NavigationGridFragment.this.getActivity().getApplication())
						.getGCMServerURL());

		@Override
		protected void onPreExecute() {
			Log.e(TAG, "Pre execute");
			setVisibilityProgressLoading(view, true);

		};

		@Override
		protected String[] doInBackground(Void... params) {

			String url = "https://api.favourites-service.example/get-user-favourites";
			String[] favourites = null;
			// The session supplies the HTTP client, its cookie store and the context used to
			// execute the request.
			WamiSession session = new WamiSession(
					NavigationGridFragment.this.getActivity());
			DefaultHttpClient client = session.getDefaultHttpClient();
			Log.e(TAG, "cookies: " + session.getCookieStore().getCookies().size());
			String json = gson.toJson(obj);
			HttpPost post = new HttpPost(url);
			String encoding = null;
			String toEncode = "API_USER:" + "API_PASSWORD";
			// NO_WRAP keeps the encoded credentials free of line breaks, which would corrupt the
			// Authorization header.
			byte[] bWrite = Base64.encode(toEncode.getBytes(), Base64.NO_WRAP);
			try {
				encoding = new String(bWrite, "utf-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			post.addHeader("Authorization", "Basic " + encoding);

			try {
				post.setEntity(new StringEntity(json));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");
			// The Cookie header is built by hand as "name=value;" from the first stored cookie.
			post.setHeader(
					"Cookie",
					new StringBuilder(session.getCookieStore().getCookies()
							.get(0).getName())
							.append("=")
							.append(session.getCookieStore().getCookies()
									.get(0).getValue()).append(";").toString());

			HttpResponse response = null;

			try {
				response = client.execute(post,
						session.getHttpContext());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// the request failed before any response was received
			if (response == null) {
				// A network failure returns null; onPostExecute passes it on to getItemChildren.
				return favourites;
			}

			// Only a 200 response is parsed, its body being a JSON array of strings. Any other
			// status is logged as code and reason, and null is returned.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					Log.e(TAG, response.toString());
					Log.e(TAG, "cookies: " + session.getCookieStore().getCookies()
							.size());
					response.getEntity().writeTo(out);
					response.getEntity().consumeContent();
					Log.e(TAG, out.toString());
					favourites = gson.fromJson(out.toString(), String[].class);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, new StringBuilder().append(
						response.getStatusLine().getStatusCode()).append(" ")
						.append(response.getStatusLine().getReasonPhrase())
						.toString());
			}
			return favourites;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// result may be null here when the request or parsing failed.
			itemChildrenList = (ArrayList<ItemChildren>) ItemChildren
					.getItemChildren(NavigationGridFragment.this.getActivity(),
							result);
			navigator.onListChanged();
			hasElementPosition = hasPositionToShow(itemChildrenList);
			
			// Set-up of the grid is done only for the first load; reloads from onResume skip it.
			if (calledFromOnCreated) {
				navigator.onListSetup(gridView);
			}
			CustomAdapter adapter = new CustomAdapter(
					NavigationGridFragment.this.getActivity(),
					R.layout.navigation_list_item,
					itemChildrenList,
					true,
					((General)NavigationGridFragment.this.getActivity()
							.getApplication()).getRootURL());

			setCustomAdapter(adapter, R.layout.navigation_list_item,
					itemChildrenList);
			// Hides the loading panel shown in onPreExecute.
			setVisibilityProgressLoading(view, false);

		}

		/**
		 * Gson serialises this as a single hostUrl field. The field is read only through
		 * reflection, hence the warning suppression.
		 */
		private class JsonObj {
			@SuppressWarnings("unused")
			private String hostUrl;

			public JsonObj(String hostUrl) {
				this.hostUrl = hostUrl;
			}

		}

	}

	/**
	 * listener che si occupa di effettuare il drill down nell'albero della
	 * struttura dei contenuti.
	 **/
	private class OnGridItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * A category sends analytics and drills down through showNext. A rank 'b' leaf opens the
		 * map focused on its coordinates, and any other leaf opens according to its category type.
		 */
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {

			Utilities.performHapticFeedBack(getActivity(), view);
			ItemChildren ic = (ItemChildren) parent.getAdapter().getItem(
					position);
			Log.e(TAG, "marker della categoria: " + ic.getMarkerImage()
					+ ", titolo: " + ic.getTitle());
			if (!(ic.isLeaf())) {
				WamiAnalytics.WamiTracker wamiTracker = WamiAnalytics
						.getInstance(
								NavigationGridFragment.this.getActivity(),
								((General)NavigationGridFragment.this.getActivity()
										.getApplication()).getWamiID());

				// The app's own tracker is always sent. The Google tracker is used only outside
				// debug mode and for a non-empty label, and a null tracker or label is caught
				// below.
				wamiTracker.send(ic.getLabelTitle(), ic.getId(),
						ic.getRootName());
				try {
					if (!((General)NavigationGridFragment.this.getActivity()
							.getApplication()).isDebugOn()
							&& ic.getLabelTitle().length() > 0) {
						Log.w(TAG, "invio al tracker: " + ic.getLabelTitle());
						tracker.set("&cd",
								ic.getLabelTitle());
						tracker.send(MapBuilder.createAppView().build());
					}
				} catch (NullPointerException e) {
					Log.e(TAG, "debug status not found...");
					e.printStackTrace();

				}
				showNext(ic);
			} else {
				if (ic.getRank() == 'b') {
					Log.w(TAG, "scheda di rank b: " + ic.getLabelTitle());
					// Coordinates come from the item's extra fields.
					GeoPoint geopoint = new GeoPoint(ic.getExtraFields()
							.getLatitudine(), ic.getExtraFields()
							.getLongitudine());
					navigator.openMapAndFocusMarker(geopoint, ic);
				} else {
					chooseTypeLeafToOpen(ic);
				}
			}

		}

	}

	/**
	 * Static and given the fragment's root view, so the task can toggle the ll_loading panel
	 * between VISIBLE and GONE.
	 */
	protected static void setVisibilityProgressLoading(final View view,
			boolean visibility) {
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_loading);
		if (visibility) {
			ll.setVisibility(View.VISIBLE);
		} else
			ll.setVisibility(View.GONE);

	}

}

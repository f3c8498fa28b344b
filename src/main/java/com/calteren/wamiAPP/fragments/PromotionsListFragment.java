/*
 * Shows the promotions of one category in either a list or a grid, depending on which view the
 * layout declares under promotions_list. The category comes from the hosting activity once it
 * exists. A background task then fetches that category's promotions as JSON and hands the result
 * to whichever view was found. Starting, cancelling in onPause and retrying from a failure dialog
 * follow the same status checks as the category grid. Tapping an entry opens PromotionActivity
 * with the selected promotion.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calteren.wamiAPP.PromotionActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.PromotionsListAdapter;
import com.calteren.wamiAPP.interfaces.PromotionCategoryManager;
import com.calteren.wamiAPP.json.Promotion;
import com.calteren.wamiAPP.json.PromotionCategory;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.WamiSession;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import settings.General;

public class PromotionsListFragment extends Fragment {

	private final String TAG = "PromotionsListFragment";
	/**
	 * Current download, replaced after it finishes because an AsyncTask instance runs only once.
	 */
	private DownloadListdData downloader;
	/**
	 * Only one of gridView and listView is set by onViewCreated, depending on the layout; the
	 * other stays null.
	 */
	private GridView gridView;
	private ListView listView;
	private View view;
	/**
	 * Category whose promotions are shown. It is taken from the hosting activity and passed as the
	 * task's argument.
	 */
	private PromotionCategory promotionCategory;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The download starts in onActivityCreated, not here, because the category comes from the
		// activity.
		view = inflater.inflate(R.layout.promotions_list_fragment, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The hosting activity must implement PromotionCategoryManager, or this cast throws
		// ClassCastException.
		promotionCategory = ((PromotionCategoryManager) getActivity())
				.getPromotionCategory();
		// A finished task cannot be executed again, so a new one is created; a RUNNING one is left
		// to complete.
		if (downloader == null || downloader.getStatus() == AsyncTask.Status.FINISHED) {
			downloader = new DownloadListdData();
		}
		if (downloader.getStatus() != AsyncTask.Status.RUNNING) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						promotionCategory);
			} else {
				downloader.execute(promotionCategory);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The same id may name a ListView or a GridView. Both get the same click listener, and
		// onPostExecute gives the adapter to whichever one is set.
		if (getView().findViewById(R.id.promotions_list) instanceof ListView) {
			listView = (ListView) getView().findViewById(R.id.promotions_list);
			listView.setOnItemClickListener(new OnItemClickListener());
		} else if (getView().findViewById(R.id.promotions_list) instanceof GridView) {
			gridView = (GridView) getView().findViewById(R.id.promotions_list);
			gridView.setOnItemClickListener(new OnItemClickListener());
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onActivityCreated, so the task started there is usually still RUNNING
		// and is skipped. A task cancelled in onPause is replaced and rerun.
		if (downloader == null || downloader.getStatus() == AsyncTask.Status.FINISHED || downloader.isCancelled()) {
			downloader = new DownloadListdData();
		}
		// The null check keeps a missing category from reaching doInBackground, which calls
		// getRoot_cat on its first argument.
		if (downloader.getStatus() != AsyncTask.Status.RUNNING
				&& promotionCategory != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						promotionCategory);
			} else {
				downloader.execute(promotionCategory);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled task receives onCancelled instead of onPostExecute, so the overlay stays
		// visible until a task started in onResume completes.
		if (downloader != null && downloader.getStatus() != AsyncTask.Status.FINISHED)
			downloader.cancel(true);
	}

	/**
	 * 
	 * 
	 * CUSTOM INTERNAL CLASS ASYNCTASK TO FETCH THE DATA
	 * 
	 * 
	 */
	private class DownloadListdData extends
			AsyncTask<PromotionCategory, Void, Promotion[]> {
		private Gson gson;

		public DownloadListdData() {
			gson = new Gson();
		}

		@Override
		protected void onPreExecute() {
			Log.e(TAG, "Pre execute");
			setVisibilityProgressLoading(view, true);
		}

		@Override
		protected Promotion[] doInBackground(
				PromotionCategory... promotionCategory) {
			// The parameter promotionCategory shadows the fragment field here. replace changes
			// only the constant path: with language "en" and a root_cat of A, the URL ends in
			// /api/en/get-promotions-by-category/A.
			String webURL = "https://"
					+ ((General) getActivity().getApplication())
							.getGCMServerURL()
					+ "/api/language/get-promotions-by-category/".replace(
							"language", Locale.getDefault().getLanguage())
					+ promotionCategory[0].getRoot_cat();
			// null asks onPostExecute for the retry dialog. It is returned when sending fails or
			// when reading or parsing the body fails; a non-200 status keeps the empty array,
			// which gives an empty list with no dialog.
			Promotion[] list = new Promotion[0];

			WamiSession wamiSession = new WamiSession(getActivity());

			// Definiamo timeout a 30 secondi
			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read waits are each capped at 30000 ms.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			// timeout socket
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			// create http client object to send request to server
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			Log.e(TAG, "Cookies: "
					+ wamiSession.getCookieStore().getCookies().size());

			// Get della risorsa e settaggio parametri richiesta
			HttpGet httpGet = new HttpGet(webURL);

			// calcolo stringa da passare per leggere le informazioni sulla
			// risorsa
			// specificata dalla richiesta, codice di autorizzazione
			// encodeBASE64(appKey + ":" + appSecret);
			String appKey = "YOUR_APP_KEY";
			String appSecret = "YOUR_APP_SECRET";
			String stringToEncodeBase64 = appKey + ":" + appSecret;
			// NO_WRAP keeps the encoded credentials on one line, as a header value requires.
			String authStringEnc = Base64.encodeToString(
					stringToEncodeBase64.getBytes(), Base64.NO_WRAP);

			// Aggiungo header x http request
			httpGet.addHeader("Authorization", "Basic " + authStringEnc);
			httpGet.setHeader("Accept", "application/json");
			httpGet.setHeader("Content-type", "application/json");
			// Only the first cookie in the session store is forwarded, written as name=value;.
			if (wamiSession.getCookieStore().getCookies().size() > 0)
				httpGet.setHeader(
						"Cookie",
						wamiSession.getCookieStore().getCookies().get(0)
								.getName()
								+ "="
								+ wamiSession.getCookieStore().getCookies()
										.get(0).getValue()
								+ ";");

			// Eseguo la richiesta
			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(httpGet);
			} catch (IOException e1) {
				e1.printStackTrace();
				list = null;
			}

			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				try {

					// Read response until the end
					Log.e(TAG, httpResponse.toString());
					Log.e(TAG, "Cookies: "
							+ wamiSession.getCookieStore().getCookies()
									.size());
					// The body is buffered whole, then consumeContent releases the entity's
					// stream.
					httpResponse.getEntity().writeTo(response);
					httpResponse.getEntity().consumeContent();

					// Print response to output console
					Log.e(TAG, response.toString());

					// response and request ok
					list = gson.fromJson(response.toString(),
							Promotion[].class);

				} catch (IOException | JsonSyntaxException e) {
					e.printStackTrace();
					// Unlike in the category grid, a read or parse failure here counts as a
					// failure and leads to the retry dialog.
					list = null;
				}
			} else {
				// server error or no response
				if (httpResponse != null)
					Log.e(TAG,
							httpResponse.getStatusLine().getStatusCode() + " "
									+ httpResponse.getStatusLine()
											.getReasonPhrase());
			}
			return list;
		}

		@TargetApi(11)
		@Override
		protected void onPostExecute(Promotion[] result) {
			if (result != null) {
				PromotionsListAdapter adapter = new PromotionsListAdapter(
						getActivity(), R.layout.promotions_list_item, result,
						((General) getActivity().getApplication())
								.getRootURL());
				// The adapter goes to whichever view onViewCreated found; if neither was found,
				// the result is not shown.
				if (listView != null)
					listView.setAdapter(adapter);
				else if (gridView != null)
					gridView.setAdapter(adapter);
			} else {

				// The dialog fires after this task has finished, so retry builds a new task.
				// promotionCategory here refers to the fragment field, because the doInBackground
				// parameter is out of scope.
				Utilities.NetworkDialog dialogManager = new Utilities.NetworkDialog() {
					@Override
					public void onRetry() {
						if (downloader == null
								|| downloader.getStatus() == AsyncTask.Status.FINISHED) {
							downloader = new DownloadListdData();
						}
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							downloader
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											promotionCategory);
						} else {
							downloader.execute(promotionCategory);
						}
					}
				};

				Utilities.makeAndShowDialogBox(getActivity(),
						R.string.connection_error,
						R.string.no_connection_available, dialogManager)
						.show();
			}
			// Reached on both branches, so the overlay hides after success or failure alike.
			setVisibilityProgressLoading(view, false);
		}
	}

	/**
	 * 
	 * 
	 * CUSTOM INTERNAL CLASS ITEM CLICK LISTENER
	 * 
	 * 
	 */
	private class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Utilities.performHapticFeedBack(getActivity(), view);

			Promotion promotionSelected = (Promotion) parent.getAdapter()
					.getItem(position);

			Intent intent = new Intent(getActivity(), PromotionActivity.class);
			// putExtra accepts this object only because Promotion is Serializable or Parcelable.
			intent.putExtra("Promotion", promotionSelected);
			// Forwards the color extra this screen received, defaulting to 0.
			intent.putExtra("color", getActivity().getIntent().getIntExtra("color", 0));
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.dx_to_sx,
					R.anim.back_exit);
		}
	}

	/**
	 * Sets the ll_loading view inside v to VISIBLE or GONE. v must contain that view, or
	 * setVisibility is called on null.
	 */
	protected static void setVisibilityProgressLoading(View v, boolean visible) {
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_loading);
		if (visible) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
		}
	}
}

/*
 * Shows promotion categories in a grid: a background task fetches a JSON array of categories from
 * the server, and its result becomes the grid's adapter on the main thread. The fragment lifecycle
 * drives the task: onCreateView and onResume start a task unless one is already running, and
 * onPause cancels an unfinished one. A failed request shows a dialog whose retry starts a fresh
 * download, and tapping a cell opens PromotionsListActivity with the chosen category. The loading
 * overlay in the inflated view is shown when a task starts and hidden when it delivers a result.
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calteren.wamiAPP.PromotionsListActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.PromotionsGridAdapter;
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

public class PromotionsGridFragment extends Fragment {
	private final String TAG = "PromotionsGridFragment";
	private GridView gridView;
	/**
	 * Current download. An AsyncTask instance can run only once, so it is replaced with a new
	 * instance whenever the old one has finished.
	 */
	private DownloadGridData downloader;
	/**
	 * Root of the inflated layout, kept so the task can reach the loading overlay.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before the task starts, because execute calls onPreExecute at once on this
		// thread and that reads view to show the overlay.
		this.view = inflater.inflate(R.layout.promotions_grid_fragment,
				container, false);
		if (downloader == null || downloader.getStatus() == AsyncTask.Status.FINISHED) {
			downloader = new DownloadGridData();
		}
		if (downloader.getStatus() != AsyncTask.Status.RUNNING) {
			// From API 11, execute runs tasks one at a time on a shared serial executor, so the
			// thread pool is named explicitly; below that, only execute exists.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				downloader.execute();
			}
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// gridView is set here, after onCreateView returns; onPostExecute is posted to the main
		// thread later, so it finds the field already assigned.
		gridView = (GridView) getView().findViewById(R.id.promotions_grid);
		gridView.setOnItemClickListener(new OnGridItemClickListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first show, the task started in onCreateView is still RUNNING and is left alone. A
		// task cancelled in onPause is replaced, so a new download runs.
		if (downloader == null || downloader.getStatus() == AsyncTask.Status.FINISHED || downloader.isCancelled()) {
			downloader = new DownloadGridData();
		}
		if (downloader.getStatus() != AsyncTask.Status.RUNNING) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				downloader.execute();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no adapter is set
		// and the overlay stays visible until the task started in onResume finishes.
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
	private class DownloadGridData extends
			AsyncTask<Void, Void, PromotionCategory[]> {
		private Gson gson;

		public DownloadGridData() {
			gson = new Gson();
		}

		@Override
		protected void onPreExecute() {
			Log.e(TAG, "Pre execute");
			setVisibilityProgressLoading(view, true);
		}

		@Override
		protected PromotionCategory[] doInBackground(Void... params) {
			// The method call binds tighter than +, so replace touches only the constant path, not
			// the host. With device language "it", the path becomes
			// /api/it/get-promotions-categories.
			String webURL = "https://"
					+ ((General) getActivity().getApplication())
							.getGCMServerURL()
					+ "/api/language/get-promotions-categories".replace(
							"language", Locale.getDefault().getLanguage());
			// Result contract for onPostExecute: null means the request could not be sent and
			// triggers the retry dialog. An empty array (a non-200 status, or a failed read or
			// parse) just leaves the grid empty.
			PromotionCategory[] categories = new PromotionCategory[0];

			WamiSession wamiSession = new WamiSession(getActivity());

			// Definiamo timeout a 30 secondi
			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read waits are each capped at 30000 ms, so a stalled connection ends in
			// an IOException instead of blocking the background thread indefinitely.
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
			// NO_WRAP keeps the Base64 text on one line; a line break inside it would make the
			// header value invalid.
			String authStringEnc = Base64.encodeToString(
					stringToEncodeBase64.getBytes(), Base64.NO_WRAP);

			// Aggiungo header x http request
			httpGet.addHeader("Authorization", "Basic " + authStringEnc);
			httpGet.setHeader("Accept", "application/json");
			httpGet.setHeader("Content-type", "application/json");
			// Only the first cookie of the session store is sent, written as name=value;.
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
				categories = null;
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
					// writeTo buffers the whole body in memory, then consumeContent releases the
					// entity's stream.
					httpResponse.getEntity().writeTo(response);
					httpResponse.getEntity().consumeContent();

					// Print response to output console
					Log.e(TAG, response.toString());

					// response and request ok
					categories = gson.fromJson(response.toString(),
							PromotionCategory[].class);

				} catch (IOException | JsonSyntaxException e) {
					e.printStackTrace();
				}
			} else {
				// server error or no response
				if (httpResponse != null)
					Log.e(TAG,
							httpResponse.getStatusLine().getStatusCode() + " "
									+ httpResponse.getStatusLine()
											.getReasonPhrase());
			}
			return categories;
		}

		/**
		 * TargetApi(11) covers the executeOnExecutor call in the retry handler, which is guarded
		 * by the version check.
		 */
		@TargetApi(11)
		@Override
		protected void onPostExecute(PromotionCategory[] result) {
			if (result != null) {
				PromotionsGridAdapter adapter = new PromotionsGridAdapter(
						getActivity(), R.layout.promotions_grid_item, result,
						((General) getActivity().getApplication())
								.getRootURL());
				gridView.setAdapter(adapter);
			} else {
				// The dialog's retry happens after this task has finished, so the status check
				// creates a fresh task instead of re-executing this one.
				Utilities.NetworkDialog dialogManager = new Utilities.NetworkDialog() {
					@Override
					public void onRetry() {
						if (downloader == null
								|| downloader.getStatus() == AsyncTask.Status.FINISHED) {
							downloader = new DownloadGridData();
						}
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							downloader
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							downloader.execute();
						}
					}
				};

				Utilities.makeAndShowDialogBox(getActivity(),
						R.string.connection_error, R.string.no_connection_available,
						dialogManager).show();
			}
			// Reached on both branches, so the overlay hides whether or not data arrived.
			setVisibilityProgressLoading(view, false);
		}
	}

	/**
	 * 
	 * 
	 * CUSTOM INTERNAL CLASS GRID ITEM CLICK LISTENER
	 * 
	 * 
	 */
	private class OnGridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Utilities.performHapticFeedBack(getActivity(), view);

			PromotionCategory categorySelected = (PromotionCategory) parent
					.getAdapter().getItem(position);

			Intent intent = new Intent(getActivity(),
					PromotionsListActivity.class);
			
			// putExtra accepts this object only because PromotionCategory is Serializable or
			// Parcelable.
			intent.putExtra("PromotionCategory", categorySelected);
			// Forwards the color extra this screen received, defaulting to 0 when it is absent.
			intent.putExtra("color", getActivity().getIntent().getIntExtra("color", 0));
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.dx_to_sx,
					R.anim.back_exit);
		}
	}

	/**
	 * Shows or removes the ll_loading view inside v; GONE also frees its layout space. v must
	 * contain that view, or findViewById returns null and setVisibility throws.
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

/*
 * Shows the events of one day, either in the vertical ListView or in the horizontal TwoWayView
 * when the layout hides the vertical list, and reports taps to the host activity through
 * EventListInterface. loadEventsOfDate prepares the headers and clears the list. It then starts an
 * EventAsync download, or, with no network, reads the JSON cached earlier for the same day, month,
 * year and category. The download copies the response into the app cache through saveFileInCache
 * and parses that copy with Gson into events_list. onPostExecute then shows the list, falls back
 * to the cache, or shows the "no events" header. events_list is shared by the worker thread and
 * the UI methods, and it survives rotation through the retained instance and the saved Bundle.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.EventAdapter;
import com.calteren.wamiAPP.adapter.TwoWayView;
import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.announcements.EventNewsManager;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class EventListFragment extends ListFragment implements AdapterView.OnItemClickListener {

	private final static String TAG = "EventListFragment";

	/**
	 * Assigned in onAttach, which throws when the activity does not implement EventListInterface,
	 * so it is set whenever the fragment is attached.
	 */
	protected EventListInterface listener;

	/**
	 * hListView is only assigned by setList when the vertical list is GONE; listView is then
	 * nulled, and the rest of the class reads a null listView as horizontal mode.
	 */
	protected TwoWayView hListView;
	protected ListView listView;
	/**
	 * Created lazily by setHeaderView and reset in every onCreateView; updateView,
	 * readFromFileInCache and onPostExecute dereference them, so setHeaderView must have run for
	 * the current view first.
	 */
	protected TextView errorHeader, messageHeader;

	/**
	 * Replaced rather than edited: by doInBackground on the worker thread, by the cache reader,
	 * and by the Bundle restore in onCreateView.
	 */
	protected ArrayList<Event> events_list = new ArrayList<Event>();
	protected EventAsync request;

	private static final String BUNDLE_EVENTS = "event_list";

	public interface EventListInterface {
		public void onClickEvent(Event event);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		Log.i(TAG, "onCreateView");
		// Keeps events_list and request across configuration changes, which lets onResume restart
		// or redisplay without a new download.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.event_list, container, false);
		// The headers of a former view (kept with the retained instance) are not in this one.
		errorHeader = null;
		messageHeader = null;

		if(savedInstanceState != null){
			Log.d(TAG, "Prelievo da onSaveInstanceState");
			// Events saved by onSaveInstanceState are restored here, so the loading indicator is
			// hidden at once; onResume binds them after the headers exist.
			events_list = savedInstanceState.getParcelableArrayList(BUNDLE_EVENTS);
			setVisibilityProgressLoading(view, false);	
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setList();
	}

	private void setList() {

		Log.i(TAG, "setList");
		// Each call re-reads the list, so setList can be repeated (loadEventsOfDate calls it
		// again) and still pick the mode the current layout shows.
		listView = getListView();

		if(listView != null && listView.getVisibility() == View.GONE ){
			Log.i(TAG, "In orizzontale");
			listView = null;
			hListView = (TwoWayView) getView().findViewById(R.id.horizontalList);
			hListView.setOnItemClickListener(this);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof EventListInterface){
			listener = (EventListInterface) activity;
		} else {
			throw new ClassCastException(activity.toString()+" must implement .EventListInterface");
		}

	}
	public boolean hasEvents(){
		// False both for null (a Gson parse of an empty stream can give null) and for an empty
		// list.
		return events_list != null && events_list.size() > 0;
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		Utilities.performHapticFeedBack(getActivity(), v);

		// In horizontal mode taps arrive through onItemClick instead. The ListView adapter wraps
		// the header views, so position counts the two headers and still maps to the tapped Event.
		if(listView != null)	
			listener.onClickEvent((Event) getListView().getAdapter().getItem(position));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
		Utilities.performHapticFeedBack(getActivity(), v);
		listener.onClickEvent((Event) parent.getItemAtPosition(position));

	}
	public ArrayList<Event> getEvents() {
		return events_list;
	}
	public void setEvents(ArrayList<Event> events_list) {
		this.events_list = events_list;
	}
	/**
	 * Order matters: setList picks the mode, setHeaderView needs that mode to decide where headers
	 * go, and cleanList needs hListView when the vertical list is absent.
	 */
	public void loadEventsOfDate(int day,int month, int year, int category_id){

		Log.i(TAG, "loadEventsOfDate: "+day+"-"+month+"-"+year);
		setList();
		setHeaderView();
		cleanList();

		if(Utilities.checkNetworkConnectionNoToast(getActivity())){

			// A running download for a previous selection is cancelled; AsyncTask then calls
			// onCancelled instead of onPostExecute, so its result is not displayed.
			if(request != null && request.getStatus() == AsyncTask.Status.RUNNING){
				request.cancel(true);
			}

			request = new EventAsync(day,month,year,category_id);
			request.execute();
		}else{
			// Offline the error header stays visible, and whatever the cache holds for the key is
			// shown under it.
			errorHeader.setVisibility(View.VISIBLE);
			readFromFileInCache(day, month, year, category_id); 
		}
	}
	private void cleanList() {
		setAdapter(null);
		if(listView == null || listView.getVisibility() == View.GONE )
			hListView.setAdapter(null);
	}


	private void setHeaderView() {

		Log.d(TAG, "setHeaderView");

		// Each header is inflated and attached only once per view; later calls just hide it again
		// before a new load.
		if(errorHeader == null){
			View header = getActivity().getLayoutInflater().inflate(R.layout.error_header_view, null); 

			errorHeader = (TextView) header.findViewById(R.id.txtView_errore_header);
			errorHeader.setText(R.string.net_err);

			errorHeader.setVisibility(View.GONE);

			if(listView != null)
				listView.addHeaderView(header);
			else{
				// With no vertical list, the header goes into the ll_header layout instead of
				// being added as a list header.
				LinearLayout ll = (LinearLayout) getView().findViewById(R.id.ll_header);
				ll.addView(header);
			}				

		}else
			errorHeader.setVisibility(View.GONE);




		if(messageHeader == null){
			View header = getActivity().getLayoutInflater().inflate(R.layout.message_header_view, null); 

			messageHeader = (TextView) header.findViewById(R.id.txtView_message_header);
			messageHeader.setText(R.string.no_events_available);

			messageHeader.setVisibility(View.GONE);

			if(listView != null)
				listView.addHeaderView(header);
			else{

				LinearLayout ll = (LinearLayout) getView().findViewById(R.id.ll_header);
				ll.addView(header);
			}	

		}else
			messageHeader.setVisibility(View.GONE);
	}

	/**
	 * visione true shows the ll_loading block, false hides it; it takes the view explicitly so the
	 * static method can be used from the task callbacks.
	 */
	protected static void setVisibilityProgressLoading(View view,
			boolean visione) {

		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_loading);

		if(visione)
			ll.setVisibility(View.VISIBLE);
		else
			ll.setVisibility(View.GONE);
	}

	@Override
	public void onStop() {

		// Stops the download so that its callbacks do not touch views after the fragment stops.
		// onResume starts it again.
		if(request!=null && request.getStatus() == AsyncTask.Status.RUNNING)
			request.cancel(true);

		super.onStop();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Reloads a download stopped by onStop, or rebinds events restored from the Bundle or kept
		// by the retained instance, under headers of this view.
		if (request != null && request.isCancelled())
			loadEventsOfDate(request.day, request.month, request.year, request.category_id);
		else if (hasEvents()) {
			setHeaderView();
			updateView();
		}
	}
	/**
	 * In horizontal mode a null adapter is replaced by an empty EventAdapter, so clearing leaves
	 * an adapter on the TwoWayView.
	 */
	private void setAdapter(EventAdapter adapter){
		if (listView != null)
			setListAdapter(adapter);
		else {
			if (adapter == null)
				hListView.setAdapter(new EventAdapter(getActivity(), R.layout.event_list_item, new ArrayList<Event>()));
			else
				hListView.setAdapter(adapter);
		}

	}
	/**
	 * The error header depends only on the current connection, so cached events can appear under
	 * it. The message header is shown only when there are no events and the error header is
	 * hidden: offline with an empty cache gives error visible and message hidden.
	 */
	protected void updateView(){

		Log.d(TAG, "updateView");

		if (!Utilities.checkNetworkConnectionNoToast(getActivity())){
			Log.d(TAG, "updateView - No Network connection");
			errorHeader.setVisibility(View.VISIBLE);
		}
		if (hasEvents()){
			EventAdapter adapter = new EventAdapter(getActivity(), R.layout.event_list_item, events_list);
			setAdapter(adapter);
			messageHeader.setVisibility(View.GONE);
		}
		else if(errorHeader != null && errorHeader.getVisibility() != View.VISIBLE)
			messageHeader.setVisibility(View.VISIBLE);
		setVisibilityProgressLoading(getView(), false);
	}
	/**
	 * Salva il contenuto dello stream in un file nella cartella di cache
	 * dell'applicazione
	 * 
	 * @param i
	 *            stream del file da salvare
	 * @param year 
	 * @param month 
	 * @param day 
	 * @return stream del file salvato o null se qualcosa è andato storto
	 */
	protected InputStream saveFileInCache(InputStream i, int day, int month, int year, int category_id) {

		// A detached fragment has no cache directory; null sends the caller down its "save failed"
		// path.
		if(getActivity() == null)
			return null;

		File cacheDir = getActivity().getCacheDir();

		StringBuilder fileName = new StringBuilder();

		// The name is day-month-year, plus "-category_id" unless the category is 0, plus ".json".
		// For example, category_id 7 appends "-7"; readFromFileInCache builds the same name, and
		// the two must stay in step.
		fileName.append(day).append("-").append(month).append("-").append(year);

		if (category_id != 0)
			fileName.append("-").append(category_id);

		fileName.append(".json");

		// preparo un file vuoto e di cui conosco localizzazione del percorso e nome.
		File downloadingMediaFile = new File(cacheDir, fileName.toString());
		// The download is written aside and takes the cache's place only once complete, so a
		// failed download keeps the last good copy.
		File partFile = new File(cacheDir, fileName.toString() + ".part");
		FileOutputStream fos;
		fos = null;
		try {
			fos = new FileOutputStream(partFile);

			// ora prelevo dallo stream,piccoli gruppi di dati e li inserisco nel fileOutput
			byte buf[] = new byte[1024];
			// memorizzo il numero di byte che ho letto.
			int len;
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while( ( len = i.read(buf) ) != -1) {
				fos.write(buf, 0, len);
			}
			// chiudo stream e file
			i.close();
			fos.close();
			// The finished copy replaces the cache file only after both streams are closed.
			partFile.renameTo(downloadingMediaFile);


		}catch (FileNotFoundException e) { 
			// This catch covers a part file that cannot be created; execution goes on and tries to
			// open whatever cache file already exists.
			android.util.Log.d(TAG, "File " +fileName.toString()+" non presente in cache");
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
			// Removes the partial copy so only the complete file remains under the cache name.
			partFile.delete();
			return null;
		}

		// caso il file sia stato trovato ricaricolo il tutto. 
		FileInputStream f = null;
		try {
			// The result is parsed from the cached copy, not from the network stream. The method
			// also returns null when the file cannot be opened.
			f = new FileInputStream(downloadingMediaFile);
		} catch (FileNotFoundException e) {
		}
		return f;

	}
	/**
	 * Rebuilds the cache file name from the same key and parses it with Gson. A missing file or
	 * malformed JSON shows the network-error header and displays an empty list.
	 */
	protected void readFromFileInCache(int day, int month, int year, int category_id) {
		Log.d(TAG, "readFromFileInCache");
		if(getActivity()==null)
			return;

		File cacheDir = getActivity().getCacheDir();

		StringBuilder fileName = new StringBuilder();
		fileName.append(day).append("-").append(month).append("-").append(year);
		if (category_id != 0)
			fileName.append("-").append(category_id);
		fileName.append(".json");

		File downloadingMediaFile = new File(cacheDir, fileName.toString());
		try {
			InputStream is = new FileInputStream(downloadingMediaFile);
			InputStreamReader reader = new InputStreamReader(is);

			Type listType;

			// The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList
			// of Event instead of untyped maps.
			listType = new TypeToken<ArrayList<Event>>(){}.getType();

			//conversione al volo dal Json alla lista degli eventi
			events_list = (new Gson()).fromJson(reader, listType);		
			updateView();
		} catch (IOException | JsonParseException e) {
			e.printStackTrace();
			errorHeader.setText(getString(R.string.net_err));
			errorHeader.setVisibility(View.VISIBLE);
			events_list = new ArrayList<Event>();
			updateView();
		}
		setVisibilityProgressLoading(getView(), false);
	}

	/**
	 * Downloads one day's events; day, month, year and category_id are also read by onResume to
	 * restart a cancelled download with the same key.
	 */
	protected class EventAsync extends AsyncTask<Void, String, Integer>{

		/**
		 * Result codes passed from doInBackground to onPostExecute, where each picks one display
		 * path.
		 */
		private final static int OK_CODE = 0;
		private final static int NET_ERR_CODE = 1;
		private final static int NO_NEWS_CODE = 2;
		private Response response = null;
		private int day, month, year, category_id;

		public EventAsync(int day,int month, int year, int category_id){
			this.day = day;
			this.month = month;
			this.year = year;
			this.category_id = category_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setVisibilityProgressLoading(getView(), true);

		}	

		@Override
		protected Integer doInBackground(Void... arg0) {

			//costruisco l'url dal giorno mese anno

			String url = EventNewsManager.getEventsUrlXML(getActivity(), day, month, year, category_id);

			Log.d(TAG, "doInBackground: "+url);
			//crea il client

			OkHttpClient httpclient = new OkHttpClient();

			// Starts as the error code, so any path that does not reach a successful parse ends in
			// the cache fallback.
			int resultCode = NET_ERR_CODE;

			// Cleared before the request, so a failed download leaves an empty list until the
			// cache read replaces it.
			events_list = new ArrayList<Event>(); 

			try {	

				//crea la richiesta
				Request request = new Request.Builder()
				.url(new URL(url))
				.build();

				// ottiene la response
				response = httpclient.newCall(request).execute();

				/* Checking response */
				if(response.isSuccessful()) {

					// The body is streamed into the cache first and parsed from the saved file, so
					// the cache and the displayed list come from the same bytes.
					InputStream is=saveFileInCache(response.body().byteStream(), day, month, year, category_id);

					// A failed save keeps resultCode at NET_ERR_CODE, which makes onPostExecute
					// read the cache.
					if (is == null)
						Log.d(TAG, "Salvataggio su cache NON riuscito");
					else{
						Log.d(TAG, "Salvataggio in cache avvenuto con successo");

						InputStreamReader reader = new InputStreamReader(is);

						Type listType = new TypeToken<ArrayList<Event>>(){}.getType();
						//conversione al volo dal Json alla lista degli eventi
						events_list = (new Gson()).fromJson(reader, listType);

						reader.close();
						is.close();

						// A parsed list that is empty or null counts as "no events" instead of
						// success.
						if(hasEvents())
							resultCode = OK_CODE;
						else resultCode = NO_NEWS_CODE;
					}


				} else {
					Log.d(TAG, "EventAsyncTask - Codice HTTP: " + response.code());
					resultCode = NET_ERR_CODE;
				}


			} catch (ClientProtocolException e) {
				e.printStackTrace();
				resultCode = NET_ERR_CODE;
			} catch (IOException e) {
				e.printStackTrace();
				resultCode = NET_ERR_CODE;
			} catch (IllegalStateException | JsonParseException e) {
				e.printStackTrace();
				resultCode = NET_ERR_CODE;
			}catch (NullPointerException npe) {
				npe.printStackTrace();
				resultCode = NET_ERR_CODE;
			}

			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {

			switch(resultCode){
			case OK_CODE:
				updateView();
				break;
			case NET_ERR_CODE:
				// Any network, HTTP or parse failure falls back to the last complete copy cached
				// for the same key.
				readFromFileInCache(day, month, year, category_id); 
				break;

			case NO_NEWS_CODE:
				setVisibilityProgressLoading(getView(), false);
				// The list was already cleared by cleanList, so only the "no events" message needs
				// showing.
				messageHeader.setVisibility(View.VISIBLE);
				break;
			}
		}

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		// Requires Event to be Parcelable; onCreateView reads the list back under the same key.
		outState.putParcelableArrayList(BUNDLE_EVENTS, events_list);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Snaps the horizontal list to a computed item when a touch scroll comes to rest.
	 */
	@SuppressLint("NewApi")
	class ScrollListener implements TwoWayView.OnScrollListener {

		boolean aligned;

		int itemToSelect = 0;

		@Override
		public void onScrollStateChanged(TwoWayView view, int scrollState) {
			// 1: scorrimento al tocco
			if (scrollState == 1)
				aligned = false;

			// 0: scorrimento fermo
			if (scrollState == 0) {
				// aligned makes the snap run once per touch scroll, even if the idle state is
				// reported again.
				if (!aligned) {
					Log.d(TAG, "onScrollStateChanged");

					hListView.setSelection(itemToSelect);
				}
				aligned = true;
			}
		}

		@Override
		public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Integer arithmetic: first item 4 with 3 visible gives (4 + 3) / 2 + 4 = 3 + 4 = 7.
			itemToSelect = (firstVisibleItem + visibleItemCount) / 2 + firstVisibleItem;
		}
	}

}

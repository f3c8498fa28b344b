/*
 * Records page views and actions for analytics. getInstance returns one shared WamiTracker,
 * creating a session id on first use and storing the app ID on every call. The send overloads drop
 * null titles and repeats of the last tracked title, then start an AsyncWamiTracker. That task
 * builds a TrackingMessage from the page, session, device and last known location, and appends it
 * to a MessageQueue, with a header message first when the queue is empty. It posts the queue as
 * JSON when a network is available and saves the queue to file unless it is full. A successful
 * non-advertising send updates last_visited, which the repeat check reads.
 */
package com.calteren.wamiAPP.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.EOFException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class WamiAnalytics {

	/**
	 * ADVERTISE is compared with the task's kind in onPostExecute, so advertising sends never
	 * become last_visited.
	 */
	public interface WamiTracker{
		public final static String WEB = "web";
		public final static String NEWS = "news";
		public final static String EVENT = "event";
		public final static String NAVIGATE = "navigate";
		public final static String CALL = "call";
		public final static String MAIL = "mail";
		public final static String BOOK = "book";
		public final static String DISCOUNT = "discount";
		public final static String ADVERTISE = "adv";
		public final static String SHARE = "share";
		public final static String FBLOGIN = "FBlogin";
		public final static String WAMILOGIN = "WamiLogin";
		public final static String WAMISIGNUP = "WamiSignup";

		public void send(String pageTitle, int tedescoID);

		public void send(String pageTitle, int tedescoID, String details);

		/**
		 * invia la richiesta solo se la pagina non ha lo stesso titolo dell'ultima richiesta effettuata
		 */
		public void send(String pageTitle, String pageKind, int tedescoID);

		public void send(String pageTitle, String pageKind, int tedescoID, String details);

		public void send(String pageTitle, String pageKind, int tedescoID, String[] details);

		public AsyncTask<String, Void, Boolean> getWamiAnalyticsAsync();

		public void send(String pageTitle, int tedescoID, String[] details);
	}

	private static class WamiTrackerSingleton implements WamiTracker{

		/**
		 * Static but assigned in the constructor; getInstance builds the singleton only once, so
		 * the context from the first call serves every later task.
		 */
		static Context context;

		/**
		 * Holds the most recent task started by a send with details; sends without details do not
		 * replace it.
		 */
		private AsyncTask<String, Void, Boolean> wamiAnalyticsAsync;

		private static final String TAG = "WamiTrackerSingleton";

		public WamiTrackerSingleton(Context context){
			this.context = context;
		}

		@Override
		public synchronized void send(String pageTitle, int tedescoID, String details) {

			send(pageTitle, tedescoID, new String[]{details});
		}

		@Override
		public synchronized void send(String pageTitle, int tedescoID, String[] details) {

			// The repeat check uses ==, so it matches only when the very String instance stored in
			// last_visited is passed again.
			if(last_visited == pageTitle || pageTitle == null)
				return;

			// Null details falls back to the plain send, which starts a task with no details.
			if(details == null)
				send(pageTitle, tedescoID);
			else{
				Log.e("Utilities", "trackPage: "+pageTitle);
				wamiAnalyticsAsync = (new WamiAnalytics()).new AsyncWamiTracker(context, details, tedescoID).execute(pageTitle);
			}
		}


		@Override
		public void send(String pageTitle, int tedescoID) {

			if(last_visited == pageTitle || pageTitle == null)
				return;

			(new WamiAnalytics()).new AsyncWamiTracker(context, tedescoID).execute(pageTitle);	
		}

		@Override
		public void send(String pageTitle, String pageKind, int tedescoID) {

			// A non-empty kind skips the repeat check, so the same title can be tracked again with
			// a kind. An empty kind still starts a task, carrying "" as its kind.
			if((last_visited == pageTitle && (pageKind == null || pageKind.equals(""))) || pageTitle == null)
				return;

			if(pageKind == null)
				send(pageTitle, tedescoID);
			else {
				(new WamiAnalytics()).new AsyncWamiTracker(context, tedescoID).execute(pageTitle, pageKind);
			}
		}

		@Override
		public void send(String pageTitle, String pageKind, int tedescoID,
				String details) {
			send(pageTitle, pageKind, tedescoID, new String[]{details});
		}

		@Override
		public void send(String pageTitle, String pageKind, int tedescoID,
				String[] details) {

			if((last_visited == pageTitle && (pageKind == null || pageKind.equals(""))) || pageTitle == null)
				return;

			// Null details discards pageKind as well. A null kind with details goes through the
			// kindless details overload, which applies its own repeat check.
			if(details == null)
				send(pageTitle, tedescoID);
			else {
				if(pageKind == null)
					send(pageTitle, tedescoID, details);
				else {
					Log.e("Utilities", "trackPage: "+pageTitle+" kind: "+pageKind);
					wamiAnalyticsAsync = (new WamiAnalytics()).new AsyncWamiTracker(context, details, tedescoID).execute(pageTitle, pageKind);
				}
			}

		}

		@Override
		public AsyncTask<String, Void, Boolean> getWamiAnalyticsAsync() {
			return wamiAnalyticsAsync;
		}
	};

	/**
	 * SharedPreferences file and key holding the per-installation device id.
	 */
	private static final String PREFERENCES = "tracker"; 
	private static final String UID = "device_id";

	private static WamiTracker wamiTracker = null;



	private static String session_id;
	/**
	 * Title of the last page sent successfully; written in onPostExecute and read by every send
	 * overload and by createBody.
	 */
	private static String last_visited = "";
	/**
	 * App key set by getInstance and copied into the header message of each new queue.
	 */
	private static String ID = "";

	private class AsyncWamiTracker extends AsyncTask<String, Void, Boolean>{

		private final String TAG = "AsyncWamiTracker";

		private String title = "";
		private String kind = "";
		private String device_id;
		private Context context;
		private int page_id;
		private String[] details;
		private SharedPreferences sharedPreferences;


		/**
		 * Reads the device id from preferences or, when none is stored, creates a random UUID and
		 * commits it so later tasks reuse the same value.
		 */
		public AsyncWamiTracker(Context context, int page_id){
			this.context = context;
			this.page_id = page_id;

			sharedPreferences = context.getSharedPreferences(PREFERENCES, 0);
			if(sharedPreferences.contains(UID))
				this.device_id = sharedPreferences.getString(UID, null);
			else {

				UUID uniqueKey = UUID.randomUUID();
				this.device_id = uniqueKey.toString();
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(UID, this.device_id);
				editor.commit(); 
			}			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// result is true whenever doInBackground received a title, whatever the outcome of the
			// upload.
			if(result && !WamiTracker.ADVERTISE.equals(kind))
				last_visited = title;
		}

		public AsyncWamiTracker(Context context, String[] details, int page_id) {
			this(context, page_id);
			this.details = details;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean result = false;

			// params[0] is the title and the optional params[1] the kind; the return value of
			// registerData is not used.
			if(params != null && params.length != 0) {
				result = true;
				title = params[0];
				if(params.length > 1)
					kind = params[1];

				Log.e("dib", "richiesta http");

				TrackingMessage message = createBody();
				registerData(message);
			}

			return result;
		}

		private boolean registerData(final TrackingMessage body) {

			if(body == null)
				return false;

			// creo un MessageQueue
			MessageQueue messageQueue = new MessageQueue(context);
			Log.e(TAG, "lunghezza della queue: "+messageQueue.size());
			
			// se non avevo un default tracking message lo preparo ora e lo aggiungo alla queue
			if(messageQueue.size() == 0){

				// The header carries fields shared by the whole batch (key, origin, device id,
				// system and app name, app key, device model) and is added only to an empty queue,
				// so it comes before the page messages.
				TrackingMessage tMessage = new TrackingMessage();
				tMessage.setKey("YOUR_API_KEY"); // define web api key
				tMessage.setOrigin("mobile"); // define origin 
				tMessage.setDevice_id(device_id); // define device id
				tMessage.setSystem_name("android"); // expose system name
				tMessage.setApp_name(context.getResources().getString(R.string.app_name)); // define app name
				tMessage.setApp_key(ID); // define app key
				tMessage.setDevice(android.os.Build.BRAND+"***"+android.os.Build.MODEL+"***"+android.os.Build.PRODUCT);

				messageQueue.add(tMessage);
			}

			// aggiungo alla lista il tracking message appena creato
			messageQueue.add(body);

			boolean result = true;
			// se ho una connessione a internet, provo a inviare tutta la queue (se ho inviato con successo rimuovo tutto) 
			if(Utilities.checkNetworkConnectionNoToast(context)) {
				// On success the whole queue, header included, is emptied; on failure it is kept
				// as is for the save below.
				result = sendToRemoteServer(messageQueue);
				if(result) messageQueue.removeAll(messageQueue);
			}				

			// se in ogni caso non è piena, salvo il tutto su file per un successivo invio
			if(!messageQueue.isFull(context))
			{
				// Saving also runs after a successful send, when the queue is empty; a full queue
				// is not saved.
				try {
					messageQueue.saveToFile(context);
				} catch (EOFException e) {
					e.printStackTrace();
				}

			}

			// True even when sending failed; only a null body gives false.
			return true;
		}

		private boolean sendToRemoteServer(MessageQueue messageQueue) {			

			boolean result = false;

			MediaType JSON = MediaType.parse("application/json; charset=utf-8");

			OkHttpClient httpClient = new OkHttpClient();

			// Timeouts of 1 s to connect, 1.1 s per read and 1.5 s per write keep each upload
			// attempt short.
			httpClient.setConnectTimeout(1000, TimeUnit.MILLISECONDS);
			httpClient.setReadTimeout(1100, TimeUnit.MILLISECONDS);
			httpClient.setWriteTimeout(1500, TimeUnit.MILLISECONDS);

			Gson gson = new Gson();
			// The whole queue is serialised at once, so every queued message goes out in a single
			// request.
			String json = gson.toJson(messageQueue); // ottengo la stringa json dalla queue
			Log.e(TAG, "json: "+json);
			RequestBody body = RequestBody.create(JSON, json);

			Request request = new Request.Builder()
			.url("https://analytics.example/register_json")
			.post(body)			
			.build();

			try {
				Response response = httpClient.newCall(request).execute();

				if(response.isSuccessful()){
					if(response.isRedirect()){
						return result;
					}
					Log.e("dib", response.body().string());

				}
				else if(response.code() == 403){
					Log.e("dib", "il server risponde forbidden");
				} else {
					Log.e("dib", "il server non risponde");
					return result;
				}

				result = true;

			} catch (IOException e1) {
				e1.printStackTrace();
			}			

			return result;

		}

		private TrackingMessage createBody(){

			TrackingMessage jsonMessage = new TrackingMessage();
			jsonMessage.setSession_id(session_id);
			// Seconds since the epoch: 1700000000123 ms becomes "1700000000".
			String timestamp = ""+(System.currentTimeMillis()/1000);   			
			Log.e("dib", "timestamp: "+timestamp);
			jsonMessage.setDate(timestamp);		
			jsonMessage.setSystem_ver(Build.VERSION.RELEASE); // define system version
			jsonMessage.setLanguage(Locale.getDefault().getLanguage()); // define language
			jsonMessage.setApp_ver(Utilities.getVersionApp(context)); // define app version
			jsonMessage.setPage_name(title); // define page name
			jsonMessage.setPage_id(page_id);
			jsonMessage.setDetails(details);
			// Holds the previous successfully sent title, because onPostExecute updates
			// last_visited only after this task ends.
			jsonMessage.setLast_visited(last_visited);
			jsonMessage.setKind(kind);

			double lat = 0;
			double lng = 0;

			// Without a known position, both coordinates are sent as "0.0".
			if(Utilities.isLastKnownUserPositionAvailable(context)){
				Location loc = Utilities.getLastKnownLocation(context);
				lat = loc.getLatitude();
				lng = loc.getLongitude();
			}				

			jsonMessage.setLat(Double.toString(lat));
			jsonMessage.setLng(Double.toString(lng));

			return jsonMessage;			
		}
	}

	/**
	 * Throws for a null or empty ID. The tracker and session id are created once per process,
	 * while ID is replaced on every call.
	 */
	public static WamiTracker getInstance(Context context, String ID){

		if(ID == null || ID.length() == 0) throw new NullPointerException("l' ID non può essere vuoto o null");		

		if(wamiTracker == null) wamiTracker = new WamiTrackerSingleton(context);

		if(session_id == null) generateSessionID();

		WamiAnalytics.ID = ID;

		return wamiTracker;

	}

	private static void generateSessionID()
	{
		// Starts as the current time in milliseconds and is replaced by its MD5 hex; if MD5 is
		// unavailable, this plain value remains.
		session_id = Long.toString(System.currentTimeMillis());

		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");

			md.update(session_id.getBytes());

			byte[] messageDigest = md.digest();

			StringBuffer hexString = new StringBuffer();

			// Bytes are written without zero padding, so 0x0A becomes "a" and the id can be
			// shorter than 32 characters.
			for (int i=0; i<messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));

			session_id = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
}

package com.calteren.wamiAPP.update;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import settings.General;

/**
 * Downloads or loads the app data on the IntentService worker thread and reports progress through
 * the ResultReceiver passed in the start intent.
 */
public class FileUpdateService extends IntentService {

	public static final String TAG = "FileUpdateService";

	private static final int MAX_DOWNLOAD_TRY = 3;
	private InputStream is;
	private Editor editor;
	protected ResultReceiver receiver;
	/**
	 * Static, so a cancel set through the binder is seen by every instance and by the next queued
	 * intent until it is reset.
	 */
	public static boolean cancelled = false;
	public static final String DOWNLOAD_URL = "dUrl";
	public static final String DOWNLOAD_FILE_NAMES = "dpaths";
	public static final String PROGRESS = "progress";
	public static final String RESULT_RECEIVER = "rr";
	public static final String EXTRA_FROM_REMOTE = "remote";
	/**
	 * Result codes sent to the ResultReceiver. PROGRESS carries a 0..100 value with
	 * UPDATE_PROGRESS, while NETWORK_ERROR is sent with a null bundle.
	 */
	public static final int UPDATE_PROGRESS = 78978;
	public static final int NETWORK_ERROR = 77777;

	/**
	 * Contiene i tipi di risorse salvate localmente da usare per l'aggiornamento dei dati
	 * 
	 */
	private enum LocaleDataDownload
	{
		/**
		 * Declaration order is the order in which extractDataFromLocale processes the entries.
		 */
		CATEGORY(0), CMS_INFO_JSON(1), WAMI_GUIDES_JSON(2);

		private final int value;

		private LocaleDataDownload(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public class UpdateBinder extends Binder {

		public FileUpdateService getService() {

			return FileUpdateService.this;

		}

	}
	private IBinder binder = new UpdateBinder();

	public FileUpdateService()
	{
		super("FileUpdateService");
	}

	public ResultReceiver getReceiver()
	{
		return receiver;
	}

	/**
	 * Resumes the worker paused by onHandleIntent when the connection comes back.
	 */
	private BroadcastReceiver connectivityReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// a new update starts uncancelled, even after an earlier one was skipped
		cancelled = false;
		final ConnectivityManager connMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo netInfo = connMan.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					serviceResume();
				}
			}
		};
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A missing EXTRA_FROM_REMOTE counts as remote. When offline, the worker thread waits in
		// servicePause until serviceResume notifies it.
		if (!Utilities.checkNetworkConnectionNoToast(this)) {
			if (intent.getBooleanExtra(EXTRA_FROM_REMOTE, true)) {
				servicePause();
			}
		}
		SharedPreferences settings = getBaseContext().getSharedPreferences(
				((General) getApplication()).getAppSettings(), MODE_PRIVATE);
		// Kept in a field because manageOutput and the local readers write through it.
		editor = settings.edit();
		receiver = intent.getParcelableExtra(RESULT_RECEIVER);

		if (intent.getBooleanExtra(EXTRA_FROM_REMOTE, true)) {
			Log.d(TAG, "from Remote");
			downloadFromRemote(intent, settings, receiver);
		} else {
			Log.d(TAG, "from Locale");
			extractDataFromLocale(receiver);
		}
	}

	/**
	 * Download dei dati da remoto
	 * @param intent
	 * @param settings
	 * @param receiver
	 */
	private void downloadFromRemote(Intent intent, SharedPreferences settings, ResultReceiver receiver)
	{
		Log.d(TAG, "downloadFromRemote");

		// urls and file_names are parallel arrays: file_names[i] is the name saved for urls[i], so
		// file_names must be at least as long as urls.
		String[] urls = intent.getStringArrayExtra(DOWNLOAD_URL);
		String[] file_names = intent
				.getStringArrayExtra(DOWNLOAD_FILE_NAMES);
		Bundle resultData = new Bundle();

		for (int i = 0, l = urls.length; i < l; i++)
		{
			boolean up = false;
			if (urls[i] != null) {
				Log.e(TAG, urls[i]);
				// The freshness check runs only when a value for this URL is stored and it is not
				// the first run. Otherwise the URL is always downloaded.
				if (settings.contains(urls[i]) && !settings.getBoolean("firstRun", true)) {
					up = FileUpdater.isUpdated(urls[i], settings.getString(urls[i], null),
							getBaseContext());
					if (up) {
						resultData.putInt(PROGRESS, (i + 1) * 100 / l);
						receiver.send(UPDATE_PROGRESS, resultData);
					}
				}
				if (!up) {
					is = null;
					// Cancellation is checked once per URL, before its download, so a download
					// that is already running completes.
					if (cancelled) {
						stopSelf();
						return;
					} else {
						is = downloadWithRetry(getBaseContext(), urls[i]);
						// Null means every attempt failed. The remaining URLs are then skipped.
						if (is == null) {
							receiver.send(NETWORK_ERROR, null);
							stopSelf();
							return;
						} else {
							manageOutput(is, urls[i], file_names[i], editor, l, receiver);
						}
					}
				}
			}
		}
		is = null;
		// every file is there: the update is complete even when no image reported 100
		resultData.putInt(PROGRESS, 100);
		receiver.send(UPDATE_PROGRESS, resultData);
	}

	/**
	 * Download dei dati con tentativi ripetuti
	 * @param context
	 * @param urlDownload
	 * @return inputstream dei dati scaricati
	 */
	public static InputStream downloadWithRetry(Context context, String urlDownload)
	{
		Log.d(TAG, "DownloadWithRetry: " + urlDownload);

		InputStream is = null;
		int i = 0;
		// With MAX_DOWNLOAD_TRY = 3 and i starting at 0, this makes up to 4 attempts and stops at
		// the first non-null stream.
		while (is == null && i <= MAX_DOWNLOAD_TRY) {
			is = FileUpdater.download(context, urlDownload);
			i++;
		}
		return is;
	}

	/**
	 * Il metodo salva il contenuto scaricato ed elabora i dati in base al loro tipo: per
	 * allegati e marker scarica gli allegati, per le guide scarica le relative immagini.
	 * 
	 * @param is
	 *            inputstream dei dati scaricati
	 * @param urlDownload
	 * @param fileName
	 * @param editor
	 *            per le SharedPreferences
	 * @param length
	 * @param rec
	 *            Result receiver per aggiornare i dati sull'UI
	 */
	private void manageOutput(InputStream is, String urlDownload,
			String fileName, Editor editor, int length, ResultReceiver rec)
	{
		// Every URL's content is saved first. Attachment, marker and guides URLs then trigger a
		// follow-up download, and the attachment download gets the same file name.
		DataManager.saveDownloadedContent(this, is, urlDownload, fileName,
				editor);
		Bundle resultData = new Bundle();
		resultData.putInt(PROGRESS, 0);

		if (urlDownload.equals(((General) getApplication())
				.getJsonAttachmentURL()) ||
				urlDownload.equals(((General) getApplication())
						.getJsonMarkerURL())) {
			if (is == null || is.toString().equals("")) {
				rec.send(NETWORK_ERROR, null);
				return;
			} else {
				DataManager.downloadAttachments(this, resultData, rec, fileName);
			}
		}

		// se non riceviamo il file delle guide o la risposta non ci arriva
		// mandiamo un errore
		if (urlDownload
				.equals("http://www.guides-host.example/guides.json")) {
			if (is == null || is.toString().equals("")) {
				rec.send(NETWORK_ERROR, null);
				return;
			} else {
				DataManager.downloadWamiGuidesImages(this, resultData,
						rec);
			}
		}

	}

	/**
	 * Download dei dati da risorsa locale
	 * @param receiver
	 */
	private void extractDataFromLocale(ResultReceiver receiver)
	{
		int index = 0;
		Bundle resultData = new Bundle();

		Iterator<LocaleDataDownload> iter = Arrays.asList(
				LocaleDataDownload.values()).iterator();
		while (iter.hasNext())
		{
			LocaleDataDownload locData = iter.next();
			if (FileUpdateService.cancelled == false) {

				switch (locData) {

				case CATEGORY:
					Log.d(TAG, "Leggo e salvo Category dalla memoria");
					DataManager.retrieveOfflineCategoryJSON(this);
					break;
				case CMS_INFO_JSON:
					Log.d(TAG, "Leggo e salvo CMS_Info.json dalla memoria");
					DataManager.retrieveCMSInfoJSON(this, editor);
					break;
				case WAMI_GUIDES_JSON:
					Log.d(TAG,
							"Leggo e salvo il JSON delle guide Wami dalla memoria");
					DataManager.retrieveWamiGuidesJSON(this, editor);
					break;
				}

			} else {
				// as in the remote download, a cancelled update reports no further progress
				this.stopSelf();
				return;
			}
			index++;
			// Progress is the share of entries processed: with 3 entries it reports 33, 66, then
			// 100.
			resultData.putInt(PROGRESS,
					(int) (((float) index / (float) LocaleDataDownload.values().length) * 100));
			receiver.send(UPDATE_PROGRESS, resultData);
		}
	}

	/**
	 * Sospende il servizio
	 */
	private synchronized void servicePause()
	{
		try {
			// Blocks the calling thread on this service's monitor until serviceResume calls
			// notify.
			wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Riprende il servizio
	 */
	private synchronized void serviceResume()
	{
		notify();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		FileUpdateService.cancelled = cancelled;
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();

	}

}

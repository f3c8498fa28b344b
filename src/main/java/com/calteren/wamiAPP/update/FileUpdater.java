/*
 * Downloads a file over HTTP and records, in the app's shared preferences under the URL as key, a
 * marker that later tells whether the remote copy changed. download stores the response's
 * last-modified header for the zip package, attachment and guides URLs, or a day-month string for
 * app_info.json; isUpdated checks a HEAD request's last-modified, or today's day-month, against
 * the stored value. The static settings and response fields are overwritten by each call, and the
 * static cancelled flag makes download return null without any request.
 */
package com.calteren.wamiAPP.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import settings.General;

public class FileUpdater {

	private static final String TAG = "FileUpdater";
	private static SharedPreferences settings;
	private static Response response = null;
	private static boolean cancelled = false;

	/**
	 * Download del file dalla URL fornita.
	 * 
	 * @param urlDownload
	 * @return InputStream del file oppure null
	 */
	public static InputStream download(Context context, String urlDownload)
	{
		InputStream is = null;
		settings = context.getSharedPreferences(((General) context
				.getApplicationContext()).getAppSettings(), Context.MODE_PRIVATE);
		Editor editor = settings.edit();

		// While cancelled no request is made and null is returned, so downloadWithRetry retries
		// until it gives up.
		if (cancelled) {
			editor.putBoolean("up_ok", false);
		} else {
			// set timeout for connection
			OkHttpClient httpclient = new OkHttpClient();
			// A host that does not connect within 3 seconds, or stalls reading for 7, fails with
			// IOException and gives a null stream.
			httpclient.setConnectTimeout(3000, TimeUnit.MILLISECONDS);
			httpclient.setReadTimeout(7000, TimeUnit.MILLISECONDS);

			try {
				Log.d(TAG, "Execute dell'URL: " + urlDownload);
				Request request = new Request.Builder().url(new URL(urlDownload)).build();
				// The call is synchronous, so it blocks the calling thread until headers arrive or
				// a timeout fires.
				response = httpclient.newCall(request).execute();
				// the category zip of every language ends with the package name
				if (!urlDownload.endsWith(
						((General) context.getApplicationContext()).getJsonZipPacketName()) &&
						!urlDownload.equals(
								((General) context.getApplicationContext()).getJsonAttachmentURL()) &&
						!urlDownload.equals("http://www.guides-host.example/guides.json")) {
					// URLs matching none of these checks store no marker, so FileUpdateService
					// downloads them on every update.
					if (urlDownload.contains("app_info.json")) {

						Calendar cal = Calendar.getInstance();
						// Calendar.MONTH is zero-based, so 5 March gives "5-2"; isUpdated builds
						// the same string, so app_info.json counts as current for the rest of that
						// day.
						String today = cal.get(Calendar.DAY_OF_MONTH) + "-"
								+ cal.get(Calendar.MONTH);
						editor.putString(urlDownload, today);
						editor.commit();
					}
				} else {
					try {
						editor.putString(
								urlDownload,
								response.header("last-modified")
								);
						editor.commit();
					} catch (ArrayIndexOutOfBoundsException e) {
						Log.d(TAG, "non last-modified in header");
						e.printStackTrace();
					}
				}
			} catch (IOException e)
			{
				// A network failure shows a toast and returns null, which downloadWithRetry takes
				// as a reason to try again.
				Toast toast = Toast.makeText(context.getApplicationContext(), context.getString(R.string.net_err),
						Toast.LENGTH_LONG);
				toast.show();
				e.printStackTrace();
				return is;
			}

			// A non-2xx code also yields null; only a successful response's body stream goes back
			// to the caller.
			if (response.isSuccessful()) {
				is = response.body().byteStream();
			} else {
				android.util.Log.d(TAG, "Errore di download di " + urlDownload + " con codice " + response.code());
			}
		}
		return is;
	}

	/**
	 * This flag is separate from FileUpdateService.cancelled; only setCancelled here changes it.
	 */
	public static boolean isCancelled() {
		return cancelled;
	}

	public static void setCancelled(boolean cancelled) {
		FileUpdater.cancelled = cancelled;
	}

	/**
	 * Controlla se la versione remota dei dati da scaricare è aggiornata
	 * @param url
	 * @param date
	 * @param context
	 * @return se aggiornata
	 */
	public static boolean isUpdated(String url, String date, Context context)
	{

		HttpParams par = new BasicHttpParams();
		par.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		boolean up = false;
		HttpClient httpclient = new DefaultHttpClient();
		// app_info.json is judged by date alone and needs no network.
		if (url.contains("app_info.json")) {
			settings = context.getSharedPreferences(((General) context
					.getApplicationContext()).getAppSettings(), Context.MODE_PRIVATE);
			Calendar cal = Calendar.getInstance();
			String today = cal.get(Calendar.DAY_OF_MONTH) + "-"
					+ cal.get(Calendar.MONTH);
			String preferencesDate = settings.getString(url, "");
			if (today.equals(preferencesDate)) {
				up = true;
			} else {
				up = false;
			}

		} else {
			try {
				// HEAD fetches only the headers, so the file itself is not downloaded here.
				HttpResponse resp = httpclient.execute(new HttpHead(url));
				// A missing header makes index 0 throw ArrayIndexOutOfBoundsException, handled as
				// not updated; an IOException leaves up false too.
				up = resp.getHeaders("last-modified")[0].getValue().equals(date);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException | ArrayIndexOutOfBoundsException e)
			{
				return false;
			}
		}

		return up;

	}
}

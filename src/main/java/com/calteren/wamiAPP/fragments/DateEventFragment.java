/*
 * Shows a horizontal strip of event dates for a category and reports the chosen day, month and
 * year to the hosting Activity. loadDates either downloads the dates as a JSON string array on a
 * background task or, when offline, reads them from a per-day, per-category file in the app cache
 * dir; a failed download also falls back to that file. The dates list, selectedDate and
 * selectedIndex are shared by the task, the lifecycle methods and the tab callbacks, and
 * setViewContent pushes them into tabList. The Activity must implement DateEventsListListener,
 * which is bound in onAttach. tabList is only set in onActivityCreated, so loadDates must come
 * after it.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.calteren.wamiAPP.CustomUI.TabList;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.announcements.EventNewsManager;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.DateTimeUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

/**
 * Classe che rappresenta una lista orizzontale di date.
 *
 */
@SuppressLint("NewApi")
public class DateEventFragment extends Fragment implements TabList.OnTabClickListener {
	/**
	 * Bundle keys for the state written in onSaveInstanceState and read back in onCreateView.
	 */
	private static final String BUNDLE_DATES = "dates";
	private static final String BUNDLE_SELECTED_DATE = "selected_date";
	private static final String BUNDLE_SELECTED_INDEX = "selected_index";
	/**
	 * Pattern for dates in both the downloaded JSON and the cache file: two-digit day, two-digit
	 * month, four-digit year, separated by dashes.
	 */
	private static final String DATE_FORMAT_JSON = "dd-MM-yyyy";
	private static final String TAG = "DateEventFragment";

	protected TabList tabList;

	/** Larghezza del display */
	protected int width;

	/** Date caricate */
	protected ArrayList<Date> dates;
	
	/** Task che preleva le date */
	protected DownloadDatesAsyncTask downloadAsyncTask;

	/** Interfaccia per la gestione della selezione di una data */
	protected DateEventsListListener listener;

	/** Data selezionata */
	protected Date selectedDate;

	/** Indice del tab selezionato */
	protected int selectedIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.date_list_event, container, false);

		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display width in pixels at creation time.
		width = display.getWidth();

		// A retained instance keeps dates and the selection across configuration changes; the
		// Bundle restore below covers recreation from saved state.
		setRetainInstance(true);

		if (savedInstanceState != null) {
			Log.d(TAG, "Prelievo da savedInstanceState");

			// Unchecked cast, matching the ArrayList stored under the same key. selectedIndex
			// reads as 0 when the key is absent.
			dates = (ArrayList<Date>) savedInstanceState.getSerializable(BUNDLE_DATES);
			selectedDate = (Date) savedInstanceState.getSerializable(BUNDLE_SELECTED_DATE);
			selectedIndex = savedInstanceState.getInt(BUNDLE_SELECTED_INDEX);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tabList = (TabList) getView().findViewById(R.id.indicator);
		tabList.setOnTabReselectedListener(this);
		// On a first creation selectedDate is still null, so the strip stays empty until loadDates
		// fills it; after a restore it is rebuilt at once.
		if (selectedDate != null && selectedIndex >= 0) {
			setViewContent();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Callers must have filled dates and set tabList first. Calendar.MONTH is zero-based, so the
	 * listener gets month + 1; for example, March is 2 in Calendar and is sent as 3.
	 */
	protected void setViewContent() {
		setDatesToList();
		if (selectedDate == null) {
			selectedDate = DateTimeUtils.getCurrentDate(getActivity());
		}
		setListToDate(selectedDate);

		Calendar cal = DateTimeUtils.getCalendar(getActivity());
		cal.setTime(selectedDate);
		listener.onSelectedDate(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		if (downloadAsyncTask != null && !downloadAsyncTask.isCancelled()) {
			downloadAsyncTask.cancel(true);
		}
		// Clearing the selection makes the next setViewContent fall back to the current date
		// instead of the last chosen one.
		selectedDate = null;

		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Reapplies the dates and the highlighted tab without notifying the listener or
		// downloading again.
		if (hasDates()) {
			Log.d(TAG, "Ricarico le date");
			setDatesToList();
			setItemToHighlight(selectedIndex);
		} 
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, width takes screenHeightDp, a value in dp, replacing the pixel width
			// set in onCreateView.
			width = newConfig.screenHeightDp;
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTabReselected(int position) {}

	@Override
	public void onTabClick(int position) {
		Utilities.performHapticFeedBack(getActivity(), getView());

		// The click path mirrors setViewContent: highlight, read the Date back from the strip,
		// then notify the listener with the 1-based month.
		selectedIndex = position;
		setItemToHighlight(selectedIndex);
		selectedDate = tabList.getItemAtPosition(selectedIndex);
		Calendar cal = DateTimeUtils.getCalendar(getActivity());
		cal.setTime(selectedDate);
		listener.onSelectedDate(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
	}

	/**
	 * @return true se sono state scaricate delle date
	 */
	public boolean hasDates() {
		return dates != null && dates.size() > 0;
	}

	/**
	 * Carica la lista delle date degli eventi. Le date vengono scaricate tramite un task asincrono
	 * oppure, in assenza di connessione, lette dalla cache.
	 */
	public void loadDates() {
		Log.i(TAG, "loadDates");

		DateTimeUtils.getInstance(getActivity());
		if (Utilities.checkNetworkConnectionNoToast(getActivity())) {
			// The request always uses today's day, month and year plus the listener's category id.
			downloadAsyncTask = new DownloadDatesAsyncTask(DateTimeUtils.getCurrentDay(), DateTimeUtils.getCurrentMonth(), DateTimeUtils.getCurrentYear(), listener.getCategoryId());
			downloadAsyncTask.execute();
		} else {
			Log.d(TAG, "Connessione assente - Prelievo da cache");
			// The offline path reads the cache synchronously on the UI thread. If reading fails,
			// the whole fragment view is hidden and the listener gets onError.
			if (readDateListFromCache(DateTimeUtils.getCurrentDay(), DateTimeUtils.getCurrentMonth(), DateTimeUtils.getCurrentYear(), listener.getCategoryId())) {
				setViewContent();
			} else {
				Log.d(TAG, "Connessione assente - Prelievo da cache non riuscito");
				listener.onError();
				getView().setVisibility(View.GONE);
			}
		}
	}	

	/** Specifica le date da visualizzare */
	private void setDatesToList() {	
		Log.d(TAG, "setDatesToList");
		
		tabList.setItems(dates);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing here keeps the later listener calls from needing null checks.
		if (!(activity instanceof DateEventsListListener)) {
			throw new ClassCastException(activity.toString() + " must implement .OnDateItemClickListener");
		} else {
			listener = (DateEventsListListener) activity;
		}
	}

	/**
	 * Seleziona la data passata come parametro.
	 * 
	 * @param date Date da selezionare
	 */
	public void setListToDate(Date date) {
		// Default choice: the first tab, used when no tab is on or after the date.
		if (tabList != null && tabList.getListItems().size() != 0) {
			selectedDate = tabList.getItemAtPosition(0);
			setItemToHighlight(0);
		}
		
		// Uses tabList even when the guard above fails, so tabList must be set.
		int n = tabList.getListItems().size();
		Date dateItem;
		// With tabs in ascending order, this picks the first tab on or after date. For tabs 10, 12
		// and 15 of a month, day 11 selects 12 at index 1, and day 9 selects index 0.
		for (int i = 0; i < n; i++) {
			dateItem = tabList.getItemAtPosition(i);
			if (date.compareTo(dateItem) == 0) {
				Log.d(TAG, "setListToDate - Data uguale");
				// An exact match stores a copy of the tab's Date, while the next branch stores the
				// tab's own object.
				selectedDate = (Date)dateItem.clone();
				setItemToHighlight(i);
				break;
			} else if (date.before(dateItem)) {
				Log.d(TAG, "setListToDate - Prendo data successiva");
				selectedDate = dateItem;
				setItemToHighlight(i);
				break;
			} 
		}
		
		// Reads the last item, when there is one.
		if (n == 0)
			return;
		dateItem = tabList.getItemAtPosition(tabList.getListItems().size() - 1);
		Log.d(TAG, "date: " + date.toLocaleString());
		Log.d(TAG, "dateItem: " + dateItem.toLocaleString());
		// A date after every listed date highlights and selects the last tab.
		if (date.after(dateItem)) {
			Log.d(TAG, "Data corrente successiva a tutte le date presenti");
			selectedDate = dateItem;
			setItemToHighlight(tabList.getListItems().size() - 1);
		}
	}

	/**
	 * @return Data selezionata
	 */
	public Date getSelectedDate() {
		// Falls back to the loaded list at selectedIndex. This needs dates to be non-null and the
		// index to be in range.
		if (selectedDate == null) {
			selectedDate = dates.get(selectedIndex);
		}
		return selectedDate;
	}
	
	public void setItemToHighlight(int position) {
		// Keeps selectedIndex and the strip's current item in step.
		selectedIndex = position;
		tabList.setCurrentItem(selectedIndex);
	}

	/** 
	 * Task asincrono che scarica le date degli eventi.
	 */
	public class DownloadDatesAsyncTask extends AsyncTask<Void, Void, String[]> {
		private int day;
		private int month;
		private int year;
		private int category_id;
		private Response response = null;

		public DownloadDatesAsyncTask(int day, int month, int year, int category_id) {
			this.day = day;
			this.month = month;
			this.year = year;
			this.category_id = category_id;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String url;
			// Category id 0 means no category: the URL overload without an id is used, and the
			// cache name omits the id.
			if (category_id != 0) {
				url = EventNewsManager.getDatesEventURLJson(getActivity(), day, month, year, category_id);
			} else {
				url = EventNewsManager.getDatesEventURLJson(getActivity(), day, month, year);
			}
			Log.d(TAG, "Download JSON date: " + url);

			OkHttpClient httpclient = new OkHttpClient();
			// dates is replaced on the background thread before the request. On any failure it
			// stays empty, so hasDates reports false.
			dates = new ArrayList<Date>();

			try {
				String[] dateStringList = null;

				Request request = new Request.Builder().url(new URL(url)).build();

				response = httpclient.newCall(request).execute();
				if (response.isSuccessful()) {
					InputStream is = response.body().byteStream();
					if (is == null) {
						Log.d(TAG, "Salvataggio su cache NON riuscito");
					} else {
						Log.d(TAG, "Salvataggio in cache avvenuto con successo");

						InputStreamReader reader = new InputStreamReader(is);
						Type listType = new TypeToken<String[]>() {}.getType();
						dateStringList = new Gson().fromJson(reader, listType);
						reader.close();
						is.close();

						// The raw strings are cached before parsing, so lines that fail to parse
						// are also stored and later skipped when the cache is read.
						saveDateListInCache(day, month, year, dateStringList, listener.getCategoryId());

						SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_JSON, Locale.getDefault());
						// Dates that fail to parse are skipped. The returned raw array can still
						// be non-empty while dates has fewer entries.
						for (String dateString: dateStringList) {
							try {
								dates.add(sdf.parse(dateString));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					Log.d(TAG, "DownloadDatesAsyncTask - Codice HTTP: " + response.code());
				}
				// Null here, from a non-success status or a null stream, makes onPostExecute try
				// the cache.
				return dateStringList;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException | JsonParseException e) {
				e.printStackTrace();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread, so it can touch tabList and the view.
			if (result != null && result.length > 0) {
				setViewContent();
			} else {
				Log.d(TAG, "Prelievo da cache");
				if (readDateListFromCache(day, month, year, category_id)) {
					Log.d(TAG, "Prelievo da cache avvenuto con successo");
					setViewContent();
				} else {
					Log.d(TAG, "Prelievo da cache NON riuscito");
					// When both the download and the cache fail, the fragment hides itself and
					// reports the error.
					DateEventFragment.this.getView().setVisibility(View.GONE);
					listener.onError();
				}
			}
		}
	}

	/**
	 * Writes one date string per line, despite the .json extension. The name is
	 * dates-day-month-year, then -category when the id is nonzero, then .json, with numbers
	 * unpadded, so day 5 appears as 5. Returns false when detached or when writing fails.
	 */
	protected boolean saveDateListInCache(int day, int month, int year, String[] dates, int category_id) {
		boolean saved = false;
		if (getActivity() != null) {
			File cacheDir = getActivity().getCacheDir();
			StringBuilder fileName = new StringBuilder();
			fileName.append("dates").append("-").append(day).append("-").append(month).append("-").append(year);
			if (category_id != 0) {
				fileName.append("-").append(category_id);
			}
			fileName.append(".json");
			File downloadingMediaFile = new File(cacheDir, fileName.toString());
			try {
				PrintWriter out = new PrintWriter(new FileWriter(downloadingMediaFile));
				for (String s: dates) {
					out.println(s);
				}
				out.close();
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return saved;
	}

	/**
	 * Builds the same name as saveDateListInCache, so a read only finds a file written for the
	 * same day, month, year and category. dates is replaced with an empty list before the file is
	 * opened. A missing file throws FileNotFoundException, an IOException, which leaves dates
	 * empty and returns false.
	 */
	protected boolean readDateListFromCache(int day, int month, int year, int category_id) {
		boolean result = false;
		if (getActivity() != null) {
			File cacheDir = getActivity().getCacheDir();
			StringBuilder fileName = new StringBuilder();
			fileName.append("dates").append("-").append(day).append("-").append(month).append("-").append(year);
			if (category_id != 0) {
				fileName.append("-").append(category_id);
			}
			fileName.append(".json");
			File downloadingMediaFile = new File(cacheDir, fileName.toString());
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_JSON, Locale.getDefault());

				dates = new ArrayList<Date>();
				InputStream is = new FileInputStream(downloadingMediaFile);
				BufferedReader reader = new BufferedReader(new FileReader(downloadingMediaFile));
				String line;
				while ((line = reader.readLine()) != null) {
					try {
						dates.add(sdf.parse(line));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				reader.close();
				is.close();
				
				// True only if at least one line parsed with the JSON date pattern.
				if (dates != null && dates.size() > 0) {
					result = true;
				}			
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		
		// May store null if no dates were ever loaded.
		outState.putSerializable(BUNDLE_DATES, dates);
		
		// Filling in the current date means a restore always finds a non-null selectedDate, which
		// makes onActivityCreated rebuild the strip.
		if (selectedDate == null) {
			selectedDate = DateTimeUtils.getCurrentDate(getActivity());
		}
		outState.putSerializable(BUNDLE_SELECTED_DATE, selectedDate);
		outState.putInt(BUNDLE_SELECTED_INDEX, selectedIndex);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Interfaccia per la gestione della selezione di una data
	 *
	 */
	public interface DateEventsListListener {
		/**
		 *  Chiamato quando viene selezionata una data
		 *  
		 * @param day
		 * @param month
		 * @param year
		 */
		public void onSelectedDate(int day, int month, int year);
		
		/**
		 * @return id della categoria
		 */
		public int getCategoryId();

		/**
		 * Chiamato quando si è verificato un errore.
		 */
		public void onError();
	}
}

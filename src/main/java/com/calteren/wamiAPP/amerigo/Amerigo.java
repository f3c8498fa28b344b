package com.calteren.wamiAPP.amerigo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.LocalizedNotificationManager;
import com.calteren.wamiAPP.utils.DateTimeUtils;
import com.calteren.wamiAPP.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import settings.General;

/**
 * Classe che gestisce l'Algoritmo di Amerigo e restituisce l'elenco di
 * consigli in base a:
 *  - Posizione utente
 *  - Stagione
 *  - Meteo
 *  - Orario
 *  - Categorie selezionate
 *  
 *  Contiene un AsyncTask che lancia l'algoritmo di Amerigo.
 *  Ha bisogno di un AmerigoEventListener per avvisare dell'avvenuto
 *  lancio o del fallimento del task.
 *  
 *  L'utilizzo e' semplice: recuperare l'istanza con getInstance(), settare un
 *  listener con setListener() (da rimuovere quando non serve piu' con
 *  removeListener()) e lanciare l'algoritmo con loadAmerigoResults.
 *
 */
public class Amerigo implements LocationListener {

	private static final String TAG = "Amerigo";
	
	private static Amerigo amerigo = null;
	
	/**
	 * These weights are added to the database priority. For example, an open item with base 1, a
	 * defined opening period and the suggested season scores 2, plus its distance share.
	 */
	private static final double PRIORITY_WEATHER_SUGGESTED		= 0.5;
	private static final double PRIORITY_IN_SUGGESTED_SEASON 	= 0.5;
	private static final double PRIORITY_OPENING_PERIOD_DEFINED = 0.5;
	private static final double PRIORITY_IN_AMERIGO_HOURS		= 0.5;
	private static final double PRIORITY_FEATURED				= 1.0;
	
	private static final int MAX_NUM_SUGGESTED_ELEMENTS = 20;
	
	private static final int MAX_NUM_EVALUATED_ELEMENTS = 100; 

	private static Location lastUsedLocation = null;
	private static ExtraFields.WeatherCondition lastWeatherCondition = ExtraFields.WeatherCondition.WEATHER_NOT_DEFINED;
	/**
	 * lastRootIDs is reset to false at the start of a calculation and set back to true by every
	 * query iteration. So any calculation that ran at least one query makes the next
	 * isNeededToCalculate() return true.
	 */
	private static boolean lastRootIDs = false; 
	private static List<ItemChildren> lastResults = null;

	private static boolean needToBeUpdated = true; 
	
	private Context context;
	protected AmerigoEventListener listener;
	private AmerigoAsyncTask amerigoAsyncTask;
	
	// Elementi risultanti dall'algoritmo, da tenere quando non si ha nessun listener disponibile
	protected List<ItemChildren> resultsItems;
	
	/* Lati del quadrato adiacente all'utente,
	 * Utilizzati per recuperare gli item dal DB
	 */
	private double topRightLatitude;
	private double topRightLongitude;
	private double bottomLeftLatitude;
	private double bottomLeftLongitude;
	
	// Informazioni relative all'utente
	protected Location userLocation;
	protected double userLatitude;
	protected double userLongitude;
	
	/*
	 * Definisco il costruttore privato poiche' andro'
	 * a definire un metodo che torna l'istanza di amerigo
	 * gestendo la singola creazione del task 
	 */
	private Amerigo(Context context, AmerigoEventListener listener) {	
		this.context = context;
		this.listener = listener;
	}
	
	private Amerigo(Context context) {	
		this.context = context;
		this.resultsItems = null;
	}
	
	/**
	 * Restituisce l'istanza di amerigo.
	 * @param c Contesto dell'activity/application chiamante
	 * @return Istanza corrente di amerigo
	 * NB: Si e' stabilito che abbia bisogno di un listener, che va
	 * dunque settato con setListener()
	 */
	public static Amerigo getInstance(Context c) {
		// This is not synchronized. getSuggestedElements casts the stored context to Activity, so
		// the first caller must pass an Activity; a later Activity replaces it, so a destroyed
		// screen is not kept.
		if (amerigo == null)
			amerigo = new Amerigo(c);
		else if (c instanceof Activity)
			amerigo.context = c;
		
		return amerigo;
	}
	
	/**
	 * Setta il listener che Amerigo utilizzera' per comunicare
	 * il termine della task.
	 * @param l Listener che caratterizza l'Activity/Application 
	 * chiamante
	 */
	public void setListener(AmerigoEventListener l) {
		// Parked results are delivered once and then dropped. A null or empty list is never
		// delivered.
		this.listener = l;
		
		// Ma c'e' qualche task da caricare?
		if (resultsItems != null && resultsItems.size() > 0) {
			// Si, lo carico e lo faccio ritornare al listener
			// dal quale pare provenire la richiesta
			l.onResultsRetrieved(resultsItems);
			
			/* una volta effettuato l'onResultsRetrieved, posso
			 * azzerare la lista di elementi in cache di Amerigo
			 * poiche' il listener ha settato i valori nelle
			 * proprie liste (ArrayAdapter...)
			 */
			resultsItems = null; 
		}
	}
	
	/**
	 * Rimuove il listener associato ad Amerigo.
	 * I risultati successivi vengono tenuti in resultsItems
	 * finche' non viene settato un nuovo listener.
	 */
	public void removeListener() {
		this.listener = null;
	}
	
	
	/**
	 * Avvia l'algoritmo di Amerigo di base, successivamente,
	 * quando sara' necessario, effettuera' il refresh dei
	 * risultati.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadAmerigoResults() {
		Log.e(TAG, "loadAmerigoResults");
		
		// A finished or still PENDING task is replaced straight away. A running task is cancelled
		// and restarted only when the inputs changed since the last calculation.
		if (amerigoAsyncTask == null || !isAmerigoRunning()) {
			Log.e(TAG, "loadAmerigoResults: amerigoAsyncTask == null --> " + Boolean.toString(amerigoAsyncTask == null) +" !isAmerigoRunning() --> " + (!isAmerigoRunning()) + "");

			amerigoAsyncTask = new AmerigoAsyncTask();
			// executeOnExecutor runs the task on the thread pool, so it is not queued behind other
			// AsyncTasks on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				amerigoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			else
				amerigoAsyncTask.execute();
		}
		else {
			// Se e' necessario calcolare di nuovo i consigli
			if (isNeededToCalculate()) {
				amerigoAsyncTask.cancel(true);
				amerigoAsyncTask = new AmerigoAsyncTask();
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					amerigoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				else
					amerigoAsyncTask.execute();
			}
		}
	}
	
	/**
	 * Forza l'aggiornamento di Amerigo.
	 */
	public void updateAmerigoResults() {
		needToBeUpdated = true;
		// Dropping the reference always starts a new task. A task still running is cancelled, so
		// its older results do not reach the listener.
		if (amerigoAsyncTask != null)
			amerigoAsyncTask.cancel(true);
		amerigoAsyncTask = null;
		loadAmerigoResults();
	}
	
	
	/**
	 * Controlla se Amerigo e' in esecuzione.
	 * @return <b>true</b>: Amerigo e' in esecuzione <br>
	 * 		   <b>false</b>: altrimenti
	 */
	public boolean isAmerigoRunning() {
		return (amerigoAsyncTask != null && amerigoAsyncTask.getStatus() == AsyncTask.Status.RUNNING);
	}
	
	/**
	 * Stoppa Amerigo, se e' in esecuzione
	 */
	public void stopAmerigo() {
		// cancel(true) interrupts doInBackground, and onPostExecute is then skipped. The single
		// location update request is also withdrawn.
		if (amerigoAsyncTask != null && !amerigoAsyncTask.isCancelled()) {
			amerigoAsyncTask.cancel(true);
			
			if (locationFinder != null)
				locationFinder.unregisterReceiverSingleUpdate();
		}
	}
	
	
	/**
	 * Prima di prendere i risultati bisogna:
	 * 		1) Prendere:
	 * 			- Posizione
	 * 			- Stagione
	 * 			- Meteo
	 * 			- Filtri di ricerca
	 * 		2) Processare questi dati
	 * 		3) Lanciare la query
	 * 		4) Raffinare i risultati in base a:
	 * 				- Periodo di apertura
	 * 				- Periodo consigliato (Amerigo)
	 * 				- Opzione special/vetrofania
	 * 				- Stagione consigliata
	 * 				- Meteo consigliato
	 */
	
	/**
	 * Ottiene l'elenco dei consigli suggeriti da Amerigo e seleziona solamente
	 * quelli aperti (secondo periodi di apertura normale e speciale)
	 * @return Lista di <ItemChildren> per i quali Amerigo suggerisce una visita
	 */
	protected List<ItemChildren> getSuggestedElements() {
		// This runs on the AsyncTask background thread. When the inputs are unchanged it returns
		// the cached lastResults, which may be null.
		Log.d(TAG, "getSuggestedElements");
		
		/* Trovo la posizione dell'utente (posiziona 'userLatitude' e 'userLongitude
		 * su una posizione valida)
		 */
		setUserPosition();
		
		boolean isTablet = ScreenUtils.isTablet(context);
		
		// Algoritmo di Amerigo vero e proprio
		if (isNeededToCalculate()) {
			Log.d(TAG, "Last Results null? " + (lastResults == null));
			Log.d(TAG, "lastUsedLocation null?" + (lastUsedLocation == null));
			Log.d(TAG, "lastWeatherCondition null?" + (lastWeatherCondition == null));
			Log.d(TAG, "needToBeUpdated?" + needToBeUpdated);
			
			// The inputs are stored before querying, so the next isNeededToCalculate() compares
			// against this run.
			lastUsedLocation = userLocation;
			lastWeatherCondition = ((General)context.getApplicationContext()).weatherDefinedByUser;
			lastRootIDs = false;
			
			Log.d(TAG, "Lat, Lon UTENTE: " + userLatitude + ", " + userLongitude);
			
			time = System.currentTimeMillis();
			
			// Recupero il mezzo lato in km del quadrato entro il quale cercare
			double halfSideKm = ((General) context.getApplicationContext()).getHalfSideAmerigoSquare();
			List<AmerigoResult> values = null;
			
			float mapDiagonal = calculateMapDiagonal();		
			
			// Il quadrato viene raddoppiato finche' non si hanno abbastanza risultati
			while ((values == null || values.size() < ((General) context.getApplicationContext()).getMinNumberResultsAmerigoQuery()) 
						&& (halfSideKm <= mapDiagonal)) {
				Log.d(TAG, "halfSideKm " + halfSideKm);
				
				// Recupero latitudine e longitudine dei punti che delineano
				// il quadrato
				setSquareFromPosition(halfSideKm);
				
				AmerigoPrefHelper prefHelper = new AmerigoPrefHelper(context);
				
				//prendo i root_id dalle preferenze
				int[] root_id = prefHelper.getRootIDs();
				
				lastRootIDs = true;
				
				
				if (root_id!=null) {
					for (int id : root_id) {
						Log.e(TAG, "--> ID: " + id);
					}
				}
				
				// Opening from a notification (extra "n_from") wins over the saved categories.
				// Only the root ID last stored by LocalizedNotificationManager is queried.
				if (((Activity)context).getIntent().hasExtra("n_from")) {
					
					int rootID = LocalizedNotificationManager.getLastRootID(context);
					values = AmerigoResult.getAmerigoItemChildren(context, rootID, topRightLatitude, 
						bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
				}
				else if (root_id != null && isTablet && root_id.length > 0 && root_id.length < 6) {
					Log.e(TAG, "Amerigo per tablet - rootIDS: " + root_id.length);
					
					// si recuperano tutti gli elementi tranne quelli selezionati
					values = AmerigoResult.getAmerigoItemChildrenExcept(context, root_id, topRightLatitude, 
							bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
				}
				else if (root_id != null && !isTablet && root_id.length > 0) {
					Log.e(TAG, "Amerigo per smartphone - rootIDS: " + root_id.length);
					
					values = AmerigoResult.getAmerigoItemChildren(context, root_id[0], topRightLatitude, 
							bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
				}
				else { // Nessuna categoria utilizzabile selezionata, recupero tutto
					values = AmerigoResult.getAmerigoItemChildren(context, topRightLatitude, 
																  bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
				}
				
				halfSideKm *= 2;
			}
			
			Log.d(TAG, "N° RISULTATI QUERY AMERIGO: " + values.size());
			Log.d(TAG, "Angolo in ALTO a DX: " + topRightLatitude + ", " + topRightLongitude);
			Log.d(TAG, "Angolo in BASSO a SX: " + bottomLeftLatitude + ", " + bottomLeftLongitude);
			
			// Ordinamento per distanza dall'utente
			Collections.sort(values, new DistanceAmerigoResultComparator());
			
			long totalTimeSelection = System.currentTimeMillis() - time;
			Log.d(TAG, "TEMPO QUERY + ORDINAMENTO: " + totalTimeSelection);
			
			final List<ItemChildren> itemChildrenValues = new ArrayList<ItemChildren>();
			
			int counter = 0;
			String[] stringIDs;
			// The array is sized min(size, 100) and filled from the distance-sorted list. With 250
			// results, only the 100 nearest IDs are loaded and ranked.
			if (values.size() >= MAX_NUM_EVALUATED_ELEMENTS)
				stringIDs = new String[MAX_NUM_EVALUATED_ELEMENTS];
			else
				stringIDs = new String[values.size()]; 
				
			for (AmerigoResult res : values) {
				// Bisogna scegliere i primi/primo elemento/i
				if (counter < MAX_NUM_EVALUATED_ELEMENTS) {
					stringIDs[counter] = ""+(int)res.id;
					counter++;
				}
				else {
					break;
				}
			}
			
			List<ItemChildren> results = ItemChildren.getItemChildren(context, stringIDs);
			// the database gives them in its own order: back to the order by distance
			final List<String> byDistance = Arrays.asList(stringIDs);
			Collections.sort(results, new Comparator<ItemChildren>() {
				@Override
				public int compare(ItemChildren a, ItemChildren b) {
					return byDistance.indexOf("" + a.getId()) - byDistance.indexOf("" + b.getId());
				}
			});
			
			long finalTimeSelection = System.currentTimeMillis() - time;
			Log.d(TAG, "TEMPO DOPO PRELIEVO ITEMCHILDREN: " + finalTimeSelection);
			
			// E assegno loro un valore di priorita
			lastResults = assignPriority(results);
			
			return lastResults;
		}
		else {
			Log.e(TAG, "Calcolo di Amerigo NON necessario. Restituisco i risultati vecchi");
			return lastResults;
		}
	}
	
	private long time; // Misura del tempo
	
	
	/**
	 * Definisce il vantaggio di un elemento rispetto ad un altro secondo
	 * l'algoritmo di Amerigo.
	 * Complessita': O(n)
	 * @param listItemChildren Elenco degli item recuperati dal database perche'
	 * rientranti dentro il quadrato definito attorno all'utente
	 */
	private List<ItemChildren> assignPriority(List<ItemChildren> listItemChildren) {
		List<Pair<Double, ItemChildren>> toReturn = new ArrayList<Pair<Double, ItemChildren>>();
		
		DateTimeUtils instance = DateTimeUtils.getInstance(context);
		int currentSeason = instance.getCurrentSeason(context.getApplicationContext());
		
		Log.d(TAG, "STAGIONE CORRENTE: " + currentSeason);
		
		// Priorita in base alla distanza
		double distancePriority = (double)1/(double)(listItemChildren.size());
		
		ExtraFields.WeatherCondition weather = 
				((General)context.getApplicationContext()).weatherDefinedByUser;
		
		Log.d(TAG, "Meteo definito dall'utente: " + weather);
		
		instance = DateTimeUtils.getInstance(context);
		int currentHour = instance.getCurrentHours();
		
		int counter = 0;
		for (ItemChildren ic : listItemChildren) {
			double priority;
			
			Log.v(TAG, ic.getTitle());
			
			/* E' aperto ad ora selezionata, oppure non ha un orario
			 * di apertura definito (ad ora selezionata)
			 */
			if (ic.isOpen(context)) {
				// Priorita' definita nel database
				priority = ic.getAmerigoPriority();
				
				// Ha un periodo di apertura definito
				if (ic.hasOpeningPeriod()) {
					Log.v(TAG, "Ha periodo di apertura");
					
					priority += PRIORITY_OPENING_PERIOD_DEFINED;
				}
				
				// E' uno sponsorizzato (special o vetrofania)
				if (ic.isSponsored()) {
					Log.v(TAG, "E' sponsorizzato");
					
					priority += PRIORITY_FEATURED;
				}
				
				if (ic.hasExtraFields()) {
					// Devo controllare la stagione e il meteo
					// 1) Stagione
					if (ic.getExtraFields().isInSuggestedSeason(currentSeason)) {
						Log.v(TAG, "E' in stagione consigliata: ");
						
						priority += PRIORITY_IN_SUGGESTED_SEASON;
					}
					
					// 2) Meteo
					if (weather != ExtraFields.WeatherCondition.WEATHER_NOT_DEFINED   
						&& ic.getExtraFields().isInSuggestedWeather(weather)) {
						Log.v(TAG, "E' in meteo consigliato");
						
						priority += PRIORITY_WEATHER_SUGGESTED;
					}
				}
				
				// Controllo orario
				if (ic.isInAmerigoHours(currentHour)) {
					Log.v(TAG, "E' nelle ore consigliate di Amerigo");
					
					priority += PRIORITY_IN_AMERIGO_HOURS;
				}
				
				// Infine la distanza: gli elementi sono gia' ordinati per distanza crescente
				priority += (listItemChildren.size() - counter)*distancePriority;
				Log.v(TAG, "Priorità dovuta a distanza: " + (listItemChildren.size() - counter)*distancePriority);
				
				Pair<Double, ItemChildren> couple = new Pair<Double, ItemChildren>(priority, ic);
				
				toReturn.add(couple);
				Log.v(TAG, ic.getTitle() + " priorità: " + priority);
			}
		
			// The index advances for closed items too, so a dropped item still uses up a distance
			// rank.
			counter++;
		}
		
		// Prima di restituire il risultato vanno ordinati...
		// Ordinamento decrescente per priorita'
    	Collections.sort(toReturn, new PriorityItemChildrenComparator());
		    	
    	listItemChildren = new ArrayList<ItemChildren>();
    	int numberAdded = 0;
    	
    	for (Pair<Double, ItemChildren> p : toReturn) {
    		
    		listItemChildren.add(p.second);
    		
    		// At most 20 items are returned, in descending priority.
    		if (++numberAdded == MAX_NUM_SUGGESTED_ELEMENTS)
    			break;
    	}
    	
		long totalTime2 = System.currentTimeMillis() - time;
		Log.d(TAG, "TEMPO TOTALE AMERIGO: " + totalTime2);
    	
		return listItemChildren;
	}
	
	/**
	 * Any single true term forces a new calculation. Coordinates are compared with exact double
	 * equality, so even a tiny change in the fix counts as moved. lastUsedLocation is tested for
	 * null before it is dereferenced.
	 */
	private boolean isNeededToCalculate() {
		return
			// Se e' stato effettuato un cambiamento nel meteo
			(lastWeatherCondition != ((General)context.getApplicationContext()).weatherDefinedByUser) 
			// Non ho posizione
			|| (lastUsedLocation == null) 
			// oppure se ho la posizione ma e' cambiata
			|| (userLocation != null && lastUsedLocation.getLatitude() != userLocation.getLatitude()) 
			|| (userLocation != null && lastUsedLocation.getLongitude() != userLocation.getLongitude())
			|| (lastResults == null)
			|| (lastRootIDs)
			|| needToBeUpdated;
	}
	
	private LocationFinder locationFinder; 
	
	/**
	 * Normalizza verso una qualsiasi posizione valida.
	 * L'unica cosa che bisogna mettere a posto e' la posizione corrente,
	 * i RadioButton della stagione e quelli del meteo hanno dei valori 
	 * default che possono andare bene comunque.
	 */
	private void setUserPosition() {
		// A new LocationFinder is created whenever an update is forced. Registering this object as
		// its listener means a later fix re-runs the algorithm through onLocationChanged.
		if (userLocation == null || needToBeUpdated) {
			Log.e(TAG, "setUserPosition - userLocation == NULL");
			locationFinder = new LocationFinder(context);
			locationFinder.addListener(this);
			
			userLocation = locationFinder.getLastBestLocation(true);
		}
		else {
			Log.e(TAG, "setUserPosition - userLocation già presente");
		}
		
		// Without a fix, or outside the app area, the default coordinates are used. userLocation
		// itself is not changed here.
		if (userLocation == null) {
			Log.e(TAG, "userLocation == NULL");
			userLatitude = ((General)context.getApplicationContext()).getDefaultLatitude();
			userLongitude = ((General)context.getApplicationContext()).getDefaultLongitude();
		}
		else {
			userLatitude = userLocation.getLatitude();
			userLongitude = userLocation.getLongitude();
			// Controllo che sono in APP AREA, se no mi posiziono su quella di default
			if (!LocationFinder.isInAppArea(context, userLatitude, userLongitude)) {
				Log.e(TAG, "Non è in AREA APP");
				userLatitude = ((General)context.getApplicationContext()).getDefaultLatitude();
				userLongitude = ((General)context.getApplicationContext()).getDefaultLongitude();
			}
		}
	}
	
	
	/**
	 * Converts km to degrees at 110.567 km per degree, so 5 km gives about 0.0452°. The same delta
	 * is applied to longitude. After the swaps, bottom-left is less than or equal to top-right on
	 * both axes.
	 */
	private void setSquareFromPosition(double halfSideKm) {
		// In realta' dovremmo prendere l'apotema del quadrato (ma poi sminchia 'sta cosa che considero la Terra sferica)
		
		double latitudeToKm = 110.567; // (km per grado)
		
		// so che il delta e': h_adjacent = h / (latitudeToKm)
		double delta = halfSideKm / latitudeToKm;
		
		
		// Il punto in alto a destra..e' quello dell'adiacenza + delta
		topRightLatitude = userLatitude + delta;
		bottomLeftLatitude = userLatitude - delta;
		
		bottomLeftLongitude = userLongitude + delta;
		topRightLongitude = userLongitude - delta;
		
		if (topRightLatitude < bottomLeftLatitude) {
			double temp = topRightLatitude;
			topRightLatitude = bottomLeftLatitude;
			bottomLeftLatitude = temp;
		}
		
		if (bottomLeftLongitude > topRightLongitude) {
			double temp = bottomLeftLongitude;
			bottomLeftLongitude = topRightLongitude;
			topRightLongitude = temp;
		}
	}
	
	
	/**
	 * Distanza in km tra l'angolo in basso a sx e quello in alto a dx della mappa.
	 */
	private float calculateMapDiagonal() {
		double mapLatitudeBottom = ((General)context.getApplicationContext()).getBottomLeftLatitude();
		double mapLongitudeBottom = ((General)context.getApplicationContext()).getBottomLeftLongitude();
		double mapLatitudeTop = ((General)context.getApplicationContext()).getRightTopLatitude();
		double mapLongitudeTop = ((General)context.getApplicationContext()).getRightTopLongitude();
		
		Location bottom = new Location("left");
		bottom.setLatitude(mapLatitudeBottom);
		bottom.setLongitude(mapLongitudeBottom);
		
		Location top = new Location("right");
		top.setLatitude(mapLatitudeTop);
		top.setLongitude(mapLongitudeTop);
		
		// distanceTo returns metres, so dividing by 1000 gives km.
		float f=bottom.distanceTo(top);
		return f/1000;
	}
	
	/**
	 * Classe che definisce l'AsyncTask per la ricerca degli items consigliati
	 * da Amerigo.
	 */
	protected class AmerigoAsyncTask extends AsyncTask<Void, Void, List<ItemChildren>> {
		
		@Override
		protected  List<ItemChildren> doInBackground(Void... params) {
			return getSuggestedElements();
		}
		
		@Override
		protected void onPostExecute(List<ItemChildren> itemsChildren) {
			// A cancelled task delivers nothing. Only a completed task clears needToBeUpdated.
			// Without a listener the result is parked in resultsItems even when it is null or
			// empty.
			if (!isCancelled()) {
				if (listener != null) {
					if (itemsChildren != null && itemsChildren.size() != 0) {
						Amerigo.this.listener.onResultsRetrieved(itemsChildren);
					}
					else
						Amerigo.this.listener.onRetrieveError();
				}
				else {
					resultsItems = itemsChildren;
				}
				
				needToBeUpdated = false;
			}
		}
	}
	
	
	/* ****************************************************************************** */
	/* *** COMPARATORI PER ORDINAMENTO ********************************************** */
	/* ****************************************************************************** */
	
	class PriorityItemChildrenComparator implements Comparator<Pair<Double, ItemChildren>> {
		/**
		 * The order is reversed, so higher priority sorts first. Equal priorities return 0.
		 */
		public int compare(Pair<Double, ItemChildren> lhs, Pair<Double, ItemChildren> rhs) {
			// Priorita' maggiore prima
			if (lhs.first.doubleValue() == rhs.first.doubleValue())
				return 0;
			
			return lhs.first < rhs.first ? 1 : -1;
		}
	}
	
	class DistanceAmerigoResultComparator implements Comparator<AmerigoResult> {
		public DistanceAmerigoResultComparator() {
			// This constructor overwrites userLocation with the normalized coordinates, which are
			// the default ones when there was no fix or the fix was outside the app area. Later
			// checks and onLocationChanged start from this object.
			userLocation = new Location("user");
			userLocation.setLatitude(userLatitude);
			userLocation.setLongitude(userLongitude);
		}
		
		@Override
		public int compare(AmerigoResult lhs, AmerigoResult rhs) {
			if (userLocation == null) {
				Log.d(TAG, "compare - userPosition == null");
			}
			else {
				// -1 marks a distance not yet computed. The distance is computed once, in metres,
				// and cached on the result for later comparisons.
				if (lhs.distance == -1.0f) {
					// E' nodo "vecchio", senza distanza tra se e l'utente...
					lhs.distance = 1000.0f;
					
					Location lhsLocation = new Location("lhs");
					lhsLocation.setLatitude(lhs.latitude);
					lhsLocation.setLongitude(lhs.longitude);
					
					float distanceLhs = userLocation.distanceTo(lhsLocation);
					
					lhs.distance = distanceLhs;
				}
				
				if (rhs.distance == -1.0f) {
					// E' nodo "vecchio", senza distanza tra se e l'utente...
					rhs.distance = 1000.0f;
					
					Location rhsLocation = new Location("rhs");
					rhsLocation.setLatitude(rhs.latitude);
					rhsLocation.setLongitude(rhs.longitude);
					
					float distanceRhs = userLocation.distanceTo(rhsLocation);
					
					rhs.distance = distanceRhs;
				}
				
				
				// Negativi se inferiori
				if (lhs.distance - rhs.distance < 0)
					return -1;
				else if (lhs.distance - rhs.distance == 0)
					return 0;
				else
					return 1;
			}
			
			return 0;
		}
	}
	

	/* ****************************************************************************** */
	/* *** LOCATION LISTNER ********************************************************* */
	/* ****************************************************************************** */
	
	@Override
	public void onLocationChanged(Location location) {
		Log.e("Amerigo", "onLocationChanged");
		// Aggiorno la posizione dell'utente appena recuperata
		// e rilancio l'algoritmo
		this.userLocation = location;
		
		// locationFinder is set before this listener is registered, so it is not null here.
		// Removing the listener stops further updates from triggering repeated recalculations.
		locationFinder.removeListener(this);
		
		loadAmerigoResults();
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.e("Amerigo", "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d("Amerigo", "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d("Amerigo", "onStatusChanged");
	}
	
}

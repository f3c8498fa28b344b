package com.calteren.wamiAPP.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.TwoWayView;
import com.calteren.wamiAPP.adapter.WeatherAdapter;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;
import com.calteren.wamiAPP.weather.WeatherCityJson;
import com.calteren.wamiAPP.weather.YahooWeatherCity;
import com.calteren.wamiAPP.weather.YahooWeatherHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.ClientProtocolException;

import settings.General;

/**
 * Fragment in cui vengono visualizzati i vari luoghi in cui possono visualizzare
 * le condizioni meteo.
 * 
 */
public class WeatherListFragment extends ListFragment 
								 implements AdapterView.OnItemClickListener, View.OnTouchListener {
	
	private static final String TAG = "WeatherListFragment",
	
								URL_YAHOO_WEATHER = "http://weather.yahooapis.com/forecastrss",
								CELSIUS_DEGREE_UNIT = "&u=c",
								FAHRENHEIT_DEGREE_UNIT = "&u=f";
	
	protected OnWeatherCityClickListener listener;
	protected ListView listView;
	protected TwoWayView hListView;
	protected ArrayList<WeatherCityJson> cities;
	protected ArrayList<YahooWeatherCity> weatherList;
	protected View view;
	protected DownloadCityWoeidAsyncTask cityWoeidAsyncTask;
	protected DownloadYahooWeatherAsyncTask yahooAsyncTask;
	protected TextView errorHeader;
	protected boolean isCelsiusDegreeUnit = true;
	
	
	/**
	 * Implementato dagli containers con i listener per l'evento onClick
	 * sugli elementi della listview.
	 */
    public interface OnWeatherCityClickListener {
        /**
         * Evento generato quando si effettua un onClick sugli elementi
         * della listview
         * 
         * @param city il luogo selezionato
         */
        public void onWeatherCityClick(YahooWeatherCity city);
    }
	
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        setRetainInstance(true);
        view = inflater.inflate(R.layout.weather_list_fragment, container, false);
        
        if (savedInstanceState != null) {
        	// Recupero dal onSavedInstanceState attraverso il parametro del metodo.
        	Log.d(TAG, "Prelievo da onSaveInstanceState");
        	setVisibilityProgressLoading(view, false);
        }
        
        if (hasWeatherData())
    		updateView();
        
        Button celsiusButton = (Button) view.findViewById(R.id.btn_weather_celsius);
        celsiusButton.setOnTouchListener(this);
        
        Button fahrenheitButton = (Button) view.findViewById(R.id.btn_weather_fahrenheit);
        fahrenheitButton.setOnTouchListener(this);
        
        return view;
    }

	
	@Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    }
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		Button btn = 
				isCelsiusDegreeUnit ? 
				(Button)getView().findViewById(R.id.btn_weather_celsius) : 
				(Button)getView().findViewById(R.id.btn_weather_fahrenheit);
				
		btn.setPressed(true);
	}

	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        if (!(activity instanceof OnWeatherCityClickListener))
        	throw new ClassCastException(activity.toString() 
        			+ " must implement .OnWeatherCityClickListener");
    	
        this.listener = (OnWeatherCityClickListener) activity;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        
        // Configuro la lista
        setList();
    }
    
    
    @Override
    public void onStop() {
    	super.onStop();
    	
    	if(cityWoeidAsyncTask != null && !cityWoeidAsyncTask.isCancelled())
    		cityWoeidAsyncTask.cancel(true);
    	if(yahooAsyncTask != null && !yahooAsyncTask.isCancelled())
    		yahooAsyncTask.cancel(true);
    }
    
    
    /**
     * Metodo utilizzato dal container del fragment per scaricare i dati di tipo weather.
     * Tale metodo viene utilizzato per far partire l'AsyncTask.
     */
    public void downloadWeather() {
    	setHeaderView();
    	
    	if (Utilities.checkNetworkConnectionNoToast(getActivity())) {
            // Avvio AsyncTask per scaricare i woeid(cityId)
            cityWoeidAsyncTask = new DownloadCityWoeidAsyncTask();
            cityWoeidAsyncTask.execute();
        }
        else {
        	Log.d(TAG, "DownloadWeather - Connessione assente");
        	// Nascondo i pulsanti dei gradi C e F
        	((LinearLayout) view.findViewById(R.id.ll_weather_degree_unit_select))
        						.setVisibility(View.GONE);
        	// Tolgo il progressBar del caricamento.
            setVisibilityProgressLoading(getView(), false);
            // Messaggio di errore.
            errorHeader.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Metodo utilizzato dal container per il refresh della lista, nel caso di errore
     * di connessione e successivamente ricaricamento.
     */
    public void refresh() {
    	setHeaderView();
    	updateView();
    }
    
    
    /**
     * Metodo che viene chiamato per settare l'header view nella ListView.
     */
    private void setHeaderView() {
    	Log.d(TAG, "setHeaderView");
    	if(errorHeader == null) {
    		View header = getActivity().getLayoutInflater().inflate(
    				R.layout.error_header_view, null);
        	errorHeader = (TextView)header.findViewById(R.id.txtView_errore_header);
        	errorHeader.setText(R.string.net_err);
        	errorHeader.setVisibility(View.GONE);
        	
        	if(listView != null) {
        		Log.d(TAG, "Aggiunta header");
        		listView.addHeaderView(header);
        		setAdapter(null);
        	}
        	else {
        		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.ll_header);
        		ll.addView(header);
        	}
    	}
    	else
    		errorHeader.setVisibility(View.GONE);
    }
    
    
    /**
     * Metodo che controlla se c'è la lista di weather delle varie città precedentemente scaricati.
     * 
     * @return true se la lista contiene almeno un elemento
     */
    public boolean hasWeatherData() {
    	return weatherList != null && weatherList.size() > 0;
    }
    
    
    /**
     * Regola se è visibile o meno il layout di loading
     * della pagina.
     * 
     * @param view la view di riferimento cui va eseguito l'operazione.
     * @param visible true per rendere visibile, falso per invisibile.
     */
    protected static void setVisibilityProgressLoading(View view, boolean visible) {
    	LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_loading);
    	if(visible)
    		ll.setVisibility(View.VISIBLE);
    	else
    		ll.setVisibility(View.GONE);
    }
    
    
    /**
     * Imposta la lista . Se il tablet è settato per la modalità
     * landscape allora la lista viene mostrata in mod orizzontale.
     */
    private void setList() {
    	Log.i(TAG, "setList");
    	
    	listView = getListView();
    	
    	if(listView.getVisibility() == View.GONE) {
    		Log.i(TAG, "In orizzontale");
    		listView = null;
    		hListView = (TwoWayView) getView().findViewById(R.id.horizontalList);
    	}
    	else
    		listView.setOnItemClickListener(this);
    	
        if (hasWeatherData())
    		setVisibilityProgressLoading(getView(), false);
    }
    
    
    /**
     * Aggiorna la vista della lista.
     */
    protected void updateView() {
    	Log.d(TAG, "updateView");
    	
    	boolean isTablet = false;
    	
    	if(hListView != null) {
    		isTablet = true;
    	}
    	
    	WeatherAdapter adapter = new WeatherAdapter(getActivity(),  
                												R.layout.weather_list_item, 
                												weatherList,
                												isTablet);
    	setAdapter(adapter);
    }
    
    
    /**
     * Configura la lista con il nuovo adapter
     * 
     * @param adapter
     */
    private void setAdapter(WeatherAdapter adapter) {
    	if(listView != null)
    		setListAdapter(adapter);
    	else {
    		if(adapter == null)
    			hListView.setAdapter(
    					new WeatherAdapter(getActivity(), 
    										R.layout.weather_list_item, 
    										new ArrayList<YahooWeatherCity>(),
    										true));
    		else
    			hListView.setAdapter(adapter);
    	}
    }
    
    
    /**
     * Pulisce la lista.
     */
    private void cleanList() {
    	setAdapter(null);
    	
    	if(listView == null || listView.getVisibility() == View.GONE)
    		hListView.setAdapter(null);
    }
    
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.d(TAG, "onListItemClick - Position: " + position);
    }
    
    
    /**
     * Evento scaturito dal click sull'elemento
     * della lista.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, 
							long arg3) {
    	Log.d(TAG, "onItemClick - Position: " + position);
    	
    	Utilities.performHapticFeedBack(getActivity(), view);
    	
    	listener.onWeatherCityClick(
    			(YahooWeatherCity) adapterView.getItemAtPosition(position));
    }
    
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	// the buttons are unclickable until the cities are known
    	if (!v.isClickable())
    		return true;
    	Utilities.performHapticFeedBack(getActivity(), v);
    	
    	Button btn;
    	if(v.getId() == R.id.btn_weather_celsius) {
    		if(isCelsiusDegreeUnit)
    			return true;
    		
    		btn = (Button) getView().findViewById(R.id.btn_weather_fahrenheit);
    		btn.setPressed(false);
    		
    		isCelsiusDegreeUnit = true;
    	}
    	else {
    		if(!isCelsiusDegreeUnit)
    			return true;
    		
    		btn = (Button) getView().findViewById(R.id.btn_weather_celsius);
    		btn.setPressed(false);
    		
    		isCelsiusDegreeUnit = false;
    	}
    	
    	v.setPressed(true);
    	
    	/* 
    	 * Se si clicca su uno dei 2 pulsanti di temperatura (celsius / fahrenheit)
    	 * vuol dire che bisogna scaricare nuovi dati della lista meteo.
    	 * Cancello quindi la lista e faccio ripartire l'AsyncTask per il download
    	 * dei dati.
    	 */
    	cleanList();
    	
    	if(yahooAsyncTask != null && yahooAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
    		yahooAsyncTask.cancel(true);
    	
    	yahooAsyncTask = new DownloadYahooWeatherAsyncTask();
		yahooAsyncTask.execute(cities);
    	
		return true;
	}
    
    
    /**
     * La seguente task si occupa di scaricare i vari dati meteo delle città
     * in base ai cityId (woeid) precedentemente ottenuti dalla
     * classe {@link WeatherCityJson}
     * 
     */
    protected class DownloadYahooWeatherAsyncTask
    					extends AsyncTask<ArrayList<WeatherCityJson>, Void, ArrayList<YahooWeatherCity>> {
    	
    	private Response response = null;
    	
    	@Override
        protected void onPreExecute() {
    		setVisibilityProgressLoading(view, true);
    	}
    	
    	
        @Override
        protected ArrayList<YahooWeatherCity> doInBackground(ArrayList<WeatherCityJson>... params) {
        	// Filled here and handed to the list only in onPostExecute, on the UI thread.
        	ArrayList<YahooWeatherCity> downloaded = new ArrayList<YahooWeatherCity>();
        	
        	for (WeatherCityJson woeid : params[0]) {
        		// Istanzio un oggetto client http per effettuare la connessione
        		OkHttpClient httpclient = new OkHttpClient();
        		
        		// Configurazione per url
        		String url = "https://query.yahooapis.com/v1/public/yql" +
    	                "?format=xml" +
    	                "&q=";
        		String query = URLEncoder.encode(
            			"SELECT * FROM weather.forecast " +
            			"WHERE u='" + (isCelsiusDegreeUnit ? "c" : "f") + "' " +
            			"AND woeid = '" + woeid.getCityId() + "'");
	            url += query;
	            
	            // Configurazione unità di misura gradi
	            if(isCelsiusDegreeUnit)
	            	url += CELSIUS_DEGREE_UNIT;
	            else
	            	url += FAHRENHEIT_DEGREE_UNIT;
        		
            	Log.d(TAG, "Download da: " + url);
                try {
                	Request request = new Request.Builder()
							                .url(new URL(url))
							                .build();
                	
                	response = httpclient.newCall(request).execute();
                	
                	YahooWeatherCity weather = handleYahooResponse();
                	if(weather != null) {
                		Log.d(TAG, weather.toString());
                		downloaded.add(weather);
                	}
                }
                catch (ClientProtocolException e) {
                    e.printStackTrace();
                } 
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (IllegalStateException e) {
                	e.printStackTrace();
                }
                catch (NullPointerException npe) {
                	npe.printStackTrace();
                }
        	}
        	
        	return downloaded;
        }
        
        
        @Override
        protected void onPostExecute(ArrayList<YahooWeatherCity> result) {
        	weatherList = result;
        	if (result != null && result.size() > 0)
        		updateView();
        	else if (errorHeader != null)
        		errorHeader.setVisibility(View.VISIBLE);
        	
        	setVisibilityProgressLoading(view, false);
        }
        
        
        /**
         * Gestisce la risposta da parte di Yahoo.
         * 
         * @return il contenuto della risposta da parte di Yahoo
         * @throws IOException 
         */
        private YahooWeatherCity handleYahooResponse() throws IOException {
            InputStream is;
            YahooWeatherCity city = null; 
            
            if(response.isSuccessful()) {
	            is = response.body().byteStream();
	            if(is == null) {
	                Log.d(TAG, "Risposta da Yahoo vuota");
	            } 
	            else {
	            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	            	try {
	                    DocumentBuilder db = factory.newDocumentBuilder();
	                    city = YahooWeatherHelper.parserYahooWeatherInfo(db.parse(is));
	            	}
	            	catch (Exception e) {
	                    Log.e(TAG, "Parser data error");
	            	}
	            }
            }
            else
            	Log.d(TAG, "DownloadYahooWeatherAsyncTask - Codice HTTP: " + response.code());
            
            return city;
        }
    }
    
    
    /**
     * La seguente task si occupa di scaricare l'elenco JSON delle città
     * per cui è possibile ottenere la condizione meteo. I dati scaricati
     * sono all'interno di {@link WeatherCityJson}.
     */
    protected class DownloadCityWoeidAsyncTask 
					extends AsyncTask<Void, Void, ArrayList<WeatherCityJson>> {
    	
    	@Override
        protected void onPreExecute() {
    		setVisibilityProgressLoading(view, true);
    		
    		Button celsiusButton = (Button) getView().findViewById(R.id.btn_weather_celsius);
        	celsiusButton.setClickable(false);
        	
        	Button fahrenheitButton = (Button) getView().findViewById(R.id.btn_weather_fahrenheit);
        	fahrenheitButton.setClickable(false);
    	}
    	
    	
    	@Override
        protected  ArrayList<WeatherCityJson> doInBackground(Void... params) {
        	String url =  ((General)getActivity().getApplication()).getWeatherCityJSON();
        	InputStream is = null;
        	
        	// Istanzio un oggetto client http per effettuare la connessione
        	OkHttpClient httpclient = new OkHttpClient();
        	
        	Response response;
        	
        	cities = new ArrayList<WeatherCityJson>();
        	
            try {
            	Log.d(TAG, "Download città meteo: " + url);
            	
            	Request request = new Request.Builder()
						                .url(new URL(url))
						                .build();
                
                response = httpclient.newCall(request).execute();
	            
                if(response.isSuccessful()) {
		            // Ottengo la risposta e ne ricevo il contenuto dell'entità
	                is = response.body().byteStream();
	                if(is == null) {
	                	Log.d(TAG, "WeatherCityJson == NULL");
	                } 
	                else {
	                	Log.d(TAG, "Download WeatherCityJson avvenuto con successo");
	                	
	                	InputStreamReader reader = new InputStreamReader(is);
	                	
	                	Type listType = new TypeToken<ArrayList<WeatherCityJson>>(){}.getType();
	                	cities = new Gson().fromJson(reader, listType);
	                	
	                	reader.close();
			            is.close();
	                }
                }
                else
                	Log.d(TAG, "DownloadCityWoeidAsyncTask - Codice HTTP: " + response.code());
            }
        	catch (ClientProtocolException e) {
                e.printStackTrace();
            } 
        	catch (IOException e) {
                e.printStackTrace();
            }
        	catch (IllegalStateException e) {
            	e.printStackTrace();
            }
            catch (NullPointerException npe) {
            	npe.printStackTrace();
            }
            
            return cities;
        }
    	
    	
    	@Override
        protected void onPostExecute(ArrayList<WeatherCityJson> result) {
            if (result != null && result.size() > 0) {
            	for(WeatherCityJson json : result)
            		Log.d(TAG, json.toString());
            	
            	Button celsiusButton = (Button) getView().findViewById(R.id.btn_weather_celsius);
            	celsiusButton.setClickable(true);
            	
            	Button fahrenheitButton = (Button) getView().findViewById(R.id.btn_weather_fahrenheit);
            	fahrenheitButton.setClickable(true);
            	
            	yahooAsyncTask = new DownloadYahooWeatherAsyncTask();
        		yahooAsyncTask.execute(result);
            }
            else {
            	Log.d(TAG, "OnPostExecute - Impossibile scaricare elenco città");
            	
            	setVisibilityProgressLoading(view, false);
            	
            	((LinearLayout) view.findViewById(R.id.ll_weather_degree_unit_select))
            						.setVisibility(View.GONE);
            	
            	if (errorHeader != null) {
            		Log.d(TAG, "error != null");
                	errorHeader.setVisibility(View.VISIBLE);
            	}
            }
        }
    }
    
}

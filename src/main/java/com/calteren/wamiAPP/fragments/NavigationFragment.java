/*
 * Shows one level of a category tree as a list and lets the user walk down it and back. In normal
 * mode each level comes from ItemChildren.getChildren for the navigator's current position. In
 * favourites mode an AsyncTask posts an authenticated JSON request, receives an array of favourite
 * ids and builds the list from them. The hosting activity acts as the TreeNavigator: it keeps the
 * route and is told of every reload through onListChanged and, once, onListSetup. Each reload
 * replaces itemChildrenList and recomputes hasElementPosition, which the order dialog reads.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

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

public class NavigationFragment extends ListFragment implements NavigationListControls {
   private static final String TAG = "NavigationFragment";
   public static final int ACTION_ORDER = 1;

   /**
    * The hosting activity, cast in onCreate; every reload and every click goes back through it, so
    * it must be set before any list method runs.
    */
   protected TreeNavigator navigator;
   /**
    * The children currently shown. Each reload assigns a new list rather than changing this one.
    * It stays null until initList or the download finishes, and hasPositionToShow copes with null.
    */
   protected ArrayList<ItemChildren> itemChildrenList;
   /**
    * Cached result of hasPositionToShow for the current list, recomputed after each reload and
    * passed to the order popup.
    */
   protected boolean hasElementPosition = false;
   protected View view;
   /**
    * In favourites mode the first onResume only sets this flag, because onCreateView has already
    * started a download; each later resume fetches the favourites again.
    */
   protected boolean fragmentCreated = false;
   /**
    * True when the download was started from onCreateView, so onPostExecute calls onListSetup only
    * that first time; a refetch from onResume sets it back to false.
    */
   protected boolean calledFromOnCreated = false;
   //-------------------------------------------------
   //------------ Gestione Google Analytics----------
   //-------------------------------------------------
   protected GoogleAnalytics gAn;
   /**
    * Stays null in debug mode or if creating it throws; onListItemClick uses it only when debug is
    * off.
    */
   protected Tracker tracker;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
      try {
         // Failing here with a clear message is better than a later failure, because every other
         // method depends on navigator.
         navigator = (TreeNavigator) getActivity();
      }catch(ClassCastException cce){
         throw new ClassCastException(getActivity().toString() + " per utilizzare NavigationFragment deve implementare l'interfaccia TreeNavigator.");
      }

      //se l'app non e' in modalita' di debug instanzio GoogleAnalytsics e attivo un Tacker
      if(!(((General)getActivity().getApplication()).isDebugOn())) {
         //-------------------------------------------------
         //------------ Gestione Google Analytics----------
         //-------------------------------------------------
         gAn = GoogleAnalytics.getInstance(getActivity());
         gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
         try {
            // A NullPointerException while getting the tracker is only logged, which leaves
            // tracker null.
            tracker = gAn.getTracker(((General)getActivity().getApplication()).getTrackingID());
         }catch(NullPointerException npe){
            Log.e(TAG, "impossible to instantiate tracker from general");
            npe.printStackTrace();
         }
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The list is built here and not in onCreate because onListSetup needs getListView, which
      // exists only after onCreateView.
      initList();
   }

   @Override
   public void onResume() {
      super.onResume();
      //se l'albero e' lo state salvato dei preferiti
      if(navigator.getIsFavourite()){
         // The first resume comes right after onCreateView, which already launched the download,
         // so nothing is fetched a second time.
         if(!fragmentCreated)
            fragmentCreated = true;
         else{
            // Without a network connection nothing is cleared, and the previous favourites stay on
            // screen.
            if(Utilities.checkNetworkConnection(getActivity())) {
               calledFromOnCreated = false;
               //svuoto la lista
               //nascondo il footer mentre la lista e' vuota
               view.findViewById(R.id.footer).setVisibility(View.GONE);
               // An adapter over an empty list clears the rows while the new favourites load;
               // onPostExecute installs the real adapter.
               CustomAdapter adapter = new CustomAdapter(getActivity(), R.layout.navigation_list_item
                       , new ArrayList<ItemChildren>(), false, ((General)getActivity().getApplication()).getRootURL());
               // Passing null is fine here because the base setCustomAdapter ignores its last two
               // arguments.
               setCustomAdapter(adapter, R.layout.navigation_list_item, null);
               navigator.onListChanged();
               //per prima cosa avvio l'asynctask che mi prende la lista dei preferiti
               DownloadFavouritesAsync downloader = new DownloadFavouritesAsync(((General)getActivity().getApplication()).getPublisherApp());
               downloader.execute();
            }
         }
      }
   }

   /**
    * Only used for the normal tree; in favourites mode the list is built in onPostExecute. The
    * navigator is notified and given the ListView before the adapter is set.
    */
   protected void initList() {
      if(!navigator.getIsFavourite()) {
         //prendo la lista dei figli a partire dal genitore
         itemChildrenList = (ArrayList<ItemChildren>) ItemChildren.getChildren(getActivity(), navigator.getCurrentPosition());
         navigator.onListChanged();
         hasElementPosition = hasPositionToShow(itemChildrenList);
         navigator.onListSetup(getListView());
         //creo un nuovo adapter
         CustomAdapter adapter = new CustomAdapter(getActivity(), R.layout.navigation_list_item
                 , itemChildrenList, false, ((General)getActivity().getApplication()).getRootURL());
         //setto l'adapter custom
         setCustomAdapter(adapter, R.layout.navigation_list_item, itemChildrenList);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      //instanzio la view
      view = inflater.inflate(R.layout.navigation_fragment, container, false);

      //controllo se sono nei favoriti, se la risposta e' positiva controllo che ci sia la connessione internet
      if(navigator.getIsFavourite() && Utilities.checkNetworkConnection(getActivity())) {
         //se sono nei preferiti significa che la fragment viene chiamata su OnCreate
         calledFromOnCreated = true;
         //se sono nei preferiti avvio l'async task che mi richiede la lista dei preferiti
         DownloadFavouritesAsync downloader = new DownloadFavouritesAsync(((General)getActivity().getApplication()).getPublisherApp());
         downloader.execute();
      }
      return view;
   }

   //controlla se e' presente almeno un elemento dei figli che sia un leaf ed abbia una coordinata su cui puntare
   @Override
   public boolean hasPositionToShow(ArrayList<ItemChildren> icl){
      boolean result = false;
      try {
         for (ItemChildren ic : icl) {
            //un elemento e' da posizionare sulla mappa se e' un leaf e se ha una posizione sulla mappa
            if (ic.isLeaf() && ic.hasPosition()) {
               result = true;
               break;
            }
         }
      }catch(NullPointerException npe){
         npe.printStackTrace();
      }
      return result;
   }

   @Override
   public boolean hasPositionToShow(){
      return hasPositionToShow(getItemChildrens());
   }

   /**
    * A protected hook: the base version only installs the adapter, and resource and itemList go
    * unused.
    */
   protected void setCustomAdapter(CustomAdapter customAdapter, int resource, ArrayList<ItemChildren> itemList){
      setListAdapter(customAdapter);
   }

   @Override
   public void onListItemClick(ListView l, View v, int position, long id) {
      // Taps on footer rows are ignored. For example, with 5 items and 1 footer, getCount is 6, so
      // position 5 does nothing.
      if(position < l.getCount() - l.getFooterViewsCount()) {
         //va a 0
         position -= getListView().getHeaderViewsCount();
         super.onListItemClick(l, v, position, id);
         Utilities.performHapticFeedBack(getActivity(), v);
         //prendo l'elemento a partire dalla sua posizione nella lista con questo calcolo creo un oggetto di tipo ItemChildren
         ItemChildren ic = (ItemChildren) ((ArrayAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter()).getItem(position);
         Log.e(TAG, "marker della categoria: " + ic.getMarkerImage() + ", titolo: " + ic.getTitle());
         //se e' un leaf
         if (ic.isLeaf()) {
            //e' un leaf di rank b
            if (ic.getRank() == 'b') {
               // A rank 'b' leaf only opens the map focused on its coordinates; without a position
               // the tap does nothing.
               if (ic.hasPosition()) {
                  Log.w(TAG, "scheda di rank b: " + ic.getLabelTitle());
                  //creo un geopoint
                  GeoPoint geopoint = new GeoPoint(ic.getExtraFields().getLatitudine(), ic.getExtraFields().getLongitudine());
                  navigator.openMapAndFocusMarker(geopoint, ic);
               }
            }
            //leaf di rank diverso da b
            else {
               Log.d(TAG, "cat type:" + ic.getCatType());
               Log.d(TAG, "itinerario: " + (ic.getItinerary() != null ? ic.getItinerary() : ""));
               switch (ic.getCatType()) {
                  // CATEGORY_LEAF and CATEGORY_BROWSER are handled the same way; the cast requires
                  // the host to be a NavigationActivity.
                  case CATEGORY_LEAF:
                     Utilities.selectAction(getActivity(),
                                            ((NavigationActivity)(getActivity())).getLeafActivityClass(),
                                            ic);
                     break;
                  case CATEGORY_BROWSER:
                     Utilities.selectAction(getActivity(),
                                            ((NavigationActivity)(getActivity())).getLeafActivityClass(),
                                            ic);
                     break;
                  case CATEGORY_ITINERARY:
                     // The joined id string is built only for the log; ItineraryActivity opens
                     // only when the item has an itinerary.
                     if(ic.hasItinerary()) {
                        String iti = "";
                        for (int i : ic.getItinerary()) {
                           iti += i + ", ";
                        }
                        Log.d(TAG, "itinerario: " + iti);
                        Intent itinerary = new Intent(getActivity(), ItineraryActivity.class);
                        itinerary.putExtra("itemChildren", ic);
                        getActivity().startActivity(itinerary);
                        getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
                     }
                     break;
                  case CATEGORY_TEXT_LEAF:
                     Intent descriptionActivity = new Intent(getActivity(),DescriptionPageActivity.class);
                     descriptionActivity.putExtra("itemChildren", ic);
                     getActivity().startActivity(descriptionActivity);
                     getActivity().overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
                     break;
                  default:break;
               }
            }
         } else {
            try {
               // Only non-leaf nodes are tracked, and only when debug is off and the label is
               // non-empty. A NullPointerException here, for instance from a null tracker or
               // label, is logged and navigation still continues.
               if (!(((General)getActivity().getApplication()).isDebugOn()) && ic.getLabelTitle().length() > 0) {
                  //-------------------------------------------------
                  //------------ Gestione Google Analytics----------
                  //-------------------------------------------------
                  //NODO GENERICO QUINDI MANDO L'INFO AL TRACKER DI ANALYTICS
                  Log.w(TAG, "---------------------> invio al tracker: " + ic.getLabelTitle());
                  //utilizzo il tracker della mia classe WamiAnalytics
                  WamiAnalytics.WamiTracker wamiTracker = WamiAnalytics.getInstance(getActivity()
                          , ((General)getActivity().getApplication()).getWamiID());
                  wamiTracker.send(ic.getLabelTitle(), ic.getId(), ic.getRootName());
                  //utilizzo il tracker di google analytics
                  tracker.set("&cd", ic.getLabelTitle());
                  tracker.send(MapBuilder.createAppView().build());
               }
            } catch (NullPointerException npe) {
               Log.e(TAG, "debug status not found...");
               npe.printStackTrace();
            }
            // Mostro il nodo successivo...
            showNext(ic);
         }
      }
   }

   @Override
   public void showNext(ItemChildren ic){
      // aggiungo l'id del lemma alla rotta
      navigator.addToRoute(ic.getId());
      WeakReference<CustomAdapter> listAdapter = new WeakReference<CustomAdapter>((CustomAdapter)getListAdapter());
      // The same adapter is emptied and refilled instead of being replaced, which keeps the
      // header/footer wrapper the ListView already holds.
      listAdapter.get().clear();
      //ricarico la lista dei figli a partire dalla posizione corrente
      notifyDataChanged();
      getActivity().setTitle(ic.getTitle());
      for (ItemChildren child : itemChildrenList) {
         listAdapter.get().add(child);
      }
      listAdapter.get().notifyDataSetChanged();
      // va alla propria posizione top
      getListView().setSelectionFromTop(0, 0);
      navigator.onListChanged();
      listAdapter.clear();
      hasElementPosition = hasPositionToShow(itemChildrenList);
   }

   @Override
   public void returnToPrevious(){
      // torno al nodo precedente
      navigator.pop();
      itemChildrenList = (ArrayList<ItemChildren>) ItemChildren.getChildren(getActivity(), navigator.getCurrentPosition());
      hasElementPosition = hasPositionToShow(itemChildrenList);
      //prendo l'adapter corrente; e lo cast a CustomAdapter
      WeakReference<CustomAdapter> listAdapter = new WeakReference<CustomAdapter>((CustomAdapter)getListAdapter());
      listAdapter.get().clear();
      //addAll e' disponibile solo da Android 3.0 (API 11), prima si aggiungono gli elementi uno a uno
      if(Build.VERSION.SDK_INT >= 11){
         listAdapter.get().addAll(itemChildrenList);
      }else{
         for (ItemChildren child : itemChildrenList) {
            listAdapter.get().add(child);
         }
      }
      listAdapter.get().notifyDataSetChanged();
      navigator.onListChanged();
      listAdapter.clear();
   }

   @Override
   public ArrayList<ItemChildren> getItemChildrens() {
      return itemChildrenList;
   }

   //apro una finestra di dialogo per modificare l'ordinamento
   @Override
   public void showOrderDialog(){
      // Reaches the CustomAdapter through the header/footer wrapper, the same way onListItemClick
      // does.
      CustomAdapter adapter = (CustomAdapter)((HeaderViewListAdapter)getListView().getAdapter()).getWrappedAdapter();
      adapter.showPopupOrder(getActivity(), hasElementPosition);
   }

   @Override
   public void notifyDataChanged() {
      // Only reloads the list field from the navigator's current position; callers must copy it
      // into the adapter themselves.
      itemChildrenList = (ArrayList<ItemChildren>) ItemChildren.getChildren(getActivity(), navigator.getCurrentPosition());
   }

   /**
    * onPreExecute shows the loading view on the UI thread. doInBackground posts the request and
    * returns favourite ids, or an empty array if there is no response, a non-200 status or a read
    * error. onPostExecute builds the items and installs a new adapter.
    */
   private class DownloadFavouritesAsync extends AsyncTask<Void, Void, String[]>{
      private Gson gson = new Gson();
      private JsonObj obj;
      private boolean isPublisher;

      /**
       * Publisher apps send the GCM server URL as hostUrl. Otherwise the field is null, which Gson
       * leaves out by default, so the body is an empty JSON object.
       */
      public DownloadFavouritesAsync(boolean isPublisher){
         this.isPublisher = isPublisher;
         if(isPublisher)
            obj = new JsonObj(((General)getActivity().getApplication()).getGCMServerURL());
         else
            obj = new JsonObj();
      }

      @Override
      protected void onPreExecute(){
         Log.e(TAG, "Pre execute");
         setVisibilityProgressLoading(view, true);
      }

      @Override
      protected String[] doInBackground(Void... params){
         String url = "https://api.favourites-service.example/get-user-favourites";
         // This empty array is what the task returns on any failure path below, so onPostExecute
         // always gets an array.
         String[] favourites = new String[0];

         WamiSession session = new WamiSession(getActivity());
         DefaultHttpClient client = session.getDefaultHttpClient();
         //LOG DEI COOKIE
         Log.e(TAG, "cookies: " + session.getCookieStore().getCookies().size());
         String json  = gson.toJson(obj);
         HttpPost post = new HttpPost(url);
         final String credentials = "API_USER:API_PASSWORD";
         // NO_WRAP keeps the Base64 text on one line, as a header value cannot contain a line
         // break.
         final String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
         post.addHeader("Authorization", "Basic " + base64EncodedCredentials);
         try {
            post.setEntity(new StringEntity(json));
         }catch(UnsupportedEncodingException uee){
            uee.printStackTrace();
         }
         post.setHeader("Accept", "application/json");
         post.setHeader("Content-type", "application/json");
         //setto il cookie
         post.setHeader("Cookie", new StringBuilder(session.getCookieStore().getCookies().get(0).getName()).append("=").append(session.getCookieStore().getCookies().get(0).getValue()).append(";").toString());
         HttpResponse response = null;
         try {
            // A protocol or I/O failure is only printed, leaving response null, which the next
            // check turns into an empty result.
            response = client.execute(post, session.getHttpContext());
         }catch(ClientProtocolException cpe){
            cpe.printStackTrace();
         }catch(IOException ioe){
            ioe.printStackTrace();
         }
         //nessuna risposta dal server
         if(response == null){
            return favourites;
         }
         //controllo la risposta che mi restituisce
         if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
               Log.e(TAG, response.toString());
               Log.e(TAG, "cookies: " + session.getCookieStore().getCookies().size());
               // The whole body is buffered in memory; consumeContent then releases the entity's
               // stream.
               response.getEntity().writeTo(out);
               response.getEntity().consumeContent();
               Log.e(TAG, out.toString());
               // The body must be a JSON array of strings; for example ["12","40"] yields a
               // two-element array.
               favourites = gson.fromJson(out.toString(), String[].class);
            }catch(IOException ioe){
               ioe.printStackTrace();
            }
         }else{
            Log.e(TAG, response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
         }
         return favourites;
      }

      @Override
      protected void onPostExecute(String[] result){
         // Runs on the UI thread, so it can replace the list and the adapter directly.
         itemChildrenList = (ArrayList<ItemChildren>) ItemChildren.getItemChildren(getActivity(), result);
         navigator.onListChanged();
         hasElementPosition = hasPositionToShow(itemChildrenList);
         //dato che installo il listener solo la prima volta che vengo chiamato
         if(calledFromOnCreated)
            navigator.onListSetup(getListView());
         //rendo di nuovo visibile il footer
         view.findViewById(R.id.footer).setVisibility(View.VISIBLE);
         //creo un nuovo adapter
         CustomAdapter adapter = new CustomAdapter(getActivity(), R.layout.navigation_list_item
                 , itemChildrenList, false, ((General)getActivity().getApplication()).getRootURL());
         //setto l'adapter custom
         setCustomAdapter(adapter, R.layout.navigation_list_item, itemChildrenList);
         //faccio scomparire la view di progres bar
         setVisibilityProgressLoading(view, false);
      }

      /**
       * The request body; Gson serializes its private field under the name hostUrl.
       */
      private class JsonObj{
         private String hostUrl;

         public JsonObj(String hostUrl){
            this.hostUrl = hostUrl;
         }

         public JsonObj(){
            super();
         }
      }
   }

   /**
    * Looks up ll_loading in the given root view; GONE also removes it from the layout instead of
    * just hiding it.
    */
   protected static void setVisibilityProgressLoading(View view, boolean visible){
      LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_loading);
      if(visible)
         ll.setVisibility(View.VISIBLE);
      else
         ll.setVisibility(View.GONE);
   }
}

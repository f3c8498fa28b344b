package com.calteren.wamiAPP.amerigo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calteren.wamiAPP.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Classe che serve a recuperare e settare le
 * preferenze di Amerigo, ovvero le categorie
 * da considerare per i suggerimenti.
 *
 */
public class AmerigoPrefHelper {

	/** nome file contenente le preferenze relative ad Amerigo */
	private final static String AMERIGO_PREFERENCES = "amerigo_pref";
	
	/** nome della chiave usata per la stringa contenente i rootsID */
	private final static String AMERIGO_ROOT_IDS = "f_ids";
	/** separatore usato per comporre la stringa rootsID */
	private final static String IDS_DIVIDER = "_";

	/** SharedPreferences associate ad amerigo */
	private SharedPreferences sharedPreferences;

	/** Stringa rootsID composta dai rootId, separati da IDS_DIVIDER */
	private String rootIDs;
	
	/**
	 * Costruttore. 
	 * Si inizializza la shared preference corrente e si legge la stringa contenente gli id dei rootsID
	 * dalle shared preferences 
	 * 
	 * */
	public AmerigoPrefHelper(Context context) {

		// Root IDs are stored as one string joined by "_", for example "3_12_7".
		this.sharedPreferences = context.getSharedPreferences(AMERIGO_PREFERENCES, Context.MODE_PRIVATE);
		// This is a snapshot taken at construction. changeStatus writes it back whole, so create
		// the helper just before changing options.
		this.rootIDs = sharedPreferences.getString(AMERIGO_ROOT_IDS, "");
	}



	/** 
	 * Restituisce le Shared Preferences di riferimento 
	 * @return le SharedPreferences
	 * */
	public SharedPreferences getSharedPreferences() {
		return this.sharedPreferences;
	}

	/** 
	 * Cambia lo stato di una opzione (attiva/disattiva)
	 * @param option  Una delle opzioni 
	 * @param root_id Il root_id dell'opzione selezionata
	 * */
	public void changeOptionStatus(String option, int root_id) {			
		changeStatus(option, root_id);
	}
	
	/**
	 * Restituisce TRUE se l'opzione passata come parametro e' attiva, FALSE altrimenti 
	 * @param option Una delle opzioni
	 * @return boolean TRUE se l'opzione e' attiva, FALSE altrimenti
	 */
	public boolean isOptionActive(String option) {
		return this.sharedPreferences.getBoolean(option, false);
	}	

	/**
	 * Modifica lo stato dell'opzione passata come parametro e aggiorna il/i rootID 
	 * @param option Una stringa che identifica l'opzione scelta
	 * @param root_id Un intero che rappresenta il root_id dell'opzione selezionata 
	 */

	private synchronized void changeStatus(String option, int root_id) {
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// Inverto il valore della chiave nelle shared preference
		editor.putBoolean(option,!(this.isOptionActive(option)));
		
		// Effettuo l'aggiornamento del/dei rootID nella stringa rootIDs
		addOrRemove(root_id);
		
		// Aggiorno la stringa dei rootsID nelle shared preferences
		editor.putString(AMERIGO_ROOT_IDS, rootIDs);
		
		editor.commit();
	}


	/**
	 * Aggiunge/Toglie l'id dalla stringa rootIDs. Se l'id non e presente, lo aggiunge alla stringa
	 * altrimenti lo rimuove.
	 * @param root_id Id da eliminare o aggiungere alla sequenza
	 *
	 */
	private void addOrRemove(int root_id) {

		Log.e("preferences", "prima ###################### " + rootIDs);

		// whole ids are compared, so toggling 2 leaves 12 alone
		List<String> ids = new ArrayList<String>(Arrays.asList(rootIDs.split(IDS_DIVIDER)));
		ids.remove("");
		if (!ids.remove(String.valueOf(root_id)))
			ids.add(String.valueOf(root_id));
		rootIDs = TextUtils.join(IDS_DIVIDER, ids);

		Log.e("preferences", "###################### " + rootIDs);

	}


	/**
	 * Restituisce la lista di rootID
	 * @return Restituisce una int[] con i RootID 
	 */
	public int[] getRootIDs() {
		int[] rootID = null;
		
		// A missing key or an empty string returns null, so callers must handle null.
		String s = sharedPreferences.getString(AMERIGO_ROOT_IDS, null);
		

		if (s != null && s.length() != 0) {
			String[] id = s.split(IDS_DIVIDER);
			rootID = new int[id.length]; 
			
			for (int i =0; i < id.length; i++) {
				// split drops trailing empty pieces. Empty inner or leading pieces stay 0.
				if (id[i].equals("")) {
					// gli elementi vuoti restano a 0
				}
				else
					rootID[i] = Integer.parseInt(id[i]);
			}
		}

		return rootID;
	}
	
	/**
	 *  Setta un singolo rootID
	 * @param rootIDs il rootID da salvare
	 */
	public void setRootIDs(int rootIDs) {
		// This replaces the whole list with one ID and leaves the option booleans unchanged.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(AMERIGO_ROOT_IDS, String.valueOf(rootIDs));
		editor.commit();
	}
	
	/**
	 * Sbianca la stringa con i rootIDs
	 */
	public void emptyRootIDs() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Only the ID string is removed. The option booleans keep their values.
		editor.remove(AMERIGO_ROOT_IDS);
		editor.commit();
	}

		
	
}

package com.calteren.wamiAPP;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.calteren.wamiAPP.amerigo.Amerigo;
import com.calteren.wamiAPP.fragments.AmerigoSettingsFragment;
import com.calteren.wamiAPP.location.LocationPreferences;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import settings.General;

/**
 * Back and Up both run checkChanges(), so settings edited in the fragment are applied on either
 * way out.
 */
public class AmerigoSettingsActivity extends ActionBarActivity {

	private final static String TAG = " AmerigoSettingsActivity";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.amerigo_settings_activity);
        Utilities.configureActionBar(this, getString(R.string.amerigo_settings_title));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionTop)));
	}
	
	/**
     * Function that take the action related to the selected id on the action bar in this activity.
     *
     * @param item      item selected
     * 
     * @return  true if the selected action is managed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	checkChanges();
        		onBackPressed();
            	break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * This function is executed if the user press the hardware back button on the devices with a
     * navigation bar.
     */
    public void onBackPressed() {
        super.onBackPressed();
        checkChanges();
    }
    
    /**
     * This function checks whether the settings in the fragment have been changed and, if so,
     * applies them and restarts the Amerigo queries.
     */
    private void checkChanges() {
    	// Collects whether any setting changed, so the results are reloaded at most once per check
    	// even when several changed.
    	boolean runAmerigo = false;
    	AmerigoSettingsFragment fragment = (AmerigoSettingsFragment)getSupportFragmentManager().findFragmentById(R.id.amerigo_settings_fragment);
    	// These are separate ifs rather than else-ifs, so every changed setting is stored before
    	// the single reload.
    	if (fragment.isWeatherChanged()) {
    		Log.d(TAG, "isWeatherChanged == TRUE");
    		((General)getApplication()).weatherDefinedByUser = fragment.getUserSelectedWeatherCondition();	//set weatherDefinedByUser
    		runAmerigo = true;
    	} if (fragment.isLocationAccuracyChanged()) {
		    LocationPreferences.setAccuracy(this, fragment.getSelectedLocationAccuracy());
		    runAmerigo = true;
		} if (fragment.isFilterChanged()) {
			Log.e(TAG, "filtro cambiato");
			runAmerigo = true;
		} if (runAmerigo) {
			// Runs last, after the new weather and accuracy values have been stored.
			Amerigo.getInstance(this).loadAmerigoResults();
		}
    }
}

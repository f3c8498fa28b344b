package com.calteren.wamiAPP;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.calteren.wamiAPP.interfaces.MapManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

/**
 * <p>
 * Extension of {@link ActionBarActivity} to the map section
 * used in the application.
 * </p>
 * 
 * This class has the same features as a normal ActionBarActivity
 * plus some specific map functions.
 */
public class CustomMapActivity extends ActionBarActivity implements MapManager {
	
	private static final String TAG = "CustomMapActivity";
	
	/**
	 * Extra keys read by configureActionBar(). Callers must use these constants, not the literal
	 * strings.
	 */
	public static final String TITLE_EXTRA = "a";
	public static final String COLOR_EXTRA = "b";
	public static final String POINTS 	   = "points";
	public static final String LEAF_LINKED = "isLeafLinked";
	
	private ArrayList<ItemChildren> points = null;
	private boolean isLeafLinked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_map_activity);
		
		Intent passedVar = getIntent();
		// This reads the literal "title" extra. configureActionBar() runs later in onCreate and
		// sets the title again from TITLE_EXTRA.
		if (passedVar.hasExtra("title")) {
			Utilities.configureActionBar(this, passedVar.getStringExtra("title"));
		}
		
		
		if (passedVar.hasExtra(LEAF_LINKED))
			isLeafLinked = passedVar.getBooleanExtra(LEAF_LINKED, false);
		
		// Saved state wins over the intent, so the points and the linked flag survive recreation.
		// A missing saved flag reads as false.
		if (savedInstanceState != null) {
			// Read back as Serializable because onSaveInstanceState stores it that way. It may be
			// null if no points were ever passed.
			points = (ArrayList<ItemChildren>) savedInstanceState.getSerializable(POINTS);
			isLeafLinked = savedInstanceState.getBoolean(LEAF_LINKED);
		} else if (passedVar.hasExtra("itemChildren"))
	        points = passedVar.getParcelableArrayListExtra("itemChildren");
    	
		configureActionBar();
	}
	
	protected void configureActionBar() {
    	Utilities.configureActionBar(this, getIntent().getStringExtra(CustomMapActivity.TITLE_EXTRA));
    	if (getIntent().hasExtra(CustomMapActivity.COLOR_EXTRA)) {
	    	int col = getIntent().getIntExtra(CustomMapActivity.COLOR_EXTRA, 0);
	    	// Only red, green and blue are kept, so the bar is always opaque. For example,
	    	// 0x80FF0000 becomes 0xFFFF0000.
	    	ColorDrawable drawable = new ColorDrawable(Color.rgb(Color.red(col), Color.green(col), Color.blue(col)));
	    	getSupportActionBar().setBackgroundDrawable(drawable);
	    	
	    	// The title display is switched on and then off. The net result is a hidden title.
	    	getSupportActionBar().setDisplayShowTitleEnabled(true);
	    	getSupportActionBar().setDisplayShowTitleEnabled(false);
    	}
    }
	
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:     //up arrow on app's icon
                onBackPressed();    //just return to the last page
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
        // overridePendingTransition must follow finish() to apply to this exit.
        finish();
        overridePendingTransition(R.anim.bottom_up, R.anim.dispose_down);
    }
    
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(POINTS, points);
		outState.putBoolean(LEAF_LINKED, isLeafLinked);
		
		super.onSaveInstanceState(outState);
	}
	
	
	
	/**
	 * This function represent the callback triggered at the click on the map.
	 * @param 	view
	 * 			the clicked view.
	 */
	public void onMapClick(View view) {}
	
	/**
	 * This function return true if currently the map has a linked marker.
	 * @return	true if currently the map has a linked marker, false otherwise.
	 */
	public boolean hasLinkedMarker() {return this.isLeafLinked;}
	
	/**
	 * This function return the {@link ItemChildren} list of
	 * current points marked on the map.
	 * @return current {@link ItemChildren} list.
	 */
	public ArrayList<ItemChildren> getPointList() {return this.points;}
	
	/**
	 * This function represent the callback executed if the points of the map are changed.
	 * By default in {@link CustomMapActivity} it is not used, so it's empty.
	 */
	public void mapPointsChanged() {}
	
	/**
	 * This function represent the callback triggered to know is
	 * if the position icon of the map must appear into the
	 * action-bar.
	 * @return	true if the position icon of the map must
	 * 			appear into the action-bar, false otherwise.
	 */
	public boolean showMapIconOnActionBar() {return false;}
}

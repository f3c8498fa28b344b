package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.fragments.DateEventFragment;
import com.calteren.wamiAPP.fragments.EventListFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

public class EventActivity extends ActionBarActivity implements DateEventFragment.DateEventsListListener, EventListFragment.EventListInterface {
	protected static final String TAG = "EventActivity";
	
	protected DateEventFragment dateFragment;
	protected ItemChildren eventCategory;	//reference to the category of events
	private View errorBar;	// the error bar, added once though every start without dates reports the error
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.eventi_ui);
		// Title and bar colour come from the "itemChildren" extra. The category used for queries
		// comes from the separate "event_category" extra.
		if (getIntent().hasExtra("itemChildren")) {
        	ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
	        Utilities.configureActionBar(this, ic.getTitle());
		    if (ic.getColor() != 0) {
		    	int col = ic.getColor();
		    	ColorDrawable drawable = new ColorDrawable(Color.rgb(Color.red(col), Color.green(col), Color.blue(col)));
		    	getSupportActionBar().setBackgroundDrawable(drawable);
		    }
        }
		if (getIntent().hasExtra("event_category")) {
			eventCategory = getIntent().getParcelableExtra("event_category");
		}
		// onStart and onClickEvent use this fragment, so the layout must contain
		// date_list_event_fragment.
		dateFragment = (DateEventFragment) getSupportFragmentManager().findFragmentById(R.id.date_list_event_fragment);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Dates are loaded only when the fragment has none. Later starts keep the list it already
        // holds.
        if (! dateFragment.hasDates()) {
        	dateFragment.loadDates();
        }
    }
	@Override
    protected void onDestroy() {
       super.onDestroy();
    }

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}
	
	/**
     * This function is executed if the user press the hardware back button on the devices with a
     * navigation bar.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.sx_to_dx, R.anim.enter_exit);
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
            case android.R.id.home:     //up arrow on app's icon
                // Up goes to the parent activity declared for this one. Hardware back just
                // finishes with the sx_to_dx animation.
                NavUtils.navigateUpFromSameTask(this);    //go up to the parent activity
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * This function is executed when the user select a date from the dates' list.
     * It have the role to invoke the Request to obtain the event of the specified
     * date.
     */
	@Override
	public void onSelectedDate(int day, int month, int year) {
		Log.d(TAG, "onSelectedDate: " + day + "-" + month + "-" + year);
		EventListFragment eventFragment = (EventListFragment) getSupportFragmentManager().findFragmentById(R.id.event_list_fragment);
		// The category id is 0 when no "event_category" extra was passed.
		eventFragment.loadEventsOfDate(day, month, year, getCategoryId());
	}
	
	/**
	 * This function is performed once the user click in a event item.
	 * @param event		the event that has been clicked.
	 */
	@Override
	public void onClickEvent(Event event) {
		Log.i(TAG, "onClickEvent");
		Intent intent = new Intent(this, EventDetailActivity.class);
		
		intent.putExtra("event", event);
		if (getIntent().hasExtra("itemChildren")) {
			// The colour is forwarded only when the "itemChildren" extra exists. Otherwise the
			// detail activity receives no "color" extra.
			intent.putExtra("color", ((ItemChildren)getIntent().getParcelableExtra("itemChildren")).getColor());
		}
		intent.putExtra("date", dateFragment.getSelectedDate());
		
		startActivity(intent);
		overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onError() {
		Log.d(TAG, "onError");
		if (errorBar != null)
			return;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout params are ignored and the params below
		// supply size and margins.
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.error_header_view, null);
		View mainLayout = findViewById(R.id.event_activity_layout);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Margins are raw pixels: left 5, top 10, right 5, bottom 5.
		linearLayoutParams.setMargins(5, 10, 5, 5);
		((LinearLayout)mainLayout).addView(ll, linearLayoutParams);
		errorBar = ll;
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Both fragments are hidden so only the error header remains. The error can arrive after
		// onSaveInstanceState, so the hiding may be lost with the saved state.
		transaction.hide(dateFragment);
		transaction.hide(fm.findFragmentById(R.id.event_list_fragment));
		transaction.commitAllowingStateLoss();
	}
	
	@Override
	public int getCategoryId() {
		return eventCategory != null ? eventCategory.getId() : 0;
	}
}

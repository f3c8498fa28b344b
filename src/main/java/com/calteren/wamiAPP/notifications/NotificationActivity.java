/*
 * Base activity that asks NotificationReceiver to set an alarm when it pauses for some reason
 * other than Back or its own startActivity call, such as the Home button. The alarm uses the
 * category and leaf saved in LocalizedNotificationManager. Each onStart runs the subclass's
 * registerNotificationParams off the main thread.
 */
package com.calteren.wamiAPP.notifications;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;

import com.calteren.wamiAPP.notifications.receiver.NotificationReceiver;

public abstract class NotificationActivity extends ActionBarActivity {
	
	private boolean isBackPressed=false;
	private boolean isAnotherActivityStarted=false;
	/**
	 * Kept so onBackPressed can cancel the latest registration task.
	 */
	private AsyncTask<Void, Void, Void> asyncTask = null;
	
	protected abstract void registerNotificationParams();
	
	protected void onStart() {
		// Back on screen, so an activity this one started is no longer in front.
		isAnotherActivityStarted = false;
		asynkRegistration();
		super.onStart();
	};
	
	private void asynkRegistration() {
		// A new task starts on every onStart. registerNotificationParams runs on a worker thread,
		// so it must not touch views.
		asyncTask=new AsyncTask<Void, Void, Void>() { 
	        @Override 
	        protected Void doInBackground(Void... params) { 
	        		registerNotificationParams();
	                return null; 
	        } 
		}.execute();
	}


	@Override
	protected void onPause() {
		// isBackPressed is never reset to false, so once Back is pressed this instance never sets
		// the alarm again.
		if (!isBackPressed && !isAnotherActivityStarted) {
			setNotification();
		}
		super.onPause();
	};
	
	@Override
    public void startActivity(Intent intent) {
        isAnotherActivityStarted = true;
        super.startActivity(intent);
    }
	
	@Override
	public void onBackPressed() {
		isBackPressed=true;
		if (asyncTask != null) {
			// cancel(true) interrupts the worker thread; a registerNotificationParams that ignores
			// interruption still runs to the end.
			asyncTask.cancel(true);
		}
		super.onBackPressed();
	}
	
	private void setNotification() {
		NotificationReceiver nr=new NotificationReceiver();
		String root=LocalizedNotificationManager.getLastViewedCategory(this);
		int id=LocalizedNotificationManager.getNotificationLeaf(this);
		// Both a saved category and a nonzero leaf are required; if either is missing, no alarm is
		// set.
		if ((root != null) && (id != 0)) {
			nr.setAlarm(this, root, id);
		}
	}
}

/*
 * Receives GCM push messages, turns their extras into a notification whose tap opens a screen
 * chosen by link_type, and records registration changes. onMessage hands the intent to
 * handleMessage, which copies the extras into a PushNotification and passes it to
 * generateNotification. For event pushes, that step first fetches the event over HTTP through
 * remoteRetrieveEvent. onRegistered and onUnregistered write or blank the registration ID in the
 * preferences file named by the General application. Those two callbacks, like onError, report to
 * one static listener shared by every instance. Subclasses supply the icons and the setGeneral
 * hook that generateNotification calls first.
 */
package com.calteren.wamiAPP.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.calteren.wamiAPP.EventDetailActivity;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import settings.General;

public abstract class GCMIntentService extends GCMBaseIntentService {
    
    private static final String TAG = "GCMIntentService";
    
    static public final String RETRY_INTENT = "package com.calteren.wamiAPP.notifications.intent.RETRY";
    
    /**
     * Keys of the push payload extras; each one fills the PushNotification field of the same name.
     */
    private static final String GCM_FIELD_LINK = "link";
    private static final String GCM_FIELD_LINK_ID = "link_id";
    private static final String GCM_FIELD_LINK_TYPE = "link_type";
    private static final String GCM_FIELD_GROUP_ID = "group_id";
    private static final String GCM_FIELD_ALERT = "alert";
    private static final String GCM_FIELD_SOUND = "sound";   
    private static final String GCM_FIELD_BADGE = "badge";
    
    /**
     * Accepted link_type values. generateNotification compares them with equals, so the case must
     * match exactly, and any other value gets no notification.
     */
    private static final String CATEGORY_LABEL = "category";
    private static final String EVENT_LABEL = "event";
    private static final String ANNOUNCEMENT_LABEL = "announcement";
    
	/**
	 * Static, so one listener is shared by all instances. The last setter call or listener
	 * constructor wins, and null means events are only logged.
	 */
	private static OnPushNotificationRegistrationEvent onPushNotificationRegistrationEventListener = null;
    
	public static OnPushNotificationRegistrationEvent getOnPushNotificationRegistrationEventListener() {
		return onPushNotificationRegistrationEventListener;
	}

	public static void setOnPushNotificationRegistrationEventListener(
			OnPushNotificationRegistrationEvent onPushNotificationRegistrationEventListener) {
		GCMIntentService.onPushNotificationRegistrationEventListener = onPushNotificationRegistrationEventListener;
	}

	/**
	 * Drawable resource IDs supplied by the subclass; the large one is decoded into a bitmap for
	 * the notification.
	 */
	protected abstract int getSmallIconNotification();
	
	protected abstract int getLargeIconNotification();
	
	/**
	 * Hook run at the start of every generateNotification, before the icons are read.
	 */
	protected abstract void setGeneral();
	
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }
    
    /**
     * Stores the listener in the static field, replacing any listener set earlier for all
     * instances.
     */
    public GCMIntentService(OnPushNotificationRegistrationEvent listener) {
    	this();
    	onPushNotificationRegistrationEventListener = listener;
    }

	/**
	 * Each extra is read as a string, so a missing key leaves its field null. Null extras drop the
	 * message without a log line; only a null intent reaches the log below.
	 */
	private void handleMessage(Intent intent) {
		Log.d(TAG, "handleMessage");
		
		PushNotification pn = new PushNotification();
        
        if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                        try {
                                pn.link = extras.getString(GCM_FIELD_LINK);
                                pn.link_id = extras.getString(GCM_FIELD_LINK_ID);
                                pn.link_type = extras.getString(GCM_FIELD_LINK_TYPE);
                                pn.alert = extras.getString(GCM_FIELD_ALERT);
                                pn.badge = extras.getString(GCM_FIELD_BADGE);
                                pn.group_id = extras.getString(GCM_FIELD_GROUP_ID);
                                pn.sound = extras.getString(GCM_FIELD_SOUND);

                                Log.i(TAG, pn.toString());

                                // Runs inside the try. A NullPointerException thrown while
                                // building the notification, such as from a push without
                                // link_type, or a NumberFormatException from a category push
                                // without a numeric link_id, ends here with no notification and
                                // no log line.
                                generateNotification(getBaseContext(), pn);

                        } catch (NullPointerException | NumberFormatException ex) {
                        }
                }
        }else {
                Log.i(TAG,  "PushNotification vuota o malformata");
        }
	}
    
    /**
     * Builds and posts one notification, with the app label as title and the alert as text in both
     * collapsed and expanded form. The same when value serves as PendingIntent request code and
     * notification ID, so each push gets its own entry instead of replacing an earlier one.
     */
    protected void generateNotification(Context context, PushNotification pn) {
    	setGeneral();
        int icon = getSmallIconNotification();
        Integer largeIcon = getLargeIconNotification();
        // Cast to int below, which keeps only the low 32 bits of the millisecond clock; pushes in
        // different milliseconds get different IDs.
        long when = System.currentTimeMillis();
        // The title is the app's label, read through its resource ID.
        int stringID = context.getApplicationInfo().labelRes;    
        String title = context.getString(stringID);
    
        NotificationManager notificationManager = 
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context); 
        
        Intent notificationIntent;
        
        // Chooses the target screen: category items come from local data, events come from the
        // server, and announcements carry only their ID and the alert text.
        if(pn.link_type.equals(CATEGORY_LABEL)) {
        	notificationIntent = new Intent(context, OfflineFinalPageActivity.class);
        	// link_id must be numeric here. A value like "abc" throws NumberFormatException, which
        	// onMessage catches.
        	ItemChildren itemchildren = ItemChildren.getItemChildren(getBaseContext(), Integer.parseInt(pn.link_id));
        	notificationIntent.putExtra("itemChildren", itemchildren);
        } else if (pn.link_type.equals(EVENT_LABEL)) {
        	notificationIntent = new Intent(context, EventDetailActivity.class);
        	// Runs the HTTP fetch on this thread, so the notification waits for the server. A
        	// failed fetch yields null, and that null is still added as the extra.
        	Event event = remoteRetrieveEvent(pn.link_id);
        	notificationIntent.putExtra("event", event);
        } else if (pn.link_type.equals(ANNOUNCEMENT_LABEL)){
        	notificationIntent = new Intent(context, NewsActivity.class);
        	// The announcement ID is passed on as an unparsed string, with the alert text as the
        	// screen title.
        	notificationIntent.putExtra("news_row", pn.link_id);
        	notificationIntent.putExtra("title", pn.alert);
        } else {
        	Log.e(TAG,"Invalid link type");
        	// Unknown types end here, before any PendingIntent or notification is made.
        	return;
        }
        
        // If an instance of the target activity is already in the task, the activities above it
        // are closed.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // FLAG_ONE_SHOT lets this PendingIntent fire once. The request code taken from when keeps
        // it distinct from the intents of earlier pushes, so their extras are not overwritten.
        PendingIntent intent = PendingIntent.getActivity(context, (int)when, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        
        // Auto-cancel removes the entry once tapped. BigTextStyle shows the full alert when the
        // notification is expanded.
        builder.setSmallIcon(icon)
	           .setContentTitle(title)
	           .setContentText(pn.alert)
	           .setPriority(Notification.PRIORITY_MAX)
	           .setTicker(title)
	           .setLights(Color.RED, 500, 500)
	           .setContentIntent(intent)
	           .setStyle(new NotificationCompat.BigTextStyle().bigText(pn.alert))
	           .setAutoCancel(true);
        if(largeIcon != null){
        	builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
 
        notificationManager.notify((int)when, notification);
    }
	
	/**
	 * True when GCMRegistrar returns either null or an empty ID.
	 */
	public static boolean isPushNotificationRegistrationNeeded(Context context) {
		String regID = GCMRegistrar.getRegistrationId(context);
		return regID == null || regID.length() == 0;
	}

    /**
     * Forwards the error ID to the listener; nothing is stored or retried here.
     */
    @Override
    protected void onError(Context context, String errorId) {
        Log.d(TAG, "onError " + errorId);
        if(onPushNotificationRegistrationEventListener != null)
        	onPushNotificationRegistrationEventListener.onRegistrationFailure(errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d(TAG, "onMessage " + intent.getExtras().toString());
        handleMessage(intent);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "onRegistered " + registrationId);
        // The cast requires the Application to be a General. Its getAppSettings names the
        // preferences file that onUnregistered also writes.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
											((General)getApplication()).getAppSettings(),
											MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GCMUtilities.PREFERENCES_REGISTRATION_ID, registrationId);
        // commit writes synchronously, so the ID is stored before the listener hears of success.
        editor.commit();
        if(onPushNotificationRegistrationEventListener != null) {
        	onPushNotificationRegistrationEventListener.onRegistrationSuccess();
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(TAG, "onUnregistered " + registrationId);
        // The listener is told first and the stored ID is blanked afterwards. The ID is set to an
        // empty string rather than removed.
        if(onPushNotificationRegistrationEventListener != null) {
        	onPushNotificationRegistrationEventListener.onUnregistrationSuccess(registrationId);
        }
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				((General)getApplication()).getAppSettings(),
				MODE_PRIVATE);
        prefs.edit().putString(GCMUtilities.PREFERENCES_REGISTRATION_ID, "").commit();
    }

    /**
     * Plain holder for one push's extras. Every field is a string and may be null when its key is
     * absent, and toString feeds the log in handleMessage.
     */
    private class PushNotification
    {
            public String link;
            public String link_id;
            public String link_type;
            public String group_id;

            public String alert;
            public String sound;
            public String badge;
            
            @Override
            public String toString()
            {
            	StringBuilder strBld = new StringBuilder();
            	strBld
            		.append("PUSHNOTIFICATION: [")
            		.append("link: ").append(link).append(", ")
            		.append("link_id: ").append(link_id).append(", ")
            		.append("link_type: ").append(link_type).append(", ")
            		.append("group_id: ").append(group_id).append(", ")
            		.append("alert ").append(alert).append(", ")
            		.append("sound: ").append(sound).append(", ")
            		.append("badge ").append(badge).append("]");
            	return strBld.toString();
            }
    }
    
	/**
	 * Fetches one event synchronously. It returns null on a network error, a non-200 status, a
	 * read error or an empty body.
	 */
	private Event remoteRetrieveEvent(String id) {
		
		Gson gson= new Gson();
		
		String url = "http://" + ((General)getApplication()).getGCMServerURL() + 
				"/events/" + Uri.encode(id) +".json";
		Event response = null;
		
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");
	    
		HttpResponse getResponse = null;
		
		// Network or protocol failures leave getResponse null, so the method returns null without
		// logging a status.
		try {	
			getResponse = client.execute(request);
			
	    } catch (ClientProtocolException e) {  
	    	
	      e.printStackTrace();   
	      
	    } catch (IOException e) {
	    
	      e.printStackTrace();   
	      
	    }
	    
		if(getResponse != null) {
		    if(getResponse.getStatusLine().getStatusCode() == 200) {
	    		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    		try {
	    			Log.e("AsyncPageVoteRetrieve", getResponse.toString());
					// The whole body is buffered before parsing; consumeContent then releases the
					// entity.
					getResponse.getEntity().writeTo(out);
					getResponse.getEntity().consumeContent();
					Log.e("AsyncPageVoteRetrieve", out.toString());
					// An empty body makes Gson return null, which the check below logs as status
					// code 200.
					response = gson.fromJson(out.toString(), Event.class);
				} catch (IOException e) {
					response = null;
					e.printStackTrace();
				}
		    } else {
		    	response = null;
		    }
		    // A 401 gets its own message; any other failure that still has a response logs its
		    // status code.
		    if(response == null && getResponse.getStatusLine().getStatusCode() == 401) {
		    	Log.e("AsyncPageVoteRetrieve","unauthorized");
		    } else if(response == null){
		    	Log.e("AsyncPageVoteRetrieve", "status code: " + getResponse.getStatusLine().getStatusCode());
		    }
	    }	    
		
		return response;
	}
}

/*
 * Runs the Facebook login screen and the alternatives of skipping, signing up by email or using an
 * existing account, which are delegated to the host activity cast to LoginManager.
 * UiLifecycleHelper receives every lifecycle call and reports session changes to callback, which
 * reaches onSessionStateChange. When the session is open a /me request fetches the user; if no
 * credentials are stored yet, a WamiFBUser is built and logged in with this fragment as
 * LoginListener. onSuccess then records an analytics event outside debug mode, saves the
 * credentials and asks the activity to start the next screen, guarded by isSaving so this happens
 * once.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.LoginListener;
import com.calteren.wamiAPP.interfaces.LoginManager;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.User;
import com.calteren.wamiAPP.login.WamiFBUser;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.Arrays;

import settings.General;

public class LoginFragment extends Fragment implements LoginListener {
	
	private static final String TAG = "LoginFragment";
	
	/**
	 * Must get each lifecycle call forwarded (create, resume, activity result, pause, destroy,
	 * save state) for the session to stay in step with the fragment.
	 */
	private UiLifecycleHelper uiHelper;
	
	//interface for the callback
	private LoginManager loginManager;
			
	private TextView skip;

	private TextView terms;
	
	private TextView mail;

	private TextView existingAccount;
	
	//Google Analytics
	protected GoogleAnalytics gAn; // singleton, per poter accedere ai tracker
    /**
     * Null in debug mode or when tracker lookup threw NullPointerException; onSuccess checks it
     * before sending.
     */
    protected Tracker tracker;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // callback is a field initialiser, so it already exists when onCreate runs.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
        
        // The host activity must implement LoginManager, otherwise this cast throws
        // ClassCastException.
        loginManager = (LoginManager) getActivity(); 
        
        // Analytics is set up only outside debug mode, with library logging reduced to warnings.
        if(!((General) getActivity().getApplication()).isDebugOn()) {
	        gAn = GoogleAnalytics.getInstance(getActivity());
	        gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
	        try {
		        tracker = gAn.getTracker(((General) getActivity().getApplication()).
		        									getTrackingID()); 
	        } catch (NullPointerException e){
	        	Log.e(TAG, "impossible to instantiate tracker from general");
	        	e.printStackTrace();
	        }
        }
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
        
        setupSkipButton(view);
        setupTermsAndCondirions(view);
        setupSignupByMail(view);
        setupAlreadyExistingAccount(view);
        
        // setFragment routes the login result to this fragment's onActivityResult, which hands it
        // to uiHelper; only the "email" read permission is requested.
        authButton.setFragment(this);
        authButton.setReadPermissions(Arrays.asList("email"));
        
        return view;
    }

	private void setupAlreadyExistingAccount(View view) {
		existingAccount = (TextView) view.findViewById(R.id.already_account);
        existingAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Utilities.performHapticFeedBack(getActivity(), v);
                	loginManager.loginExistingAccount();
                }
        });
	}

	private void setupSignupByMail(View view) {
		mail = (TextView) view.findViewById(R.id.signup_by_mail);
        mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Utilities.performHapticFeedBack(getActivity(), v);
                	loginManager.signupByEmail();
                }
        });
	}

	private void setupTermsAndCondirions(View view) {
		terms = (TextView) view.findViewById(R.id.terms);
        // LinkMovementMethod makes the links inside the terms text tappable; no click listener is
        // needed.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setupSkipButton(View view) {
		skip = (TextView) view.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Utilities.performHapticFeedBack(getActivity(), v);
                	loginManager.skip();
                }
        });
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, 
            Exception exception) {

            onSessionStateChange(session, state, exception);
        }
    };
    
    /**
     * Set true by the first accepted onSuccess; every later call returns early, since the shown
     * code never sets it back.
     */
    boolean isSaving = false;

    private void onSessionStateChange(final Session session, 
        SessionState state, Exception exception) {
        // An exception is only logged; the session state is still handled below.
        if (exception!=null) {
        	Log.e(TAG, exception.getMessage());
        }
        // onResume can call this again for an already open session, so the /me request may run
        // more than once; the exists() check and isSaving keep credentials from being built or
        // saved twice.
        if (state.isOpened()) {
            // make request to the /me API
            Request.executeMeRequestAsync(session, 
              new Request.GraphUserCallback() {
                // callback after Graph API response with user 
                //object
                @Override
                public void onCompleted(GraphUser user, 
                    Response response) {
                    // The user, response and session must all be present; otherwise the response
                    // is ignored without logging.
                    if (user!=null && response!=null && session
                        !=null) {
                    	Log.wtf(TAG, "login con facebook");
                    	//salvo le mie credenziali utilizzando
                    	//le credenziali di facebook
                    	if (!WamiSessionManager.WamiCredentials.getInstance(getActivity()).exists()){
                    		Log.wtf(TAG, "creo credenziali con facebook");
                    		// Takes the GCM server URL, publisher app, device id and app id from
                    		// the application plus a fixed remote-users endpoint; login reports
                    		// back through this fragment's onSuccess or onError.
                    		WamiFBUser.build(user, session, 
                    				((General)getActivity()
                    				.getApplication()).getGCMServerURL(), 
                    				((General)getActivity()
                    				.getApplication()).getPublisherApp(), 
                    				SignupWamiFragment.getDeviceID(getActivity()), 
                    				((General)getActivity()
                    				.getApplication()).getWamiID(),
                    				"https://api.guidemaker.example/remote-users/facebook")
                    				.login(getActivity(), LoginFragment.this);
                    	}
                    	
                    }
                }
            });
        } else if (state.isClosed()) {
            Log.i(TAG, "Logged out...");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For scenarios where the main activity is launched and 
        //user
        // session is not null, the session state change 
        //notification
        // may not be triggered. Trigger it if it's open/closed.
        Session session = Session.getActiveSession();
        // Only open or closed sessions are replayed; sessions in other states wait for the regular
        // callback.
        if (session != null && (session.isOpened() || session
            .isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }

        uiHelper.onResume();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent 
        data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the session complete the login started by the LoginButton.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
    
    @Override
    public void onError(String errore, int code) {
    	Log.e(TAG,"error login fb");
    	WamiSessionManager.WamiCredentials wamiCredentials = WamiSessionManager.WamiCredentials.getInstance(getActivity());
		wamiCredentials.clearLastSaved();
    }

	@Override
	public void onError(int code) {
	}

	@Override
	public void onSuccess(User credentials, LoginResponse response) {
		Log.e(TAG,"ok login normale---- molto male");
	}

	@Override
	public void onSuccess(WamiFBUser credentials, LoginResponse response) 
	{
		// A result after detach is dropped: there is no activity to save with or leave.
		if(isSaving || !isAdded())
			return;
		else
			isSaving = true; //evito doppi salvataggi
		
		// getActivity() is safe to use from here on because the guard above returned unless the
		// fragment is added.
		Log.wtf(TAG,"ok login fb");
		Log.wtf(TAG,"salvo");
		//tracking con google analitics
        if(isAdded() && tracker != null && !((General)getActivity().getApplication())
        								.isDebugOn()) {
        		// Sent only while attached, since getActivity() is null after detach, and only
        		// outside debug mode, when the tracker was created.
        		tracker.send(MapBuilder.createEvent("signup", // Event category 
        					"FBlogin", // Event action 
        					"FBLogin",  // Event label 
        					null) // Event value 
        					.build());
        }
       
		// Credentials are saved before the activity is told LOGIN_OK, so the save happens before
		// the handover to the next screen.
		WamiSessionManager.WamiCredentials wamiCredentials = WamiSessionManager.WamiCredentials.
				getInstance(getActivity());
		wamiCredentials.save(credentials, response);
		((LoginManager)getActivity()).startNextActivity(LoginActivity.LOGIN_OK); 
		
	}

	@Override
	public void onSuccess(int code) {
	}

	
}

/*
 * Shows like, dislike and favourite toggle buttons for the item that the hosting activity exposes
 * through ContentManager, and keeps their checked states and counts in step with a remote
 * evaluation service. On first display it fills the buttons from a JSON copy cached in
 * SharedPreferences under the item id, then starts AsyncPageVoteRetrieve to fetch fresh values.
 * After recreation it restores the Parcelable PageVotes from the saved state instead. A click with
 * network and a login posts a Vote through AsyncPageVote, and every usable response overwrites the
 * cache and redraws all three buttons through setupVotes. Without a login a click opens
 * LoginActivity, and a successful login result triggers a new retrieve.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.ContentManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.WamiSession;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import settings.General;

public class VoteFragment extends Fragment {
    private static final String TAG = "VoteFragment";
    
    /**
     * Bundle key under which onSaveInstanceState stores currentPageVotes and onViewCreated looks
     * for it.
     */
    private static final String PAGE_VOTES = "page_votes";
    /**
     * Name of the private SharedPreferences file, holding one raw JSON response string per item
     * id.
     */
    private static final String PAGE_VOTES_PREF = "votes";

    /**
     * Last PageVotes drawn by setupVotes; it stays null until setupVotes receives a non-null
     * result, and it is what gets saved across recreation.
     */
    PageVotes currentPageVotes;
    
    private ToggleButton like;
    private ToggleButton dislike;
    private ToggleButton fav;

    private ContentManager contentManager;

	private SharedPreferences preferences;

	/**
	 * Shared login state: exists() decides whether a click sends a vote or opens login, and
	 * whether a retrieve carries the session cookie.
	 */
	private WamiSessionManager.WamiCredentials wamiCredentials;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The cast has to succeed because every click handler and the preference key read the
        // current item through contentManager; a failure is rethrown with a clearer message.
        try {
			this.contentManager = (ContentManager)getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " per utilizzare VoteFragment l'Activity deve implementare l'"
                    + "interfaccia ContentManager.");
        }
    
        // Done in onCreate so the preferences and credentials are ready before onViewCreated runs
        // setupVotes and attaches listeners.
        this.preferences = this.getActivity().getSharedPreferences(PAGE_VOTES_PREF, Context.MODE_PRIVATE);
	
        wamiCredentials = WamiSessionManager.WamiCredentials.getInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vote_fragment, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	    // The vote_fragment layout must provide three ToggleButtons with these ids.
	    like = (ToggleButton)view.findViewById(R.id.like);
	    dislike = (ToggleButton)view.findViewById(R.id.dislike);
	    fav = (ToggleButton)view.findViewById(R.id.fav);
	    
	    setToggleCompoundDrawable(like, R.drawable.like);
	    setToggleCompoundDrawable(dislike, R.drawable.dislike);
	    setToggleCompoundDrawable(fav, R.drawable.fav);

	    // Listeners are attached before any setupVotes call, so the checked-change listeners also
	    // react to restored states; with no user logged in, each state set to true is at once
	    // reset to false.
	    setupLikeButton();
	    
	    setupDislikeButton();
	    
	    setupFavouriteButton();
	    
	    // A saved PageVotes redraws the buttons without a network call; otherwise the cached copy
	    // is shown first and the network result replaces it when it arrives.
	    if (savedInstanceState != null && savedInstanceState.containsKey(PAGE_VOTES)) {
            currentPageVotes = savedInstanceState.getParcelable(PAGE_VOTES);
            setupVotes(currentPageVotes);
        } else {
            setupVotes();
            retrievePageVote();
        }
	}

	/**
	 * Each click needs a connection; a logged-in user sends a like vote for the current item, and
	 * a logged-out user is sent to login.
	 */
	private void setupLikeButton() {
	    like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no connection the click does nothing further, though the ToggleButton has
				// already flipped its own checked state before this listener runs.
				if (Utilities.checkNetworkConnection(getActivity()))
				{
					Utilities.performHapticFeedBack(getActivity(),v);
					if(wamiCredentials.exists())//utente loggato
					{
						// Blocks repeat clicks until AsyncPageVote.onPostExecute makes the button
						// clickable again, so one vote request per button is in flight.
						v.setClickable(false);
						int id = contentManager.getItemChildren().getId();
						Vote vote;
						// Publisher builds add the GCM server URL as hostUrl; client builds leave
						// it null, and Gson omits null fields by default, so the key is absent
						// from the body.
						if(((General)getActivity().getApplication()).getPublisherApp())//app per editori
						{
							vote=new Vote(((General)getActivity().getApplication()).getWamiID(),
										  id,
										  Vote.LIKE,
										  ((General)getActivity().getApplication()).getGCMServerURL());
						}
						else//app cliente
						{
							vote=new Vote(((General)getActivity().getApplication()).getWamiID(),
										  id,
										  Vote.LIKE);
						}
						AsyncPageVote pageVote = new AsyncPageVote((CompoundButton)v, "https://api.app-backend.example/send-app-evaluation", vote);
						pageVote.execute();
					}
					else//utente non loggato
					{
						// The checked-change listener has already unchecked the button, since no
						// credentials exist.
						startActivityForLogin();
					}	
				}
			}
		});
	    
	    // Keeps like and dislike mutually exclusive: checking like clears dislike, which fires
	    // dislike's listener with false and so goes no further.
	    like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				//se l'utente non è loggato lo sgancio solamente
				if(!wamiCredentials.exists())
				{
					buttonView.setChecked(false);
				}
				if (isChecked) {
			        if (dislike.isChecked()) {
			            dislike.setChecked(false);
			        }
			    }
			}
		});
	}

	/**
	 * Same flow as the like button with type DISLIKE, except that haptic feedback comes before the
	 * network check.
	 */
	private void setupDislikeButton() {
	    dislike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utilities.performHapticFeedBack(getActivity(),v);
				if (Utilities.checkNetworkConnection(getActivity()))
				{
					if(wamiCredentials.exists())//utente loggato
					{
						v.setClickable(false);
						int id = contentManager.getItemChildren().getId();
						Vote vote;
						if(((General)getActivity().getApplication()).getPublisherApp())//app per editori
						{
							vote=new Vote(((General)getActivity().getApplication()).getWamiID(),
									  	  id,
									  	  Vote.DISLIKE,
									  	  ((General)getActivity().getApplication()).getGCMServerURL());
						}
						else//app cliente
						{
							vote=new Vote(((General)getActivity().getApplication()).getWamiID(),
									  	  id,
									  	  Vote.DISLIKE);
						}
						AsyncPageVote pageVote = new AsyncPageVote((CompoundButton)v, "https://api.app-backend.example/send-app-evaluation", vote);
						pageVote.execute();
					}
					else//utente non loggato
					{
						startActivityForLogin();
					}
				}
			}
		});
	    
	    // Mirror of the like listener: checking dislike clears like.
	    dislike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//se l'utente non è loggato lo sgancio solamente
				if(!wamiCredentials.exists())
				{
					buttonView.setChecked(false);
				}
				if (isChecked) {
			        if (like.isChecked()) {
			            like.setChecked(false);
			        }
			    }
			}
		});
	}

	/**
	 * Same flow with type FAVOURITE; favourite does not interact with like or dislike.
	 */
	private void setupFavouriteButton() {
	    fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utilities.performHapticFeedBack(getActivity(),v);
				if (Utilities.checkNetworkConnection(getActivity()))
				{
					if(wamiCredentials.exists())//utente loggato
					{
						v.setClickable(false);
						int id = contentManager.getItemChildren().getId();
						Vote vote;
						if(((General)getActivity().getApplication()).getPublisherApp())//app per editori
						{
							vote=new Vote(((General)getActivity().getApplication()).getWamiID(),
										  id,
										  Vote.FAVOURITE,
										  ((General)getActivity().getApplication()).getGCMServerURL());
						}
						else//app cliente
						{
							vote=new Vote(((General)getActivity().getApplication()).getWamiID(),
										  id,
										  Vote.FAVOURITE);
						}
						AsyncPageVote pageVote = new AsyncPageVote((CompoundButton)v, "https://api.app-backend.example/send-app-evaluation", vote);
						pageVote.execute();
					}
					else
					{
						startActivityForLogin();
					}
				}
			}
		});
	    
	    // Only the logged-out reset applies here; there is no exclusivity rule for favourite.
	    fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				//se l'utente non è loggato lo sgancio solamente
				if(!wamiCredentials.exists())
				{
					buttonView.setChecked(false);
				}
			}
		});
	}
	
    /**
     * Asks the service for the current evaluation of this item without changing it; called when
     * there is no saved state and again after a successful login.
     */
    private void retrievePageVote() {
		String appKey = ((General)getActivity().getApplication()).getWamiID();
		// Reads the item through a fresh cast of the activity, the same object held in
		// contentManager.
		ItemChildren itemChildren = ((ContentManager) getActivity()).getItemChildren();
		
		AsyncPageVoteRetrieve retrieve;
		if(((General)getActivity().getApplication()).getPublisherApp())//app per editori
		{
			// Publisher builds pass the GCM server URL as hostUrl; the client branch passes null,
			// which Gson drops from the JSON.
			retrieve = new AsyncPageVoteRetrieve("https://api.app-backend.example/get-leaf-evaluations", 
											 	 appKey, 
											 	 itemChildren.getId(),
											 	 ((General)getActivity().getApplication()).getGCMServerURL());
		}
		else//app cliente
		{
			retrieve = new AsyncPageVoteRetrieve("https://api.app-backend.example/get-leaf-evaluations", 
				 	 							 appKey, 
				 	 							 itemChildren.getId(),
				 	 							 null);
		}
		
		retrieve.execute();
	}

	/**
	 * The preference key is the item id as a decimal string, so id 42 reads key "42". With no
	 * entry Gson returns null from a null string, and setupVotes then leaves the buttons
	 * untouched.
	 */
	private void setupVotes() {
		String votes = this.preferences.getString(contentManager.getItemChildren().getId() + "", null);
		Gson gson = new Gson();
		PageVotes pageVotes = gson.fromJson(votes, PageVotes.class);
		this.setupVotes(pageVotes);
	}
	
	/**
	 * Runs on the main thread from onViewCreated and onPostExecute. Each setChecked fires the
	 * listeners above, so if both like and dislike arrive checked, setting dislike clears like.
	 */
	private synchronized void setupVotes(PageVotes result) {
		if (result != null) {
		    currentPageVotes = result;
		    
            like.setChecked(result.evaluation.like.checked);
            // The same count is used for both states so the label doesn't change on toggle; qty 7
            // shows "7" whether the button is checked or not.
            like.setTextOn(result.evaluation.like.qty + "");
            like.setTextOff(result.evaluation.like.qty + "");
            like.setText(result.evaluation.like.qty + "");
            
            dislike.setChecked(result.evaluation.dislike.checked);
            dislike.setTextOn(result.evaluation.dislike.qty + "");
            dislike.setTextOff(result.evaluation.dislike.qty + "");
            dislike.setText(result.evaluation.dislike.qty + "");
            
            fav.setChecked(result.evaluation.favourite.checked);
            fav.setTextOn(result.evaluation.favourite.qty + "");
            fav.setTextOff(result.evaluation.favourite.qty + "");
            fav.setText(result.evaluation.favourite.qty + "");
		}
	}

    /**
     * Places the resource icon on the left side of the button text and clears the top, right and
     * bottom slots.
     */
    private void setToggleCompoundDrawable(ToggleButton toggleButton, int res) {
        Drawable drawable = getResources().getDrawable(res);
        ScaleDrawable sd = new ScaleDrawable(drawable, 0, 20f, 20f);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here, after the
        // wrapping that resets them; a 64x64 intrinsic image is drawn at 32x32.
        drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() * 0.5), (int)(drawable.getIntrinsicHeight() * 0.5));
	    toggleButton.setCompoundDrawables(sd.getDrawable(), null, null, null);
	}

    /**
     * Posts one Vote and returns the parsed PageVotes, or null on any failure. status keeps the
     * HTTP code for onPostExecute and stays 0 when no response arrived.
     */
    private class AsyncPageVote extends AsyncTask<Void, Void, PageVotes> {

        private static final String TAG = "AsyncPageVote";
        private int status;
        
        /**
         * The clicked button, made clickable again and possibly unchecked once the request ends.
         */
        private CompoundButton target;
        
        private String url;
        private Gson gson = new Gson();
        
        private Vote vote;

		public AsyncPageVote(CompoundButton target, String url, Vote vote) {
			super();
			this.target = target;
			
			this.url = url;
			this.vote=vote;
        }

		
		@Override
		protected PageVotes doInBackground(Void... params) {
			
			PageVotes voteResponse = null;
			
			// The session supplies the HTTP client, cookie store and context, so this request
			// shares the logged-in cookies.
			WamiSession s = new WamiSession(getActivity());
			
            DefaultHttpClient client = s.getDefaultHttpClient();

            // Produces keys app_key, leaf_id, type and hostUrl; the static type constants are not
            // serialized, so a like on item 42 carries "leaf_id":42 and "type":"like".
            String json = gson.toJson(vote);

            HttpPost post = new HttpPost(url);
            
            String credentials = "API_USER:API_PASSWORD";
            // NO_WRAP keeps the encoded value on one line, since a line break inside it would
            // split the header.
            String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            post.addHeader("Authorization", "Basic " + base64EncodedCredentials);
            
            Log.e(TAG, json);
            try {
				// If the entity cannot be built the request still goes out, only without a body.
				post.setEntity(new StringEntity(json));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            
            // Only the first stored cookie is sent, as a single name=value pair; click handlers
            // start this task only when credentials exist.
            post.setHeader("Cookie", s.getCookieStore().getCookies().get(0).getName() + "=" + s.getCookieStore().getCookies().get(0).getValue()+";");
            
            HttpResponse response = null;

            // Transport errors are printed and leave response null, so the task returns null with
            // status still 0.
            try {
				response = client.execute(post, s.getHttpContext());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

            if (response != null) {
                status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                	ByteArrayOutputStream out = new ByteArrayOutputStream();
                	try {
                		Log.e(TAG, response.toString());
    					// writeTo buffers the whole body before consumeContent releases the
    					// entity, and the same buffer is later stored verbatim.
    					response.getEntity().writeTo(out);
    					response.getEntity().consumeContent();
    					Log.e(TAG, out.toString());
    					
    	                // Malformed JSON throws JsonSyntaxException, caught below, leaving
    	                // voteResponse null.
    	                voteResponse = gson.fromJson(out.toString(), PageVotes.class);
                        
    	                //persist page vote in shared preferences, once it reads as votes
                        if (voteResponse != null && voteResponse.evaluation != null)
                            saveVotesInPreferences(out);
    				} catch (IOException | JsonSyntaxException e) {
    					e.printStackTrace();
    				}
                } else {
                    // A non-200 reply returns null; onPostExecute decides what to show from the
                    // stored status.
                    Log.e(TAG, response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
                }
            }
			
			return voteResponse;
		}
		
		/**
		 * Runs on the main thread. A usable result redraws all buttons; otherwise a status other
		 * than 200, including 0 when nothing arrived, shows a toast and unchecks the target, while
		 * a 200 with an unusable body leaves the button as toggled. Clicks are re-enabled in every
		 * case.
		 */
		@Override
		protected void onPostExecute(PageVotes result) {
			if (result != null && result.evaluation != null) {
			    setupVotes(result);
			} else {
			    if (status != HttpStatus.SC_OK) {
			        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
			        target.setChecked(false);
			    }
			}
			target.setClickable(true);
		}
    }


    /**
     * Stores the raw response text under the current item id, replacing any earlier copy; commit
     * writes synchronously, and the callers run it in doInBackground. The key is read when the
     * response arrives, not when the request was sent.
     */
    private void saveVotesInPreferences(ByteArrayOutputStream out) {
        String votes = out.toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(contentManager.getItemChildren().getId() + "", votes);
        editor.commit();
    }

    /**
     * currentPageVotes may be null here, in which case a null Parcelable is stored under the key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "salvataggio dello stato");
        outState.putParcelable(PAGE_VOTES, currentPageVotes);
        super.onSaveInstanceState(outState);
    }
	
    /**
     * Request body of a vote, serialized by Gson through its public field names.
     */
    private class Vote {
    	public static final String LIKE="like";
    	public static final String DISLIKE="dislike";
    	public static final String FAVOURITE="favourite";
    	    	
    	public String app_key;
    	public int leaf_id;
    	public String type;
		/**
		 * Set only by the four-argument constructor; the three-argument one leaves it null.
		 */
		public String hostUrl;
    	
    	public Vote(String app_key,
    				int leaf_id,
    				String type,
    				String hostUrl)//app per editori
		{
    		this.app_key=app_key;
    		this.leaf_id=leaf_id;
    		this.type=type;
    		this.hostUrl=hostUrl;
		}
    	
    	public Vote(String app_key,
				    int leaf_id,
				    String type)//app cliente
		{
    		this.app_key=app_key;
    		this.leaf_id=leaf_id;
    		this.type=type;
		}
    }

    /**
     * Shape of both the service response and the cached JSON,
     * {"evaluation":{"like":{"checked":..,"qty":..},"dislike":..,"favourite":..}}, and also
     * Parcelable so it can be kept across recreation.
     */
    public static class PageVotes implements Parcelable {

        public static class Evaluation implements Parcelable {

            public static class Status implements Parcelable {
                public boolean checked;
                public int qty;
                
                /**
                 * The boolean travels as a one-element array; readBooleanArray needs the stored
                 * length to match this array, which writeToParcel ensures by always writing length
                 * 1.
                 */
                public Status(Parcel in) {
                    boolean[] checked = {false};
                    in.readBooleanArray(checked);
                    this.checked = checked[0];
                    this.qty = in.readInt();
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeBooleanArray(new boolean[] {this.checked});
                    dest.writeInt(this.qty);
                }
                
                public static final Parcelable.Creator<Status> CREATOR
                        = new Parcelable.Creator<Status>() {
                    public Status createFromParcel(Parcel in) {
                        return new Status(in);
                    }

                    public Status[] newArray(int size) {
                        return new Status[size];
                    }
                };
            
            }
            
            public Status like;
            public Status dislike;
            public Status favourite;
            
            /**
             * Fields must be read in the order writeToParcel writes them: like, dislike,
             * favourite.
             */
            public Evaluation(Parcel in) {
                this.like = in.readParcelable(Status.class.getClassLoader());
                this.dislike = in.readParcelable(Status.class.getClassLoader());
                this.favourite = in.readParcelable(Status.class.getClassLoader());
            }
            
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(this.like, flags);
                dest.writeParcelable(this.dislike, flags);
                dest.writeParcelable(this.favourite, flags);
            }
            
            public static final Parcelable.Creator<Evaluation> CREATOR
                    = new Parcelable.Creator<Evaluation>() {
                public Evaluation createFromParcel(Parcel in) {
                    return new Evaluation(in);
                }

                public Evaluation[] newArray(int size) {
                    return new Evaluation[size];
                }
            };

        }
            
        public Evaluation evaluation;
        
        /**
         * writeParcelable with a null evaluation writes a null marker, so this reads back null.
         */
        public PageVotes(Parcel in) {
            this.evaluation = in.readParcelable(Evaluation.class.getClassLoader());
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.evaluation, flags);
        }
        
        public static final Parcelable.Creator<PageVotes> CREATOR
                = new Parcelable.Creator<PageVotes>() {
            public PageVotes createFromParcel(Parcel in) {
                return new PageVotes(in);
            }

            public PageVotes[] newArray(int size) {
                return new PageVotes[size];
            }
        };
    }
    

    /**
     * Fetches the item's evaluation without changing it. The cookie is added only when logged in,
     * so logged-out users can still request counts; failures are only logged and the buttons keep
     * their cached values.
     */
    private class AsyncPageVoteRetrieve extends AsyncTask<Void, Void, PageVotes> {

        /**
         * Request body: Gson writes app_key, leaf_id and hostUrl, omitting hostUrl when it is
         * null.
         */
        private class JsonObj {
            private String app_key;
            private int leaf_id;

            private String hostUrl;

            public JsonObj(String app_key, int leaf_id, String hostUrl) {
                this.app_key = app_key;
                this.leaf_id = leaf_id;
                this.hostUrl = hostUrl;
            }
        }

        private static final String TAG = "AsyncPageVoteRetrieve";

        private int status;
        
        private String url;
        
        private Gson gson = new Gson();
        private JsonObj obj;

        public AsyncPageVoteRetrieve(String url, String app_key, int leaf_id, String hostUrl) {
            this.url = url;
            obj = new JsonObj(app_key, leaf_id, hostUrl);
        }


        @Override
        protected PageVotes doInBackground(Void... params) {
            PageVotes votes = null;

            WamiSession s = new WamiSession(getActivity());

            DefaultHttpClient client = s.getDefaultHttpClient();

            String json = gson.toJson(this.obj);

            HttpPost post = new HttpPost(this.url);

            String credentials = "API_USER:API_PASSWORD";
            String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(),
                    Base64.NO_WRAP);
            post.addHeader("Authorization", "Basic " + base64EncodedCredentials);

            Log.e(TAG, json);
            try {
                post.setEntity(new StringEntity(json));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            // Without credentials the request goes out without a cookie header.
            if (wamiCredentials.exists()) {
                post.setHeader("Cookie", s.getCookieStore().getCookies().get(0).getName() + "="
                        + s.getCookieStore().getCookies().get(0).getValue() + ";");

            }

            HttpResponse response = null;

            try {
                response = client.execute(post, s.getHttpContext());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(response != null) {
                status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        Log.e(TAG, response.toString());
                        response.getEntity().writeTo(out);
                        response.getEntity().consumeContent();
                        Log.e(TAG, out.toString());

                        votes = gson.fromJson(out.toString(), PageVotes.class);

                        //persist page vote in shared preferences, once it reads as votes
                        if (votes != null && votes.evaluation != null)
                            saveVotesInPreferences(out);
                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }

            return votes;
        }

        /**
         * Distinguishes 401 in the log; status 0 means no response was received at all.
         */
        @Override
        protected void onPostExecute(PageVotes result) {
            if (result == null || result.evaluation == null) {
                if (status == HttpStatus.SC_UNAUTHORIZED) {
                    Log.e(TAG, "unauthorized");
                } else {
                    Log.e(TAG, "status code: " + status);
                }
            } else {
                setupVotes(result);
            }
        }
    }
	
	/**
	 * Started from the fragment, so the result is delivered to this fragment's onActivityResult;
	 * the transition override is applied right after the start call to replace the default
	 * animation.
	 */
	private void startActivityForLogin() {
		Intent loginIntent = new Intent(VoteFragment.this.getActivity(), LoginActivity.class);
		loginIntent.putExtra("login_req", true);
		VoteFragment.this.startActivityForResult(loginIntent, LoginActivity.LOGIN_REQ);
		
		getActivity().overridePendingTransition(R.anim.pull_up, R.anim.fade_out);
	}
	/**
	 * LOGIN_OK refetches so the buttons show the newly logged-in user's votes; LOGIN_FAIL only
	 * shows a toast, and any other code or request is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
	    if (requestCode == LoginActivity.LOGIN_REQ) {
	        // Make sure the request was successful
	        if (resultCode == LoginActivity.LOGIN_OK) {
	            //lettura del risultato ritornato dall'activity chiamata
	              
	          //reset dei valori per like/dislike/favourites
				this.retrievePageVote();
    			Toast.makeText(getActivity(),
    			        "login ok",
    			        Toast.LENGTH_LONG).show();
	        }
	        else if(resultCode == LoginActivity.LOGIN_FAIL)
	        {
    			Toast.makeText(getActivity(),
    			        "login fail",
    			        Toast.LENGTH_LONG).show();
	        }
	    }
	}

}

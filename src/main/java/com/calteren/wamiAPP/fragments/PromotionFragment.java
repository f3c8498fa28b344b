/*
 * Shows one promotion supplied by the hosting activity, which must implement PromotionManager, and
 * lets a logged-in user book a chosen quantity of it. onActivityCreated fills the inflated view
 * step by step: image, prices with the original struck through, saving text, expiry, quantity
 * controls, and a related-category card loaded in a background task. The plus and minus buttons
 * keep the quantity label and total_price in step. The book button either sends the user to login
 * or, after a confirm dialog, runs BookPromotion with the current quantity. BookPromotion posts a
 * JSON body off the main thread, maps the response status to a result dialog and re-enables the
 * button afterwards.
 */
package com.calteren.wamiAPP.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calteren.wamiAPP.AmerigoSettingsActivity;
import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.CustomAdapter;
import com.calteren.wamiAPP.interfaces.PromotionManager;
import com.calteren.wamiAPP.json.Promotion;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.WamiSession;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import settings.General;

public class PromotionFragment extends Fragment {
	
	/**
	 * Used as the log tag by BookPromotion.
	 */
	private final String TAG = PromotionFragment.class.getSimpleName();
	
	/**
	 * Kept in a field so onPause can cancel the category-card task while it is still running.
	 */
	private AsyncTask<Void, Void, ItemChildren> vicinanzeAsyncTask;
	
	/**
	 * Name of the shared preferences file that setImage reads to choose the last flag passed to
	 * Utilities.setPicassoImage.
	 */
	private static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";
	
	private WamiSessionManager.WamiCredentials wamiCredentials;
	
	/**
	 * An AsyncTask instance can be executed only once, so every place that starts a booking first
	 * replaces this task if it has finished.
	 */
	private AsyncTask<Integer, Void, HttpResponse> sendBooking;
	
	/**
	 * Root view inflated in onCreateView; every setter and BookPromotion look up their widgets
	 * through it, so they require onCreateView to have run first.
	 */
	private View view;
	
	private Promotion promotion;
	
	private final String euro = "\u20ac";
	
	/**
	 * Discounted unit price times quantity; it starts at one unit in onActivityCreated and is
	 * recomputed by the plus and minus buttons.
	 */
	private float total_price;
	
	/* Quantità di default */
	private int quantity = 1;
	

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container itself; a task created below stays pending and is reused by the confirm
		// button.
		view = inflater.inflate(R.layout.promotion_fragment, container, false);
		
		/* Creiamo l'async task */
		if(sendBooking == null || sendBooking.getStatus() == AsyncTask.Status.FINISHED)
			sendBooking = new BookPromotion();
		
		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Read once here; the book button checks exists() on this instance at click time, not at
		// creation.
		wamiCredentials = WamiSessionManager.WamiCredentials.getInstance(this.getActivity());

		/* Recupero dall'activity padre la promozione da mostrare */
		promotion = ((PromotionManager) getActivity()).getPromotion();
		
		// The starting total matches the default quantity of 1, which is why the total label set
		// below shows the plain discounted price.
		total_price = promotion.getDiscounted_price();
		
		/* Preparo la parte delle vicinanze */
		setupScheda();
		
		setImage();
		
		setOriginalPrice();
		
		setDiscountedPrice();
		
		setSavingAmount();
		
		setExpirationDate();
		
		setQuantity();
		
		// The listeners read promotion and quantity, so they are installed only after promotion
		// has been loaded above.
		setButtonListeners();
		
		((TextView) view.findViewById(R.id.promotion_title)).setText(promotion.getTitle());
		((TextView) view.findViewById(R.id.promotion_text)).setText(promotion.getText());
		((TextView) view.findViewById(R.id.sponsored_title)).setText(getResources().getString(R.string.promotion_leaf_container));
		((TextView) view.findViewById(R.id.sponsored_title)).setTextSize(12.0f);
		
		((TextView) view.findViewById(R.id.promotion_total_price)).setText(promotion.getDiscounted_price() + euro);
	}
	
	private void setQuantity() {
		// A promotion quantity of 0 hides both the summary and the book button, so nothing can be
		// booked; any other value is the upper bound enforced by the plus button.
		if(promotion.getQuantity() == 0) {
			view.findViewById(R.id.promotion_summary).setVisibility(View.GONE);
			view.findViewById(R.id.promotion_book_button).setVisibility(View.GONE);
		}
	}

	private void setOriginalPrice(){
		TextView originalPrice = (TextView)view.findViewById(R.id.promotion_original_price);
		
		originalPrice.setText(promotion.getOriginal_price() + euro);
		// OR-ing keeps the existing paint flags and only adds strike-through.
		originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);	
	}

	private void setDiscountedPrice() {
		// Exact float comparison: when both prices are equal, for example 20.0 and 20.0, the
		// second price is hidden so the same figure is not shown twice.
		if (promotion.getDiscounted_price() != promotion.getOriginal_price()) {
			((TextView) view.findViewById(R.id.promotion_discounted_price))
				.setText(promotion.getDiscounted_price() + euro);
		}
		else {
			view.findViewById(R.id.promotion_discounted_price).setVisibility(View.GONE);
		}
		
	}

	private void setSavingAmount() {
		((TextView) view.findViewById(R.id.promotion_saving_amount)).setText(promotion.getDiscount_payoff());
	}

	private void setExpirationDate() {
		String mese = "";
		String giorno = "";
		
		// The Z letter parses a numeric offset such as +0200; an end date in any other shape makes
		// parse throw ParseException.
		String pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		Date date;
		
		if(promotion.getDate_end() != null) {
			try {
				date = format.parse(promotion.getDate_end());
				// MMM gives the abbreviated month name and dd a two-digit day, both formatted with
				// Android's DateFormat.
				mese = (String) DateFormat.format("MMM", date);
				giorno = (String) DateFormat.format("dd", date);
			} catch (ParseException e) {
				// After a parse failure, day and month stay empty, so the label still reads "Scade
				// il" followed only by blanks.
				e.printStackTrace();
			}
		}
		
		// Without an end date the label keeps whatever text the layout gives it.
		if(promotion.getDate_end() != null)
			((TextView) view.findViewById(R.id.promotion_expiration_date)).setText("Scade il " + giorno + " " + mese);
	}

	private void setImage() {
		// Only the first image is shown; its path has "/system/original" removed and is passed
		// together with the application's root URL.
		if(promotion.getImages().length != 0){
			Utilities.setPicassoImage((ImageView) view.findViewById(R.id.promotion_image), 
					promotion.getImages()[0].replace("/system/original", ""), 
					R.color.final_page_image_loading, 
					!Utilities.alreadyDownloaded(getActivity().getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, 0)), 
					((General) getActivity().getApplication()).getRootURL()
			);
		} else {
			view.findViewById(R.id.promotion_image).setVisibility(View.GONE);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		/* Cancello l'async task se l'activity non è più visibile */
		if (vicinanzeAsyncTask != null && vicinanzeAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			// cancel(true) may interrupt the worker thread; the booking task is not cancelled
			// here, and its onPostExecute guards against a detached fragment instead.
			vicinanzeAsyncTask.cancel(true);
		}
	}
	
	/**
	 * Questo metodo permette di settare i click listeners dei bottoni interni al
	 * fragment.
	 */
	protected void setButtonListeners() {
		
		view.findViewById(R.id.promotion_plus_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utilities.performHapticFeedBack(getActivity(), v);
				
				// The count stops at the promotion's available quantity; with 3 available, presses
				// beyond 3 change nothing.
				if(quantity < promotion.getQuantity()) {
					TextView quantity_txt_view = (TextView) v.getRootView().findViewById(R.id.promotion_quantity);
					TextView total_price_view = (TextView) v.getRootView().findViewById(R.id.promotion_total_price);
					quantity++;
					// The total is recomputed from the unit price rather than accumulated; for
					// example, 9.5 at quantity 3 gives 28.5, shown as "28.5€".
					total_price = promotion.getDiscounted_price() * quantity;
					quantity_txt_view.setText(String.valueOf(quantity));
					total_price_view.setText(String.valueOf(total_price) + euro);
				}
					
			}
		});
		
		view.findViewById(R.id.promotion_minus_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utilities.performHapticFeedBack(getActivity(), v);
				
				// The lower bound is 1, so the quantity never reaches zero.
				if(quantity > 1) {
					TextView quantity_txt_view = (TextView) v.getRootView().findViewById(R.id.promotion_quantity);
					TextView total_price_view = (TextView) v.getRootView().findViewById(R.id.promotion_total_price);
					
					quantity--;
					total_price = promotion.getDiscounted_price() * quantity;
					quantity_txt_view.setText(String.valueOf(quantity));
					total_price_view.setText(String.valueOf(total_price) + euro);
				}				
			}
		});
		
		view.findViewById(R.id.promotion_book_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utilities.performHapticFeedBack(getActivity(), v);
				
				if(wamiCredentials.exists()) {
					Resources r = getResources();
					String confirm_message = null;
					
					// The quantity is the format argument, so the confirmation text names the
					// number of units being booked.
					confirm_message = String.format(r.getString(R.string.promotion_are_you_sure), quantity);
					
					/* Crea dialog di conferma */
					new AlertDialog.Builder(getActivity())
					.setCancelable(false)
					.setTitle(R.string.promotion_confirmation)
					.setMessage(confirm_message)
					.setPositiveButton(r.getString(R.string.confirm), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A task that is still pending is reused; a finished one is replaced
							// because it cannot be executed again.
							if(sendBooking == null || sendBooking.getStatus() == AsyncTask.Status.FINISHED)
								sendBooking = new BookPromotion();
							
							// executeOnExecutor exists from Honeycomb onward; the thread pool lets
							// the request run alongside other tasks instead of queueing behind
							// them.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								sendBooking.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quantity);
							} else {
								sendBooking.execute(quantity);
							}
								
						}

					})
					.setNegativeButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create().show();
				}
				else {
					/* Richiedo i permessi di accesso */
					Intent login_intent = new Intent(getActivity(), LoginActivity.class);
					login_intent.putExtra("login_req", true);
					// The login activity is started with the "login_req" extra and the LOGIN_REQ
					// request code, so any result comes back to this fragment.
					startActivityForResult(login_intent, LoginActivity.LOGIN_REQ);
					// Called right after starting the activity so the pull-up and fade animations
					// apply to that transition.
					getActivity().overridePendingTransition(R.anim.pull_up, R.anim.fade_out);
				}
				
			}
		});
	}
	
    /*
     * Questo metodo crea la "Scheda" dell'activity.
     * Per raggiungere questo scopo chiama in asynctask il metodo
     * static di ItemChildren getItemChildren(Context, int) e aggiunge
     * al layout le view prodotte dal CustomAdapter.
     */
	protected void setupScheda() {
		
		final LinearLayout nearestLayout = (LinearLayout) view.findViewById(R.id.scheda_container);
		
		// A category id of 0 means there is no related card, and the container is hidden instead.
		if(promotion.getCategory_id() != 0) {
			vicinanzeAsyncTask = new AsyncTask<Void, Void, ItemChildren>() {
				 
				@Override
				protected ItemChildren doInBackground(Void... params) {
					// Runs on a worker thread; only the result is touched by the UI in
					// onPostExecute.
					return ItemChildren.getItemChildren(getActivity().getBaseContext(), promotion.getCategory_id());
				}
				
				@Override
				protected void onPostExecute(ItemChildren itemChildren) {
					// When no children come back, the empty container is hidden rather than left
					// blank.
					if(itemChildren == null) {
						nearestLayout.setVisibility(View.GONE);
						return;
					} 
					
					// The adapter takes a list, so the single result is wrapped in a one-element
					// list.
					ArrayList<ItemChildren> childrenList = new ArrayList<ItemChildren>();
					childrenList.add(itemChildren);
					
					CustomAdapter ca = new CustomAdapter(getActivity().getBaseContext(), 
	    					R.layout.promotion_category_item, 
	    					childrenList,
	    					false,
	    					((General) getActivity().getApplication()).getRootURL()
	    			);
	    			int count = ca.getCount();
	    			
	    			for(int i=0;i<count;i++) {
	    				final int position = i;
	    				// Rows are built straight from the adapter with no recycled view and added
	    				// to a plain LinearLayout, so there is no list view to recycle them.
	    				final View item = ca.getView(i, null, nearestLayout);
	    				item.setClickable(true);
	    				
	    				// Captured per iteration so each row's click opens its own item.
	    				final ItemChildren ic = ca.getItem(position);
	    				item.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Utilities.performHapticFeedBack(getActivity().getBaseContext(), v);
								
								final Intent open_final_page = new Intent(getActivity().getBaseContext(), OfflineFinalPageActivity.class);
	    						open_final_page.putExtra("itemChildren", ic);
	        					
	        					startActivity(open_final_page);
							}
						});
	    				
	    				nearestLayout.addView(item);
	    			}
				}
			};
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				vicinanzeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        } else {
	        	vicinanzeAsyncTask.execute();
	        }
		}
		else {
			view.findViewById(R.id.scheda_container).setVisibility(View.GONE);
		}
		
	}

    /**
     * Classe che gestisce l'invio delle informazioni relative alla prenotazione
     * della promozione al server di Wami.
     */
	private class BookPromotion extends AsyncTask<Integer, Void, HttpResponse> {
		
		/**
		 * Serializes JsonObj into the request body.
		 */
		private Gson gson = new Gson();
		// Taken while the screen is there, since the request may outlast it.
		private Context application;

		@Override
		protected void onPreExecute() {
			Log.e(TAG, "Pre execute");
			// onPreExecute runs on the main thread while the fragment is attached, so getActivity
			// is valid here; disabling the button blocks a second booking until onPostExecute
			// re-enables it.
			application = getActivity().getApplicationContext();
			view.findViewById(R.id.promotion_book_button).setEnabled(false);
		}
		
		@Override
		protected HttpResponse doInBackground(Integer... quantity) {
			/* Prepariamo l'oggetto JsonObj che conterrà id-quantity */
			String login_url = "https://" + ((General) application).getGCMServerURL() + "/api/book-promotion";
			WamiSession wamiSession = new WamiSession(application);
			DefaultHttpClient httpClient = wamiSession.getDefaultHttpClient();
			
			// The body carries the server host, the quantity passed to execute and the promotion
			// id.
			final JsonObj jobj =
					new JsonObj(((General) application).getGCMServerURL(), quantity[0], promotion.getId());
			
			final String json = gson.toJson(jobj);
			
			Log.e(TAG, "Cookies: " + wamiSession.getCookieStore().getCookies().size());
			
			final HttpPost httpPost = new HttpPost(login_url);
			final String basicAuth = "API_USER:API_PASSWORD";
			// The credential string is Base64-encoded with NO_WRAP so the Basic header value stays
			// on a single line.
			final String encodedAuth = Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP);
			/* Autenticazione HTTP Basic */
			httpPost.addHeader("Authorization", "Basic " + encodedAuth);
			try {
				httpPost.setEntity(new StringEntity(json));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpPost.setHeader("Accept", "application/json");
    		httpPost.setHeader("Content-type", "application/json");
    		/* Aggiungiamo il cookie che servirà al server di riconoscere il client */
    		httpPost.setHeader("Cookie", new StringBuilder(wamiSession.getCookieStore().getCookies().get(0).getName()).append("=")
    										.append(wamiSession.getCookieStore().getCookies().get(0).getValue()).append(";").toString());
    		
    		// Stays null when execute throws IOException; onPostExecute treats null as no
    		// connection.
    		HttpResponse response = null;
    		
    		try {
				response = httpClient.execute(httpPost, wamiSession.getHttpContext());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return response;
		}
		
        /**
         * Questo metodo verifica la response del server e mostra il dialog
         * corrispondente; in caso di email non trovata permette all'utente
         * di aprire le proprie impostazioni.
         */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPostExecute(HttpResponse response) {
			if (getActivity() == null) return; // the screen was left while booking
			// Shared by the error dialogs; retry starts a fresh booking with the fragment's
			// current quantity field, since the finished task cannot be re-executed.
			final Utilities.NetworkDialog networkDialog = new Utilities.NetworkDialog() {
	    		
	    		/*
	    		 * (non-Javadoc)
	    		 * @see com.calteren.wamiAPP.utils.Utilities.NetworkDialog#onRetry()
	    		 */
	    		@Override
	    		public void onRetry() {
	    			if(sendBooking == null || sendBooking.getStatus() == Status.FINISHED)
						sendBooking = new BookPromotion();
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						sendBooking.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quantity);
					} else {
						sendBooking.execute(quantity);
					}
	    		}
	    	};
			
	    	if(response != null) {
	    		// 200 reports success, 418 and 419 have their own messages, and any other code is
	    		// shown as a server error with retry.
	    		switch (response.getStatusLine().getStatusCode()) {
	    			case 200:
	    				new AlertDialog.Builder(getActivity())
						.setCancelable(false)
						.setTitle(R.string.success)
						.setMessage(R.string.promotion_successfull_booking)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
		
						})
						.create().show();
					break;
	    			// Offers retry through networkDialog along with the error message.
	    			case 418:
	    				/*
	    				 * Capacitá esaurita.
	    				 * */
	    				Utilities.makeAndShowDialogBox(getActivity(), 
							R.string.error, 	
							R.string.promotion_quantity_exceeded, 
							networkDialog
						).show();
	    				break;
				case 419:
	    				/*
	    				 * Email non trovata.
	    				 * */
	    				NotFoundResponseAlertDialog();
	    				break;
	    			default:
	    				Utilities.makeAndShowDialogBox(getActivity(), 
	    					R.string.connection_error, 	
	    					R.string.server_error, 
	    					networkDialog
	    				).show();
	    				break;
	    		}
	    	}
	    	else {
	    		// Reached when the request threw, so no status code is available.
	    		Utilities.makeAndShowDialogBox(getActivity(), 
	    			R.string.connection_error, 	
	    			R.string.no_connection_available, 
	    			networkDialog
	    		).show();
	    	}
			
	    	// Re-enables the button on every path that gets past the detached check.
	    	view.findViewById(R.id.promotion_book_button).setEnabled(true);
		}
		
		/**
         * Mostra un dialog a comparsa quando viene ricevuto il codice 419, 
         * relativo al fallimento  per email inesistente.
         */
    	protected void NotFoundResponseAlertDialog() {
    		
    		// The settings button opens AmerigoSettingsActivity so the user can change the email
    		// the server did not find.
    		new AlertDialog.Builder(getActivity())
			.setCancelable(false)
			.setTitle(R.string.error)
			.setMessage(R.string.email_not_found)
			.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(), AmerigoSettingsActivity.class);
					getActivity().startActivity(intent);
				}

			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create().show();
		}
    	
		/**
		 * Gson writes the fields by name, so the body has the keys hostUrl, quantity and id;
		 * renaming a field changes the JSON the server receives.
		 */
		private class JsonObj {
			/* Dominio del server! */
			private String hostUrl;
			
			private int quantity;
			
			private int id;
			
			public JsonObj(String hostUrl, int quantity, int id) {
				this.hostUrl = hostUrl;
				this.quantity = quantity;
				this.id = id;
			}
			
			public JsonObj() {
				
			}
		}
	}

}

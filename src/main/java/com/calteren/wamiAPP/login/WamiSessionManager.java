/*
 * Logs users in and out against a remote API in background tasks, and keeps one account's details
 * in private shared preferences. A manager is built with either a form user or a Facebook user,
 * plus a listener. loginWithWami or loginWithFaceBook starts a WamiLogin task that posts the
 * chosen user as JSON, and logoutWami starts a WamiLogout task. Both tasks build a WamiSession and
 * use its HTTP client and HTTP context, so the session's cookies go with each request. Results
 * come back on the UI thread through the listener. WamiCredentials is a separate store, read and
 * written only through its own methods.
 */
package com.calteren.wamiAPP.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.LoginListener;
import com.calteren.wamiAPP.interfaces.WamiSessionListener;
import com.calteren.wamiAPP.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class WamiSessionManager {

	/**
	 * Wraps the "account" preferences file, which holds one saved login. save refuses to overwrite
	 * once the created flag is true, and clearLastSaved wipes the whole file, so only one account
	 * is ever kept.
	 */
	public static class WamiCredentials {
		private static final String ACCOUNT  	= "account", CREATED = "created", 
									USERNAME 	= "username",
									EMAIL 		= "email", PASSWORD = "password", TOKEN = "token";
		/**
		 * Static, so every instance shares the last file opened. An instance made with a null
		 * context reuses that file; if no context was ever given, it stays null and every method
		 * below throws.
		 */
		private static SharedPreferences preferences = null;
		Context context;

		private WamiCredentials(Context context) {
			this.context = context;
			if (context != null)
				preferences = context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
		}
		
		public static WamiCredentials getInstance(Context context) {
			return new WamiCredentials(context);
		}

		/**
		 * True as soon as the created key is stored at all. The second test adds nothing, since a
		 * key whose value is true is also contained.
		 */
		public boolean exists() {
			return (preferences.contains(CREATED) || preferences.getBoolean(CREATED, false));
		}

		public void save(User credentials, LoginListener.LoginResponse response) {
			Log.e(TAG, "saving credentials in preferences");
			// Nothing is written unless both arguments, the email, the password and the response
			// OID are all non-null. The name is optional and is skipped when null.
			if (credentials != null && response != null) {
				// Returns early when an account is already saved, so a later login doesn't replace
				// it; clearLastSaved must run first.
				if ((preferences.contains(CREATED) && preferences.getBoolean(CREATED, false)))
					return;
				SharedPreferences.Editor editor = preferences.edit();
				if (credentials.getEmail() != null && credentials.getPassword() != null 
						&& response.getOID() != null) {
					if (credentials.getName() != null)
						editor.putString(USERNAME, credentials.getName());
					editor.putString(EMAIL, credentials.getEmail());
					editor.putString(PASSWORD, credentials.getPassword());
					editor.putString("oid", response.getOID());
					editor.putBoolean(CREATED, true);
					// commit writes all the keys in one step and blocks until they are stored.
					editor.commit();
					Log.w(TAG, "Credenziali salvate");
				}
			}
		}

		/**
		 * Works like the form-user save, except that the Facebook token is stored under its own
		 * key in place of a password, and the name comes from getUsername.
		 */
		public void save(WamiFBUser credentials, LoginListener.LoginResponse response) {
			Log.e(TAG, "saving credentials in preferences");
			if (credentials != null && response != null) {
				if (preferences.contains(CREATED) && preferences.getBoolean(CREATED, false))
					return;
				SharedPreferences.Editor editor = preferences.edit();
				if (credentials.getEmail() != null && credentials.getToken() != null
						&& response.getOID() != null) {
					if (credentials.getUsername() != null)
						editor.putString(USERNAME, credentials.getUsername());
					editor.putString(EMAIL, credentials.getEmail());
					editor.putString(TOKEN, credentials.getToken());
					editor.putString("oid", response.getOID());
					editor.putBoolean(CREATED, true);
					editor.commit();
				}
			}
		}

		/**
		 * Removes every key in the file, not just the account fields. Does nothing when no created
		 * key exists.
		 */
		public void clearLastSaved() {
			if (preferences.contains(CREATED)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				editor.commit();
			}
		}
		
		public String getUsername() {
			return preferences.getString(USERNAME, null);
		}

		public String getEmail() {
			return preferences.getString(EMAIL, null);
		}
		
		/**
		 * Returns null after a Facebook save, since that save stores a token and no password.
		 */
		public String getPassword() {
			return preferences.getString(PASSWORD, null);
		}
	}

	private static final String TAG = "WamiSessionManager";
	private WamiSessionListener loginListener;
	/**
	 * These codes only select the branch in WamiLogin; any other value falls to its default case.
	 */
	private static final int FB = 123, WAMI = 456;
	private User user = null;
	private WamiFBUser fb = null;
	
	/**
	 * The constructor chosen decides which login can work: loginWithWami serializes user,
	 * loginWithFaceBook serializes fb, and whichever was not given stays null.
	 */
	protected WamiSessionManager(WamiSessionListener loginListener) {
		this.loginListener = loginListener;
	}

	protected WamiSessionManager(User user, WamiSessionListener loginListener) {
		this.user = user;
		this.loginListener = loginListener;
	}

	protected WamiSessionManager(WamiFBUser fb, WamiSessionListener loginListener) {
		this.fb = fb;
		this.loginListener = loginListener;
	}

	/**
	 * Each call creates a new task, because an AsyncTask instance can be executed only once.
	 */
	public void logoutWami(Context context) {
		(new WamiLogout(context)).execute();
	}

	public void loginWithWami(Context context) {
		(new WamiLogin(context, WAMI)).execute();
	}

	public void loginWithFaceBook(Context context) {
		(new WamiLogin(context, FB)).execute();
	}

	// ==================== private inner classes ==================== //
	private class WamiLogout extends AsyncTask<Void, Void, Boolean> {

		private int status;
		private Gson gson = new Gson();
		private Context context;
		
		@SuppressWarnings("unused")
		private WamiLogout() {
		}
		
		public WamiLogout(Context context) {
			this.context = context;
		}
		
		/**
		 * Passing the session's HTTP context to execute sends its cookies with the logout. The
		 * status stays 0 when the request throws and no response arrives.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			WamiSession session = new WamiSession(context);
			DefaultHttpClient client = session.getDefaultHttpClient();
			Log.e(TAG, session.getCookieStore().getCookies().toString());
			HttpPost post = new HttpPost("https://api.service.example/remote-users/logout");
			// Basic authentication: the user:password pair is Base64 encoded with no line breaks
			// and sent as the Authorization header.
			String credentials ="API_USER:API_PASSWORD";
			String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP);
			post.addHeader("Authorization", "Basic " + base64EncodedCredentials);
			post.setHeader("Accept","application/json");
			post.setHeader("Content-type","application/json");
			HttpResponse response = null;
			try {
				response = client.execute(post, session.getHttpContext());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (response != null) {
				status = response.getStatusLine().getStatusCode();
				if (response.getStatusLine().getStatusCode() == 200)
					result = true;
			}
			return result;
		}
		
		/**
		 * On failure the listener gets the saved status: 0 when no response came back, otherwise
		 * the non-200 code. For example, a 500 reply gives onError(500).
		 */
		@Override
		protected void onPostExecute(Boolean response) {
			if (response != null && response)
				loginListener.onSuccess(status);
			else
				loginListener.onError(status); /* (deve essere sempre diverso da 200) */
		}
	}
	
	/**
	 * Runs one login request. The background step returns the raw response body only on HTTP 200
	 * and null otherwise; onPostExecute turns that into a success with the parsed result, or an
	 * error message.
	 */
	private class WamiLogin extends AsyncTask<Void, Void, ByteArrayOutputStream> {

		private static final String TAG = "WamiSessionManager";
		Context context;
		private int status;
		private Gson gson = new Gson();

		private int type;

		public WamiLogin(Context context, int type) {
			this.type = type;
			this.context = context;
		}

		@Override
		protected ByteArrayOutputStream doInBackground(Void... params) {
			ByteArrayOutputStream out = null;
			WamiSession session = new WamiSession(context);
			DefaultHttpClient client = session.getDefaultHttpClient();
			Log.e(TAG, session.getCookieStore().getCookies().toString());
			String json;
			HttpPost post;
			// Picks the body and endpoint by type. FB sends fb to the Facebook user URL, WAMI
			// sends user to the form user URL, and any other type sends an empty body to the form
			// user URL.
			switch (type) {
			case FB:
				json = gson.toJson(fb);
				post = new HttpPost(WamiFBUser.getUrl());
				break;
			case WAMI:
				json = gson.toJson(user);
				post = new HttpPost(User.getUrl());
				break;
			default:
				json = "";
				post = new HttpPost(User.getUrl());
				break;
			}

			String credentials ="API_USER:API_PASSWORD";
			String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP);
			post.addHeader("Authorization", "Basic " + base64EncodedCredentials);

			try {
				post.setEntity(new StringEntity(json, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			post.setHeader("Accept","application/json");
			post.setHeader("Content-type","application/json");
			HttpResponse response = null;
			try {
				response = client.execute(post, session.getHttpContext());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (response != null) {
				status = response.getStatusLine().getStatusCode();
				// Only a 200 body is kept. Every other code leaves out null, and onPostExecute
				// reports it from the saved status.
				if (status == 200) {
					out = new ByteArrayOutputStream();		

					try {
						Log.e(TAG, response.toString());
						Log.e(TAG, session.getCookieStore().getCookies().toString());
						// The entity is copied into memory first; consumeContent then releases the
						// connection so the client can be reused.
						response.getEntity().writeTo(out);
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			return out;
		}

		/**
		 * The listener is cast to LoginListener, so a manager used for login must be built with a
		 * listener of that type. The body is parsed as LoginResult, which reads only the object
		 * id.
		 */
		@Override
		protected void onPostExecute(ByteArrayOutputStream response) {
			if (response != null) {
				Log.e(TAG, response.toString());
				LoginResult result = gson.fromJson(response.toString(),
						com.calteren.wamiAPP.login.WamiSessionManager.LoginResult.class);
				switch (type) {
				case FB:
					((LoginListener) loginListener).onSuccess(fb, result);
					break;
				case WAMI:
					((LoginListener) loginListener).onSuccess(user, result);
					break;
				default:
					break;
				}
			} else {
				// A 401 maps to the wrong-credentials message. Every other outcome is reported
				// with the generic message and code 400, including status 0 when the request threw
				// and any non-200 code such as 500.
				if (status == 401) {
					((LoginListener) loginListener).onError(context.getString(R.string.wrong_email_or_password), 401);
					Log.e(TAG, "unauthorized");
				} else {				
					((LoginListener) loginListener).onError(context.getString(R.string.something_went_wrong), 400);
					Log.e(TAG, "status code: " + status);
				}
			}
		}
	}

	/**
	 * Target type for the login response JSON. It implements LoginResponse, the type that
	 * WamiCredentials.save reads the OID from.
	 */
	private class LoginResult implements LoginListener.LoginResponse {

		// field name matches the JSON key read by Gson
		private String $oid;

		@Override
		public String getOID() {
			return $oid;
		}

		@Override
		public void setOID(String oid) {
			this.$oid = oid;
		}
	}
}

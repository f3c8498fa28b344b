/*
 * Shares one Apache HTTP client and one HTTP context across all instances, so cookies are kept
 * between requests and across app restarts. Each construction with a non-null Context installs a
 * new PersistentCookieStore over a private preferences file. It also registers a cookie spec named
 * "easy", built on BrowserCompatSpec, as the client's cookie policy; a null Context leaves the
 * client as it was. The store writes each cookie through to the preferences as JSON and reads the
 * cookies back from there in getCookies.
 */
package com.calteren.wamiAPP.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calteren.wamiAPP.log.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 *
 * This class holds a shared DefaultHttpClient in order to manage the session
 * and handle cookies
 *
 */
public class WamiSession {

	private static final DefaultHttpClient client = new DefaultHttpClient();
	private final static HttpContext localContext = new BasicHttpContext();

	private final static String PREF_COOKIE_STORE = "persistent_cookie_store";

	/**
	 * Static, so getCookieStore returns the store made by the latest instance built with a
	 * Context, and null before any such instance.
	 */
	private static CookieStore store;

    public WamiSession(Context context) {
    	
		if (localContext.getAttribute("http.cookie-store") == null) {
			localContext.setAttribute("http.cookie-store", store);
		}

		if (context != null) {
			// A new store object each time, but over the same preferences file, so cookies saved
			// by an earlier store are still returned by getCookies.
			store = new PersistentCookieStore(context.getSharedPreferences(
					PREF_COOKIE_STORE, Context.MODE_PRIVATE));

			client.setCookieStore(store);
			CookieSpecFactory csf = new CookieSpecFactory() {
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie, CookieOrigin origin)
								throws MalformedCookieException {

							// Validates the cookie with the browser compatible rules
							Log.w("WAMI SESSION", "custom validate");
							super.validate(cookie, origin);
						}
					};
				}
			};

			// Registering under the same name again replaces the earlier factory, so repeated
			// constructions keep a single "easy" spec.
			client.getCookieSpecs().register("easy", csf);
			client.getParams().setParameter(ClientPNames.COOKIE_POLICY,
					"easy");
		}

		
	}

	public DefaultHttpClient getDefaultHttpClient() {

		return client;
	}

	public CookieStore getCookieStore() {
		return store;
	}

	public HttpContext getHttpContext() {
		return localContext;
	}

	/**
	 * Persists cookies as JSON keyed by domain and name, so each cookie of a domain is kept, as in
	 * the in-memory list.
	 */
	public class PersistentCookieStore extends BasicCookieStore {
		private static final String TAG = "PersistentCookieStore";
		private SharedPreferences preferences;
		private Gson gson = new Gson();

		public PersistentCookieStore(SharedPreferences prefs) {
			this.preferences = prefs;
		}

		/** The preference key of a cookie: its domain and name. */
		private String key(Cookie cookie) {
			// A cookie named sid for domain .host is stored under ".host/sid", and a later cookie
			// with the same domain and name overwrites that entry.
			return cookie.getDomain() + "/" + cookie.getName();
		}

		@Override
		public synchronized void addCookie(Cookie cookie) {
			super.addCookie(cookie);
			Log.wtf(TAG + " addCookie", cookie.getName());

			// Gson serialises the cookie's fields, and getCookies rebuilds them as
			// BasicClientCookie.
			String jsonCookie = gson.toJson(cookie);

			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putString(key(cookie), jsonCookie);
			editor.commit();
		}

		@Override
		public synchronized void addCookies(Cookie[] cookies) {
			super.addCookies(cookies);

			Log.wtf(TAG + " addCookies", cookies.toString());

			// One editor and a single commit cover the whole array.
			SharedPreferences.Editor editor = this.preferences.edit();

			for (Cookie cookie : cookies) {

				String jsonCookie = gson.toJson(cookie);
				editor.putString(key(cookie), jsonCookie);
			}
			editor.commit();
		}

		@Override
		public synchronized void clear() {
			super.clear();

			Log.wtf(TAG + " clear", "clear");

			SharedPreferences.Editor editor = this.preferences.edit();
			// editor.clear removes every entry of the preferences file, so all persisted cookies
			// go along with the in-memory ones.
			editor.clear();
			editor.commit();
		}

		@Override
		public synchronized boolean clearExpired(java.util.Date date) {

			// Uses the overridden getCookies, so expiry is checked on the stored copies and
			// removed by domain and name.
			List<Cookie> cookies = getCookies();
			for (Iterator<Cookie> ite = cookies.iterator(); ite.hasNext();) {
				Cookie cookie = ite.next();

				// Expired entries leave the preferences one commit at a time; super.clearExpired
				// then prunes the in-memory list, and its result is returned.
				if (cookie.isExpired(date)) {
					SharedPreferences.Editor editor = this.preferences.edit();
					editor.remove(key(cookie));
					editor.commit();
				}
			}
			return super.clearExpired(date);
		}

		@Override
		public synchronized List<Cookie> getCookies() {

			List<Cookie> cookies = new ArrayList<Cookie>();

			@SuppressWarnings("unchecked")
			Map<String, String> all = (Map<String, String>) this.preferences
					.getAll();
			Set<String> keys = all.keySet();
			String key;
			String json;
			Cookie cookie;
			for (Iterator<String> ite = keys.iterator(); ite.hasNext();) {
				key = ite.next();
				json = all.get(key);
				cookie = (Cookie) (gson.fromJson(json, BasicClientCookie.class));
				cookies.add(cookie);
			}
			Log.wtf(TAG + " getCookies", "count: " + cookies.size());

			return cookies;
			}

	}

}

/*
 * Static helpers used across the app's screens. They install a custom action bar whose search
 * field opens SearchActivity, check connectivity and show toasts or NoConnectionActivity, and
 * route a tapped ItemChildren to a browser, a social page or a detail activity. They also load
 * bitmaps from the assets, the app's files directory or a remote base URL through Picasso, and
 * format prices, distances and opening hours. Synchronous image lookup tries the assets before the
 * same relative path under getFilesDir(), so the "original/", "icon/" and "markers/" prefixes must
 * match in both places. Opening-hours text comes from formatOrari, which first carries
 * after-midnight intervals back to the previous day and then groups matching consecutive days
 * through formatString. The class keeps no mutable state, but several methods cast the Context to
 * Activity or the application context to General.
 */
package com.calteren.wamiAPP.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.NoConnectionActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.SearchActivity;
import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.json.category.OpeningHours;
import com.calteren.wamiAPP.json.category.OpeningPeriod;
import com.calteren.wamiAPP.json.category.WeekDays;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import settings.General;

public class Utilities {

	/**
	 * Installs the standard custom bar layout with the given title; a null title leaves the title
	 * view untouched. The activity's getSupportActionBar() must not be null.
	 */
	public static void configureActionBar(ActionBarActivity activity, String title){
		ActionBar bar = activity.getSupportActionBar();
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setActionBar(bar, inflater, title, activity);
	}

	/**
	 * Same as the two-argument form, but also sets the title's text color from textColor, which is
	 * an ARGB int and not a resource id; the color is applied only when title is non-null.
	 */
	public static void configureActionBar(ActionBarActivity activity, String title, int textColor){
		ActionBar bar = activity.getSupportActionBar();
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setActionBar(bar, inflater,title, textColor, activity);
	}

	/**
	 * Home-screen variant: inflates R.layout.action_bar_home instead of R.layout.action_bar and is
	 * otherwise configured the same way.
	 */
	public static void configureHomeActionBar(ActionBarActivity activity, String title) {
		ActionBar bar = activity.getSupportActionBar();
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setHomeActionBar(bar, inflater, title, activity);
	}

	/**
	 * Shows the up arrow and a custom view in place of the platform title, then inflates the
	 * layout without a parent so that setCustomView attaches it. If the layout contains the search
	 * field, the keyboard's search action opens SearchActivity with the typed text in the "query"
	 * extra.
	 */
	private static void setActionBar(ActionBar bar, LayoutInflater inflater, String title, final Context context ){
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);

		View v = inflater.inflate(R.layout.action_bar,null);

		if(title!=null){
			TextView t = (TextView) v.findViewById(R.id.title);
			t.setText(title);
		}
		EditText edt = (EditText) v.findViewById(R.id.edt_search_action_bar);
		if(edt!=null){
			// Returns true only for IME_ACTION_SEARCH, so every other editor action keeps its
			// default handling.
			edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						Intent intent = new Intent(context, SearchActivity.class);
						intent.putExtra("query", v.getText().toString());
						context.startActivity(intent);
						handled = true;
					}
					return handled;
				}
			});
			edt.clearFocus();
		}
		bar.setCustomView(v);
	}

	/**
	 * Same steps as the plain setActionBar plus setTextColor on the title; the search listener is
	 * duplicated here and in setHomeActionBar, so keep all three bodies in step when changing
	 * search behaviour.
	 */
	private static void setActionBar(ActionBar bar, LayoutInflater inflater, String title, int textColor, final Context context){
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);

		View v = inflater.inflate(R.layout.action_bar,null);
		if(title!=null){
			TextView t = (TextView) v.findViewById(R.id.title);
			t.setTextColor(textColor);
			t.setText(title);
		}
		EditText edt = (EditText) v.findViewById(R.id.edt_search_action_bar);
		if (edt != null) {
			edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						Intent intent = new Intent(context, SearchActivity.class);
						intent.putExtra("query", v.getText().toString());
						context.startActivity(intent);
						handled = true;
					}
					return handled;
				}
			});
			edt.clearFocus();
		}
		bar.setCustomView(v);
	}

	/**
	 * Same steps as setActionBar on the home layout; the search field is optional and is skipped
	 * when the layout has no view with that id.
	 */
	private static void setHomeActionBar(ActionBar bar, LayoutInflater inflater, String title, final Context context) {
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);

		View v = inflater.inflate(R.layout.action_bar_home,null);

		if(title!=null){
			TextView t = (TextView) v.findViewById(R.id.title);
			t.setText(title);
		}
		EditText edt = (EditText) v.findViewById(R.id.edt_search_action_bar);
		if(edt!=null){
			edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						Intent intent = new Intent(context, SearchActivity.class);
						intent.putExtra("query", v.getText().toString());
						context.startActivity(intent);
						handled = true;
					}
					return handled;
				}
			});
			edt.clearFocus();
		}
		bar.setCustomView(v);
	}

	/**
	 * Reports whether an active network exists and is available. If not, it inflates the
	 * toast_connection layout, shows it as a short toast at the top of the screen and returns
	 * false. The context is cast to Activity only on this offline path, to get its inflater and
	 * the toast root view, so a non-Activity context works only while online.
	 */
	public static boolean checkNetworkConnection(final Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable()) {
			return true;
		} else {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_connection,(ViewGroup) ((Activity)context).findViewById(R.id.toast_layout_root));
			Toast toast = new Toast(context.getApplicationContext());
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();			
			return false;
		}
	}

	/**
	 * Shows message as a long toast built on the application context.
	 */
	public static void showErrorToast(Context context, String message) {
		Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Overload taking a string resource id, which Toast.makeText resolves.
	 */
	public static void showErrorToast(Context context, int message) {
		Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Same availability test as checkNetworkConnection with no UI, so any Context can be passed.
	 */
	public static boolean checkNetworkConnectionNoToast(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return (ni != null && ni.isAvailable())? true : false;		
	}

	/**
	 * True only when the active network is connected, not merely available, and its type is
	 * TYPE_MOBILE; no active network gives false.
	 */
	public static boolean isConnectedMobileData(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.isConnected())
			return (info.getType() == ConnectivityManager.TYPE_MOBILE);
		return false;
	}

	/**
	 * Same test as isConnectedMobileData, for TYPE_WIFI.
	 */
	public static boolean isConnectedWifi(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.isConnected())
			return (info.getType() == ConnectivityManager.TYPE_WIFI);
		return false;
	}


	/**
	 * Returns the versionName of the running package and logs it; if the package lookup throws,
	 * the empty string is returned.
	 */
	public static String getVersionApp(Context context) {
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Log.d("util",pInfo.versionName);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Does nothing for a null view or context. The system haptic setting is read with a default of
	 * 0, so a missing setting counts as disabled, and only the value 1 triggers VIRTUAL_KEY
	 * feedback.
	 */
	public static void performHapticFeedBack(Context context,View view) {
		// Check if haptic feedback is enabled
		if(view==null||context==null){
			return;
		}
		try {
		int val = Settings.System.getInt(context.getContentResolver(),Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		// perform haptic feed back
		if(val == 1) {
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		} catch (NullPointerException e) {
			Log.e("Utilities", "performHapticFeedBack context | view --> null.");
		}
	}

	/**
	 * getPackageInfo serves as an installed-app probe. If the native app package is present, a URI
	 * in the app's own scheme is built from General's page id. When the probe throws
	 * NameNotFoundException, the full page URL from General is opened instead. The application
	 * context must be a General instance.
	 */
	public static void openFacebookPage(Context context){
		Intent fb;
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			fb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+((General)context.getApplicationContext()).getFacebookPageID()));
		} catch (PackageManager.NameNotFoundException e) {
			//non è installato facebook
			//ritorno la url completa
			fb = new Intent(Intent.ACTION_VIEW, Uri.parse((((General)context.getApplicationContext()).getFacebookURL())));
			e.printStackTrace();
		}
		context.startActivity(fb);

	}


    /**
     * Seleziona il comportamento da eseguire in base all'item scelto.
     *
     * @param context
     * @param leaf
     * @param itemChildren
     */
	public static void selectAction(Context context, Class<?>leaf, ItemChildren itemChildren) {
		// Routing depends on two string tags. A description equal to "[browser]" opens the item's
		// site, the bracketed content tag tested next opens openFacebookPage, and anything else
		// goes to showLeaf with the leaf class. Inside the browser case, a site value containing
		// the social-site word is also sent to openFacebookPage.
		if (itemChildren.getDescription().equals("[browser]")) {
			if (itemChildren.hasExtraFields() && itemChildren.getExtraFields().hasSitoWeb()&& itemChildren.getExtraFields().getSitoWeb().contains("facebook")) 
				openFacebookPage(context);
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String url = itemChildren.getExtraFields().getSitoWeb();
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			}
		} else if (itemChildren.getContent().equals("[facebook]")) {
			openFacebookPage(context);
		} else {
			showLeaf(context, leaf, itemChildren);
		}
	}


    /**
     * Apre l'activity di dettaglio dell'item.
     *
     * @param context
     * @param leafclass
     * @param itemChildren
     */
	public static void showLeaf(Context context, Class<?>leafclass, ItemChildren itemChildren) {
		// Starts leafclass with the item in the "itemChildren" extra. FLAG_ACTIVITY_NEW_TASK lets
		// a non-Activity context start it, but the following overridePendingTransition casts the
		// context to Activity, so callers pass an Activity.
		Intent scheda = new Intent(context, leafclass);
		scheda.putExtra("itemChildren", itemChildren);
		scheda.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(scheda);
		((Activity) context).overridePendingTransition(R.anim.dx_to_sx,R.anim.back_exit);
	}

	/**
	 * Scales the whole bitmap by separate x and y factors into a new bitmap, without filtering.
	 * The parameter order is height then width: a 200x100 bitmap with newHeight 50 and newWidth
	 * 100 gives scaleWidth 0.5 and scaleHeight 0.5 and produces a 100x50 result.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// createa matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

	/**
	 * Ritaglia un'immagine in forma circolare
	 * @param bitmap da ritagliare
	 * @return immagine ritagliata
	 */
	public static Bitmap getCircularCroppedBitmap(Bitmap bitmap) {
		// Returns null for null input. Paints an opaque disc centred in a transparent ARGB_8888
		// bitmap of the same size, then draws the source with SRC_IN so only pixels inside the
		// disc survive. For 100x100 the disc is centred at (50,50) with radius 48. The radius
		// follows the width, so a non-square bitmap gets a circle sized by its width. Source and
		// destination rects are the same one-pixel inset, so no scaling occurs.
		Bitmap circleBitmap = null;
		if (bitmap != null) {
			int h = bitmap.getHeight();
			int w = bitmap.getWidth();
			circleBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(circleBitmap);
			Paint paint = new Paint();
			Rect rect = new Rect(1, 1, w - 1, h - 1);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawCircle(w / 2, h / 2, (w / 2) - 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		}
		return circleBitmap;
	}


	/**
	 * Same crop as the one-argument form, then adds a ring. With DST_OVER, later shapes land only
	 * behind existing pixels: the white disc fills transparent or translucent spots inside the
	 * image, and the disc in color, with the full half-width radius, shows as a ring about 2 px
	 * wide around it. A null bitmap is returned unchanged.
	 */
	public static Bitmap getCircularCroppedBitmap(Bitmap bitmap, int color) {
		Bitmap circleBitmap = bitmap;
		if (bitmap != null) {

			int h = bitmap.getHeight();
			int w = bitmap.getWidth();
			circleBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(circleBitmap);
			Paint paint = new Paint();
			Rect rect = new Rect(1, 1, w - 1, h - 1);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawCircle(w / 2, h / 2, (w / 2) - 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			//cornicino
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
			paint.setColor(Color.WHITE);
			canvas.drawCircle(w / 2, h / 2, (w / 2) - 2, paint);
			paint.setColor(color);
			canvas.drawCircle(w / 2, h / 2, (w / 2), paint);
		}
		return circleBitmap;
	}

	/**
	 * Blurs bm in place with the intrinsic blur, using focus as the radius, which the intrinsic
	 * accepts above 0 and up to 25. Element.U8_4 matches four-byte pixels such as ARGB_8888, and
	 * the result is copied back into bm. Both allocations, the script and the RenderScript context
	 * are destroyed afterwards. A null bitmap or context returns without work.
	 */
	@SuppressLint("NewApi") 
	public static void blurBitmap(Context context,Bitmap bm,Float focus){
		if (bm == null || context ==null) {
			return ;
		}
		else{
			Bitmap outBm = bm;
			RenderScript rs = RenderScript.create(context);
			ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,Element.U8_4(rs));
			Allocation tmpIn = Allocation.createFromBitmap(rs, bm);
			Allocation tmpOut = Allocation.createFromBitmap(rs, outBm);
			theIntrinsic.setRadius(focus);
			theIntrinsic.setInput(tmpIn);
			theIntrinsic.forEach(tmpOut);
			tmpOut.copyTo(bm);
			tmpIn.destroy();
			tmpOut.destroy();
			theIntrinsic.destroy();
			rs.destroy();

		}
	}



	/**
	 * Shared-preference names used for attachment downloads; ATTACHMENTS_DOWNLOADED is the boolean
	 * key that alreadyDownloaded reads.
	 */
	public static final String DOWNLOAD_ATTACHMENTS = "download_attachments";
	public static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";
	public static final String ATTACHMENTS_DOWNLOADED = "a_down";






	/**
	 * Recupera l'immagine relativa all'itemChildren dall'asset o dal filesystem.
	 *
	 * @param context
	 * @param imgName
	 * @return
	 */
	public static Bitmap retrieveImage(Context context, String imgName) {
		// Full-size images live under "original/" in both the assets and the files directory; the
		// result is null when neither holds a decodable file.
		return retrieveGeneric(context, "original/"+imgName);
	}

	/**
	 * Imposta nell'imageview l'immagine relativa all'itemChildren.
	 *
	 * @param view
	 * @param imgName
	 * @param resID
	 * @param getFromRemote
	 * @param imgUrl
	 */
	public static void setPicassoImage(ImageView view, String imgName, int resID, boolean getFromRemote, String imgUrl) {
        // For remote loads, a missing connection opens NoConnectionActivity first, but the
        // asynchronous load below still starts and falls back to local copies or resID.
        if (getFromRemote)
            checkNetworkConnectionWithActivity(view.getContext());
        retrieveGeneric(view, "original/" + imgName, resID, getFromRemote, imgUrl);
	}

	/**
	 * Imposta nell'imageview l'icona relativa all'itemChildren.
	 *
	 * @param view
	 * @param imgName
	 * @param resID
	 * @param getFromRemote
	 * @param imgUrl
	 */
	public static void setPicassoIcon(ImageView view, String imgName, int resID, boolean getFromRemote, String imgUrl) {
        // Icons use the "icon/" prefix; the method is otherwise identical to setPicassoImage.
        if (getFromRemote) {
            checkNetworkConnectionWithActivity(view.getContext());
        }
        retrieveGeneric(view, "icon/" + imgName, resID, getFromRemote, imgUrl);
	}

    /**
     * When no network is available, launches NoConnectionActivity for a result with request code
     * 31132, so the calling activity's onActivityResult receives that code. Synchronized on the
     * class, so concurrent callers run the check one at a time. The context must be an Activity.
     */
    private synchronized static void checkNetworkConnectionWithActivity(Context context) {
        if(!checkNetworkConnectionNoToast(context)) {
            Intent i = new Intent(context, NoConnectionActivity.class);
            ((Activity) context).startActivityForResult(i, 31132);
            ((Activity) context).overridePendingTransition(R.anim.pull_up, R.anim.fade_out);
        }

    }

	/**
	 * Map marker bitmaps use the "markers/" prefix and are searched in the assets, then in the
	 * files directory.
	 */
	public static Bitmap retrieveMarker(Context context, String imgName) {
		return retrieveGeneric(context, "markers/"+imgName);
	}


	/**
	 * Overload passing decode options, for example an inSampleSize to load a reduced copy.
	 */
	public static Bitmap retrieveImage(Context context, String imgName, BitmapFactory.Options options) {
		return retrieveGeneric(context, "original/"+imgName, options);
	}

	/**
	 * Marker overload with decode options, same lookup order as retrieveMarker.
	 */
	public static Bitmap retrieveMarker(Context context, String imgName, BitmapFactory.Options options) {
		return retrieveGeneric(context, "markers/"+imgName, options);
	}

	/**
	 * Opens imgName from the assets. An IOException, which includes a missing asset, switches to
	 * the same relative path under getFilesDir(). BitmapFactory returns null for a missing or
	 * undecodable file, so callers must handle a null result.
	 */
	protected static Bitmap retrieveGeneric(Context context, String imgName) {
		AssetManager assets = context.getAssets();
        WeakReference<Bitmap> img;
		try {
			InputStream in = assets.open(imgName);
            img = new WeakReference<Bitmap>(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			/*try the file system*/
			File imgFile = new  File(new StringBuilder(context.getFilesDir().toString()).append("/").append(imgName).toString());
            img = new WeakReference<Bitmap>(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
        }
		return img.get();
	}

    /**
     * Recupera l'immagine a partire dal path (imgName) e la inserisce nell'imageview.
     * Tenta l'operazione nel seguente ordine:
     * 1) Scarica l'immagine dal server se getFromRemote è true, altrimenti la recupera dall'asset (utilizza Picasso).
     * 2) Se non la trova, recupera l'immagine nel file system (utilizza Picasso).
     * 3) Se non esiste neanche nel file system o avviene qualche errore, pone l'immagine di default.
     *
     * Come placeholder usa l'immagine ridotta recuperata dall'asset o dal file system.
     * L'operazione è effettuata in un AsyncTask.
	 *
     * @param view              imageView in cui verrà settata l'immagine
     * @param imgName           path dell'immagine
     * @param resID             id dell'immagine di default
     * @param getFromRemote     true se si vuole recuperare l'immagine da internet
     * @param imgUrl            URL base
     */
	protected static void retrieveGeneric(final ImageView view, final String imgName, final int resID,
                                         final boolean getFromRemote, final String imgUrl) {
        // Runs in three steps. onPreExecute on the UI thread shows resID at once. doInBackground
        // decodes a low-resolution local copy to use as a placeholder. onPostExecute, back on the
        // UI thread, starts Picasso. As with any AsyncTask, it must be started from the UI thread.
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected void onPreExecute() {
                view.setImageResource(resID);
            }

            @Override
            protected Drawable doInBackground(Void... param) {

                // inSampleSize 4 decodes at a quarter of the width and height, one sixteenth of
                // the pixels, which keeps the placeholder cheap.
                BitmapFactory.Options bo = new BitmapFactory.Options();
                bo.inSampleSize = 4;
                bo.inDither = true;
                BitmapDrawable placeBitmap = new BitmapDrawable(retrieveGeneric(view.getContext(), imgName, bo));
                return placeBitmap;
            }

            @Override
            protected void onPostExecute(final Drawable result) {
                super.onPostExecute(result);
                String uri;
                if (getFromRemote) {
                    uri = new StringBuilder(imgUrl).append("/system/").append(imgName).toString();
                } else {
                    uri = "file:///android_asset/" + imgName;
                }

                final String s = uri;
                // The low-resolution drawable is the placeholder for this load and for the file
                // fallback below.
                Picasso.with(view.getContext()).load(uri)
                        .placeholder(result).into(view, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                Log.e(getClass().getName(), "immagine non trovata in " + s);
                                // First fallback is the prefixed name under getFilesDir(). If that
                                // file is absent, or its load also fails, resID is shown.
                                File f = new File(new StringBuilder(view.getContext().getFilesDir().toString()).append("/").append(imgName).toString());
                                if (f.exists()) {
                                    try {
                                        Picasso.with(view.getContext()).load(f)
                                                .placeholder(result).into(view, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {
                                                Log.e(getClass().getName(), "icona non trovata nel FS");
                                                Picasso.with(view.getContext()).load(resID).into(view);
                                            }
                                        });
                                    } catch (NullPointerException e) {
                                        // A NullPointerException while starting the file load also
                                        // ends in resID.
                                        e.printStackTrace();
                                        Picasso.with(view.getContext()).load(resID).into(view);
                                    }
                                } else {
                                    Picasso.with(view.getContext()).load(resID).into(view);
                                }
                            }
                        });
            }
        }.execute();
	}

	/**
	 * Same lookup order as retrieveGeneric(Context, String), with options passed to both the asset
	 * decode and the file decode.
	 */
	public static Bitmap retrieveGeneric(Context context, String imgName, BitmapFactory.Options options) {
		AssetManager assets = context.getAssets();
        WeakReference<Bitmap> img;
		try {
			InputStream in = assets.open(imgName);
            img = new WeakReference<Bitmap>(BitmapFactory.decodeStream(in, null, options));
			in.close();
		} catch (IOException e) {
			/*try the file system*/
			File imgFile = new  File(new StringBuilder(context.getFilesDir().toString()).append("/").append(imgName).toString());
            img = new WeakReference<Bitmap>(BitmapFactory.decodeFile(imgFile.getAbsolutePath(),options));
		}
		return img.get();
	}




	/**
	 * Returns the distance between the last {@link Location} and the coordinate extracted from ef
	 * @param ef
	 * @return
	 */
	public static String calculateDistance(Context context, ExtraFields ef){
		// Returns "" unless ef is non-null, the network provider has a cached fix, and
		// LocationFinder.getLastBestLocation(false) returns a location. The "lat,lon" text is
		// split at the comma: "45.5,9.2" gives latitude 45.5 and longitude 9.2. distanceTo yields
		// meters, which DistancePreferencesUtils turns into the displayed string. A malformed
		// number or a null met during the calculation is caught and leaves the result empty.
		String ris = "";
		if (ef != null && isLastKnownUserPositionAvailable(context)) {
			LocationFinder lf = new LocationFinder(context);
			Location from = lf.getLastBestLocation(false);
			if (from != null) {
				try {
					if (ef.hasLatitudineLongitudine()) {
						String[] latLon = ef.getLatLon().split(",");
						Location to = new Location("to");
						to.setLatitude(Double.parseDouble(latLon[0]));
						to.setLongitude(Double.parseDouble(latLon[1]));
						// calcola la distanza utilizzando la classe Location di Android
						// ritorna la distanza in metri
						float distance = from.distanceTo(to);
						ris =  DistancePreferencesUtils.getPreferredDistanceString(context, distance);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		return ris;
	}

	/**
	 * Returns the distance between from and to
	 *
	 * @param context
	 * @param from
	 * @param to
	 * @return
	 */
	public static String calculateDistance(Context context, Location from, Location to){
		// Same meter-to-string conversion for two ready locations; if either is null, the empty
		// string is returned.
		String ris = "";
		if (from != null && to != null) {
			try {
				// calcola la distanza utilizzando la classe Location di Android
				// ritorna la distanza in metri
				float distance = from.distanceTo(to);
				ris =  DistancePreferencesUtils.getPreferredDistanceString(context, distance);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return ris;
	}

	/**
	 * Reads only NETWORK_PROVIDER's cached fix without requesting a new one, so the result can be
	 * null; the platform requires location permission for this call.
	 */
	public static Location getLastKnownLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Returns "" for Italian and "/" plus the language code otherwise, for example "/de" for
	 * German. Comparing ISO3 codes ignores the country, so it_IT and it_CH both give "".
	 */
	public static String getLanguageURLPath(){
		Locale currentLocale = Locale.getDefault();
		if (currentLocale.getISO3Language().equals(Locale.ITALIAN.getISO3Language()))
			return "";
		else return "/"+Locale.getDefault().getLanguage();
	}


	/**
	 * Relies on getLastKnownLocation, so it reflects the network provider only, not GPS.
	 */
	public static boolean isLastKnownUserPositionAvailable(Context context) {
		return getLastKnownLocation(context) != null;
	}

	public static boolean isGPSProviderEnabled(Context context){
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}


    /**
     * Espande la view passata in input.
     *
     * @param v view da espandere
     */
	public static void expand(final View v){
		// The target is the parent's current height, not the view's own measured height. The view
		// starts at height 0 and grows linearly, and on the last frame it switches to WRAP_CONTENT
		// so that it sizes itself from then on.
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targetHeight = ((View)v.getParent()).getHeight();

		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
		// The duration is the target height in dp at one dp per millisecond: a 300 px target at
		// density 2 runs for 150 ms.
		v.startAnimation(a);
	}


    /**
     * Collassa la view passata in input.
     *
     * @param v view da collassare
     */
	public static void collapse(final View v) {
		// Starts from the last measured height, so the view must already have been laid out. Each
		// frame sets the height to the initial height minus the elapsed fraction of it: 200 px at
		// time 0.25 gives 150. On the last frame the view is set GONE instead of height 0, so its
		// layout height keeps the last animated value.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1)
					v.setVisibility(View.GONE);
				else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}



    /**
     * Formatta la fascia prezzo.
     *
     * @param fasciaPrezzo
     * @return stringa della fascia prezzo formattata
     */
	public static String formatFasciaPrezzo(Context context, int[] fasciaPrezzo) {
		// Reads a two-element array of low and high price; a null or empty array gives "". {0, 0}
		// gives the free label, {15, 15} gives "15 " plus the currency symbol from
		// CurrencyManager, and {10, 20} gives "10 - 20 " plus the symbol.
		StringBuilder prezzo = new StringBuilder();
		if (fasciaPrezzo != null && fasciaPrezzo.length > 0) {
			if (fasciaPrezzo[0] == fasciaPrezzo[1] && fasciaPrezzo[0] == 0) {
				prezzo.append(context.getString(R.string.free));
			} else if (fasciaPrezzo[0] == fasciaPrezzo[1] && fasciaPrezzo[0] != 0) {
				prezzo.append(fasciaPrezzo[0])
						.append(" ").append(CurrencyManager.getAppCurrencySymbol(context));
			} else
				prezzo.append(fasciaPrezzo[0])
						.append(" - ")
						.append(fasciaPrezzo[1])
						.append(" ").append(CurrencyManager.getAppCurrencySymbol(context));
		}
		return prezzo.toString();
	}


	/**
	 * Builds multi-line opening-hours text for the item's current period; it returns "" when the
	 * item has no period or none is current. The first loop edits the hour lists held by the
	 * period's WeekDays objects before any text is built.
	 */
	public static String formatOrari(Context context, ItemChildren itemChildren) {
        StringBuilder str = new StringBuilder();
		if (!itemChildren.hasOpeningPeriod())
			return str.toString();
		OpeningPeriod currentPeriod = itemChildren.getCurrentPeriod(context);
        int i;

		if (currentPeriod == null)
			return str.toString();

		// Indexed by WeekDays.getWeekDay(), so weekday values must run from 0 for Sunday to 6 for
		// Saturday, the same range formatString tests for its every-day label.
		String[] giorni = new String[7];
		giorni[0]=context.getResources().getString(R.string.sunday);
		giorni[1]=context.getResources().getString(R.string.monday);
		giorni[2]=context.getResources().getString(R.string.tuesday);
		giorni[3]=context.getResources().getString(R.string.wednesday);
		giorni[4]=context.getResources().getString(R.string.thursday);
		giorni[5]=context.getResources().getString(R.string.friday);
		giorni[6]=context.getResources().getString(R.string.saturday);
		// The cast requires getWeekDays() to return an ArrayList.
		ArrayList<WeekDays> weekDays = (ArrayList<WeekDays>) currentPeriod.getWeekDays();

		// Checked before the merge loop, because carrying midnight intervals back would make no
		// day start at 00:00 and the 24/7 test would fail.
		if (isOpen24_7(weekDays)) {
			str.append(context.getResources().getString(R.string.all_weekdays));
			return str.toString();
		}

		// Carries after-midnight hours back. When a day's first interval opens at 00:00, that
		// interval is merged into the previous day, with index 0 wrapping to the last element, and
		// then removed from this day. Friday 18:00-23:59 followed by Saturday 00:00-02:00,
		// 18:00-23:59 leaves Friday at 18:00-02:00 and Saturday at 18:00-23:59.
		for (i = 0; i < weekDays.size(); i++) {
			if (weekDays.get(i).hasOpeningHours() && dayStartAtMidnight(weekDays.get(i))) {
				if(i>0) {
					final List<OpeningHours> orari = weekDays.get(i - 1).getOpeningHours();
					updatePreviousDay(orari, weekDays.get(i));
				}
                else{
					final List<OpeningHours> orari = weekDays.get(weekDays.size() - 1).getOpeningHours();
					updatePreviousDay(orari, weekDays.get(i));
				}
				weekDays.get(i).getOpeningHours().remove(0);
			}
		}

		WeekDays actual;
		int[] startEnd = {0, 0};
		WeekDays previous = null;

		// Groups consecutive open days into ranges, with startEnd holding the first and last
		// weekday of the current range. A new range starts when a day's hours compare as different
		// from the previous open day, or when a weekday was skipped because it is closed. For
		// Monday to Friday with equal hours and Saturday with other hours, the result is a Monday
		// - Friday block followed by a Saturday block.
		for (i = 0; i < weekDays.size(); i++) {
			actual = weekDays.get(i);
			if(!actual.hasOpeningHours()) {
				// a closed last day still ends the range open before it
				if (i == weekDays.size() - 1 && previous != null)
					formatString(context, str, previous, startEnd, giorni);
				continue;
			}

			// the first open day starts the first range
			if (previous == null) {
				startEnd[0] = actual.getWeekDay();
			}

			if (previous != null && (previous.compareTo(actual) != 0 || actual.getWeekDay() - previous.getWeekDay() > 1)) {
				formatString(context, str, previous, startEnd, giorni);
				startEnd[0] = startEnd[1] = actual.getWeekDay();
				previous = actual;
			}

			else{
				startEnd[1] = actual.getWeekDay();
				previous = actual;
			}

			// The last open day flushes the pending range, because no later day would trigger the
			// split.
			if (i == weekDays.size() - 1) {
				formatString(context, str, previous, startEnd, giorni);
			}
		}
		return str.toString();
	}


	/**
	 * True only when there are at least seven days, each with exactly one interval from 00:00 to
	 * 23:59, and no day compares as -1 against the one before it. Fewer than seven entries, a
	 * closed day or a day with split hours returns false at once.
	 */
	public static boolean isOpen24_7(ArrayList<WeekDays> weekDays){
		boolean alwaysOpen = true;
		if (weekDays.size() < 7)
			return false;

		WeekDays previous = null;
		for (WeekDays day : weekDays) {
			if (!day.hasOpeningHours())
				return false;
			else if (day.getOpeningHours().size() > 1)
				return false;
			else if (!dayStartAtMidnight(day) || !dayEndAtMidnight(day))
				return false;
			if (previous == null)
				previous = day;
			else{
				if (day.compareTo(previous) == -1)
					return false;
				previous = day;
			}
		}
		return alwaysOpen;
	}


	/**
	 * Writes one block: a header, then the intervals of actual joined by ", ", then " \n". The
	 * header is the every-day label for range 0 to 6, "first - last:" for a longer range, or a
	 * single day name. The hours of actual stand for the whole range, since grouped days compare
	 * as equal.
	 */
	private static void formatString(Context context, StringBuilder str, WeekDays actual, int[] startEnd, String[] giorni) {
		int j;
		// dalla domenica (0) al sabato (6)
		if(startEnd[0]==0 &&startEnd[1]==6){
			str.append(context.getResources().getString(R.string.every_day)+"\n");
		}
		else if (startEnd[0] != startEnd[1]) {
			str.append(giorni[startEnd[0]] + " - " + giorni[startEnd[1]] + ":\n");
		} else
			str.append(giorni[startEnd[0]] + ":\n");
		for (j = 0; j < actual.getOpeningHours().size(); j++) {
			List<OpeningHours> hours = actual.getOpeningHours();
			str.append(hours.get(j).getOpeningTime()).append(" - ").append(hours.get(j).getClosingTime());
			if (j < actual.getOpeningHours().size() - 1)
				str.append(", ");
		}
		str.append(" \n");
	}
	/**
	 * If the previous day's last interval closes at 23:59, its closing time becomes the carried
	 * interval's closing time, joining the two across midnight; otherwise the carried interval is
	 * appended as a separate entry. Only the first interval of day is ever carried. A null or
	 * empty previous list is logged as an error.
	 */
	private static void updatePreviousDay(List<OpeningHours> orari, WeekDays day) {
		if(orari == null || orari.size()==0) {
			orari = new ArrayList<>();
			orari.add(day.getOpeningHours().get(0));
			Log.e("Utilities", "orari è null");
		}else {
			// questo è il giorno della settimana precedente
			OpeningHours ultimaApertura = orari.get(orari.size() - 1);
			if (ultimaApertura.getClosingHour() == 23 && ultimaApertura.getClosingMinute() == 59)
				ultimaApertura.setClosingTime(day.getOpeningHours().get(0).getClosingTime());
			else
				orari.add(day.getOpeningHours().get(0));
		}
	}

	/**
	 * True when the first interval opens at exactly 00:00; a day with no intervals gives false.
	 */
	public static boolean dayStartAtMidnight(WeekDays day) {

		if (day.getOpeningHours().size() > 0) {
			OpeningHours openingHour = day.getOpeningHours().get(0);
			if (openingHour.getOpeningHour() == 0 && openingHour.getOpeningMinute() == 0)
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * True when the last interval closes at 23:59, the value this class treats as midnight; no
	 * intervals gives false.
	 */
	public static boolean dayEndAtMidnight(WeekDays day) {
		if (day.getOpeningHours().size() > 0) {
			OpeningHours closingHour = day.getOpeningHours().get(day.getOpeningHours().size() - 1);
			if (closingHour.getClosingHour() == 23 && closingHour.getClosingMinute() == 59)
				return true;
			else return false;
		}
		return false;
	}


	/**
	 * Converts dp to pixels with the display density, truncating: 10 dp at density 1.5 gives 15,
	 * and 3 dp at 1.5 gives 4 from 4.5. A null context or a dp of zero or less returns 0.
	 */
	public static int dpiToPixel(Context context, int dpi) {
		if (context != null && dpi > 0)
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources().getDisplayMetrics());
		return 0;
	}

	/**
	 * Copies the stream into the fixed file "temporary" in the files directory and returns it;
	 * every call uses the same name, so each call overwrites the previous copy. Both streams are
	 * closed on success. On an IOException the method returns null.
	 */
	public static File createFileFromInputStream(Context context, InputStream inputStream) {

		File f = null;

		try{
			f = new File(context.getFilesDir().getPath() + "/" + "temporary");
			OutputStream outputStream = new FileOutputStream(f);
			byte buffer[] = new byte[1024];
			int length = 0;

			while((length=inputStream.read(buffer)) > 0) {
				outputStream.write(buffer,0,length);
			}

			outputStream.close();
			inputStream.close();

		}catch (IOException e) {
			//Logging exception
			e.printStackTrace();
			f = null;
		}

		return f;
	}


	/**
	 * True only when the key is stored with the value true; a stored false or a missing key both
	 * give false.
	 */
	public static boolean alreadyDownloaded(SharedPreferences preferences){
		return preferences.contains(Utilities.ATTACHMENTS_DOWNLOADED)&&preferences.getBoolean(Utilities.ATTACHMENTS_DOWNLOADED, 
				false);
	}


	/**
	 * Reads info/app_info.json from the files directory, creating the info folder if needed, and
	 * parses it as one JSONObject. A missing file, a read error or invalid JSON returns null after
	 * printing the stack trace. Lines are rejoined with "\n", which JSON parsing treats as
	 * whitespace outside strings.
	 */
	public static JSONObject getInfoJson(Context context){
		File folderInfo = new File(context.getFilesDir(), "info");	
		if(!folderInfo.exists()){
			folderInfo.mkdirs();
		}

		File info = new File(folderInfo,"app_info.json");
		FileInputStream is_json = null;

		try {
			is_json = new FileInputStream(info);
			if (is_json==null) 
				return null;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is_json), 8);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try{
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String json = sb.toString();

		try{
			is_json.close();}catch (Exception ignore){}

		JSONObject result;
		try {
			result = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return result;

	}


	/**
	 * Builds a dialog that back presses and outside taps cannot dismiss, so the user must choose
	 * Retry, which calls dialogManager.onRetry(), or Exit, which finishes act. The dialog is only
	 * created here; the caller must call show() on the returned AlertDialog. Button labels are
	 * literal English strings, while the title and message are resource ids.
	 */
	public  static AlertDialog makeAndShowDialogBox(final Activity act, final int title,final int message, final NetworkDialog dialogManager){


		AlertDialog myQuittingDialogBox = new AlertDialog.Builder(act)
		.setCancelable(false)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialogManager.onRetry();
			}
		})
		.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// alla pressione del tasto Exit,
				// l'applicazione termina
				act.finish();
			}
		})
		.create();
		return myQuittingDialogBox;
	}


	/**
	 * Callback for the Retry button of makeAndShowDialogBox.
	 */
	public interface NetworkDialog{
		public void onRetry();

	}

	/**
	 * Rebuilds the color from its red, green and blue parts, so any alpha is dropped and the bar
	 * is painted opaque: 0x80FF0000 becomes opaque red. A color of 0 leaves the background
	 * unchanged.
	 */
	public static void setActionBarColor(ActionBar bar, int color){
		if(color!=0) {
			int blue = Color.blue(color);
			int red = Color.red(color);
			int green = Color.green(color);
			ColorDrawable c = new ColorDrawable(Color.rgb(red, green, blue));
			bar.setBackgroundDrawable(c);
		}
	}
}

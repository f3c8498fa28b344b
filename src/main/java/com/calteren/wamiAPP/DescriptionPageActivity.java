/*
 * Shows the leaf passed in the mandatory "itemChildren" intent extra as a page with a title,
 * subtitle, markdown content and header image, and supplies the share texts that ShareManager asks
 * for through ShareContentInterface. onCreate reads the item and fills the title, subtitle and
 * content fields, either from the item or from a saved Bundle. onStart then builds every view from
 * those fields and, outside debug mode, reports the page view to the app's own tracker and to
 * Google Analytics. The share getters read from itemChildren directly, not from the saved fields.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.ShareManager;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.lang.ref.WeakReference;

import settings.General;

/**
 * This class is used to show a page with the leaf's information
 * into the native application.
 */
public class DescriptionPageActivity extends ActionBarActivity implements ShareManager.ShareContentInterface {

	private static final String TAG = "DescriptionPageActivity";
	/**
	 * Required for the whole lifetime of the activity: color, image, id, root name and every share
	 * text are read from it.
	 */
	private ItemChildren itemChildren;

	//constants used to the save instance state
	private final static String TITLE = "t";
	private final static String SUBTITLE = "s";
	private final static String CONTENT = "c";
	private final static String COLOR = "#";

	/**
	 * Passed to Utilities.alreadyDownloaded in setupHeaderImage, and the result decides the
	 * loading flag handed to the Picasso helper.
	 */
	private final static String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";	//the SharedPreferences file's name with the user choice

    /**
     * Id of the share item added in onCreateOptionsMenu and matched in onOptionsItemSelected; it
     * must not clash with android.R.id.home.
     */
    private final static int SHARE_ID = 1;

	//needed to send log to tracker
    protected GoogleAnalytics gAn;
    /**
     * Stays null in debug mode, or when getTracker throws; onStart only touches it on the
     * non-debug path.
     */
    protected Tracker tracker;

	//used to save the contents of the page
	private String title;
	private String subtitle;
	private String content;
	/**
	 * Only ever assigned in retrieveState, so outside a restore it keeps its default of 0.
	 */
	private int color;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the extra the activity throws at once, before any layout is set.
		if (getIntent().hasExtra("itemChildren")) {
			itemChildren = getIntent().getParcelableExtra("itemChildren");
		} else {
			throw new NullPointerException(getClass().getName() + ": è necessario passare un ItemChildren per poter utilizzare questa activity.");
		}

        // Restoring here matters because onRestoreInstanceState runs only after onStart, and
        // onStart reads these fields to fill the views.
        if (savedInstanceState != null) {
			retrieveState(savedInstanceState);
		} else {
			title = itemChildren.getTitle();
			subtitle = itemChildren.getDescription();
			content = itemChildren.getContent();
		}

        //the tracker is used only when the application is not in debug mode
        boolean isDebugOn = ((General)getApplication()).isDebugOn();

		// Analytics objects are created only outside debug mode; in debug both gAn and tracker
		// stay null.
		if (!isDebugOn) {
			/*
			 * If the application is build not in development mode
			 * initialize the google analytics objects.
			 */
			//tracker
	        gAn = GoogleAnalytics.getInstance(this);
	        // Keeps the library's own logging to warnings and above.
	        gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
	        try {
	            tracker = gAn.getTracker(((General) getApplication()).getTrackingID());
	        } catch (NullPointerException e) {
	            Log.e("DescriptionPageActivity","impossible to instantiate tracker from general");
	            e.printStackTrace();
	        }
		}
		setContentView(R.layout.description_page_activity);
        configureActionBar();
	}
	/**
	 * A color of 0 means the item has none, and the default action bar is kept. The color is
	 * rebuilt from its RGB parts only, dropping alpha, so 0x80FF0000 becomes opaque 0xFFFF0000.
	 */
	protected void configureActionBar() {
        Utilities.configureActionBar(this, null);
        if (itemChildren.getColor() != 0) {
	    	int col = itemChildren.getColor();
	    	ColorDrawable drawable = new ColorDrawable(Color.rgb(Color.red(col), Color.green(col), Color.blue(col)));
	    	getSupportActionBar().setBackgroundDrawable(drawable);
	    	
	    	// Turning the title on and then off leaves it hidden.
	    	getSupportActionBar().setDisplayShowTitleEnabled(true);
	    	getSupportActionBar().setDisplayShowTitleEnabled(false);
    	}
    }

	@Override
	protected void onStart() {
		super.onStart();

		setupTitle();
		setupSubtitle();
		setupContent();
		setupHeaderImage();

		// The blurred background is only set up for a tablet in landscape.
		if (ScreenUtils.isTablet(this) && ScreenUtils.isInLandscapeOrientation(this))
			setupBackgroundImage();

        try {
            //send log to tracker from non debug application
            if (! ((General) getApplication()).isDebugOn() && (title.length() > 0)) {
                Log.w(TAG, "invio al tracker: " + title);

                WamiAnalytics.WamiTracker wamiTracker = WamiAnalytics.getInstance(this, ((General)getApplication()).getWamiID());
                wamiTracker.send(title, itemChildren.getId(), itemChildren.getRootName());
                
                //tracker analytics
                tracker.set("&cd", title);
                tracker.send(MapBuilder.createAppView().build());

            }
        } catch (NullPointerException e) {
            Log.e(TAG, "debug status not found...");
            e.printStackTrace();
        }
	}
	
	/**
	 * Layouts without a backgroundImage view skip this; an item without an image hides the view.
	 */
	private void setupBackgroundImage() {
		if (findViewById(R.id.backgroundImage) != null) {
			if (!itemChildren.hasImage()) {
				findViewById(R.id.backgroundImage).setVisibility(View.GONE);
			} else {
				new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap image = null;
						// On API 17 and above the image goes through the blur helper with radius
						// 25; older versions instead shrink it to 10x10 pixels so its detail is
						// lost.
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {	//compiler complain, but enclosed in if
							image = Utilities.retrieveImage(getBaseContext(), itemChildren.getImage());
							Utilities.blurBitmap(getBaseContext(), image, 25.0f);
						} else {
							image = Utilities.retrieveImage(getBaseContext(), itemChildren.getImage());
							image = Bitmap.createScaledBitmap(image, 10, 10, true);
						}
						return image;
					}
					
					// Runs on the UI thread; a null bitmap leaves the view as it was.
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (result != null) {
							((ImageView)findViewById(R.id.backgroundImage)).setImageBitmap(result);
						}
					}
					
				}.execute();
			}
		}
	}

	/**
	 * Group 1, always shown as an action with the share icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// create menu button for sharing description
		MenuItemCompat.setShowAsAction(menu.add(
		        1, SHARE_ID, android.view.Menu.NONE, getString(R.string.share)).setIcon(R.drawable.condividi_light),
		        MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
    private void setupTitle() {
	    if (findViewById(R.id.description_title) != null) {
            // The weak reference is only used inside this method and cleared at its end; the
            // layout still holds the view itself.
            WeakReference<TextView> titleReference = new WeakReference<TextView>((TextView)findViewById(R.id.description_title));

            if (itemChildren.getTitle() != null) {
            	Log.e(getClass().getName(), title);
                titleReference.get().setText(title);
				titleReference.get().invalidate();
				// from API 11 the text can be selected in order to copy it
				if (Build.VERSION.SDK_INT >= 11)
					titleReference.get().setTextIsSelectable(true);
            } else {
          	    titleReference.get().setVisibility(View.GONE);
            }
            titleReference.clear();
        }
    }

	@SuppressLint("NewApi")
 	private void setupSubtitle() {
	    if (findViewById(R.id.description_subtitle) != null) {
            WeakReference<TextView> subtitleReference = new WeakReference<TextView>((TextView)findViewById(R.id.description_subtitle));

            if (subtitle != null) {
                subtitleReference.get().setText(subtitle);
                // from API 11 the text can be selected in order to copy it
    			if (Build.VERSION.SDK_INT >= 11)
    				subtitleReference.get().setTextIsSelectable(true);
            } else {
           	    subtitleReference.get().setVisibility(View.GONE);
            }
            subtitleReference.clear();
        }
    }

	@SuppressLint("NewApi")
	private void setupContent() {
        if (findViewById(R.id.description_content) != null) {
            WeakReference<TextView> textViewReference = new WeakReference<TextView>((TextView) findViewById(R.id.description_content));

            if (content != null && content.length() > 0) {
            	Bypass bypass = new Bypass();
            	CharSequence result = bypass.markdownToSpannable(content);
            	textViewReference.get().setText(result);
				textViewReference.get().setMovementMethod(LinkMovementMethod.getInstance());
				if (Build.VERSION.SDK_INT >= 11)
					textViewReference.get().setTextIsSelectable(false);
            } else {
                textViewReference.get().setVisibility(View.GONE);
            }
            textViewReference.clear();
        }
    }
	
	/**
	 * Missing view skips this; an item without an image hides it, otherwise Picasso loads the
	 * image using the app's root URL, with a loading color in its place until then.
	 */
	private void setupHeaderImage() {
        if (findViewById(R.id.headerImage) != null) {
            if (! itemChildren.hasImage()) {
        		findViewById(R.id.headerImage).setVisibility(View.GONE);
          	} else {
	                Utilities.setPicassoImage((ImageView) findViewById(R.id.headerImage), itemChildren.getImage(), R.color.final_page_image_loading, !Utilities.alreadyDownloaded(getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, MODE_PRIVATE)), ((General)getApplication()).getRootURL());
            	}
		}
	}
	
	/**
	 * The four fields saved here are read back by retrieveState from onCreate or
	 * onRestoreInstanceState.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TITLE, title);
		outState.putString(SUBTITLE, subtitle);
		outState.putString(CONTENT, content);
		outState.putInt(COLOR, color);
	}

	/**
	 * Called after onStart, so the restored values only reach the views on the next setup pass;
	 * the restore in onCreate covers the first one.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			retrieveState(savedInstanceState);
		}
	}

	private void retrieveState(Bundle savedInstanceState) {
		title = savedInstanceState.getString(TITLE);
		subtitle = savedInstanceState.getString(SUBTITLE);
		content = savedInstanceState.getString(CONTENT);
		color = savedInstanceState.getInt(COLOR);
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
            // ShareManager gets this activity as its ShareContentInterface and pulls texts through
            // the getters below.
            case SHARE_ID:  //share the content of the leaf
            	new ShareManager(this).share(this);
                break;
            case android.R.id.home:     //up arrow on app's icon
                onBackPressed();    //just return to the previous page
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public String getFacebookTitle() {
		return itemChildren.getTitle();
	}

	@Override
	public String getFacebookDescription() {
		// Converting the markdown to a Spannable and then to a String keeps the text but drops the
		// formatting.
		Bypass bypass = new Bypass();
        CharSequence result = bypass.markdownToSpannable(itemChildren.getContent());
		return result.toString();
	}

	@Override
	public String getFacebookImageURL() {
		// Plain concatenation of gallery base and image name, so the base must already end with
		// any separator the URL needs.
		return new StringBuilder(((General)getApplicationContext()).getGalleryImageURL()).append(itemChildren.getImage()).toString();
	}

	@Override
	public String getTwitterMsg() {
	    // Holds the website plus a newline when the item has one, otherwise it stays empty.
	    StringBuilder sito = new StringBuilder();
        if (itemChildren.hasExtraFields() && itemChildren.getExtraFields().hasSitoWeb()) {
	        sito.append(itemChildren.getExtraFields().getSitoWeb()).append("\n");
        }
	    StringBuilder msg = new StringBuilder();
		// With no website the result is title, two spaces, the "found" text, then two spaces and
		// "#" with the app name, e.g. "Title  Found on App  #App".
		msg.append(itemChildren.getTitle()).append(" ")
		        .append(sito).append(" ")
                .append(getString(R.string.found, getString(R.string.app_name)))
                .append(" ").append(" #").append(getString(R.string.app_name));

	    return msg.toString();
	}

	@Override
	public String getGenericShareMsg() {
	    // Without extra fields the message is title, a blank line and the "found" text. Otherwise
	    // website, phone and address lines each appear only when present, before the blank line
	    // and "found" text.
	    StringBuilder message = new StringBuilder(itemChildren.getTitle()).append("\n");
        if (! itemChildren.hasExtraFields()) {
	        message.append("\n");
            message.append(getString(R.string.found, getString(R.string.app_name)));
        } else {
	        if (itemChildren.getExtraFields().hasSitoWeb()) {
		        message.append(itemChildren.getExtraFields().getSitoWeb()).append("\n");
	        }

	        if (itemChildren.getExtraFields().hasTelefono()) {
		        message.append(getString(R.string.phone)).append(": ")
                        .append(itemChildren.getExtraFields().getTelefono()).append("\n");
	        }

	        if (itemChildren.hasAddress()) {
	            message.append(getString(R.string.address)).append(": ").append(itemChildren.getAddress()).append("\n");
	        }
	        message.append("\n");
            message.append(getString(R.string.found, getString(R.string.app_name)));
        }

	    return message.toString();
	}

	@Override
	public String getLink() {
		// HTML base, then the language path, then "/html5/" and the item id, so id 42 ends the
		// link with "/html5/42".
		return new StringBuilder(((General)getApplicationContext()).getHTMLUrl())
                        .append(Utilities.getLanguageURLPath())
                        .append("/html5/").append(itemChildren.getId()).toString();
	}
}

/*
 * Shows one content page built from Intent extras: a title, an optional subtitle, a Markdown body,
 * a row of source images and an action bar tinted by an optional color. onCreate inflates the
 * layout, wraps each view in a WeakReference and passes it to a setX helper. Each helper reads its
 * own extra straight from getIntent(). After the helpers run, the references are cleared and
 * configureActionBar applies the title and color. A source image that has a link opens it in an
 * external viewer when tapped.
 */
package com.calteren.wamiAPP;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.json.category.Source;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.NotificationActivity;
import com.calteren.wamiAPP.utils.Utilities;

import in.uncod.android.bypass.Bypass;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import settings.General;

public class LeafContentActivity extends NotificationActivity {

	private static final String	TAG					= "LeafContentActivity";
	/**
	 * Intent extra keys; callers must build the Intent with these constants, because every helper
	 * looks its value up by them.
	 */
	public static final String	TITLE_EXTRA			= "a";
	public static final String	SUBTITLE_EXTRA		= "b";
	public static final String	CONTENT_EXTRA		= "c";
	public static final String	SOURCES_EXTRA	    = "d";
	public static final String	COLOR_EXTRA			= "e";
	
	/**
	 * Name of the private SharedPreferences file handed to Utilities.alreadyDownloaded when source
	 * images are loaded.
	 */
	private static final String DOWNLOAD_ATTACHMENTS_PREF = "down_at_prefs";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.leaf_content_activity);
		WeakReference<TextView> title = new WeakReference<TextView>((TextView) findViewById(R.id.title));
		WeakReference<TextView> subtitle = new WeakReference<TextView>((TextView) findViewById(R.id.subtitle));
		WeakReference<TextView> description = new WeakReference<TextView>((TextView) findViewById(R.id.content));
		
		WeakReference<ViewGroup> sourceList = new WeakReference<ViewGroup>((ViewGroup) findViewById(R.id.sources_list));

		setTitle(title);
		setSubTitle(subtitle);
		setDescription(description);
		setSources(sourceList);

		// setTextIsSelectable exists only from API 11, so older devices skip these calls; the
		// description is explicitly left non-selectable.
		if (Build.VERSION.SDK_INT >= 11) {
			title.get().setTextIsSelectable(true);
			subtitle.get().setTextIsSelectable(true);
			description.get().setTextIsSelectable(false);
		}

		title.clear();
		subtitle.clear();
		description.clear();
		sourceList.clear();

		configureActionBar();
	}

	private void setTitle(WeakReference<TextView> title) {
		title.get().setText(getIntent().getStringExtra(TITLE_EXTRA));
	}

	private void setSubTitle(WeakReference<TextView> subtitle) {
		// A subtitle that is null, empty or only whitespace hides the view with GONE, so it takes
		// no layout space.
		if (getIntent().getStringExtra(SUBTITLE_EXTRA) != null && !getIntent().getStringExtra(SUBTITLE_EXTRA).trim().equals("")) {
			subtitle.get().setText(getIntent().getStringExtra(SUBTITLE_EXTRA));
		} else {
			subtitle.get().setVisibility(View.GONE);
		}
	}

	private void setDescription(WeakReference<TextView> description) {
		if (getIntent().hasExtra(CONTENT_EXTRA)) {

			String content = getIntent().getStringExtra(CONTENT_EXTRA);

			// Bypass turns the Markdown into a Spannable, and LinkMovementMethod is what makes its
			// link spans respond to taps. A missing or empty extra leaves the view's layout text
			// unchanged.
			if (content!= null && content.length() >0 ) {
				Bypass bypass = new Bypass();
				CharSequence cs = bypass.markdownToSpannable(content);
				description.get().setText(cs);
				description.get().setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	private void setSources(WeakReference<ViewGroup> sourceList) {

		if (getIntent().hasExtra(SOURCES_EXTRA) && getIntent().<Source>getParcelableArrayListExtra(SOURCES_EXTRA) != null) {
			List<Source> sources = getIntent().getParcelableArrayListExtra(SOURCES_EXTRA);
			Log.e(TAG, "---------------- " + sources.toString());

			// Images are added only while the container is still empty, so running this again on
			// the same layout does not duplicate them.
			if (findViewById(R.id.sources_list) != null && ((ViewGroup) findViewById(R.id.sources_list)).getChildCount() <= 0) {
				for (final Source s : sources) {

					// Sources without an image are skipped entirely, even when they carry a link.
					if (s.hasSrc()) {
						ImageView imageView = new ImageView(LeafContentActivity.this);

						Log.e(TAG, "------------------ src: " + s.getSrc());

						Utilities.setPicassoIcon(imageView, s.getSrc(), R.color.final_page_image_loading, !Utilities.alreadyDownloaded(getSharedPreferences(DOWNLOAD_ATTACHMENTS_PREF, Context.MODE_PRIVATE)), ((General) getApplication()).getRootURL());

						if (s.hasLink()) {
							imageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Log.d(TAG, "click link: " + s.getLink());

									try {
										Intent intent1 = new Intent(Intent.ACTION_VIEW);
										// NEW_TASK is required because the view Intent is started
										// from the base Context instead of the Activity; a link
										// that no installed app can handle is caught and only
										// printed.
										intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent1.setData(Uri.parse(s.getLink()));
										getBaseContext().startActivity(intent1);
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
								}
							});
						}

						((ViewGroup) findViewById(R.id.sources_list)).addView(imageView);
					}
				}
			}


		} else {
			// With no sources extra the source header is hidden, leaving the list below it empty.
			if (findViewById(R.id.source_title)!=null) {
				findViewById(R.id.source_title).setVisibility(View.GONE);
			}			
		}

	}

	@Override
	protected void registerNotificationParams() {

	}

	protected void configureActionBar() {

		Utilities.configureActionBar(this, getIntent().getStringExtra(TITLE_EXTRA));

		if (getIntent().hasExtra(COLOR_EXTRA)) {
			int p = getIntent().getIntExtra(COLOR_EXTRA, 0);
			// Only the red, green and blue parts are kept, so the bar is always opaque: 0x80FF0000
			// becomes 0xFFFF0000. The extra is read only when present, so the default 0 is not
			// used then.
			ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
			getSupportActionBar().setBackgroundDrawable(c);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button behaves like Back; the item is still passed on to the superclass
		// afterwards.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}


}

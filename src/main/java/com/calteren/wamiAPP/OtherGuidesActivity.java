/*
 * Shows the list of other guides, read from a JSON file in internal storage. The file is reread by
 * a background task on every onStart and handed to whichever fragment acts as listener: the grid
 * on xlarge screens or on large screens in landscape, the list otherwise. onStop clears the
 * listener and cancels a task that is still running. A separate static task loads app info JSON to
 * fill a header and footer, and a helper opens a guide's URL in the web activity.
 */
package com.calteren.wamiAPP;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calteren.wamiAPP.json.CMSInfo;
import com.calteren.wamiAPP.json.WamiGuide;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class OtherGuidesActivity extends ActionBarActivity {
	private static final String TAG = "OtherGuidesActivity";

	/**
	 * Implemented by the hosting fragment: setGuides gets the parsed list, and showError is called
	 * when nothing could be read.
	 */
	public interface OtherGuidesInterface {
		public void setGuides(ArrayList<WamiGuide> guides);
		public void showError();
	}
	
	protected OtherGuidesInterface listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_guides_activity);
		
		// With an item extra, its title is used and its color, unless 0, tints the bar. Without
		// one, the app name is the title.
		if(getIntent().hasExtra("itemChildren")){
			ItemChildren ic = getIntent().getParcelableExtra("itemChildren");
			Utilities.configureActionBar(this, ic.getTitle(),Color.BLACK);
			if(ic.getColor()!=0){
				int p = ic.getColor();
				// Rebuilding the color from its RGB parts drops the alpha. For example, 0x80FF0000
				// becomes opaque red, 0xFFFF0000.
				ColorDrawable c = new ColorDrawable(Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
				getSupportActionBar().setBackgroundDrawable(c);
			}
		}
		else {
			Utilities.configureActionBar(this, getString(R.string.app_name),Color.BLACK);
		}
	}
	
	protected ReadWamiGuidesJSON asyncTask;
	
	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
		
		// The fragment is chosen here rather than in onCreate, so a rotation between large
		// landscape and portrait picks the matching layout's fragment.
		if(ScreenUtils.isXLargeScreenSize(getBaseContext()) || (ScreenUtils.isLargeScreenSize(getBaseContext()) && ScreenUtils.isInLandscapeOrientation(getBaseContext())))
			listener = (OtherGuidesInterface)getSupportFragmentManager().findFragmentById(R.id.other_guides_grid_fragment);
		else
			listener = (OtherGuidesInterface)getSupportFragmentManager().findFragmentById(R.id.other_guides_fragment);
		
		// call AsyncTask to get data by JSON object
		asyncTask = new ReadWamiGuidesJSON();
		asyncTask.execute();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		
		listener = null;
		
		super.onStop();
		// cancel(true) on a running task means onPostExecute is not called, so no result reaches
		// the cleared listener.
		if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING)
			asyncTask.cancel(true);

	}
	
	protected class ReadWamiGuidesJSON extends AsyncTask<Void, String, Void> {
		private ArrayList<WamiGuide> guides; 

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "doInBackground");

			// Reset so that a failed reread reports an error instead of a list from an earlier
			// run.
			guides = null;

			try {
				File guidesDir = new File(getFilesDir(), "other_guides");
				// The folder is created if absent. A missing guides.json then raises
				// FileNotFoundException, guides stays null, and the error view is shown.
				if (!guidesDir.exists())
					guidesDir.mkdirs();

				File jsonFile = new File(guidesDir, "guides.json");
				InputStream is_json = new FileInputStream(jsonFile);
				InputStreamReader reader = new InputStreamReader(is_json);
				Type listType = new TypeToken<ArrayList<WamiGuide>>(){}.getType();
				Gson gson = new Gson();
				guides = gson.fromJson(reader, listType);

				reader.close();
				is_json.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException | JsonParseException npe) {
				npe.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute");
			if (guides != null)
				listener.setGuides(guides);
			else {
				Log.d(TAG, "guides == NULL");
				listener.showError();
			}
		}
	}
	
	/**
	 * Expects params in the order context, header view, footer view. If any of them is null, no
	 * file is read and only "CMSInfo NULL" is logged.
	 */
	public static class AsyncTaskCMSInfoJSON extends AsyncTask<Object, String, Void> {
		protected CMSInfo cmsInfo = null;
		protected Context context;
		private View header;
		private View footer;
		
		@Override
		protected Void doInBackground(Object... params) {
			this.context = (Context) params[0];
			this.header = (View) params[1];
			this.footer = (View) params[2];
			
			if (header != null && footer != null && context != null) {
				try {
					File infoDir = new File(context.getFilesDir(), "info");
					if (!infoDir.exists())
						infoDir.mkdirs();
					
					File jsonFile = new File(infoDir, "app_info.json");
					InputStream is_json = new FileInputStream(jsonFile);
					InputStreamReader reader = new InputStreamReader(is_json);
					Type type = new TypeToken<CMSInfo>(){}.getType();
					Gson gson = new Gson();
					cmsInfo = gson.fromJson(reader, type);
					
					reader.close();
					is_json.close();
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException | JsonParseException npe) {
					npe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The header and footer texts change only when the JSON was read. Otherwise the views
			// keep their layout defaults.
			if (cmsInfo != null) {
				Log.d(TAG, "CMSINFO: " + cmsInfo.toString());
				
				TextView txt = (TextView) header.findViewById(R.id.other_guides_header_title);
				txt.setText(cmsInfo.getWamiTitle());
				TextView txt1 = (TextView) header.findViewById(R.id.other_guides_header_subtitle);
				txt1.setText(cmsInfo.getWamiPayoff());
				
				TextView txt2 = (TextView) footer.findViewById(R.id.txtTitleContactCreateGuide);
				txt2.setText(cmsInfo.getWamiFooterPayoff());
				TextView txt3 = (TextView) footer.findViewById(R.id.txtSubtitleContactCreateGuide);
				txt3.setText(cmsInfo.getWamiFooterDescription());
				
				footer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utilities.performHapticFeedBack(context, v);

						// apro la pagina web esterna
						Intent intent = new Intent(context, WebExternalActivity.class);
						// The title and address opened from the footer are fixed here and do not
						// come from cmsInfo.
						intent.putExtra("title", "Guidebook");
						intent.putExtra("url", "www.guidebook.example");
						context.startActivity(intent);
						}
				});
				
			} else
				Log.e(TAG, "CMSInfo NULL");
			
		}
	}
	
	/**
	 * Opens the guide's url in the in-app web activity, with the guide's name as title.
	 */
	public static void startUrlWebActivity(Context context, WamiGuide guide) {
		Intent intent = new Intent(context, WebExternalActivity.class);
		intent.putExtra("title", guide.name);
		intent.putExtra("url", guide.url);
		context.startActivity(intent);
	}

}

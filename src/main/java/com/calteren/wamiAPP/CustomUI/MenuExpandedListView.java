/*
 * Inflates a drawer-menu header, then reads a CMSInfo object with Gson from "info/app_info.json"
 * in the app's files directory on a background task. The header is attached only after that read
 * yields an object, and its label gets the image generator payoff text when one is present. The
 * cmsInfo field is written on the worker thread and read in onPostExecute on the UI thread. If the
 * file is missing or parses to nothing, the list has no header.
 */
package com.calteren.wamiAPP.CustomUI;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.CMSInfo;
import com.calteren.wamiAPP.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class MenuExpandedListView extends ListView {
	private static final String TAG = "MenuExpandedListView";
	
	View header;
	
	private CMSInfo cmsInfo = null;
	
	protected ReadCMSInfoJSON asyncTaskCMSInfo;
	
	private boolean isInitialized = false;
	
	Context context;
	
	public MenuExpandedListView(Context context) {
		super(context);
		this.context = context;
		if (!isInitialized) {
			init();

		}
	}

	public MenuExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (!isInitialized) {
			init();

		}
	}

	public MenuExpandedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (!isInitialized) {
			init();

		}
	}
	
	/**
	 * Every constructor calls this after storing the context. The inner task reads that context
	 * field in doInBackground, so it must be assigned before execute runs.
	 */
	private boolean init() {
		Log.d(TAG, "init");
		
		header = View.inflate(getContext(), R.layout.drawer_menu_header, null);
		
		// the header is added once the CMS info has been read
		asyncTaskCMSInfo = new ReadCMSInfoJSON();
		// doInBackground reads only menu[0], so the first argument is the view that receives the
		// header and the other two are ignored.
		asyncTaskCMSInfo.execute(this, null, this);
		
		return true;
	}
	
	protected class ReadCMSInfoJSON extends AsyncTask<MenuExpandedListView, Void, MenuExpandedListView> {

		@Override
		protected MenuExpandedListView doInBackground(MenuExpandedListView... menu) {
			
			try {
				File infoFolder = new File(context.getFilesDir(), "info");
				
				// Creating the folder does not create the JSON file, so on a first run the
				// FileInputStream below throws FileNotFoundException and cmsInfo stays null.
				if(!infoFolder.exists()) {
					infoFolder.mkdirs();
				}
				File jsonFile = new File(infoFolder, "app_info.json");
				InputStream is_json = new FileInputStream(jsonFile);
				InputStreamReader reader = new InputStreamReader(is_json);
				
				Type type = new TypeToken<CMSInfo>() {}.getType();
				
				// The result can be null, for example for an empty file, and that also keeps the
				// header off the list.
				cmsInfo = new Gson().fromJson(reader, type);

			}  catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException npe){
				npe.printStackTrace();
			}
									
			return menu[0];
		}
		
		@Override
        protected void onPostExecute(MenuExpandedListView menu) {
            super.onPostExecute(menu);
            
            // With no parsed info, nothing is added and the inflated header is never shown.
            if(cmsInfo != null){
            	if(cmsInfo.getImageGeneratorPayoff() != null) {
            		((TextView)header.findViewById(R.id.label)).setText(cmsInfo.getImageGeneratorPayoff());
            	}
            	
             	 // Passing false makes the header row not selectable, and null attaches no data
             	 // object to it.
             	 menu.addHeaderView(header, null, false);        	
            }
                        
        }
	}

}

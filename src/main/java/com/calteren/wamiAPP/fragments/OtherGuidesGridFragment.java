/*
 * Shows a grid of WamiGuide entries in a layout with a header, a footer and a hidden error header,
 * and the host activity feeds it through the OtherGuidesInterface methods. onActivityCreated sets
 * the header image and starts the activity's async task with the header and footer views. It binds
 * the grid there only if guides were already stored. Otherwise setGuides stores the list and binds
 * the grid and its click listener, and showError reveals the error header.
 */
package com.calteren.wamiAPP.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.OtherGuidesActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.OtherGuidesAdapter;
import com.calteren.wamiAPP.json.WamiGuide;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

public class OtherGuidesGridFragment extends Fragment implements OtherGuidesActivity.OtherGuidesInterface
{

	private static final String TAG = "OtherGuidesGridFragment";
	
	protected ArrayList<WamiGuide> guides;
	private GridView gridView;
	private View errorHeader;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
	{
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.other_guides_fragment, container, false);
		return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		Log.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		setView();
		// Guides that were set earlier and are not empty are bound right away. A null or empty
		// list leaves the grid unbound until setGuides runs.
		if (guides != null && guides.size() > 0)
		{
			Log.d(TAG, "guides già presenti");
			setAdapter();
			setOnItemClickListener();
		}
	}
	
	private void setView() 
	{
		if (getActivity() != null)
		{
			errorHeader = this.getView().findViewById(R.id.error_header_view);		
			TextView txt = (TextView) errorHeader.findViewById(R.id.txtView_errore_header);
			txt.setText(R.string.no_guides_found);
			
			View header = getView().findViewById(R.id.other_guides_wami_header_view);
			View footer = getView().findViewById(R.id.other_guides_contact_create_guide);
			
			// AsyncTask.execute runs the task's background work off the UI thread, so this method
			// goes on to set the header image without waiting for it.
			new OtherGuidesActivity.AsyncTaskCMSInfoJSON().execute(getActivity(), header, footer);
			
			ImageView imgv = (ImageView) header.findViewById(R.id.img_other_guides_header);
			Bitmap icon = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.wami_guides);
		
			icon = Utilities.getCircularCroppedBitmap(icon);
			
			// The cropped bitmap can be null, and then the image view is cleared to a transparent
			// colour instead.
			if (icon != null) { imgv.setImageBitmap(icon); } else  imgv.setImageResource(android.R.color.transparent);
		}
	}
	
	
	private void setAdapter() 
	{
		OtherGuidesAdapter adapter = new OtherGuidesAdapter(getActivity(), R.layout.other_guides_list_item, guides);
		gridView = (GridView) this.getView().findViewById(R.id.grid);
		gridView.setAdapter(adapter);
	}
	
	private void setOnItemClickListener() {
		if (gridView != null) 
		{
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Utilities.performHapticFeedBack(getActivity(),view);
					// The adapter was built over this same guides list, so the tapped grid
					// position indexes the guide that was shown.
					OtherGuidesActivity.startUrlWebActivity(getActivity(), guides.get(position));
				}
			});
		}
	}

	@Override
	public void setGuides(ArrayList<WamiGuide> guides) 
	{
		Log.d(TAG, "setGuides");
		// The reference is kept as is, not copied, and both setAdapter and the click listener
		// later read this field.
		this.guides = guides;
        setAdapter();
        setOnItemClickListener();
	}

	@Override
	public void showError() 
	{
		Log.d(TAG, "showError");
		// errorHeader is assigned only in setView, so this relies on onActivityCreated having run
		// with an attached activity.
		errorHeader.setVisibility(View.VISIBLE);
	}
}

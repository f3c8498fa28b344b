/*
 * Shows the host activity's photos as a grid of thumbnails and reports taps back to the host.
 * onCreate requires the activity to implement PhotoManager. onCreateView binds a
 * PhotoGalleryGridAdapter over the list from getUrls, passed unchanged, and attaches a listener
 * that forwards each tapped position to PhotoManager.onItemClick.
 */
package com.calteren.wamiAPP.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.PhotoGalleryGridAdapter;
import com.calteren.wamiAPP.interfaces.PhotoManager;
import com.calteren.wamiAPP.log.Log;

import java.util.ArrayList;

public class PhotoGalleryGridFragment extends Fragment 
{
	private static final String TAG = "PhotoGalleryFragment";
	private PhotoManager photoManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try 
		{
			photoManager = (PhotoManager) getActivity();
		} 
		catch (ClassCastException e) 
		{
			throw new ClassCastException(getActivity().toString() + " per utilizzare PhotoGalleryFragment deve implementare l'interfaccia PhotoManager.");
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.photogallery_grid_fragment, container, false);
		
		GridView grid = (GridView) view.findViewById(R.id.grid);
		grid.setOnItemClickListener(new OnGridItemClickListener());
		
		if (grid != null)
		{
			loadImages(grid);
		}
		
		return view;
	}

	private boolean loadImages(GridView grid)
	{
		// getUrls must return an ArrayList, or the cast throws. A null list leaves the grid with
		// no adapter and returns false.
		ArrayList<String> urls = (ArrayList<String>) photoManager.getUrls();
		
		boolean loaded = false;
		
		if (urls != null)
		{
			PhotoGalleryGridAdapter gridAdp = new PhotoGalleryGridAdapter(getActivity(), R.layout.photogallery_grid_item, urls);
		
			grid.setAdapter(gridAdp);
			
			loaded = true;
		}
		
		return loaded;
	}

	/**
	 * This is an inner class, not a static one, so it reads the enclosing fragment's photoManager
	 * at click time.
	 */
	private class OnGridItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			Log.d(TAG, "cliccato su: " + position);
			// The host resolves position against the list it returned from getUrls.
			photoManager.onItemClick(position);
		}
	}
}

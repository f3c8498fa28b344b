/*
 * Shows the host activity's gallery photos as swipeable pages with a circle page indicator.
 * onCreate requires the activity to implement PhotoManager. onCreateView asks it for relative
 * image paths, prefixes each with the gallery base URL held by the General application object, and
 * gives the full URLs to a RemoteTouchPagerAdapter. It opens at the POSITION_EXTRA page when that
 * argument is present. onViewCreated then links the indicator to the pager, which relies on
 * onCreateView having already set the adapter.
 */
package com.calteren.wamiAPP.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.RemoteTouchPagerAdapter;
import com.calteren.wamiAPP.interfaces.PhotoManager;
import com.calteren.wamiAPP.pager.PagerContainer;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;
import java.util.Iterator;

import settings.General;

public class PhotoGalleryFragment extends Fragment 
{
	public static final String POSITION_EXTRA = "pos_extra";
	
	private static final String TAG = "PhotoGalleryFragment";

	private PhotoManager photoManager;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try 
		{
			// The cast fails here if the host is not a PhotoManager, and the rethrown exception
			// names the activity. Every later call to getUrls depends on this field.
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
		View view = inflater.inflate(R.layout.photogallery_fragment, container, false);
		
		PagerContainer pager = (PagerContainer) view.findViewById(R.id.pager_container);
		
		// getArguments() is dereferenced, so the fragment must be created with an arguments bundle
		// even when that bundle holds no position.
		if (pager != null && getArguments().containsKey(POSITION_EXTRA)) 
		{
			int position = getArguments().getInt(POSITION_EXTRA);
			loadImages(pager, position);
		}
		else if(pager != null) loadImages(pager);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		
		// The indicator is looked up in the activity layout, not in this fragment's view. By now
		// onCreateView has given the pager its adapter, unless there were no photos to show.
		CirclePageIndicator circleIndicator = (CirclePageIndicator) getActivity().findViewById(R.id.indicator);
		ViewPager pager = ((PagerContainer) view.findViewById(R.id.pager_container)).getViewPager();
		if (pager.getAdapter() != null)
			circleIndicator.setViewPager(pager);
	}
	
	
	private boolean loadImages(PagerContainer pager)
	{
		// getUrls must return an ArrayList, or the cast throws. A null list means nothing is
		// loaded and the pager keeps no adapter.
		ArrayList<String> urls = (ArrayList<String>) photoManager.getUrls();
		
		boolean loaded = false;
		
		if (urls != null)
		{
			Utilities.checkNetworkConnection(getActivity().getBaseContext());
			
			ArrayList<String> completeUrls = new ArrayList<String>();
			
			for (Iterator<String> ite = urls.iterator(); ite.hasNext();) 
			{
				// Each relative path is appended to the base URL in list order, so base "B/" with
				// entries "a.jpg" and "b.jpg" yields "B/a.jpg" and "B/b.jpg".
				completeUrls.add(((General) getActivity().getApplication()).getGalleryImageURL() + ite.next());
			}
			
			ViewPager vp = pager.getViewPager();
			
			RemoteTouchPagerAdapter rcpa = new RemoteTouchPagerAdapter(getActivity().getBaseContext(), completeUrls);
			vp.setAdapter(rcpa);
			// Keeps one page on each side of the current one alive, so the neighbouring pages are
			// ready before a swipe.
			vp.setOffscreenPageLimit(1);
			
			loaded = true;
		}
		
		return loaded;
	}
	
	/**
	 * Works like the other overload, plus a jump to a start page. It returns true whenever the
	 * host gave a list, even an empty one.
	 */
	private boolean loadImages(PagerContainer pager, int position)
	{
		ArrayList<String> urls = (ArrayList<String>) photoManager.getUrls();
		
		boolean loaded = false;
		
		if (urls != null)
		{
			Utilities.checkNetworkConnection(getActivity().getBaseContext());
			
			ArrayList<String> completeUrls = new ArrayList<String>();
			
			for (Iterator<String> ite = urls.iterator(); ite.hasNext();) 
			{
				completeUrls.add(((General) getActivity().getApplication()).getGalleryImageURL() + ite.next());
			}
			
			ViewPager vp = pager.getViewPager();
			RemoteTouchPagerAdapter rcpa = new RemoteTouchPagerAdapter(getActivity().getBaseContext(), completeUrls);
			vp.setAdapter(rcpa);
			vp.setOffscreenPageLimit(1);
			// This must follow setAdapter, because before that the pager has no pages. ViewPager
			// clamps the index, so position 7 with 5 URLs opens page 4.
			vp.setCurrentItem(position);
			
			loaded = true;
		}
		
		return loaded;
	}
}

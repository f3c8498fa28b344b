/*
 * A ViewPager adapter that builds a fresh ImageView for each page and lets Picasso fill it
 * asynchronously from the page's URL.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calteren.wamiAPP.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One photo per page, loaded from its address; a tap on a photo switches it between the whole
 * picture and a zoom that fills the page.
 */
public class RemoteTouchPagerAdapter extends PagerAdapter {

	private final Context context;
	private final ArrayList<String> urls;

	public RemoteTouchPagerAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Each tap flips the scale type: FIT_CENTER shows the whole photo, CENTER_CROP fills the
		// page and cuts the edges.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				image.setScaleType(image.getScaleType() == ImageView.ScaleType.FIT_CENTER
						? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
			}
		});
		// The squared placeholder shows while the photo loads and stays if loading fails.
		Picasso.with(context).load(urls.get(position)).placeholder(R.drawable.placeholder_squared)
				.error(R.drawable.placeholder_squared).into(image);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The page object is the view itself, which is why isViewFromObject compares by identity
		// and destroyItem can cast it back.
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

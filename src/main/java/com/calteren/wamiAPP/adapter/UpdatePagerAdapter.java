/*
 * Supplies the two fixed pictures of the update screen to a ViewPager. Each page is a new
 * ImageView that crops its picture to fill the page.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calteren.wamiAPP.R;

/**
 * The pictures of the update screen: page 0 the city by day, page 1 by night.
 */
public class UpdatePagerAdapter extends PagerAdapter {

	/**
	 * The page position indexes this array, so the order of the entries is the order of the pages.
	 */
	private static final int[] PICTURES = {R.drawable.update_day, R.drawable.update_night};
	private final Context context;

	public UpdatePagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return PICTURES.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(PICTURES[position]);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The page object is the view itself; isViewFromObject and destroyItem rely on that.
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

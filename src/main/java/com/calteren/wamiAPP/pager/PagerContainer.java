/*
 * Creates a ViewPager in code so that it fills the frame, and hands it out through getViewPager.
 */
package com.calteren.wamiAPP.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame holding one ViewPager that fills it.
 */
public class PagerContainer extends FrameLayout {

	private final ViewPager viewPager;

	public PagerContainer(Context context) {
		this(context, null);
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		// Android saves and restores a view's state only when the view has an id, so the pager
		// built in code gets a unique generated one.
		viewPager.setId(generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ViewPager getViewPager() {
		return viewPager;
	}
}

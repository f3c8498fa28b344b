package com.calteren.wamiAPP.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the category screens. Pulling it down past its top taps its header, the view that
 * uncovers the map behind the list; NavigationActivityHelper then slides the list down.
 */
public class NavigationOverscrollListView extends ListView {

	/**
	 * How far, in pixels, the top must be pulled.
	 */
	private static final int PULL_TO_MAP = 120;
	private int pulled;

	public NavigationOverscrollListView(Context context) {
		super(context);
	}

	public NavigationOverscrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavigationOverscrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0 && getHeaderViewsCount() > 0) {
			pulled -= deltaY;
			if (pulled >= PULL_TO_MAP) {
				pulled = 0;
				getChildAt(0).performClick();
			}
		} else {
			pulled = 0;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxOverScrollY, isTouchEvent);
	}
}

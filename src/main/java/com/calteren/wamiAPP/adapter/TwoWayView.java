/*
 * Lays the adapter's views out left to right, shifted by offset, the horizontal scroll in pixels.
 * rebuild() recreates every child whenever the adapter changes. onMeasure sizes the children to
 * their natural width. onLayout places them from the left padding minus the offset. Touch handling
 * turns horizontal moves beyond the touch slop into offset changes. clampAndLayout keeps the
 * offset within the content and reports the visible range to the scroll listener.
 */
package com.calteren.wamiAPP.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list: the adapter's views side by side, item margin apart, scrolled by dragging;
 * a tap on an item goes to the item click listener. Every item view is kept, so it suits the short
 * lists it shows (categories, events of a day, cities).
 */
public class TwoWayView extends AdapterView<ListAdapter> {

	/**
	 * Told when the list scrolls; the state is 0 when it stops, 1 while the finger drags it.
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;

		void onScrollStateChanged(TwoWayView view, int scrollState);

		void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter adapter;
	private int itemMargin;
	/**
	 * The scroll position: how many pixels the content is shifted left, kept between 0 and the
	 * content width minus the view width.
	 */
	private int offset;
	private float lastX;
	private boolean dragging;
	private OnScrollListener scrollListener;
	private final int touchSlop;
	/**
	 * Any change in the adapter's data recreates all item views.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public TwoWayView(Context context) {
		this(context, null);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setItemMargin(int itemMargin) {
		this.itemMargin = itemMargin;
		requestLayout();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// A new adapter starts scrolled to its first item.
		offset = 0;
		rebuild();
	}

	private void rebuild() {
		removeAllViewsInLayout();
		if (adapter != null)
			for (int i = 0; i < adapter.getCount(); i++) {
				// No view is passed for reuse, so the adapter always inflates a new one.
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				// Items without layout params get wrap-content width and match-parent height.
				// Adding in layout defers the single requestLayout to after the loop.
				addViewInLayout(child, i, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item is the first one shown.
	 */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// getLeft() is relative to the current scroll, so adding offset gives the item's
			// absolute position. For example, offset 100 and a child left of 150 give a new offset
			// of 250.
			offset = getChildAt(position).getLeft() + offset;
			clampAndLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Children may be as tall as the height given by the parent, or any height when the parent
		// sets none.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		int tallest = 0, total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
			// The margin goes only between items. Three items 100 px wide with margin 10 give a
			// total of 320.
			total += child.getMeasuredWidth() + (i > 0 ? itemMargin : 0);
		}
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? total : MeasureSpec.getSize(widthMeasureSpec);
		// With an exact height the view keeps it; otherwise it wraps the tallest child plus
		// vertical padding.
		setMeasuredDimension(width, heightMode == MeasureSpec.EXACTLY ? height : tallest + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft() - offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + itemMargin;
		}
	}

	private int contentWidth() {
		int count = getChildCount();
		// The right edge of the last item in unscrolled coordinates, plus the right padding. A
		// last child at right 900 with offset 100 and padding 10 gives 1010.
		return count == 0 ? 0 : getChildAt(count - 1).getRight() + offset + getPaddingRight();
	}

	private void clampAndLayout() {
		// With content 1010 and a width of 480, the offset stays within 0 to 530. Content narrower
		// than the view makes the upper bound negative, so the offset becomes 0.
		offset = Math.max(0, Math.min(offset, contentWidth() - getWidth()));
		requestLayout();
		invalidate();
		if (scrollListener != null) {
			// An item counts as visible when any part of it lies inside the view. When none does,
			// the first position reported is 0.
			int first = -1, visible = 0;
			for (int i = 0; i < getChildCount(); i++)
				if (getChildAt(i).getRight() > 0 && getChildAt(i).getLeft() < getWidth()) {
					if (first < 0)
						first = i;
					visible++;
				}
			scrollListener.onScroll(this, Math.max(first, 0), visible, getChildCount());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Records where a gesture starts. Once the finger moves farther than the touch slop, the
		// gesture is taken from the child so a drag does not end as an item click.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			dragging = false;
			// Consuming the down event makes this view receive the rest of the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - lastX) > touchSlop) {
				dragging = true;
				if (scrollListener != null)
					scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			if (dragging) {
				// Moving the finger left increases the offset, scrolling the content left.
				offset += (int) (lastX - ev.getX());
				lastX = ev.getX();
				clampAndLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (scrollListener != null)
					scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
			} else {
				// No drag: the lifted finger's x picks the item under it, and performItemClick
				// forwards it to the item click listener with the adapter's id.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}

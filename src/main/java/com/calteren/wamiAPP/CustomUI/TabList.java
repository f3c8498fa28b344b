package com.calteren.wamiAPP.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteren.wamiAPP.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A horizontal strip of date tabs; the current one is highlighted and scrolled into view.
 */
public class TabList extends HorizontalScrollView {

	/**
	 * Told about a tap on a tab, or on the tab already current.
	 */
	public interface OnTabClickListener {
		void onTabClick(int position);

		void onTabReselected(int position);
	}

	private final LinearLayout tabs;
	private final List<Date> items = new ArrayList<Date>();
	private final SimpleDateFormat format = new SimpleDateFormat("EEE\nd MMM");
	private OnTabClickListener listener;
	private int current = -1;

	public TabList(Context context) {
		this(context, null);
	}

	public TabList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnTabReselectedListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	public void setItems(ArrayList<Date> dates) {
		items.clear();
		items.addAll(dates);
		tabs.removeAllViews();
		current = -1;
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(format.format(items.get(i)));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setBackgroundResource(R.drawable.tab_background);
			tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener == null)
						return;
					if (position == current)
						listener.onTabReselected(position);
					else
						listener.onTabClick(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public Date getItemAtPosition(int position) {
		return items.get(position);
	}

	public List<Date> getListItems() {
		return items;
	}

	public void setCurrentItem(int position) {
		current = position;
		for (int i = 0; i < tabs.getChildCount(); i++)
			tabs.getChildAt(i).setSelected(i == position);
		final View tab = tabs.getChildAt(position);
		if (tab != null)
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
	}
}

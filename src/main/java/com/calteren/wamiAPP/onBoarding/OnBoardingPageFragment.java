/*
 * Builds one tutorial page from the onboarding_page layout. Subclasses return drawable and string
 * resource ids, which onCreateView puts into the picture and the two text views, and next decides
 * what the button does. In this package the pages chain welcome, Amerigo, menu and likes through
 * the manager's open methods, and the last calls startLoginActivity.
 */
package com.calteren.wamiAPP.onBoarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.OnBoardingManager;

/**
 * A page of the tutorial: a picture, a title, a text and a button to the next page.
 */
public abstract class OnBoardingPageFragment extends Fragment {

	protected abstract int getPicture();

	protected abstract int getTitle();

	protected abstract int getText();

	/**
	 * Moves the tutorial on.
	 */
	protected abstract void next(OnBoardingManager manager);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.onboarding_page, container, false);
		((ImageView) view.findViewById(R.id.onboarding_picture)).setImageResource(getPicture());
		((TextView) view.findViewById(R.id.onboarding_title)).setText(getTitle());
		((TextView) view.findViewById(R.id.onboarding_text)).setText(getText());
		view.findViewById(R.id.onboarding_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hosting activity must implement OnBoardingManager, or this cast throws
				// ClassCastException on the click.
				next((OnBoardingManager) getActivity());
			}
		});
		return view;
	}
}

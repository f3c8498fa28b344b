/*
 * Builds the settings screen at run time and remembers the weather and accuracy seen when the
 * screen opened. A later comparison with the user's picks tells the host what changed. The weather
 * and accuracy groups get one radio button per enum value. The category grid lists the qualifying
 * root categories. Each grid tap saves the category's new status at once through AmerigoPrefHelper
 * and records the tap in toggled.
 */
package com.calteren.wamiAPP.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.SettingsTypologyAdapter;
import com.calteren.wamiAPP.amerigo.AmerigoPrefHelper;
import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationPreferences;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import settings.General;

/**
 * The suggestion settings: the weather of the day, how precise the position must be, and, on a
 * tablet, the categories left out of the suggestions (drawn grey). The host reads what changed when the user
 * leaves.
 */
public class AmerigoSettingsFragment extends Fragment {

	/**
	 * The value at creation is kept apart from the selection so a change is detected by
	 * comparison. Picking another value and then the original one again counts as no change.
	 */
	private ExtraFields.WeatherCondition initialWeather;
	private ExtraFields.WeatherCondition selectedWeather;
	private LocationPreferences.LocationAccuracy initialAccuracy;
	private LocationPreferences.LocationAccuracy selectedAccuracy;
	/**
	 * The categories tapped an odd number of times.
	 */
	private final Set<Integer> toggled = new HashSet<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.amerigo_settings_fragment, container, false);
		// The weather comes from the application object; the accuracy comes from the saved
		// location preferences.
		initialWeather = selectedWeather = ((General) getActivity().getApplication()).weatherDefinedByUser;
		initialAccuracy = selectedAccuracy = LocationPreferences.getAccuracy(getActivity());

		// The string array is indexed by enum ordinal, so its entries must follow the order of
		// WeatherCondition's values.
		String[] weatherNames = getResources().getStringArray(R.array.weather_conditions);
		RadioGroup weather = (RadioGroup) view.findViewById(R.id.weather_group);
		for (final ExtraFields.WeatherCondition condition : ExtraFields.WeatherCondition.values()) {
			// Each button's listener captures its own condition, so a click sets selectedWeather
			// to that value.
			addChoice(weather, weatherNames[condition.ordinal()], condition == selectedWeather).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedWeather = condition;
				}
			});
		}

		// As with weather, the labels must follow the order of LocationAccuracy's values.
		String[] accuracyNames = getResources().getStringArray(R.array.location_accuracies);
		RadioGroup accuracy = (RadioGroup) view.findViewById(R.id.accuracy_group);
		for (final LocationPreferences.LocationAccuracy level : LocationPreferences.LocationAccuracy.values()) {
			addChoice(accuracy, accuracyNames[level.ordinal()], level == selectedAccuracy).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedAccuracy = level;
				}
			});
		}

		// Keeps only root categories in group 0 that are marked amerigable and whose description
		// is not "[amerigo]". The iterator's remove drops entries without breaking the loop.
		final List<ItemChildren> roots = ItemChildren.getChildren(getActivity(), ItemChildren.NO_PARENT_ID);
		for (Iterator<ItemChildren> ite = roots.iterator(); ite.hasNext(); ) {
			ItemChildren ic = ite.next();
			if (ic.getGroup() != 0 || !ic.getAmerigable() || ic.getDescription().equals("[amerigo]"))
				ite.remove();
		}
		final GridView typologies = (GridView) view.findViewById(R.id.typology_grid);
		typologies.setAdapter(new SettingsTypologyAdapter(getActivity(), R.layout.settings_typology_item, roots));
		typologies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Utilities.performHapticFeedBack(getActivity(), v);
				ItemChildren ic = roots.get(position);
				// The new status is saved at once. toggled only records whether the net state
				// differs from the start.
				new AmerigoPrefHelper(getActivity()).changeOptionStatus(ic.getDescription(), ic.getId());
				// remove returns true when the id was already there. Tapping category 5 gives {5},
				// a second tap gives {} again.
				if (!toggled.remove(ic.getId()))
					toggled.add(ic.getId());
				((SettingsTypologyAdapter) typologies.getAdapter()).notifyDataSetChanged();
			}
		});
		// on a phone the home's strip picks the one category shown, read from the same saved ids,
		// so only a tablet lists the categories left out
		if (!ScreenUtils.isTablet(getActivity()))
			view.findViewById(R.id.typology_section).setVisibility(View.GONE);
		return view;
	}

	/**
	 * Creates a RadioButton, adds it to the group and returns it so the caller can attach its
	 * click listener.
	 */
	private RadioButton addChoice(RadioGroup group, String label, boolean checked) {
		RadioButton button = new RadioButton(getActivity());
		button.setText(label);
		group.addView(button);
		button.setChecked(checked);
		return button;
	}

	public boolean isWeatherChanged() {
		// Enum values are single instances, so comparing references is enough.
		return selectedWeather != initialWeather;
	}

	public ExtraFields.WeatherCondition getUserSelectedWeatherCondition() {
		return selectedWeather;
	}

	public boolean isLocationAccuracyChanged() {
		return selectedAccuracy != initialAccuracy;
	}

	public LocationPreferences.LocationAccuracy getSelectedLocationAccuracy() {
		return selectedAccuracy;
	}

	/**
	 * A category was tapped an odd number of times; one tapped twice is as it was.
	 */
	public boolean isFilterChanged() {
		return !toggled.isEmpty();
	}
}

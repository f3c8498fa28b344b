/*
 * Each test builds the launcher over the restored guide, or opens another screen through
 * PlaceTest.open, acts on its views and polls with StandIn.waitUntil until the expected list
 * titles, dialogs or started intents appear. List contents are compared with the titles string
 * from StartTest, each title followed by a newline.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.calteren.wamiAPP.AmerigoSettingsActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.SearchActivity;
import com.calteren.wamiAPP.adapter.TwoWayView;
import com.calteren.wamiAPP.fragments.NewEditorDialogFragment;
import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import settings.General;

public class HomeTest extends GuideTest {

    private static ListView suggestions(MainActivityMyLAquila home) throws Exception {
        // getCount includes header views, so the wait ends only when at least one row follows the
        // headers.
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount());
        return list;
    }

    @Test
    public void aCategoryOfTheStripNarrowsTheSuggestions() throws Exception {
        MainActivityMyLAquila home = home();
        final ListView list = suggestions(home);
        TwoWayView strip = (TwoWayView) home.findViewById(R.id.mainCategoriesList);
        // "near you", then the categories
        assertEquals("Dormire", ((ItemChildren) strip.getAdapter().getItem(2)).getTitle());
        // The child index is passed as the adapter position too, which matches only while the
        // strip shows its first item at child 0, as on a fresh home.
        strip.performItemClick(strip.getChildAt(2), 2, 0);
        // Polled rather than asserted, so the test passes as soon as the narrowed list shows the
        // two hotels within StandIn's wait.
        StandIn.waitUntil(() -> StartTest.titles(list).equals("Hotel Forte Spagnolo\nB&B Porta Napoli\n"));
        // nothing to do is suggested near: the list empties
        strip.performItemClick(strip.getChildAt(3), 3, 0);
        StandIn.waitUntil(() -> StartTest.titles(list).isEmpty());
    }

    @Test
    public void theHomeTellsOfANewVersionAndOfTheEditorWanted() throws Exception {
        final MainActivityMyLAquila home = home();
        final String newVersion = app.getString(R.string.new_version_available);
        // Both the editor fragment, found by its tag, and an AlertDialog whose message equals the
        // new-version string must be present in the same poll; other shown dialogs are skipped by
        // the instanceof check.
        StandIn.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(NewEditorDialogFragment.TAG) != null
                && ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                        && newVersion.equals(shadowOf((AlertDialog) d).getMessage().toString())));
    }

    @Test
    public void theActionBarSearchesTheGuide() throws Exception {
        MainActivityMyLAquila home = home();
        EditText search = (EditText) home.getSupportActionBar().getCustomView().findViewById(R.id.edt_search_action_bar);
        search.setText("osteria");
        // The search action makes the home start an activity; its intent is taken from the shadow
        // and opened, so the results are checked in the SearchActivity it starts.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent query = shadowOf(home).getNextStartedActivity();
        assertEquals("osteria", query.getStringExtra("query"));
        SearchActivity results = PlaceTest.open(query);
        final ListView list = (ListView) results.findViewById(android.R.id.list);
        StandIn.waitUntil(() -> StartTest.titles(list).equals("Osteria delle 99 Cannelle\n"));
    }

    @Test
    public void withoutGpsTheHomeOffersToTurnItOn() throws Exception {
        // Done before home(), so the launcher is built with the GPS provider already off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivityMyLAquila home = home();
        ListView list = suggestions(home);
        // The button is looked up inside the suggestions list, and clicking it is expected to
        // start the system location-settings screen.
        list.findViewById(R.id.btnEnableGPS).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void theWeatherChosenInTheSettingsGoesToTheSuggestions() throws Exception {
        AmerigoSettingsActivity settings = PlaceTest.open(new Intent(app, AmerigoSettingsActivity.class));
        // on a phone the strip picks the category, so the settings list none to leave out
        assertEquals(View.GONE, settings.findViewById(R.id.typology_section).getVisibility());
        RadioGroup weather = (RadioGroup) settings.findViewById(R.id.weather_group);
        // The radio buttons are picked by enum ordinal, so this relies on their child order
        // following WeatherCondition.
        weather.getChildAt(ExtraFields.WeatherCondition.RAINY.ordinal()).performClick();
        // The choice is read from the application object only after back is pressed, which is
        // where the settings screen is expected to hand it on.
        settings.onBackPressed();
        assertEquals(ExtraFields.WeatherCondition.RAINY, ((General) app).weatherDefinedByUser);
        assertNotNull(settings);
    }
}

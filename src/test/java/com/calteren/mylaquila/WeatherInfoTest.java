/*
 * Robolectric tests of the weather, info, other-guides and category HTML screens. Each test opens
 * an activity with PlaceTest.open, passing an Intent that carries the ItemChildren read for a
 * numbered entry. It then waits with StandIn.waitUntil for the loaded state before checking views
 * or Robolectric shadows.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.InfoActivity;
import com.calteren.wamiAPP.OtherGuidesActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WeatherActivity;
import com.calteren.wamiAPP.WebActivity;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.weather.YahooWeatherCity;

import org.junit.Test;

public class WeatherInfoTest extends GuideTest {

    /**
     * Joins the temperature of each YahooWeatherCity row, each followed by a space, and skips rows
     * of other types. Two cities at 9 and -2 give "9 -2 ", and an empty list gives "".
     */
    private static String temperatures(ListView list) {
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof YahooWeatherCity)
                t.append(((YahooWeatherCity) list.getItemAtPosition(i)).temperature).append(' ');
        return t.toString();
    }

    @Test
    public void theWeatherSwitchesBetweenCelsiusAndFahrenheit() throws Exception {
        WeatherActivity weather = PlaceTest.open(new Intent(app, WeatherActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, 43)));
        final ListView list = (ListView) weather.findViewById(android.R.id.list);
        StandIn.waitUntil(() -> temperatures(list).equals("9 -2 "));
        View fahrenheit = weather.findViewById(R.id.btn_weather_fahrenheit);
        // Only an ACTION_UP at (1,1) is dispatched, with no ACTION_DOWN before it.
        fahrenheit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // These are the same readings in Fahrenheit with the fraction dropped: 9 × 1.8 + 32 = 48.2
        // and -2 × 1.8 + 32 = 28.4.
        StandIn.waitUntil(() -> temperatures(list).equals("48 28 "));
    }

    @Test
    public void theInfoPageShowsTheGuidesFriendAndTheOtherGuidesTheirLinks() throws Exception {
        InfoActivity info = PlaceTest.open(new Intent(app, InfoActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, 44)));
        final TextView friend = (TextView) info.findViewById(R.id.txtNameLocalFriend);
        StandIn.waitUntil(() -> friend.getText().length() > 0);
        assertEquals("Giulia Aquilani", friend.getText().toString());

        OtherGuidesActivity guides = PlaceTest.open(new Intent(app, OtherGuidesActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, 45)));
        final GridView grid = (GridView) guides.findViewById(R.id.grid);
        // The adapter may still be null while loading, so it is checked before its count of two
        // guides.
        StandIn.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        shadowOf(grid).performItemClick(0);
        // The grid click shows up only as a started Intent, which the test then opens itself to
        // check what the WebView loaded.
        Intent site = shadowOf(guides).getNextStartedActivity();
        assertEquals(WebExternalActivity.class.getName(), site.getComponent().getClassName());
        WebExternalActivity browser = PlaceTest.open(site);
        assertEquals("http://www.cityguide.example/roma", shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());

        // a guides file that does not read as guides says that no guide was found
        java.nio.file.Files.write(new java.io.File(app.getFilesDir(), "other_guides/guides.json").toPath(), "[{".getBytes());
        // Files.write above throws if the other_guides folder is missing. This Intent carries no
        // itemChildren extra, unlike the first guides screen.
        final View none = PlaceTest.open(new Intent(app, OtherGuidesActivity.class)).findViewById(R.id.error_header_view);
        StandIn.waitUntil(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theHtmlPageOfACategoryPointsItsPicturesAtTheAppsFiles() throws Exception {
        WebActivity page = PlaceTest.open(new Intent(app, WebActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, 52)));
        String html = shadowOf((WebView) page.findViewById(R.id.storage_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("content://MyLAquila/" + app.getFilesDir().getAbsolutePath() + "/original/piazza.png"));
    }
}

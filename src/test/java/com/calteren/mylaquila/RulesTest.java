/*
 * Checks the app's rules one helper at a time, with no server and no screen: distance formatting
 * and units, price ranges, update and events URLs by language, the suggestion filter's stored
 * options, and parceling of a place. Each test calls the helpers directly on the Robolectric
 * application. The Italian test switches language with a Config qualifier, which is why its URLs
 * lose the /en segment.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.calteren.wamiAPP.amerigo.AmerigoPrefHelper;
import com.calteren.wamiAPP.announcements.EventNewsManager;
import com.calteren.wamiAPP.helper.MainActivityHelper;
import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;
import com.calteren.wamiAPP.utils.Utilities;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import settings.General;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Robolectric gives each test a fresh application, so preferences one test writes, such as the
     * distance unit, do not carry into the next test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void distancesFollowTheChosenUnit() {
        // Below a kilometre the metre count is shown as it is; 2400 becomes 2.4 km with one
        // decimal.
        assertEquals("850 m", DistancePreferencesUtils.getPreferredDistanceString(app, 850));
        assertEquals("2.4 km", DistancePreferencesUtils.getPreferredDistanceString(app, 2400));
        // The no-distance marker yields null rather than a string.
        assertNull(DistancePreferencesUtils.getPreferredDistanceString(app, ItemChildren.NO_DISTANCE_DEFINED));
        DistancePreferencesUtils.setDistanceUnit(app, DistancePreferencesUtils.DistanceUnit.MILES_UNIT);
        // 2400 m is about 1.49 miles, which rounds to one decimal as 1.5 mi.
        assertEquals("1.5 mi", DistancePreferencesUtils.getPreferredDistanceString(app, 2400));
    }

    @Test
    public void pricesReadFreeOneOrARange() {
        // A 0 to 0 range reads Free, equal ends collapse into one price, and any other range reads
        // min - max followed by the euro sign.
        assertEquals("Free", Utilities.formatFasciaPrezzo(app, new int[]{0, 0}));
        assertEquals("10 \u20ac", Utilities.formatFasciaPrezzo(app, new int[]{10, 10}));
        assertEquals("8 - 15 \u20ac", Utilities.formatFasciaPrezzo(app, new int[]{8, 15}));
    }

    @Test
    public void theUpdateAsksTheFilesOfTheDevicesLanguage() {
        Intent update = new Intent();
        MainActivityHelper.setUpdateURL(update, (General) app);
        String root = ((General) app).getRootURL();
        // The expected order is: the guides list on a fixed host, then categories, markers and
        // info under the root (categories and info inside the en folder), and a fifth slot that
        // stays null until attachments are wanted.
        assertArrayEquals(new String[]{"http://www.guides-host.example/guides.json", root + "/en/app_categories.zip",
                root + "/app_markers.json", root + "/en/app_info.json", null}, update.getStringArrayExtra("urls"));
        // Setting download_attachments in down_at_prefs fills the fifth URL with the attachments
        // list on the next call, which overwrites the urls extra of the same Intent.
        app.getSharedPreferences("down_at_prefs", 0).edit().putBoolean("download_attachments", true).commit();
        MainActivityHelper.setUpdateURL(update, (General) app);
        assertEquals(root + "/app_attachments.json", update.getStringArrayExtra("urls")[4]);
        // Day, month and year are written as dd-MM-yyyy, so 5, 3, 2015 gives 05-03-2015, and
        // category 0 adds no category segment.
        assertEquals(root + "/en/events_for_day_json/05-03-2015.json", EventNewsManager.getEventsUrlXML(app, 5, 3, 2015, 0));
    }

    @Test
    @Config(qualifiers = "it")
    public void inItalianTheUpdateAsksTheRootFiles() {
        Intent update = new Intent();
        MainActivityHelper.setUpdateURL(update, (General) app);
        String root = ((General) app).getRootURL();
        assertEquals(root + "/app_categories.zip", update.getStringArrayExtra("urls")[1]);
        // A nonzero category, 7 here, appends /category/7 before .json.
        assertEquals(root + "/events_for_day_json/05-03-2015/category/7.json", EventNewsManager.getEventsUrlXML(app, 5, 3, 2015, 7));
    }

    @Test
    public void theFilterOfTheSuggestionsTogglesWholeCategories() {
        AmerigoPrefHelper helper = new AmerigoPrefHelper(app);
        // Each call toggles an option together with its root id, and the ids come back in the
        // order they were added: 12, 7, then 2.
        helper.changeOptionStatus("[eating]", 12);
        helper.changeOptionStatus("[todo]", 7);
        // A new helper instance sees the same options, so their state lives outside the helper
        // object.
        new AmerigoPrefHelper(app).changeOptionStatus("[sleeping]", 2);
        assertArrayEquals(new int[]{12, 7, 2}, new AmerigoPrefHelper(app).getRootIDs());
        // A second toggle of [sleeping] removes it and its id 2, leaving the other ids in order.
        new AmerigoPrefHelper(app).changeOptionStatus("[sleeping]", 2);
        assertArrayEquals(new int[]{12, 7}, new AmerigoPrefHelper(app).getRootIDs());
        assertFalse(new AmerigoPrefHelper(app).isOptionActive("[sleeping]"));
        assertTrue(new AmerigoPrefHelper(app).isOptionActive("[eating]"));
    }

    @Test
    public void aPlaceCrossesAParcelWhole() {
        // The JSON fills each nested part (extra fields, opening periods with week days and hours,
        // sources), so the parcel round trip covers all of them.
        ItemChildren place = new Gson().fromJson("{\"id\":101,\"name\":\"Trattoria\",\"color\":\"E53935\",\"rank\":\"a\","
                + "\"extra_fields\":{\"latlon\":\"42.35,13.39\",\"fasciaprezzo\":[15,30],\"prenota\":[\"web\",\"http://x.example\"]},"
                + "\"opening_periods\":[{\"name\":\"y\",\"week_days\":[{\"week_day\":1,\"opening_hours\":[{\"opening_time\":\"12:00\",\"closing_time\":\"15:00\"}]}]}],"
                + "\"sources\":[{\"src\":\"s.png\",\"link\":\"http://s.example\"}]}", ItemChildren.class);
        Parcel parcel = Parcel.obtain();
        place.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the parcel, so it must be rewound to 0 before
        // reading.
        parcel.setDataPosition(0);
        ItemChildren copy = ItemChildren.CREATOR.createFromParcel(parcel);
        assertEquals("Trattoria", copy.getTitle());
        // latlon 42.35,13.39 is split at the comma, and the first number becomes the latitude.
        assertEquals(42.35, copy.getExtraFields().getLatitudine(), 0);
        // fasciaprezzo [15,30] keeps its upper end, 30, as the maximum.
        assertEquals(30, copy.getExtraFields().getMassimoFasciaPrezzo());
        assertEquals("http://x.example", copy.getExtraFields().getPrenotaURL());
        assertEquals("15:00", copy.getOpeningPeriod().get(0).getWeekDays().get(0).getOpeningHours().get(0).getClosingTime());
        assertEquals("http://s.example", copy.getSources().get(0).getLink());
    }

    @Test
    public void aPositionIsTwoNumbers() {
        ExtraFields fields = new ExtraFields();
        fields.setLatLon("42.35,13.39");
        assertTrue(fields.hasLatitudineLongitudine());
        // Text that is not two comma-separated numbers leaves no position, and the longitude then
        // reads 0.
        fields.setLatLon("somewhere");
        assertFalse(fields.hasLatitudineLongitudine());
        assertEquals(0, fields.getLongitudine(), 0);
    }
}

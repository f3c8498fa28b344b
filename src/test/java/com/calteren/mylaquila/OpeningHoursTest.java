/*
 * Before each test, the city zone inside DateTimeUtils is replaced by reflection with a
 * fixed-offset zone in which the current time reads 12:15, and today becomes that zone's day of
 * the week. Gson turns the JSON from place() and the inline strings into ItemChildren, and
 * getStatus and getNextOpeningHour are checked against slots placed around that time.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.DateTimeUtils;
import com.calteren.wamiAPP.utils.Utilities;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The opening state of a place at the city's clock, set here to a quarter past noon.
 */
@RunWith(RobolectricTestRunner.class)
public class OpeningHoursTest {

    private Application app;
    private int today;

    @Before
    public void noonInTheCity() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Created first, so any zone it sets on creation is already in place and is replaced
        // below, instead of replacing the one set here.
        DateTimeUtils.getInstance(app);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset that turns the current UTC time into 12:15: at 09:40 UTC it is 735 - 580 =
        // 155 minutes, a zone of UTC+2:35. Seconds are ignored, so the city clock reads within the
        // 12:15 minute.
        int minutes = 12 * 60 + 15 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
        Field zone = DateTimeUtils.class.getDeclaredField("timeZone");
        zone.setAccessible(true);
        zone.set(null, new java.util.SimpleTimeZone(minutes * 60000, "city"));
        // Read after the zone change, so today is the city's day even when its date differs from
        // UTC's.
        today = DateTimeUtils.getCurrentDayOfWeek();
    }

    /** A place open on the given day of the week in the given slots ("HH:MM-HH:MM"). */
    private ItemChildren place(int day, String extra, String... slots) {
        StringBuilder hours = new StringBuilder();
        // Only slots after the first get a leading comma, and each slot splits at the dash, so
        // place(3, "", "09:00-10:00") gives one opening_hours entry from 09:00 to 10:00 on week
        // day 3.
        for (String slot : slots)
            hours.append(hours.length() > 0 ? "," : "").append("{\"opening_time\":\"").append(slot.split("-")[0])
                    .append("\",\"closing_time\":\"").append(slot.split("-")[1]).append("\"}");
        // extra goes in raw after the name, so it must start with a comma, as the period dates in
        // onlyTheCurrentPeriodCounts do.
        return new Gson().fromJson("{\"id\":1,\"name\":\"p\",\"opening_periods\":[{\"name\":\"year\"" + extra
                + ",\"week_days\":[{\"week_day\":" + day + ",\"opening_hours\":[" + hours + "]}]}]}", ItemChildren.class);
    }

    @Test
    public void theStateFollowsTheSlotsOfToday() {
        // At 12:15 the second slot, 12:00-13:00, holds the current time.
        assertEquals(ItemChildren.OPEN, place(today, "", "09:00-10:00", "12:00-13:00").getStatus(app));
        // closing at 23:59 means until midnight
        assertEquals(ItemChildren.OPEN, place(today, "", "12:15-23:59").getStatus(app));
        // Between 10:00 and 16:30, so the status is OPENING_AT with 16:30 as the next opening.
        ItemChildren later = place(today, "", "09:00-10:00", "16:30-19:00");
        assertEquals(ItemChildren.OPENING_AT, later.getStatus(app));
        assertEquals("16:30", later.getNextOpeningHour());
        assertEquals(ItemChildren.CLOSED, place(today, "", "08:00-12:00").getStatus(app));
        // (today + 1) % 7 wraps 6 to 0, so a whole-day slot on the next day still leaves today
        // closed.
        assertEquals(ItemChildren.CLOSED, place((today + 1) % 7, "", "00:00-23:59").getStatus(app));
    }

    @Test
    public void onlyTheCurrentPeriodCounts() {
        assertEquals(ItemChildren.CLOSED, place(today, ",\"end\":\"2000-12-31\"", "00:00-23:59").getStatus(app));
        assertEquals(ItemChildren.OPEN, place(today, ",\"start\":\"2000-01-01\",\"end\":\"2999-12-31\"", "00:00-23:59").getStatus(app));
        assertEquals(ItemChildren.PERIOD_NOT_AVAILABLE, new Gson().fromJson("{\"id\":2}", ItemChildren.class).getStatus(app));
    }

    @Test
    public void aSpecialDayWinsOverTheWeek() {
        // The date is today in the city zone, with the day padded to two digits and year and month
        // as DateTimeUtils returns them.
        String date = DateTimeUtils.getCurrentYear() + "/" + DateTimeUtils.getCurrentMonth() + "/"
                + String.format("%02d", DateTimeUtils.getCurrentDay());
        ItemChildren feast = new Gson().fromJson("{\"id\":3,\"opening_periods\":[{\"name\":\"y\",\"week_days\":[{\"week_day\":" + today
                + ",\"opening_hours\":[{\"opening_time\":\"00:00\",\"closing_time\":\"23:59\"}]}]}],"
                + "\"special_days\":[{\"date\":\"" + date + "\",\"opening_hours\":[{\"opening_time\":\"18:00\",\"closing_time\":\"20:00\"}]}]}", ItemChildren.class);
        // The weekly slot covers all of today, yet the special day's 18:00 slot decides: at 12:15
        // the place is still to open.
        assertEquals(ItemChildren.OPENING_AT, feast.getStatus(app));
        assertEquals("18:00", feast.getNextOpeningHour());
    }

    @Test
    public void theHoursTextLeavesOutTheClosedSundayAndSaturday() {
        StringBuilder week = new StringBuilder();
        // Days 0 and 6 get empty hour lists and days 1 to 5 the same 09:00-18:00 slot, which
        // formatOrari is expected to join into one range from the monday to the friday string.
        for (int day = 0; day < 7; day++)
            week.append(day > 0 ? "," : "").append("{\"week_day\":").append(day).append(",\"opening_hours\":[")
                    .append(day == 0 || day == 6 ? "" : "{\"opening_time\":\"09:00\",\"closing_time\":\"18:00\"}").append("]}");
        ItemChildren shop = new Gson().fromJson("{\"id\":4,\"opening_periods\":[{\"name\":\"y\",\"week_days\":[" + week + "]}]}", ItemChildren.class);
        assertEquals(app.getString(R.string.monday) + " - " + app.getString(R.string.friday) + ":\n09:00 - 18:00 \n", Utilities.formatOrari(app, shop));
    }
}

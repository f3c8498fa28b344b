/*
 * Robolectric tests of the events and news screens. They cover the events of a chosen date across
 * lifecycle changes, recreation, offline use and corrupt cache files. They also cover news URLs
 * falling back to English, and news opened from the list, from a link or from a push row.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.EventActivity;
import com.calteren.wamiAPP.EventDetailActivity;
import com.calteren.wamiAPP.LinkToLeafActivityManager;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.announcements.EventNewsManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.utils.DateTimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Locale;

import settings.General;

public class EventsNewsTest extends GuideTest {

    /**
     * Joins the titles of the Event rows, one per line with a trailing newline, and skips rows of
     * other types.
     */
    static String eventTitles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Event)
                titles.append(((Event) list.getItemAtPosition(i)).getTitle()).append('\n');
        return titles.toString();
    }

    /** The events screen of the guide's events entry, shown. */
    private ActivityController<EventActivity> eventsScreen() {
        // Opens the events screen for item 41 and runs it through to resumed.
        return Robolectric.buildActivity(EventActivity.class,
                new Intent(app, EventActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, 41))).setup();
    }

    @Test
    public void theCalendarShowsTheEventsOfTheChosenDate() throws Exception {
        ActivityController<EventActivity> shown = eventsScreen();
        EventActivity events = shown.get();
        final ListView list = (ListView) events.findViewById(android.R.id.list);
        // Waits for the first date's events before comparing them.
        StandIn.waitUntil(() -> list.getAdapter() != null && eventTitles(list).length() > 0);
        assertEquals("Concerto in piazza\nMercato contadino\n", eventTitles(list));

        // The indicator's first child holds the date tabs, and the test expects three of them.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) events.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        // the screen is left and shown again while the date's events download
        shown.pause().stop().restart().start().resume();
        StandIn.waitUntil(() -> eventTitles(list).equals("Perdonanza Celestiniana\n"));

        // After the wait above only one Event row remains, so this clicks it once.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Event)
                shadowOf(list).performItemClick(i);
        Intent detail = shadowOf(events).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent must carry the chosen date.
        assertNotNull(detail.getSerializableExtra("date"));
        EventDetailActivity page = PlaceTest.open(detail);
        assertEquals("Perdonanza Celestiniana", ((TextView) page.findViewById(R.id.eventTitle)).getText().toString());
    }

    @Test
    public void offlineTheCachedDateSaysConnectionErrorAfterADayWithoutEvents() throws Exception {
        ActivityController<EventActivity> shown = eventsScreen();
        EventActivity events = shown.get();
        ListView list = (ListView) events.findViewById(android.R.id.list);
        StandIn.waitUntil(() -> list.getAdapter() != null && eventTitles(list).length() > 0);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) events.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        StandIn.waitUntil(() -> eventTitles(list).equals("Perdonanza Celestiniana\n"));
        // tomorrow has no events
        Calendar tomorrow = DateTimeUtils.getCalendar(app);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        events.onSelectedDate(tomorrow.get(Calendar.DAY_OF_MONTH), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.YEAR));
        final View loading = events.findViewById(R.id.ll_loading);
        // Waits for loading to end on a day with no events.
        StandIn.waitUntil(() -> loading.getVisibility() == View.GONE);

        // turned, the screen puts its bars in its new view
        events = shown.recreate().get();
        StandIn.settle(300);
        final ListView turned = (ListView) events.findViewById(android.R.id.list);
        tabs = (ViewGroup) ((ViewGroup) events.findViewById(R.id.indicator)).getChildAt(0);
        StandIn.offline();
        // Offline, the earlier date shows its cached events together with the net_err header.
        tabs.getChildAt(1).performClick();
        final TextView error = (TextView) events.findViewById(R.id.txtView_errore_header);
        StandIn.waitUntil(() -> eventTitles(turned).equals("Perdonanza Celestiniana\n") && error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.net_err), error.getText().toString());

        // a cached day that does not read as events shows none
        for (java.io.File day : app.getCacheDir().listFiles((dir, name) -> name.matches("[0-9-]+\\.json")))
            java.nio.file.Files.write(day.toPath(), "[{".getBytes());
        tabs.getChildAt(0).performClick();
        StandIn.waitUntil(() -> eventTitles(turned).isEmpty());
    }

    @Test
    public void offlineWithoutDatesOneErrorBarShowsAtEveryReturn() throws Exception {
        // Offline from the start, the screen is stopped and brought back once.
        StandIn.offline();
        ActivityController<EventActivity> controller = eventsScreen();
        controller.pause().stop().restart().start().resume();
        StandIn.settle(100);
        ViewGroup layout = (ViewGroup) controller.get().findViewById(R.id.event_activity_layout);
        // Counts the visible children that hold an error header; exactly one must show after the
        // return.
        int bars = 0;
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE && layout.getChildAt(i).findViewById(R.id.txtView_errore_header) != null)
                bars++;
        assertEquals(1, bars);
    }

    @Test
    public void aDeviceLanguageTheGuideLacksGetsTheNewsInTheDefaultOne() {
        Locale device = Locale.getDefault();
        // German is set as a language the guide lacks; the finally block puts back the device
        // locale so later tests are unaffected.
        Locale.setDefault(Locale.GERMAN);
        try {
            String root = ((General) app).getRootURL();
            // Both the news JSON URL and the announcements URL fall back to the en folder.
            assertEquals(root + "/en/all_news_json.json", EventNewsManager.getNewsUrlXML(app));
            assertEquals(root + "/en/announcements", EventNewsManager.getNewsUrl(app));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void aNewsOpensFromTheListAndLinksToItsPlace() throws Exception {
        NewsActivity news = PlaceTest.open(new Intent(app, NewsActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, 42)));
        final ListView list = (ListView) news.findViewById(R.id.news_list);
        // The news list for item 42 must hold two entries.
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        shadowOf(list).performItemClick(0);
        StandIn.settle(100);
        // Clicking a row hides the list and shows that news item's detail in the same activity.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Dopo i restauri la fontana è di nuovo visitabile.",
                ((TextView) news.findViewById(R.id.newsDetail_description)).getText().toString());
        // An options menu item with id 6 must exist while the detail is shown.
        assertNotNull(shadowOf(news).getOptionsMenu().findItem(6));

        news.findViewById(R.id.btnMoreInfo).performClick();
        Intent link = shadowOf(news).getNextStartedActivity();
        assertEquals(LinkToLeafActivityManager.class.getName(), link.getComponent().getClassName());
        // The more-info button opens LinkToLeafActivityManager with the scheda URI of entry 302.
        assertEquals("scheda://302", link.getDataString());

        // Back from a detail returns to the list without finishing the activity.
        news.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(!news.isFinishing());
    }

    @Test
    public void aPushedNewsOpensOnItsDetail() throws Exception {
        // A news_row extra, as a push gives, opens the news directly on its detail; the test waits
        // until the title is filled before reading it.
        NewsActivity news = PlaceTest.open(new Intent(app, NewsActivity.class).putExtra("news_row", "8").putExtra("title", "Musei"));
        final TextView title = (TextView) news.findViewById(R.id.newsDetail_title);
        StandIn.waitUntil(() -> title.getText().length() > 0);
        assertEquals("Nuovo orario dei musei", title.getText().toString());
    }
}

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
import com.calteren.wamiAPP.json.category.ItemChildren;

import org.junit.Test;

public class EventsNewsTest extends GuideTest {

    private static String eventTitles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Event)
                titles.append(((Event) list.getItemAtPosition(i)).getTitle()).append('\n');
        return titles.toString();
    }

    @Test
    public void theCalendarShowsTheEventsOfTheChosenDate() throws Exception {
        EventActivity events = PlaceTest.open(new Intent(app, EventActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, 41)));
        final ListView list = (ListView) events.findViewById(android.R.id.list);
        StandIn.waitUntil(() -> list.getAdapter() != null && eventTitles(list).length() > 0);
        assertEquals("Concerto in piazza\nMercato contadino\n", eventTitles(list));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) events.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        StandIn.waitUntil(() -> eventTitles(list).equals("Perdonanza Celestiniana\n"));

        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Event)
                shadowOf(list).performItemClick(i);
        Intent detail = shadowOf(events).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getSerializableExtra("date"));
        EventDetailActivity page = PlaceTest.open(detail);
        assertEquals("Perdonanza Celestiniana", ((TextView) page.findViewById(R.id.eventTitle)).getText().toString());
    }

    @Test
    public void aNewsOpensFromTheListAndLinksToItsPlace() throws Exception {
        NewsActivity news = PlaceTest.open(new Intent(app, NewsActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, 42)));
        final ListView list = (ListView) news.findViewById(R.id.news_list);
        StandIn.waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        shadowOf(list).performItemClick(0);
        StandIn.settle(100);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Dopo i restauri la fontana è di nuovo visitabile.",
                ((TextView) news.findViewById(R.id.newsDetail_description)).getText().toString());
        assertNotNull(shadowOf(news).getOptionsMenu().findItem(6));

        news.findViewById(R.id.btnMoreInfo).performClick();
        Intent link = shadowOf(news).getNextStartedActivity();
        assertEquals(LinkToLeafActivityManager.class.getName(), link.getComponent().getClassName());
        assertEquals("scheda://302", link.getDataString());

        news.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(!news.isFinishing());
    }

    @Test
    public void aPushedNewsOpensOnItsDetail() throws Exception {
        NewsActivity news = PlaceTest.open(new Intent(app, NewsActivity.class).putExtra("news_row", "8").putExtra("title", "Musei"));
        final TextView title = (TextView) news.findViewById(R.id.newsDetail_title);
        StandIn.waitUntil(() -> title.getText().length() > 0);
        assertEquals("Nuovo orario dei musei", title.getText().toString());
    }
}

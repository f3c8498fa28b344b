package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calteren.wamiAPP.DescriptionPageActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.OfflineNavigationActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.maps.CustomMapView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class NavigationTest extends GuideTest {

    private OfflineNavigationActivity open(int category) throws Exception {
        Intent intent = new Intent(app, OfflineNavigationActivity.class).putExtra("route", new ArrayList<>(Arrays.asList(category)));
        OfflineNavigationActivity screen = Robolectric.buildActivity(OfflineNavigationActivity.class, intent).setup().get();
        StandIn.settle(300);
        return screen;
    }

    /** Taps the row with the given title (below the list's header). */
    static void tap(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof ItemChildren && ((ItemChildren) list.getItemAtPosition(i)).getTitle().equals(title)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        throw new AssertionError("no row " + title + " in " + StartTest.titles(list));
    }

    @Test
    public void drillsDownAndBackAndOpensTheLeavesByType() throws Exception {
        OfflineNavigationActivity screen = open(10);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals("Ristoranti\nPizzeria Il Castello\n", StartTest.titles(list));

        tap(list, "Ristoranti");
        assertEquals("Trattoria del Gran Sasso\nOsteria delle 99 Cannelle\n", StartTest.titles(list));
        tap(list, "Trattoria del Gran Sasso");
        Intent leaf = shadowOf(screen).getNextStartedActivity();
        assertEquals(OfflineFinalPageActivity.class.getName(), leaf.getComponent().getClassName());

        screen.onBackPressed();
        assertEquals("Ristoranti\nPizzeria Il Castello\n", StartTest.titles(list));
    }

    @Test
    public void aTextLeafOpensItsPageAndTheMapShowsTheLevel() throws Exception {
        OfflineNavigationActivity screen = open(30);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        CustomMapView map = (CustomMapView) ((OfflineMapFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment)).getMapView();
        // four places, each with a position
        assertEquals(4, map.getOverlays().size());
        tap(list, "Basilica di Collemaggio");
        assertEquals(DescriptionPageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.getMapFile().exists());
    }
}

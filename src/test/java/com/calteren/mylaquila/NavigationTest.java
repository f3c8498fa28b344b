/*
 * Tests open OfflineNavigationActivity on a one-category route and keep its ActivityController for
 * later lifecycle calls. They then inspect the list, the map fragment's CustomMapView and the
 * intents the screen starts. The static helpers map, balloon and tap are package-visible, and tap
 * fails with the titles from StartTest.titles when no row matches.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.DescriptionPageActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.OfflineNavigationActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.maps.CustomMapView;

import org.junit.Test;
import org.mapsforge.core.model.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationTest extends GuideTest {

    /**
     * Set by open and used later to pause and resume the same activity instance.
     */
    private ActivityController<OfflineNavigationActivity> controller;

    private OfflineNavigationActivity open(int category) throws Exception {
        // The route extra is an ArrayList holding just the one category id; settle(300) gives list
        // and map time to fill before the activity is returned.
        Intent intent = new Intent(app, OfflineNavigationActivity.class).putExtra("route", new ArrayList<>(Arrays.asList(category)));
        controller = Robolectric.buildActivity(OfflineNavigationActivity.class, intent).setup();
        StandIn.settle(300);
        return controller.get();
    }

    static CustomMapView map(FragmentActivity screen) {
        return (CustomMapView) ((OfflineMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapView();
    }

    /** The open balloon on the map, or null. */
    static View balloon(CustomMapView map) {
        // Children that are ImageViews are skipped; the first other child is returned as the
        // balloon, and with none the loop ends and null is returned.
        for (int i = 0; i < map.getMarkerView().getChildCount(); i++)
            if (!(map.getMarkerView().getChildAt(i) instanceof ImageView))
                return map.getMarkerView().getChildAt(i);
        return null;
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
        // Category 10 lists the Ristoranti sub-level and a pizzeria; tapping the sub-level refills
        // the same list, tapping a place starts its final page, and back restores the upper level.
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
        CustomMapView map = map(screen);
        // four places, each with a position
        assertEquals(4, map.getOverlays().size());
        // The marker count before the page opens is kept to compare after the return.
        int shown = map.getMarkerView().getChildCount();
        tap(list, "Basilica di Collemaggio");
        assertEquals(DescriptionPageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.getMapFile().exists());
        // back from the page, the markers that the launch flushed are there again
        controller.pause().stop().restart().start().resume();
        StandIn.settle(300);
        assertEquals(4, map.getOverlays().size());
        assertEquals(shown, map.getMarkerView().getChildCount());
    }

    @Test
    public void sortedByDistanceEveryPlaceKeepsItsDistance() throws Exception {
        // the user stands at the pizzeria, which comes first once sorted
        StandIn.userAt(42.3551, 13.4012);
        OfflineNavigationActivity screen = open(10);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        screen.findViewById(R.id.filter_icon).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        StandIn.settle(300);
        assertEquals("Pizzeria Il Castello\nRistoranti\n", StartTest.titles(list));
        View pizzeria = list.getChildAt(1);
        assertEquals(View.VISIBLE, pizzeria.findViewById(R.id.distance).getVisibility());
        // an entry without a position goes after a place, whichever comes first before sorting
        List<ItemChildren> both = new ArrayList<>(Arrays.asList(ItemChildren.getItemChildren(app, 11), ItemChildren.getItemChildren(app, 101)));
        assertEquals(101, ItemChildren.orderItemChildrenByPosition(both, new LocationFinder(app).getLocation()).get(0).getId());
    }

    @Test
    public void theBalloonOpensThePlaceOfTheMarkerTappedLast() throws Exception {
        OfflineNavigationActivity screen = open(30);
        CustomMapView map = map(screen);
        // the second point's balloon does not open a page (rank b)
        ItemChildren first = screen.getPointList().get(1), second = screen.getPointList().get(0);
        map.tap(new GeoPoint(first.getExtraFields().getLatitudine(), first.getExtraFields().getLongitudine()));
        map.tap(new GeoPoint(second.getExtraFields().getLatitudine(), second.getExtraFields().getLongitudine()));
        View balloon = balloon(map);
        assertEquals(second.getTitle(), ((TextView) balloon.findViewById(R.id.title)).getText().toString());
        balloon.performClick();
        // The page's item arrives as the itemChildren parcelable extra of the started intent.
        ItemChildren opened = shadowOf(screen).getNextStartedActivity().getParcelableExtra("itemChildren");
        assertEquals(second.getTitle(), opened.getTitle());
    }
}

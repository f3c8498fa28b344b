/*
 * Robolectric test of the home screen's side drawer, with a tap helper that other tests use to
 * follow a drawer entry to the screen it opens.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calteren.wamiAPP.EventActivity;
import com.calteren.wamiAPP.OfflineNavigationActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;

import org.junit.Test;

public class DrawerTest extends GuideTest {

    /** Taps the drawer entry with the given title and returns the screen it starts. */
    static Intent tap(MainActivityMyLAquila home, String title) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Only ItemChildren rows are matched by title and other rows are skipped; the first
            // match is the one clicked.
            if (item instanceof ItemChildren && ((ItemChildren) item).getTitle().equals(title)) {
                shadowOf(drawer).performItemClick(i);
                return shadowOf(home).getNextStartedActivity();
            }
        }
        // A missing title fails the test instead of returning null.
        throw new AssertionError("no drawer entry " + title);
    }

    @Test
    public void aCategoryOpensItsLevelAndATagItsScreen() throws Exception {
        MainActivityMyLAquila home = home();
        Intent category = tap(home, "Mangiare");
        assertEquals(OfflineNavigationActivity.class.getName(), category.getComponent().getClassName());
        // The route extra of the Mangiare category must begin with 10.
        assertEquals(10, (int) category.getIntegerArrayListExtra("route").get(0));
        assertEquals(EventActivity.class.getName(), tap(home, "Eventi").getComponent().getClassName());
    }
}

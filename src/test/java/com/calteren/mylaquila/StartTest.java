/*
 * Covers the home's first launch in two cases. Online, the launcher's update Intent names
 * UpdateActivityB, and StandIn.runUpdate plays it through until the drawer and the suggestions
 * fill. Offline, the update is marked as not remote and the drawer still fills. The server is
 * started once per class and the app's static state is reset before each test, and titles is
 * shared with other test classes to compare list contents as text.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.update.UpdateActivityB;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.startServer();
    }

    @Before
    public void firstRun() throws Exception {
        // Robolectric resets the application between tests but not Java statics, so those are
        // cleared here and each test begins as a first run.
        GuideTest.resetStatics();
    }

    @Test
    public void firstStartUpdatesFromTheServerAndFillsTheHome() throws Exception {
        ActivityController<MainActivityMyLAquila> launcher = Robolectric.buildActivity(MainActivityMyLAquila.class).setup();
        MainActivityMyLAquila home = launcher.get();
        // Waits until the home starts its first activity, which must be the update screen.
        Intent update = StandIn.nextStarted(home);
        assertEquals(UpdateActivityB.class.getName(), update.getComponent().getClassName());
        StandIn.runUpdate(home, update);

        final ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        final ListView suggestions = (ListView) home.findViewById(android.R.id.list);
        StandIn.waitUntil(() -> drawer.getAdapter() != null && suggestions.getAdapter() != null
                && suggestions.getAdapter().getCount() > suggestions.getHeaderViewsCount());
        assertTrue(titles(drawer).contains("Mangiare"));
        assertTrue(titles(suggestions).contains("Trattoria del Gran Sasso"));
    }

    @Test
    public void offlineTheFirstStartFillsTheHomeFromTheGuideTheAppCarries() throws Exception {
        StandIn.offline();
        MainActivityMyLAquila home = Robolectric.buildActivity(MainActivityMyLAquila.class).setup().get();
        Intent update = StandIn.nextStarted(home);
        // The default is true, so a missing extra also fails this check.
        assertFalse(update.getBooleanExtra("remote", true));
        StandIn.runUpdate(home, update);
        final ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        StandIn.waitUntil(() -> drawer.getAdapter() != null);
        assertTrue(titles(drawer).contains("Mangiare"));
    }

    /**
     * Rows that are not ItemChildren are skipped, and each title ends in a newline, so a list with
     * no such rows gives an empty string.
     */
    static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof ItemChildren)
                titles.append(((ItemChildren) list.getAdapter().getItem(i)).getTitle()).append('\n');
        return titles.toString();
    }
}

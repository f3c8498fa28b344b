/*
 * Robolectric tests of the guide's background bookkeeping. They check whether a downloaded file's
 * stored date still counts as current, that a new day starts the daily update from the home
 * screen, and what the home screen shows offline. They also check that analytics page views wait
 * in a queue until the connection returns.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.analytics.MessageQueue;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.update.FileUpdater;
import com.calteren.wamiAPP.update.UpdateActivityB;

import org.junit.Test;
import org.robolectric.Robolectric;

import settings.General;

public class BookkeepingTest extends GuideTest {

    private SharedPreferences settings() {
        return app.getSharedPreferences(((General) app).getAppSettings(), Context.MODE_PRIVATE);
    }

    @Test
    public void aFileIsFreshWhileTheServerKeepsItsDate() {
        String zip = ((General) app).getRootURL() + "/en/app_categories.zip";
        // The date stored under the zip's URL counts as current, while a date far in the past does
        // not; for app_info.json, a null stored date also counts as current.
        String stored = settings().getString(zip, null);
        assertTrue(FileUpdater.isUpdated(zip, stored, app));
        assertFalse(FileUpdater.isUpdated(zip, "Mon, 01 Jan 2001 00:00:00 GMT", app));
        String info = ((General) app).getRootURL() + "/en/app_info.json";
        assertTrue(FileUpdater.isUpdated(info, null, app));
    }

    @Test
    public void aNewDayStartsTheUpdate() throws Exception {
        // A last update day of -1 matches no real day, so the next home screen sees a new day.
        settings().edit().putInt("last_daily_update", -1).commit();
        MainActivityMyLAquila home = Robolectric.buildActivity(MainActivityMyLAquila.class).setup().get();
        assertEquals(UpdateActivityB.class.getName(), StandIn.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void offlineOnANewDayTheHomeShowsWhatItHas() throws Exception {
        settings().edit().putInt("last_daily_update", -1).commit();
        StandIn.offline();
        final ListView drawer = (ListView) home().findViewById(R.id.left_drawer);
        // Even offline, the drawer fills from what is stored, with more than ten entries.
        assertTrue(drawer.getAdapter().getCount() > 10);
    }

    @Test
    public void pageViewsWaitForTheConnection() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network leaves the app offline, so the page view stays in the
        // MessageQueue, which is expected to hold two messages.
        shadowOf(network).setActiveNetworkInfo(null);
        WamiAnalytics.getInstance(app, "YOUR_WAMI_ID").send("Offline page", 5);
        StandIn.waitUntil(() -> new MessageQueue(app).size() == 2);

        shadowOf(network).setActiveNetworkInfo(online);
        WamiAnalytics.getInstance(app, "YOUR_WAMI_ID").send("Online page", 6);
        // Once the network is back, the next send empties the queue, and both the queued and the
        // new page names arrive at /register_json.
        StandIn.waitUntil(() -> new MessageQueue(app).isEmpty());
        String sent = StandIn.received("/register_json");
        assertTrue(sent.contains("Offline page") && sent.contains("Online page"));
    }
}

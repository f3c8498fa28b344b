/*
 * Tests the update screen and the app's network-dependent edges. updateScreen does what runUpdate
 * does except run the service: it takes the update Intent from the drawer, binds a created
 * FileUpdateService to it and builds UpdateActivityB, so each test decides whether and when the
 * service runs. The other tests check that an offline page sends the user to a retry screen and
 * that the home reports page views both to the server and to analytics.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.calteren.wamiAPP.NoConnectionActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.update.FileUpdateService;
import com.calteren.wamiAPP.update.UpdateActivityB;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends GuideTest {

    /** The update screen of the drawer's "update" entry, with its service bound but not run. */
    private ActivityController<UpdateActivityB> updateScreen(String[] urls) throws Exception {
        // The Intent comes from tapping the drawer entry, so it carries the app's own URLs unless
        // a non-null array replaces them.
        MainActivityMyLAquila home = home();
        Intent update = DrawerTest.tap(home, "Aggiorna i contenuti");
        if (urls != null)
            update.putExtra("urls", urls);
        ServiceController<FileUpdateService> service = Robolectric.buildService(FileUpdateService.class).create();
        // Registers the binder the service returns, so the screen's bindService reaches this
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileUpdateService.class), service.get().onBind(update));
        return Robolectric.buildActivity(UpdateActivityB.class, update).setup();
    }

    @Test
    public void theUpdateCanBeSkipped() throws Exception {
        // Back on the update screen asks first, and confirming the skip finishes the screen with
        // RESULT_CANCELED.
        UpdateActivityB screen = updateScreen(null).get();
        screen.onBackPressed();
        AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.skip_alert), shadowOf(skip).getMessage().toString());
        skip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void aFileTheServerDoesNotHaveEndsTheUpdateWithAnError() throws Exception {
        // the screen is turned before the update runs: the start it makes again reports to it
        final UpdateActivityB screen = updateScreen(new String[]{"http://content.cityguide.example/no-such-file.json"}).recreate().get();
        // The first recorded start comes from the screen before recreate and is dropped; the
        // second, from the new instance, is the one that runs.
        StandIn.nextService(FileUpdateService.class);
        Robolectric.buildService(FileUpdateService.class, StandIn.nextService(FileUpdateService.class)).create().startCommand(0, 1);
        StandIn.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // A missing file ends with RESULT_CANCELED and the net_err toast.
        assertEquals(app.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlinePicturesOfTheServerAskForAConnection() throws Exception {
        StandIn.offline();
        OfflineFinalPageActivity page = PlaceTest.open(new Intent(app, OfflineFinalPageActivity.class)
                .putExtra("itemChildren", ItemChildren.getItemChildren(app, 101)));
        // Offline, opening place 101 starts NoConnectionActivity straight away.
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals(NoConnectionActivity.class.getName(), ask.getComponent().getClassName());
        NoConnectionActivity screen = PlaceTest.open(ask);
        screen.findViewById(R.id.btn_retry).performClick();
        // Pressing retry while still offline keeps the screen open.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void theHomeSendsItsPageViews() throws Exception {
        home();
        // Polls what the app posted to /register_json until a page view named Suggested appears,
        // then checks that analytics recorded the same page under the &cd screen-name key.
        StandIn.waitUntil(() -> StandIn.received("/register_json").contains("\"page_name\":\"Suggested\""));
        assertTrue(GoogleAnalytics.getInstance(app).getHits().stream().anyMatch(hit -> "Suggested".equals(hit.get("&cd"))));
    }
}

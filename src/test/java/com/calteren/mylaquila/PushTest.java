/*
 * Tests the push side of the app: registering with GCM, turning received pushes into
 * notifications, and a location reminder fired through an alarm. Robolectric does not run services
 * that the app starts, so runPushService takes the next recorded start of GCMIntentService and
 * runs it by hand; each push test pairs a trigger (the home start or a broadcast) with that call.
 * Notifications are read through the NotificationManager shadow, and tapOf recovers the Intent
 * behind each one's content PendingIntent.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calteren.wamiAPP.EventDetailActivity;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.OfflineNavigationActivity;
import com.calteren.wamiAPP.announcements.Event;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.notifications.receiver.NotificationReceiver;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

public class PushTest extends GuideTest {

    /** Plays the push service for the app's next start of its GCMIntentService. */
    private void runPushService() {
        // Throws an AssertionError if no start of GCMIntentService was recorded. Starts of other
        // services that come first are removed from the queue.
        Intent start = StandIn.nextService(GCMIntentService.class);
        Robolectric.buildService(GCMIntentService.class, start).create().startCommand(0, 1);
    }

    private Intent tapOf(Notification notification) {
        // The PendingIntent shadow keeps the Intent it was made from, which is what a tap would
        // start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theHomeRegistersForPushesAndTellsTheServer() throws Exception {
        home();
        runPushService();
        // Polls what the app posted to /api/register-device until it contains the registration id
        // that GCMRegistrar stored.
        StandIn.waitUntil(() -> StandIn.received("/api/register-device").contains(GCMRegistrar.getRegistrationId(app)));
        assertTrue(GCMRegistrar.getRegistrationId(app).startsWith("APA91-"));
    }

    @Test
    public void aPushShowsANotificationThatOpensWhatItNames() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row is a link_type and link_id pair: category 101 is expected to open the place
        // page, event 3 the event, and announcement 8 the news row.
        String[][] pushes = {{"category", "101"}, {"event", "3"}, {"announcement", "8"}};
        for (String[] push : pushes) {
            app.sendBroadcast(new Intent(GCMRegistrar.ACTION_RECEIVE).addCategory(app.getPackageName())
                    .putExtra("link_type", push[0]).putExtra("link_id", push[1]).putExtra("alert", "Novità"));
            // The broadcast only queues a service start; a short settle lets the receiver run
            // before runPushService takes that start.
            StandIn.settle(10);
            runPushService();
            // The expected count is 1 after the first push, 2 after the second and 3 after the
            // third, so each push must add its own notification rather than replace an earlier
            // one.
            final int shown = Arrays.asList(pushes).indexOf(push) + 1;
            StandIn.waitUntil(() -> shadowOf(notifications).size() == shown);
        }
        ArrayList<Intent> taps = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications())
            taps.add(tapOf(n));
        // Matching by target class rather than by position makes the checks independent of the
        // order in which the manager lists notifications.
        Intent place = taps.stream().filter(i -> i.getComponent().getClassName().equals(OfflineFinalPageActivity.class.getName())).findFirst().get();
        assertEquals(101, ((ItemChildren) place.getParcelableExtra("itemChildren")).getId());
        Intent event = taps.stream().filter(i -> i.getComponent().getClassName().equals(EventDetailActivity.class.getName())).findFirst().get();
        assertEquals("Perdonanza Celestiniana", ((Event) event.getParcelableExtra("event")).getTitle());
        Intent news = taps.stream().filter(i -> i.getComponent().getClassName().equals(NewsActivity.class.getName())).findFirst().get();
        assertEquals("8", news.getStringExtra("news_row"));
    }

    @Test
    public void leavingACategoryRemindsOfTheNearestPlace() throws Exception {
        // the user stands in the old town
        StandIn.userAt(42.3490, 13.3975);
        // The route holds a single id, 10, which is the category being opened.
        Intent intent = new Intent(app, OfflineNavigationActivity.class).putExtra("route", new ArrayList<>(Arrays.asList(10)));
        ActivityController<OfflineNavigationActivity> category = Robolectric.buildActivity(OfflineNavigationActivity.class, intent).setup();
        // Waits until the category has stored a nonzero nl value in n_pref before the screen is
        // left.
        StandIn.waitUntil(() -> app.getSharedPreferences("n_pref", 0).getInt("nl", 0) != 0);
        // a page opened from the category and left again, then the category is left with Home
        category.get().startActivity(new Intent(app, OfflineFinalPageActivity.class));
        category.pause().stop().restart().start().resume();
        category.pause();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // The receiver is called directly with the alarm's Intent, because the shadow alarm
        // manager only records alarms and never fires them.
        new NotificationReceiver().onReceive(app, alarm);
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // 178 m is the distance from the point set by userAt to the place, formatted by the app's
        // distance rules.
        assertEquals("Hungry? Trattoria del Gran Sasso is 178 m from you", shadowOf(reminder).getContentText().toString());
        assertEquals(OfflineFinalPageActivity.class.getName(), tapOf(reminder).getComponent().getClassName());
    }
}

package com.calteren.mylaquila;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Looper;

import com.calteren.wamiAPP.update.FileUpdateService;
import com.calteren.wamiAPP.update.UpdateActivityB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the tests need around the app: the stand-in server, started once per run, and the part of
 * the system Robolectric does not play (starting the activities and services the app asks for).
 */
public final class StandIn {

    private StandIn() {
    }

    /** Gives the device a fresh GPS fix at the given point. */
    public static void userAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Takes the device off the network. */
    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Starts stubs/server/GuideServer.java unless it already answers. */
    public static synchronized void startServer() throws Exception {
        if (answers())
            return;
        File log = new File("target/guide-server.log");
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/GuideServer.java")
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 600 && !answers(); i++)
            Thread.sleep(100);
        if (!answers())
            throw new IllegalStateException("the stand-in server did not start, see " + log);
    }

    private static boolean answers() {
        try (Socket http = new Socket("127.0.0.1", 80); Socket https = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** What the app posted to the given path of the stand-in server, as JSON. */
    public static String received(String path) throws IOException {
        java.net.URL url = new java.net.URL("http://content.cityguide.example/stand-in/received" + path);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            // the app clock follows the real one, so timed drawing (fades) ends
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets the app's threads and clock run for about the given time. */
    public static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next start the app asked of the given service, skipping those of other services. */
    public static Intent nextService(Class<?> service) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (next.getComponent().getClassName().equals(service.getName()))
                return next;
        throw new AssertionError("no start of " + service.getName());
    }

    /**
     * Plays the data update the launcher asks for: builds the update screen with its intent,
     * runs the update service, and hands the screen's result back to the launcher.
     */
    public static void runUpdate(Activity launcher, Intent update) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<FileUpdateService> service = Robolectric.buildService(FileUpdateService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileUpdateService.class),
                service.get().onBind(update));
        ActivityController<UpdateActivityB> screen = Robolectric.buildActivity(UpdateActivityB.class, update).setup();
        service.withIntent(nextService(FileUpdateService.class)).startCommand(0, 1);
        waitUntil(() -> screen.get().isFinishing());
        shadowOf(launcher).receiveResult(update, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
    }
}

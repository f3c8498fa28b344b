/*
 * Before each test of a subclass, the app's static singletons are cleared by reflection and its
 * data directory is filled with a downloaded guide. The first setup in a JVM wipes
 * target/guide-data, and the guide.installed system property keeps later classes from wiping it
 * again. If the snapshot is missing, installGuide launches MainActivityMyLAquila, lets StandIn
 * drive the update, waits for the drawer adapter and copies the data directory out; otherwise it
 * copies the snapshot in. home() then builds a fresh launcher over that data and waits on the same
 * drawer signal.
 */
package com.calteren.mylaquila;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.amerigo.Amerigo;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.login.User;
import com.calteren.wamiAPP.login.WamiFBUser;
import com.calteren.wamiAPP.login.WamiSession;
import com.calteren.wamiAPP.login.WamiSessionManager;

import org.apache.http.protocol.HttpContext;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Base of the tests that use the guide: the stand-in server runs, the app's static state from an
 * earlier test is dropped, and the guide as the first start downloads it (the start is played
 * once per run, then its data are copied in) is in place before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GuideTest {

    /**
     * Resolved against the working directory; whether it exists is the only thing installGuide
     * checks to choose between recording and restoring.
     */
    private static final File GUIDE = new File("target/guide-data");
    protected Application app;

    /**
     * JUnit runs this once per subclass, but the system property lives for the whole JVM, so only
     * the first class to run deletes the snapshot.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.startServer();
        // the guide of an earlier run may be out of date
        if (System.getProperty("guide.installed") == null) {
            System.setProperty("guide.installed", "no");
            deleteGuide();
        }
    }

    private static void deleteGuide() throws IOException {
        if (GUIDE.exists())
            try (Stream<Path> files = Files.walk(GUIDE.toPath())) {
                // Files.walk lists a directory before its contents; reverse order deletes children
                // first, as File.delete cannot remove a directory that still holds entries.
                files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
    }

    @Before
    public void installGuide() throws Exception {
        // Cleared before anything runs, so neither the recording launch nor the test sees
        // singletons bound to an earlier test's application.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        // The parent of the files directory, so its sibling directories are copied along with it.
        File dataDir = app.getFilesDir().getParentFile();
        // Holding the class lock makes concurrent setups in one JVM record the snapshot at most
        // once; the others then find it and restore it.
        synchronized (GuideTest.class) {
            if (!GUIDE.exists()) {
                MainActivityMyLAquila home = Robolectric.buildActivity(MainActivityMyLAquila.class).setup().get();
                StandIn.runUpdate(home, StandIn.nextStarted(home));
                final ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
                // The snapshot is taken only once the drawer has an adapter, the same signal
                // home() waits on.
                StandIn.waitUntil(() -> drawer.getAdapter() != null);
                copy(dataDir.toPath(), GUIDE.toPath());
                // The recording test already has the data in place, so it skips the copy back, but
                // its launch has filled the singletons again.
                resetStatics();
                return;
            }
        }
        // Files already in the fresh data directory are overwritten; files the snapshot lacks are
        // left as they are.
        copy(GUIDE.toPath(), dataDir.toPath());
    }

    /** Starts the launcher on the installed guide and waits for its home. */
    protected MainActivityMyLAquila home() throws Exception {
        final MainActivityMyLAquila home = Robolectric.buildActivity(MainActivityMyLAquila.class, new Intent(app, MainActivityMyLAquila.class))
                .setup().get();
        final ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        StandIn.waitUntil(() -> drawer.getAdapter() != null);
        return home;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The root relativizes to an empty path, so the first entry resolves to the target
                // itself; the walk yields directories before their files, so each parent exists
                // when a file is copied.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file))
                    Files.createDirectories(target);
                else
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The app keeps singletons in statics, which outlive Robolectric's application of a test. */
    static void resetStatics() throws Exception {
        set(CategoryDBManager.class, "context", null);
        set(CategoryDBManager.class, "db", null);
        set(CategoryDBManager.class, "categoryDBManager", null);
        set(Amerigo.class, "amerigo", null);
        set(Amerigo.class, "lastUsedLocation", null);
        set(Amerigo.class, "lastResults", null);
        set(Amerigo.class, "needToBeUpdated", true);
        set(com.calteren.wamiAPP.MainActivityCityB.class, "splashNotDone", true);
        set(com.calteren.wamiAPP.update.FileUpdateService.class, "cancelled", false);
        set(WamiSession.class, "store", null);
        ((HttpContext) get(WamiSession.class, "localContext")).removeAttribute("http.cookie-store");
        set(WamiSessionManager.WamiCredentials.class, "preferences", null);
        set(User.class, "loginBuilder", null);
        set(WamiFBUser.class, "fbuserBuilder", null);
        set(WamiAnalytics.class, "wamiTracker", null);
        set(com.calteren.wamiAPP.fragments.NewEditorDialogFragment.class, "alreadyShown", false);
        set(com.calteren.wamiAPP.helper.NavigationActivityHelper.class, "listDown", false);
        set(com.facebook.Session.class, "activeSession", null);
        // the zone is taken from the app again (OpeningHoursTest sets its own)
        set(com.calteren.wamiAPP.utils.DateTimeUtils.class, "instance", null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField looks only at fields declared by that exact class, not inherited ones;
        // a renamed field fails setup with NoSuchFieldException.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Class<?> type, String name) throws Exception {
        // A null receiver reads a static field; on an instance field Field.get throws
        // NullPointerException.
        return field(type, name).get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // true and false arrive boxed and Field.set unboxes them for primitive fields; on a static
        // final field set throws IllegalAccessException.
        field(type, name).set(null, value);
    }
}

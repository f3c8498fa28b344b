/*
 * Runs the app once against the server that StandIn.startServer starts, using native graphics so
 * that drawing produces real pixels. After the home's first update has been played through
 * StandIn.runUpdate, it waits for the drawer and the suggestions to fill, prints their titles, and
 * renders the window.
 */
package com.calteren.mylaquila;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see the README): launches the app under Robolectric against the stand-in
 * server, carries the first-run update through, then prints what the home shows and saves its
 * picture as target/home.png. Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.startServer();
        MainActivityMyLAquila home = Robolectric.buildActivity(MainActivityMyLAquila.class).setup().get();
        // The home's first start asks for the update screen, and nextStarted waits for that
        // Intent.
        Intent update = StandIn.nextStarted(home);
        StandIn.runUpdate(home, update);
        final ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        final ListView suggestions = (ListView) home.findViewById(android.R.id.list);
        // More items than header views means at least one real suggestion row has arrived.
        StandIn.waitUntil(() -> drawer.getAdapter() != null && suggestions.getAdapter() != null
                && suggestions.getAdapter().getCount() > suggestions.getHeaderViewsCount());
        // A condition that is already true still idles the main looper once for 20 ms, letting
        // pending layout and fades move on before drawing.
        StandIn.waitUntil(() -> true);

        System.out.println("== Menu\n" + StartTest.titles(drawer));
        System.out.println("== Suggestions");
        // Only rows laid out as children are printed, so rows outside the visible area are left
        // out, and rows without a label_title view are skipped.
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            TextView title = (TextView) suggestions.getChildAt(i).findViewById(R.id.label_title);
            TextView subtitle = (TextView) suggestions.getChildAt(i).findViewById(R.id.label_subtitle);
            if (title != null)
                System.out.println(title.getText() + " - " + subtitle.getText());
        }

        View root = home.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: target/home.png");
    }
}

/*
 * Drives the guide's place screens end to end under Robolectric. Each test builds a screen from an
 * Intent with open, then reads its views or follows the Intent it started into the next screen,
 * again through open. The chain is always the same: tap or click, take getNextStartedActivity from
 * the screen's shadow, and open that Intent. Places are built with ItemChildren.getItemChildren
 * from an id (101 or 303 here) and passed under the itemChildren key.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.DescriptionPageActivity;
import com.calteren.wamiAPP.ItineraryActivity;
import com.calteren.wamiAPP.LinkToLeafActivityManager;
import com.calteren.wamiAPP.OfflineCustomMapActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.PhotoGallery;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.adapter.Extra;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.pager.PagerContainer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PlaceTest extends GuideTest {

    /**
     * Builds whatever activity the Intent's component names, loading the class by reflection, so
     * the Intent must carry an explicit component or getComponent() is null and this throws.
     * StandIn.settle(300) then idles the main looper in 20 ms steps for about 300 ms, so
     * background loads can post their results before the caller reads views. It is package-private
     * and also used by the promotion and update tests.
     */
    static <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        StandIn.settle(300);
        return activity;
    }

    /**
     * Builds an Intent for the final page of the place with the given id, with the parsed item
     * under the itemChildren key.
     */
    private Intent place(int id) {
        return new Intent(app, OfflineFinalPageActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, id));
    }

    @Test
    public void aSuggestionOpensThePageOfThePlace() throws Exception {
        MainActivityMyLAquila home = home();
        ListView suggestions = (ListView) home.findViewById(android.R.id.list);
        NavigationTest.tap(suggestions, "Trattoria del Gran Sasso");
        // The tap only records a started Intent on the home's shadow; open is what actually builds
        // the page.
        OfflineFinalPageActivity page = open(shadowOf(home).getNextStartedActivity());
        assertEquals("Trattoria del Gran Sasso", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("+39 0862 000001", ((TextView) page.findViewById(R.id.phoneNumber)).getText().toString());
        assertEquals("15 - 30 \u20ac", ((TextView) page.findViewById(R.id.fascia_prezzo)).getText().toString());
    }

    @Test
    public void theDrawerOfExtrasOpensThePositionAndThePhotos() throws Exception {
        OfflineFinalPageActivity page = open(place(101));
        ListView extras = (ListView) page.findViewById(R.id.right_drawer);
        // Positions are looked up by action rather than fixed, so the test holds whatever order
        // the drawer lists its extras in.
        int position = -1, photos = -1;
        for (int i = 0; i < extras.getCount(); i++) {
            Extra extra = (Extra) extras.getItemAtPosition(i);
            if (extra.getAction() == Extra.ExtraActionIds.POSITION_ID) position = i;
            if (extra.getAction() == Extra.ExtraActionIds.PHOTOGALLERY_ID) photos = i;
        }
        shadowOf(extras).performItemClick(position);
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(OfflineCustomMapActivity.class.getName(), map.getComponent().getClassName());
        // The map Intent carries exactly one point, the place itself.
        assertEquals(1, map.getParcelableArrayListExtra("points").size());
        // the single place's balloon opens by itself
        View balloon = NavigationTest.balloon(NavigationTest.map(open(map)));
        assertEquals("Trattoria del Gran Sasso", ((TextView) balloon.findViewById(R.id.title)).getText().toString());

        // Clicking on the same drawer list again starts a second Intent, which is read next from
        // the page's shadow.
        shadowOf(extras).performItemClick(photos);
        PhotoGallery gallery = open(shadowOf(page).getNextStartedActivity());
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        // Place 101 has two photos; clicking the second one (index 1) must open the pager on that
        // same index after a short settle.
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(1);
        StandIn.settle(100);
        ViewPager pager = ((PagerContainer) gallery.findViewById(R.id.pager_container)).getViewPager();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void sharingThePageSendsItsText() throws Exception {
        OfflineFinalPageActivity page = open(place(101));
        // Menu item 1 opens a choice dialog, and its third entry (index 2) leads to a chooser that
        // wraps the send Intent in EXTRA_INTENT.
        shadowOf(page).clickMenuItem(1);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice.getListView()).performItemClick(2);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start of the text is checked: the title line, then the web address line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Trattoria del Gran Sasso\nwww.trattoria.example\n"));
    }

    @Test
    public void aLinkInTheContentOpensThePlaceItNames() throws Exception {
        LinkToLeafActivityManager link = open(new Intent(Intent.ACTION_VIEW, Uri.parse("scheda://301"), app, LinkToLeafActivityManager.class));
        Intent next = shadowOf(link).getNextStartedActivity();
        assertEquals(DescriptionPageActivity.class.getName(), next.getComponent().getClassName());
        DescriptionPageActivity text = open(next);
        assertEquals("La basilica romanica della Perdonanza Celestiniana.",
                ((TextView) text.findViewById(R.id.description_content)).getText().toString());
    }

    @Test
    public void anItineraryListsItsStopsInOrder() throws Exception {
        ItineraryActivity itinerary = open(new Intent(app, ItineraryActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, 303)));
        ListView stops = (ListView) itinerary.findViewById(R.id.itinerary_list);
        // titles ends each ItemChildren title with a newline, so this checks the order of the
        // stops as well as which stops are listed.
        assertEquals("Fontana delle 99 Cannelle\nTrattoria del Gran Sasso\nBasilica di Collemaggio\n", StartTest.titles(stops));
    }
}

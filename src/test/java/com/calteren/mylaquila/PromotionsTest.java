/*
 * Walks a signed-in user through the promotions flow: the categories grid, one category's list,
 * the offer page, and then booking. Each list screen is opened through leftAndResumed, so the
 * downloads it starts must survive a pause and resume, and the test polls with StandIn.waitUntil
 * until the adapters fill. book drives the confirmation dialog and returns the message of the
 * dialog that follows, so the same helper checks both an accepted and a refused booking.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.PromotionActivity;
import com.calteren.wamiAPP.PromotionsGridActivity;
import com.calteren.wamiAPP.PromotionsListActivity;
import com.calteren.wamiAPP.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

public class PromotionsTest extends GuideTest {

    /**
     * Clicks book, confirms, then waits until a new latest alert replaces the confirmation.
     * Without the identity check it could return the confirmation's own message.
     */
    private static String book(PromotionActivity page) throws Exception {
        page.findViewById(R.id.promotion_book_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the screen, then leaves it and comes back while its list still downloads. */
    private static <T extends Activity> T leftAndResumed(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // There is no settle here; the callers poll for their adapters themselves.
        return Robolectric.buildActivity(screen, intent).setup().pause().resume().get();
    }

    @Test
    public void aPromotionIsBookedWhilePlacesAreLeft() throws Exception {
        // A random address is used on each run, so no earlier run has used it.
        LoginActivity login = LoginTest.signIn(PlaceTest.open(new Intent(app, LoginActivity.class).putExtra("login_req", true)),
                "Luca", "luca." + UUID.randomUUID() + "@example.com", "password123");
        // Waits for the login screen to finish before any promotion screen is opened.
        StandIn.waitUntil(login::isFinishing);

        PromotionsGridActivity categories = leftAndResumed(new Intent(app, PromotionsGridActivity.class).putExtra("title", "Promozioni"));
        final GridView grid = (GridView) categories.findViewById(R.id.promotions_grid);
        // Two categories are expected. Index 1 is the one whose list holds the single offer,
        // 'Notte con colazione'.
        StandIn.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        shadowOf(grid).performItemClick(1);
        PromotionsListActivity hotel = leftAndResumed(shadowOf(categories).getNextStartedActivity());
        final ListView promotions = (ListView) hotel.findViewById(R.id.promotions_list);
        StandIn.waitUntil(() -> promotions.getAdapter() != null && promotions.getAdapter().getCount() == 1);
        shadowOf(promotions).performItemClick(0);
        Intent offer = shadowOf(hotel).getNextStartedActivity();
        PromotionActivity page = PlaceTest.open(offer);
        assertEquals("Notte con colazione", ((TextView) page.findViewById(R.id.promotion_title)).getText().toString());
        // its picture comes from the server
        final ImageView picture = (ImageView) page.findViewById(R.id.promotion_image);
        // Requires a BitmapDrawable with a non-null bitmap, so a decoded image, and not just any
        // drawable, must be showing.
        StandIn.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);

        assertEquals(app.getString(R.string.promotion_successfull_booking), book(page));
        // Raising the quantity from 1 to 2 makes the next booking ask for more places than remain.
        page.findViewById(R.id.promotion_plus_button).performClick();
        assertEquals("2", ((TextView) page.findViewById(R.id.promotion_quantity)).getText().toString());
        // two places, one of them booked
        assertEquals(app.getString(R.string.promotion_quantity_exceeded), book(page));

        // the page is left while a booking runs
        ActivityController<PromotionActivity> left = Robolectric.buildActivity(PromotionActivity.class, offer).setup();
        // A second instance of the same page confirms a booking and is destroyed after about one
        // millisecond, while the booking is still running.
        left.get().findViewById(R.id.promotion_book_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle(1);
        left.pause().stop().destroy();
        // The 1.5 s settle lets the booking complete after destroy. Any work it posts back to the
        // destroyed screen then runs inside the test, where an exception would fail it.
        StandIn.settle(1500);
    }
}

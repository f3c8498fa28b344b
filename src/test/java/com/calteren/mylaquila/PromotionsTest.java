package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

public class PromotionsTest extends GuideTest {

    private static String book(PromotionActivity page) throws Exception {
        page.findViewById(R.id.promotion_book_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aPromotionIsBookedWhilePlacesAreLeft() throws Exception {
        LoginActivity login = LoginTest.signIn(PlaceTest.open(new Intent(app, LoginActivity.class).putExtra("login_req", true)),
                "Luca", "luca." + UUID.randomUUID() + "@example.com", "password123");
        StandIn.waitUntil(login::isFinishing);

        PromotionsGridActivity categories = PlaceTest.open(new Intent(app, PromotionsGridActivity.class).putExtra("title", "Promozioni"));
        final GridView grid = (GridView) categories.findViewById(R.id.promotions_grid);
        StandIn.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        shadowOf(grid).performItemClick(1);
        PromotionsListActivity hotel = PlaceTest.open(shadowOf(categories).getNextStartedActivity());
        final ListView promotions = (ListView) hotel.findViewById(R.id.promotions_list);
        StandIn.waitUntil(() -> promotions.getAdapter() != null && promotions.getAdapter().getCount() == 1);
        shadowOf(promotions).performItemClick(0);
        PromotionActivity page = PlaceTest.open(shadowOf(hotel).getNextStartedActivity());
        assertEquals("Notte con colazione", ((TextView) page.findViewById(R.id.promotion_title)).getText().toString());
        // its picture comes from the server
        final ImageView picture = (ImageView) page.findViewById(R.id.promotion_image);
        StandIn.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);

        assertEquals(app.getString(R.string.promotion_successfull_booking), book(page));
        page.findViewById(R.id.promotion_plus_button).performClick();
        assertEquals("2", ((TextView) page.findViewById(R.id.promotion_quantity)).getText().toString());
        // two places, one of them booked
        assertEquals(app.getString(R.string.promotion_quantity_exceeded), book(page));
    }
}

/*
 * Robolectric tests of the account. After signing up through LoginActivity, they like and
 * favourite a place, keep the favourite across a parcelled restore and find it among the
 * favourites. They also change the distance unit, email and password in the settings and sign out.
 * Without an account, a vote opens the login screen instead.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calteren.wamiAPP.AmerigoSettingsActivity;
import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.OfflineNavigationActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.utils.DistancePreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class AccountTest extends GuideTest {

    private String signUp() throws Exception {
        // A random UUID makes the address new on every run, so the sign-up always creates a fresh
        // account with no earlier votes.
        String email = "voter." + UUID.randomUUID() + "@example.com";
        final LoginActivity login = LoginTest.signIn(PlaceTest.open(new Intent(app, LoginActivity.class).putExtra("login_req", true)),
                "Anna", email, "password123");
        // Returns only once the login screen is finishing, so the later steps run signed in.
        StandIn.waitUntil(login::isFinishing);
        return email;
    }

    @Test
    public void aFavouritePlaceShowsInTheFavourites() throws Exception {
        signUp();
        Intent place = new Intent(app, OfflineFinalPageActivity.class).putExtra("itemChildren", ItemChildren.getItemChildren(app, 102));
        ActivityController<OfflineFinalPageActivity> shown = Robolectric.buildActivity(OfflineFinalPageActivity.class, place).setup();
        OfflineFinalPageActivity page = shown.get();
        final ToggleButton like = (ToggleButton) page.findViewById(R.id.like);
        final ToggleButton fav = (ToggleButton) page.findViewById(R.id.fav);
        // The buttons are read and pressed only once they become clickable.
        StandIn.waitUntil(like::isClickable);
        // the buttons show their icons, at half size
        assertTrue(like.getCompoundDrawables()[0].getBounds().width() > 0);
        like.performClick();
        // The like shows a count containing 1 once the vote has gone through and the button is
        // clickable again.
        StandIn.waitUntil(() -> like.isClickable() && like.getText().toString().contains("1"));
        fav.performClick();
        StandIn.waitUntil(() -> fav.isClickable() && fav.isChecked());
        // the page comes back with its votes from a parcelled state, as after the process was stopped
        Bundle state = new Bundle();
        shown.saveInstanceState(state);
        // Writing the bundle to a Parcel and reading it back puts the saved state through real
        // parcelling, so anything in it that cannot be parcelled fails here.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; without this, reading would start at the end of the
        // written data.
        parcel.setDataPosition(0);
        OfflineFinalPageActivity restored = Robolectric.buildActivity(OfflineFinalPageActivity.class, place)
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        // The recreated page must show the favourite from the saved state.
        assertTrue(((ToggleButton) restored.findViewById(R.id.fav)).isChecked());

        MainActivityMyLAquila home = home();
        Intent favourites = DrawerTest.tap(home, "Preferiti");
        assertTrue(favourites.getBooleanExtra("favourite", false));
        OfflineNavigationActivity list = PlaceTest.open(favourites);
        final ListView places = (ListView) list.findViewById(android.R.id.list);
        // Only the place favourited above, item 102, is expected in the list, since the account is
        // new.
        StandIn.waitUntil(() -> StartTest.titles(places).equals("Osteria delle 99 Cannelle\n"));
    }

    @Test
    public void withoutAnAccountAVoteAsksToSignIn() throws Exception {
        OfflineFinalPageActivity page = PlaceTest.open(new Intent(app, OfflineFinalPageActivity.class)
                .putExtra("itemChildren", ItemChildren.getItemChildren(app, 101)));
        page.findViewById(R.id.like).performClick();
        // Without signed-in credentials, the like click starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsChangeTheUnitTheEmailAndSignOut() throws Exception {
        signUp();
        AmerigoSettingsActivity settings = PlaceTest.open(new Intent(app, AmerigoSettingsActivity.class));
        settings.findViewById(R.id.radio_btn_settings_miles).performClick();
        // The radio button stores the unit at once, and the test reads it back through
        // DistancePreferencesUtils.
        assertEquals(DistancePreferencesUtils.DistanceUnit.MILES_UNIT, DistancePreferencesUtils.getDistanceUnit(app));

        final View account = settings.findViewById(R.id.edit_account);
        StandIn.waitUntil(() -> account.getVisibility() == View.VISIBLE);
        ((EditText) settings.findViewById(R.id.edit_email)).setText("anna." + UUID.randomUUID() + "@example.com");
        ((EditText) settings.findViewById(R.id.new_password)).setText("città€2026");
        ((EditText) settings.findViewById(R.id.new_password_confirmation)).setText("città€2026");
        settings.findViewById(R.id.save_user_info).performClick();
        // Either a toast or a dialog counts as the answer to the save.
        StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        StandIn.waitUntil(() -> StandIn.received("/remote-users/update-email-password").contains("\"password\":\"città€2026\""));

        TextView label = (TextView) settings.findViewById(R.id.account);
        label.performClick();
        // Tapping the account label signs out: the stored credentials are gone and the label
        // offers sign-up and login again.
        assertFalse(WamiSessionManager.WamiCredentials.getInstance(app).exists());
        assertEquals(app.getString(R.string.signup_login), label.getText().toString());
    }
}

/*
 * Each test opens LoginActivity with the login_req extra through PlaceTest.open and drives its
 * buttons. It then checks the result code, the latest toast, stored credentials or the next
 * started intent. signIn fills the e-mail form for both signing in and signing up and returns at
 * once, so callers poll with StandIn.waitUntil for the outcome.
 */
package com.calteren.mylaquila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.onBoarding.OnBoardingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class LoginTest extends GuideTest {

    private LoginActivity login() throws Exception {
        return PlaceTest.open(new Intent(app, LoginActivity.class).putExtra("login_req", true));
    }

    /** Signs in (or, with a name, signs up) with the given e-mail and password. */
    static LoginActivity signIn(LoginActivity login, String name, String email, String password) throws Exception {
        // A null name picks the existing-account form and its sign-in button; any name picks the
        // mail sign-up form, fills the username and presses sign-up.
        login.findViewById(name == null ? R.id.already_account : R.id.signup_by_mail).performClick();
        // Lets the form switch settle before its fields are looked up.
        StandIn.settle(100);
        if (name != null)
            ((EditText) login.findViewById(R.id.editUsername)).setText(name);
        ((EditText) login.findViewById(R.id.editMail)).setText(email);
        ((EditText) login.findViewById(R.id.editPass)).setText(password);
        login.findViewById(name == null ? R.id.signin_button : R.id.signup_button).performClick();
        // Returns without waiting for an answer; callers wait for a toast or for the activity to
        // finish.
        return login;
    }

    @Test
    public void theOnboardingShowsOnceAndTheLoginCanBeSkipped() throws Exception {
        LoginActivity login = login();
        Intent onboarding = shadowOf(login).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), onboarding.getComponent().getClassName());
        // turned, the tutorial shows its page once
        OnBoardingActivity turned = Robolectric.buildActivity(OnBoardingActivity.class, onboarding).setup().recreate().get();
        assertEquals(1, ((android.view.ViewGroup) turned.findViewById(android.R.id.content)).getChildCount());
        OnBoardingActivity tutorial = PlaceTest.open(onboarding);
        // Four presses of next are expected to walk through the pages and finish the tutorial.
        for (int page = 0; page < 4; page++) {
            tutorial.findViewById(R.id.onboarding_next).performClick();
            StandIn.settle(50);
        }
        assertTrue(tutorial.isFinishing());

        login.findViewById(R.id.skip).performClick();
        assertEquals(LoginActivity.LOGIN_FAIL, shadowOf(login).getResultCode());
        // A second login screen that starts no activity shows the onboarding is offered only once.
        assertNull(shadowOf(login()).getNextStartedActivity());
    }

    @Test
    public void signingInChecksThePassword() throws Exception {
        // The wrong password runs first, so the check that no credentials are stored cannot be
        // affected by the successful sign-in that follows.
        final LoginActivity wrong = signIn(login(), null, "giulia@example.com", "not-her-password");
        StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.wrong_email_or_password), ShadowToast.getTextOfLatestToast());
        assertFalse(WamiSessionManager.WamiCredentials.getInstance(app).exists());

        final LoginActivity right = signIn(login(), null, "giulia@example.com", "aquila2015");
        StandIn.waitUntil(right::isFinishing);
        assertEquals(LoginActivity.LOGIN_OK, shadowOf(right).getResultCode());
        assertTrue(WamiSessionManager.WamiCredentials.getInstance(app).exists());
    }

    @Test
    public void aNewAccountSignsUpAndTheForgottenPasswordHasItsPage() throws Exception {
        // A random UUID makes the address new on every run, so the sign-up never meets an account
        // made before.
        final LoginActivity login = signIn(login(), "Marco", "marco." + UUID.randomUUID() + "@example.com", "password123");
        StandIn.waitUntil(login::isFinishing);
        assertEquals(LoginActivity.LOGIN_OK, shadowOf(login).getResultCode());

        LoginActivity other = login();
        other.findViewById(R.id.already_account).performClick();
        StandIn.settle(100);
        String forgot = ((TextView) other.findViewById(R.id.forgot_password)).getText().toString();
        // Compared with a literal, so this holds only when the English strings are in use.
        assertEquals("Forgot your password?", forgot);
    }

    @Test
    public void facebookSignsInWithTheProfile() throws Exception {
        final LoginActivity login = login();
        // No form is filled: the Facebook button alone is expected to sign in and finish with
        // LOGIN_OK.
        login.findViewById(R.id.authButton).performClick();
        StandIn.waitUntil(login::isFinishing);
        assertEquals(LoginActivity.LOGIN_OK, shadowOf(login).getResultCode());
    }
}

/*
 * Drives MainActivity's sign-up and sign-in form against the in-memory server and checks what each
 * outcome leaves behind. A successful sign-up gives the main screen with its started service. A
 * sign-in stores the push id and last-seen time on the profile. A wrong password gives a toast,
 * and a taken name or an unreachable server gives an alert.
 */
package com.obvevo.europeandatingsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StubTest {

    static MainActivity signIn(String username, String password) {
        MainActivity login = signInForm();
        type(login, R.id.editTextUsername, username);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonSignIn).performClick();
        return login;
    }

    static String alertTitle() throws Exception {
        AlertDialog alert = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        return shadowOf(alert).getTitle().toString();
    }

    @Test
    public void signUpReachesTheMainScreenAndATakenNameIsRefused() throws Exception {
        MainActivity main = signUp("anna").get();
        assertNotNull(main.findViewById(R.id.buttonUpdate));
        assertEquals(WSService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals("/profile_show/me/anna",
                ((AnalyticsApplication) main.getApplication()).mTracker.get("&cd"));

        // anna already has a password on the server, so create_user answers
        // username_not_available, which the form shows as this alert title.
        MainActivity again = signIn("anna", "");
        again.findViewById(R.id.buttonSignUp).performClick();
        assertEquals("Username Not Available", alertTitle());
    }

    @Test
    public void signInRecordsLastSeenAndThePushId() throws Exception {
        signUp("ben");
        final MainActivity login = signIn("ben", "secret");
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The server keys push ids by user and namespace; the main screen built from the sign-in
        // intent registers one.
        waitFor(() -> StubServer.gcmIds.get("ben/simple_european"));
        assertEquals(StubServer.gcmIds.get("ben/simple_european"),
                StubServer.profiles.get("ben").getString("gcm_reg_id"));
        // Only the server's update_last_seen call sets last_seen, so its presence shows that this
        // call was made.
        assertNotNull(StubServer.profiles.get("ben").getString("last_seen"));
    }

    @Test
    public void wrongPasswordToastsAndNoServerAlerts() throws Exception {
        signUp("cleo");
        signIn("cleo", "wrong");
        waitFor(() -> "Error, check your username or password.".equals(ShadowToast.getTextOfLatestToast()));

        // With no server listening the request cannot connect, and the form reports that as an
        // alert rather than the toast used for a refused password.
        StubServer.stopAll();
        signIn("cleo", "secret");
        assertEquals("Login Error", alertTitle());
    }
}

/*
 * Covers feedback and settings. Reporting a profile sends feedback through SendFeedbackActivity,
 * and a blank message is refused with a toast while the screen stays open. Logging out clears the
 * stored token and saved picture and returns to the sign-in form. Each activity started by a click
 * is built from the intent the previous screen queued.
 */
package com.obvevo.europeandatingsite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndSettingsTest extends StubTest {

    @Test
    public void reportSendsFeedbackNamingTheUser() throws Exception {
        // gus is written straight into the server's profiles, so there is a profile to report
        // without a second sign-up.
        seed("gus", "m", "");
        signUp("hana");
        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent().putExtra("username", "gus")).setup().get();
        profile.findViewById(R.id.buttonReportUser).performClick();
        SendFeedbackActivity feedback = Robolectric.buildActivity(SendFeedbackActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.buttonSend).performClick();
        waitFor(feedback::isFinishing);
        // The server stores each feedback as sender, then text; text equal to gus shows the report
        // form sent the reported username, with nothing typed.
        assertArrayEquals(new String[]{"hana", "gus"}, StubServer.feedback.get(0));
    }

    @Test
    public void emptyFeedbackIsRefusedAndTheScreenStays() throws Exception {
        MainActivity main = signUp("ida").get();
        main.findViewById(R.id.buttonSettings).performClick();
        waitFor(() -> main.findViewById(R.id.buttonSendFeedback)).performClick();
        SendFeedbackActivity feedback = Robolectric.buildActivity(SendFeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("", ((EditText) feedback.findViewById(R.id.editTextFeedback)).getText().toString());
        feedback.findViewById(R.id.buttonSend).performClick();
        // feedback_add answers success false for blank text, and the screen shows that as this
        // toast.
        waitFor(() -> "Connection or other problems(#5)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndChatOpensItsApp() throws Exception {
        MainActivity main = signUp("jon").get();
        File picture = new File(main.getApplicationInfo().dataDir, "profile.jpg");
        picture.createNewFile();
        main.findViewById(R.id.buttonSettings).performClick();
        waitFor(() -> main.findViewById(R.id.buttonOpenMelonChat)).performClick();
        shadowOf(main).getNextStartedService();
        // The chat button hands off through a view intent instead of a screen of this app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // This button logs out; it must remove the stored token and the profile.jpg created above.
        main.findViewById(R.id.button).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("simple_token"));
        assertFalse(picture.exists());
        // The chat intent was already taken off the queue, so this is the intent that logout
        // started.
        MainActivity signIn = Robolectric.buildActivity(MainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(signIn.findViewById(R.id.buttonSignIn));
    }
}

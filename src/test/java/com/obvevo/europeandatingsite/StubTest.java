/*
 * Base for the screen tests: it starts the servers before each test and stops them after. Its
 * helpers type into fields, seed server profiles, open list tabs and sign a user up. waitFor turns
 * the main looper between checks, so replies posted to the main thread get handled.
 */
package com.obvevo.europeandatingsite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

// Runs the stub servers around each test and waits for the app's calls to them
public abstract class StubTest {

    @Before
    public void startServers() throws Exception {
        StubServer.startAll();
    }

    @After
    public void stopServers() {
        StubServer.stopAll();
    }

    /**
     * Up to 500 tries 20 ms apart, about 10 seconds. Any result other than null or false ends the
     * wait and is returned, so a check can hand back the value it waited for, such as an Intent.
     */
    static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = check.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    // Opens a tab of the main screen and returns the list screen it shows
    static ProfileListFragment openList(MainActivity main, String tab) {
        main.findViewById(R.id.tabs).findViewWithTag(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ProfileListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Usernames joined by single spaces; an empty list gives an empty string.
     */
    static String names(List<ResultProfile> resultProfileList) {
        StringBuilder names = new StringBuilder();
        for (ResultProfile resultProfile : resultProfileList) {
            names.append(resultProfile.Username).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Writes the profile straight into the server's insertion-ordered map, so seeding order
     * decides the order of the latest list.
     */
    static void seed(String username, String gender, String birth_date) throws Exception {
        StubServer.profiles.put(username, new JSONObject().put("username", username)
                .put("gender", gender).put("birth_date", birth_date));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // Signs a new user up on the sign-in form and opens the main screen it leads to
    static MainActivity signInForm() {
        // Clearing the preferences drops any stored session token, so the launched MainActivity
        // starts without a signed-in user.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ActivityController<MainActivity> signUp(String username) throws Exception {
        final MainActivity login = signInForm();
        type(login, R.id.editTextUsername, username);
        type(login, R.id.editTextPassword, "secret");
        type(login, R.id.editTextEmail, username + "@mail.example");
        login.findViewById(R.id.buttonSignUp).performClick();
        // Sign-up is done once the form starts its next activity, and that intent launches the
        // main screen.
        Intent next = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(login).getNextStartedActivity();
            }
        });
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}

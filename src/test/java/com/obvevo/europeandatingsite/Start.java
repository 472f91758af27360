/*
 * Starts the servers, launches MainActivity with no intent and gives it about two seconds of
 * main-looper turns. It then prints the screen from the root view down. It does not extend
 * StubTest, so it starts and stops the servers itself.
 */
package com.obvevo.europeandatingsite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

// The start (README): runs the stub servers, launches MainActivity as the system would
// and prints the texts its screen shows, fields as [hint]
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.startAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 turns with 20 ms sleeps, about 2 seconds, let server replies arrive and run on the
        // main thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print(main.getWindow().getDecorView());
        StubServer.stopAll();
    }

    static void print(View view) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is checked first since it is also a TextView.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("[" + (field.length() > 0 ? field.getText() : field.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

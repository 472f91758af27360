/*
 * Follows one favorite from both sides: finn adds eve on her profile screen, finn's favorites list
 * shows eve, and eve's favorited_me and notifications lists show finn. Deleting the favorite then
 * empties the server's favorites. Both users share one preferences store, so the test picks the
 * acting user by writing that user's saved token into simple_token.
 */
package com.obvevo.europeandatingsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends StubTest {

    @Test
    public void favoriteShowsInBothListsAndNotifiesThenGoes() throws Exception {
        MainActivity eveMain = signUp("eve").get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(eveMain);
        String eveToken = preferences.getString("simple_token", "");
        MainActivity finnMain = signUp("finn").get();
        // signUp cleared and rewrote the same preferences, so this now reads finn's token, while
        // eveToken keeps hers.
        String finnToken = preferences.getString("simple_token", "");

        // The profile screen is opened while finn's token is stored, so the add button acts as
        // finn favoriting eve.
        ShowProfileActivity profile = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent().putExtra("username", "eve")).setup().get();
        final View add = profile.findViewById(R.id.buttonAddToFavorites);
        final View delete = profile.findViewById(R.id.buttonDeleteFromFavorites);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        waitFor(() -> delete.getVisibility() == View.VISIBLE);

        final ProfileListFragment favorites = openList(finnMain, "favorites");
        waitFor(() -> names(favorites.resultProfileList).equals("eve"));

        preferences.edit().putString("simple_token", eveToken).commit();
        final ProfileListFragment favoritedMe = openList(eveMain, "favorited_me");
        waitFor(() -> names(favoritedMe.resultProfileList).equals("finn"));
        final ListView notifications = (ListView) openList(eveMain, "notifications").view.findViewById(R.id.listView);
        waitFor(() -> notifications.getAdapter().getCount() == 1);
        // The notifications are requested with eve's token in place, and notification_list answers
        // for whichever user that token belongs to.
        assertEquals("finn added you to favorites", ((TextView) notifications.getAdapter()
                .getView(0, null, notifications).findViewById(android.R.id.text1)).getText().toString());

        preferences.edit().putString("simple_token", finnToken).commit();
        delete.performClick();
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        // favorite_delete removes the finn and eve pair, the only entry, so the list ends up
        // empty.
        assertTrue(StubServer.favorites.isEmpty());
    }
}

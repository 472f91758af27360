/*
 * Checks the latest and search lists of ProfileListFragment against profiles seeded on the server.
 * It covers paging by ten with a show-more button, opening a profile from a row, filtering by
 * gender and age, and a name search.
 */
package com.obvevo.europeandatingsite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsTest extends StubTest {

    @Test
    public void latestShowsAPageThenTheRestAndOpensAProfile() throws Exception {
        for (int i = 0; i < 11; i++) {
            seed("user" + i, "m", "");
        }
        MainActivity main = signUp("viewer").get();
        final ProfileListFragment latest = openList(main, "latest");
        waitFor(() -> latest.resultProfileList.size() == 10);
        // The server lists newest first: viewer, added last by sign-up, then user10 down to user0.
        // A page holds ten, so user1 and user0 wait for the next page.
        assertEquals("viewer user10 user9 user8 user7 user6 user5 user4 user3 user2", names(latest.resultProfileList));

        main.findViewById(R.id.buttonShowMore).performClick();
        // The second page, at offset 10, brings user1 and user0, making 12.
        waitFor(() -> latest.resultProfileList.size() == 12);
        assertEquals("user1", latest.resultProfileList.get(10).Username);

        shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(1);
        // Row 1 is user10, right after viewer in row 0.
        assertEquals("user10", shadowOf(main).getNextStartedActivity().getStringExtra("username"));
    }

    @Test
    public void searchFiltersByGenderAndAgeAndByName() throws Exception {
        seed("sara", "f", ProfileListFragment.birthDateYearsAgo(25, -10));
        seed("tom", "m", ProfileListFragment.birthDateYearsAgo(25, -10));
        seed("ulla", "f", ProfileListFragment.birthDateYearsAgo(31, 0));
        // By ageTurnsOnTheBirthday these ages are 25, 25, 31 and 19, so only sara and tom fit 20
        // to 30. Gender position 2 (Female, as in ProfileTest) then keeps sara.
        seed("vera", "f", ProfileListFragment.birthDateYearsAgo(20, 1));
        MainActivity main = signUp("searcher").get();
        final ProfileListFragment search = openList(main, "search");
        ((Spinner) main.findViewById(R.id.spinnerGender)).setSelection(2);
        type(main, R.id.editTextAgeStart, "20");
        type(main, R.id.editTextAgeEnd, "30");
        main.findViewById(R.id.buttonSearch).performClick();
        waitFor(() -> !search.resultProfileList.isEmpty());
        assertEquals("sara", names(search.resultProfileList));

        type(main, R.id.editTextUsernamePart, "LL");
        main.findViewById(R.id.buttonSearchUsername).performClick();
        // The server lowercases both the name and the query, so LL matches ulla and no other
        // username.
        waitFor(() -> names(search.resultProfileList).equals("ulla"));
    }
}

/*
 * Builds one list screen chosen by the "list" argument. Notifications swap in a
 * NotificationAdapter, and the profile lists are filled by APIHelper into resultProfileList, which
 * backs resultProfileAdapter. Any unmatched name shows the search form. The Show more button asks
 * for the next page of "latest" or of the last search, which is why that search's filters stay in
 * searchMap between clicks.
 */
package com.obvevo.europeandatingsite;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// One screen for the lists of the main screen: latest, search, favorites, favorited_me, notifications
public class ProfileListFragment extends Fragment {

    View view;
    ProgressBar progressBar;
    ListView listView;
    Button showMoreButton;

    /**
     * Shared with resultProfileAdapter and filled by APIHelper; the search item click reads
     * usernames from it by row position, so the two must stay the same list.
     */
    final List<ResultProfile> resultProfileList = new ArrayList<>();
    ResultProfileAdapter resultProfileAdapter;

    /**
     * Filled by APIHelper.getPlaces; ProfileUpdateActivity.readForm looks places up in it by
     * spinner position.
     */
    final List<ProfilePlace> profilePlaceList = new ArrayList<>();
    /**
     * Filters of the last search, reused unchanged by Show more; each Search click replaces the
     * whole map.
     */
    HashMap<String, String> searchMap = new HashMap<>();

    /**
     * The list name travels in the arguments bundle, which the platform keeps when it recreates
     * the fragment.
     */
    public static ProfileListFragment newInstance(String list) {
        ProfileListFragment fragment = new ProfileListFragment();
        Bundle args = new Bundle();
        args.putString("list", list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);

        final String list = getArguments().getString("list");
        // "" when the user has no stored token.
        String token = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("simple_token", "");

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (ListView) view.findViewById(R.id.listView);
        showMoreButton = (Button) view.findViewById(R.id.buttonShowMore);

        resultProfileAdapter = new ResultProfileAdapter(getActivity(), resultProfileList);
        listView.setAdapter(resultProfileAdapter);

        ((AnalyticsApplication) getActivity().getApplication()).sendAnalytics("/list/" + list);

        if (list.equals("notifications")) {
            List<Notification> notificationList = new ArrayList<>();
            NotificationAdapter notificationAdapter = new NotificationAdapter(getActivity(), notificationList);
            // Replaces the profile adapter set above, so for notifications resultProfileList is
            // not shown.
            listView.setAdapter(notificationAdapter);
            APIHelper.notificationList(getActivity(), token, notificationList, notificationAdapter, progressBar);
        } else if (list.equals("favorites")) {
            APIHelper.favoriteList(getActivity(), token, progressBar, listView,
                    resultProfileAdapter, resultProfileList);
        } else if (list.equals("favorited_me")) {
            APIHelper.peopleFavoritedMeList(getActivity(), token, progressBar, listView,
                    resultProfileAdapter, resultProfileList);
        } else if (list.equals("latest")) {
            // The first page passes null where a Show more click passes the button itself.
            APIHelper.latestProfiles(getActivity(), progressBar, listView,
                    resultProfileAdapter, resultProfileList, null);
            showMoreButton.setVisibility(View.VISIBLE);
        } else {
            showSearchForm(token);
        }

        // Set for every list, but here the button is made visible only for "latest" and after a
        // Search click.
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                if (list.equals("latest")) {
                    APIHelper.latestProfiles(getActivity(), progressBar, listView,
                            resultProfileAdapter, resultProfileList, showMoreButton);
                } else {
                    // Reached from the search screen, so the next page reuses searchMap from the
                    // last Search click.
                    APIHelper.profileSearch(getActivity(), progressBar, searchMap, listView,
                            resultProfileAdapter, resultProfileList, showMoreButton);
                }
            }
        });

        return view;
    }

    private void showSearchForm(String token) {
        // No request runs until the user searches, so the progress bar is hidden.
        progressBar.setVisibility(View.GONE);
        view.findViewById(R.id.searchForm).setVisibility(View.VISIBLE);

        // APIHelper sets this listener for its other lists, not for search by name
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                // The row position indexes resultProfileList, which the adapter shows in the same
                // order.
                Intent i = new Intent(getActivity(), ShowProfileActivity.class);
                i.putExtra("username", resultProfileList.get(position).Username);
                startActivity(i);
            }
        });

        final Spinner placeSpinner = (Spinner) view.findViewById(R.id.spinnerPlace);
        ProfilePlaceAdapter profilePlaceAdapter = new ProfilePlaceAdapter(getActivity(), profilePlaceList);
        placeSpinner.setAdapter(profilePlaceAdapter);
        APIHelper.getPlaces(getActivity(), token, placeSpinner, profilePlaceAdapter, profilePlaceList, "");

        view.findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false sends a "looking for" box only when it is checked, so unchecked boxes do
                // not narrow the search.
                searchMap = ProfileUpdateActivity.readForm(view, profilePlaceList, false);
                String ageStart = text(R.id.editTextAgeStart);
                String ageEnd = text(R.id.editTextAgeEnd);
                // Age bounds become birth-date bounds. The youngest age caps the latest birth
                // date: 18 gives today's date 18 years back.
                if (!TextUtils.isEmpty(ageStart)) {
                    searchMap.put("birth_date_end", birthDateYearsAgo(Integer.parseInt(ageStart), 0));
                }
                if (!TextUtils.isEmpty(ageEnd)) {
                    // For an oldest age N, the earliest birth date is N + 1 years back plus one
                    // day. With 30, a birth date 31 years ago today is already 31, and one a day
                    // later is still 30.
                    searchMap.put("birth_date_start", birthDateYearsAgo(Integer.parseInt(ageEnd) + 1, 1));
                }
                if (!TextUtils.isEmpty(text(R.id.editTextLookingForAge))) {
                    searchMap.put("looking_for_age", text(R.id.editTextLookingForAge));
                }
                progressBar.setVisibility(View.VISIBLE);
                APIHelper.profileSearch(getActivity(), progressBar, searchMap, listView,
                        resultProfileAdapter, resultProfileList, null);
                showMoreButton.setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.buttonSearchUsername).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search by name is not paged by Show more, so the old rows and the button go away
                // before the request.
                resultProfileList.clear();
                resultProfileAdapter.notifyDataSetChanged();
                showMoreButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                APIHelper.searchProfileWithUsername(getActivity(), text(R.id.editTextUsernamePart),
                        resultProfileList, resultProfileAdapter, progressBar);
            }
        });
    }

    /**
     * Trimmed text of an EditText inside this fragment's view; "" for a blank field.
     */
    private String text(int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }

    // The birth date of one who turns the given age today, moved by some days
    static String birthDateYearsAgo(int years, int days) {
        // Years are taken off first, then the days are added; the result uses the same yyyy-MM-dd
        // form that Helper parses.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(Helper.DATE_FORMAT, Locale.US).format(calendar.getTime());
    }
}

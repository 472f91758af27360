/*
 * Shows the signed-in user's own profile, taking the username from the "username" preference
 * instead of from an intent. onCreateView binds the views, loads the profile through APIHelper
 * when the name is non-empty, sends a "/profile_show/me/" analytics hit, and wires the picture and
 * update buttons. onResume loads the profile again, so changes made in ProfileUpdateActivity
 * appear on return.
 */
package com.obvevo.europeandatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileFragment extends Fragment {

    View view;

    Button bigPictureButton, addToFavoritesButton, updateButton;
    ImageView imageView;
    TextView usernameTextView, bioTextView, descriptionTextView;

    private SharedPreferences mSharedPreferences;

    /**
     * Set once in onCreateView and reused by onResume and the picture listener. When the
     * preference is unset it holds "".
     */
    String username;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_show_profile, container, false);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


        imageView = (ImageView) view.findViewById(R.id.imageView);
        usernameTextView = (TextView) view.findViewById(R.id.textViewUsername);
        bioTextView = (TextView) view.findViewById(R.id.textViewBio);
        descriptionTextView = (TextView) view.findViewById(R.id.textViewDescription);
        bigPictureButton = (Button) view.findViewById(R.id.buttonBigPicture);
        updateButton =(Button) view.findViewById(R.id.buttonUpdate);



        username = mSharedPreferences.getString("username", "");

        if (!TextUtils.isEmpty(username)) {
            APIHelper.showProfile(getActivity(), username,
                    imageView, usernameTextView, bioTextView, descriptionTextView
                     );
        }

        ((AnalyticsApplication) getActivity().getApplication()).sendAnalytics(
                "/profile_show/me/"+ username );

        bigPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentProfile = new Intent(getActivity(), PhotoViewActivity.class);
                // Uses the same URL scheme as ShowProfileActivity: the profile image base, then
                // the username, then ".jpg".
                intentProfile.putExtra("image_url",
                        SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg");
                startActivity(intentProfile);
            }
        });

        // Editing happens in a separate activity. This fragment sees the result only through the
        // reload in onResume.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentProfile = new Intent(getActivity(), ProfileUpdateActivity.class);
                startActivity(intentProfile);
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        // Runs after onCreateView on first display and again each time the fragment returns to the
        // foreground, so username is already set here.
        super.onResume();

        // For refreshing after profile update
        APIHelper.showProfile(getActivity(), username,
                imageView, usernameTextView, bioTextView, descriptionTextView);
    }
}

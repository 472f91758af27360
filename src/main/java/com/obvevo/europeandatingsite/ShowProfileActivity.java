/*
 * Shows another user's profile, named by the "username" intent extra, with buttons for the full
 * picture, messaging, favorites and reporting. When the extra is present and non-empty, APIHelper
 * fills the image and text views, an analytics hit is sent, and the picture and message buttons
 * are wired; otherwise those two buttons get no listener. The favorite state is then queried with
 * the "simple_token" preference. The add and delete listeners each pass both favorite buttons to
 * APIHelper along with the token and username.
 */
package com.obvevo.europeandatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileActivity extends ActionBarActivity {

    /**
     * This is a field rather than a local because the anonymous listeners read it. It stays null
     * when the intent carries no extras.
     */
    String username;

    /**
     * The add and delete buttons are referenced inside their own listeners, which an anonymous
     * class can only do with a field or a final local.
     */
    Button addToFavoritesButton, deleteFromFavoritesButton, reportUserButton;

    private SharedPreferences mSharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Button bigPictureButton;
        Button sendMessageButton;
        ImageView imageView;
        TextView usernameTextView, bioTextView, descriptionTextView;
        imageView = (ImageView) findViewById(R.id.imageView);
        usernameTextView = (TextView) findViewById(R.id.textViewUsername);
        bioTextView = (TextView) findViewById(R.id.textViewBio);
        descriptionTextView = (TextView) findViewById(R.id.textViewDescription);
        bigPictureButton = (Button) findViewById(R.id.buttonBigPicture);
        sendMessageButton = (Button) findViewById(R.id.buttonSendMessage);
        addToFavoritesButton = (Button) findViewById(R.id.buttonAddToFavorites);
        deleteFromFavoritesButton = (Button) findViewById(R.id.buttonDeleteFromFavorites);
        reportUserButton = (Button) findViewById(R.id.buttonReportUser);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username");
            // TextUtils.isEmpty treats both a missing extra (null) and "" as empty, so neither
            // case sends a profile request or an analytics hit.
            if (!TextUtils.isEmpty(username)) {
                APIHelper.showProfile(ShowProfileActivity.this, username,
                        imageView, usernameTextView, bioTextView, descriptionTextView);

                ((AnalyticsApplication) getApplication()).sendAnalytics(
                        "/profile_show/" + username);


                bigPictureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentProfile = new Intent(ShowProfileActivity.this,
                                PhotoViewActivity.class);
                        // The full-size photo URL is the profile image base plus the username and
                        // ".jpg"; for example, user1 gives ".../images/profile/user1.jpg".
                        intentProfile.putExtra("image_url",
                                SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg");
                        startActivity(intentProfile);
                    }
                });

                sendMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intentProfile = new Intent(ShowProfileActivity.this,
                                ConversationActivity.class);
                        intentProfile.putExtra("talking_to", username);
                        startActivity(intentProfile);

                    }
                });

            }
        }


        // A missing token reads as "" rather than null. The local is final so the listeners below
        // can capture it.
        final String token = mSharedPreferences.getString("simple_token", "");
        APIHelper.isFavorited(this, token, username,
                addToFavoritesButton,
                deleteFromFavoritesButton
                );

        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button is hidden before the request goes out, so it cannot be tapped
                // again while that request is pending.
                addToFavoritesButton.setVisibility(View.GONE);
                APIHelper.addToFavorites(ShowProfileActivity.this, token, username,
                        addToFavoritesButton, deleteFromFavoritesButton
                        );
            }
        });

        deleteFromFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFromFavoritesButton.setVisibility(View.GONE);
                APIHelper.deleteFromFavorites(ShowProfileActivity.this, token, username,
                        addToFavoritesButton, deleteFromFavoritesButton
                );
            }
        });


        reportUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentProfile = new Intent(ShowProfileActivity.this,
                        SendFeedbackActivity.class);
                // The reported username is passed to SendFeedbackActivity as the "text" extra.
                intentProfile.putExtra("text", username);
                startActivity(intentProfile);
            }
        });



    }




}

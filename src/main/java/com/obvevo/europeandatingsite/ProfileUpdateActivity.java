/*
 * Edits the user's profile and photo. Save collects the fields shared with the search form through
 * readForm, adds the free-text fields that are filled in, and sends them with the stored
 * simple_token. Choose photo opens the system picker; the picked image is copied into profile.jpg
 * in the app's data folder, and that file is uploaded. readForm is also used by
 * ProfileListFragment's search screen, so a change to it affects both forms.
 */
package com.obvevo.europeandatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileUpdateActivity extends ActionBarActivity {

    /**
     * Request code that onActivityResult matches to tell the photo pick apart from other results.
     */
    private static final int PICK_PHOTO = 1;

    /**
     * Filled by getPlaces and indexed by readForm with the spinner position.
     */
    final List<ProfilePlace> profilePlaceList = new ArrayList<>();
    ProgressBar progressBar;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        token = mSharedPreferences.getString("simple_token", "");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Spinner placeSpinner = (Spinner) findViewById(R.id.spinnerPlace);
        ProfilePlaceAdapter profilePlaceAdapter = new ProfilePlaceAdapter(this, profilePlaceList);
        placeSpinner.setAdapter(profilePlaceAdapter);
        APIHelper.getPlaces(this, token, placeSpinner, profilePlaceAdapter, profilePlaceList, "");

        ((AnalyticsApplication) getApplication()).sendAnalytics("/profile/update");

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's content view, so the shared form ids resolve in this layout.
                View form = findViewById(android.R.id.content);
                HashMap<String, String> map = readForm(form, profilePlaceList, true);
                putIfSet(map, "bio", form, R.id.editTextBio);
                putIfSet(map, "birth_date", form, R.id.editTextBirthDate);
                putIfSet(map, "looking_for_age_start", form, R.id.editTextAgeStart);
                putIfSet(map, "looking_for_age_end", form, R.id.editTextAgeEnd);
                progressBar.setVisibility(View.VISIBLE);
                APIHelper.profileUpdate(ProfileUpdateActivity.this, progressBar, token, map,
                        ProfileUpdateActivity.this);
            }
        });

        findViewById(R.id.buttonChoosePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request, or a result without data leaves everything as it is.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A fixed name, so each pick overwrites the previous copy.
        String pic_file = getApplicationInfo().dataDir + "/profile.jpg";
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(pic_file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; bytes are copied in chunks of up to 8192.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.d("photo", "could not copy the picked photo", e);
            Toast.makeText(this, "Could not read the photo.", Toast.LENGTH_SHORT).show();
            // No upload happens when the copy fails.
            return;
        }
        TextView uploadingTextView = (TextView) findViewById(R.id.textViewUploading);
        uploadingTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        APIHelper.profilePhotoUpdate(this, uploadingTextView, progressBar, token, pic_file);
    }

    // Reads the fields that the profile form and the search form share;
    // with all, the unchecked "looking for" boxes are sent too
    static HashMap<String, String> readForm(View form, List<ProfilePlace> profilePlaceList, boolean all) {
        HashMap<String, String> map = new HashMap<>();
        int gender = ((Spinner) form.findViewById(R.id.spinnerGender)).getSelectedItemPosition();
        // Position 0 means no choice; 1 sends "m" and any later position sends "f", so position 2
        // gives "f".
        if (gender > 0) {
            map.put("gender", gender == 1 ? "m" : "f");
        }
        boolean male = ((CheckBox) form.findViewById(R.id.checkBoxLookingForMale)).isChecked();
        boolean female = ((CheckBox) form.findViewById(R.id.checkBoxLookingForFemale)).isChecked();
        // E.g. with only the male box checked, a search sends looking_for_male "1", and a profile
        // save also sends looking_for_female "0".
        if (all || male) {
            map.put("looking_for_male", male ? "1" : "0");
        }
        if (all || female) {
            map.put("looking_for_female", female ? "1" : "0");
        }
        int place = ((Spinner) form.findViewById(R.id.spinnerPlace)).getSelectedItemPosition();
        // Index 0 is never sent as a place; other positions take the Code at the same index in
        // profilePlaceList, so that list must match the spinner's entries.
        if (place > 0) {
            map.put("place", profilePlaceList.get(place).Code);
        }
        return map;
    }

    /**
     * Blank or whitespace-only fields add no key at all, rather than an empty value.
     */
    private static void putIfSet(HashMap<String, String> map, String key, View form, int id) {
        String value = ((EditText) form.findViewById(id)).getText().toString().trim();
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}

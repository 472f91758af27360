/*
 * Each public static method sends one request through Ion and handles the reply in a callback. The
 * callback writes results straight into the caller's views, lists and adapters, so nothing is
 * returned. Sign-in is a two-step chain: loginUser or melonCreateUser gets a token from the
 * accounts service and stores it in default SharedPreferences as "melon_token" with "username". It
 * then calls simpleGetToken, which trades that token for one stored as "simple_token" and opens
 * MainActivity. Wherever a reply is read, a null result counts as a connection failure and the
 * callback's exception is not inspected; methods that check it treat an "error" key as a
 * server-side refusal.
 */
package com.obvevo.europeandatingsite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each call is independent and shares state with the others only through
 * default SharedPreferences and the objects the caller passes in.
 */
public class APIHelper {

     /**
      * First sign-in step: sends the credentials and, on a token reply, saves "melon_token" and
      * "username", then chains to simpleGetToken. The progress bar stays visible across both
      * requests. Each failure path here hides it itself.
      */
     public static void loginUser(final Context c, final ProgressBar progressBarCenter, final String username, final String password) {
         final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);

         Builders.Any.B ionB = Ion.with(c)
                 .load("https://accounts.example/api/1/get_user_token");
         // Username and password go as form body parameters, not in the URL.
         ionB.setBodyParameter("username", username).setBodyParameter("password", password)
                 .asString().setCallback(new FutureCallback<String>() {
             @Override
             public void onCompleted(Exception e, String result) {
                 // Ion reports any failure as a null result; e is ignored, so every cause gets the
                 // same alert.
                 if(result == null)
                 {
                     showAlert(c, "Login Error", "Network or other error.");
                     progressBarCenter.setVisibility(View.GONE);
                 }
                 else
                 {
                     Log.d("getusertoken", "response received");
                     try {
                         JSONObject jo = new JSONObject(result);
                         // Any reply with an "error" key is treated as bad credentials, whatever
                         // its value, and nothing is written to preferences.
                         if(jo.has("error"))
                         {
                             progressBarCenter.setVisibility(View.GONE);
                             Toast.makeText(c, "Error, check your username or password.", Toast.LENGTH_SHORT).show();
                         }
                         else
                         {
                             // getString throws JSONException if "token" is absent, which lands in
                             // the catch below and shows the generic "Error." toast rather than
                             // the credentials message.
                             String token = jo.getString("token");
                             // Each edit is committed synchronously, so both keys are on disk
                             // before the second request starts.
                             settings.edit().putString("melon_token", token).commit();
                             settings.edit().putString("username", username).commit();

                             // Passes the same progress bar on, so the second request is what
                             // finally hides it on success.
                             simpleGetToken(c, progressBarCenter, token);
                         }

                     } catch (JSONException e1) {
                         e1.printStackTrace();
                         progressBarCenter.setVisibility(View.GONE);
                         Toast.makeText(c, "Error.", Toast.LENGTH_SHORT).show();
                     }
                 }
             }
         });

    }
    /**
     * Second sign-in step, also reached from melonCreateUser: exchanges the accounts token for the
     * token stored as "simple_token", hides the spinner and opens MainActivity. On any failure the
     * user stays on the current screen with the spinner hidden.
     */
    public static void simpleGetToken(final Context c, final ProgressBar progressBarCenter, String melon_token) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);

        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/melon_signin");
        ionB.setBodyParameter("melon_token", melon_token).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Same null-result handling as loginUser; the accounts token saved earlier is kept
                // even though this step failed.
                if(result == null)
                {
                    showAlert(c, "Login Error", "Network or other error.");
                    progressBarCenter.setVisibility(View.GONE);
                }
                else
                {
                    Log.d("simplegettoken", "response received");
                    try {
                        JSONObject jo = new JSONObject(result);
                        // An error here happens after the accounts step succeeded, so
                        // "melon_token" and "username" are already saved even though the toast
                        // speaks of credentials.
                        if(jo.has("error"))
                        {
                            progressBarCenter.setVisibility(View.GONE);
                            Toast.makeText(c, "Error, check your username or password?", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            String token = jo.getString("token");
                            // Committed before startActivity, so the token is already in
                            // preferences when MainActivity is created.
                            settings.edit().putString("simple_token", token).commit();
                            progressBarCenter.setVisibility(View.GONE);

                            Intent i = new Intent(c, MainActivity.class);
                            // NEW_TASK lets startActivity work when c is not an Activity context;
                            // CLEAR_TOP removes any activities stacked above an existing
                            // MainActivity in that task.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            c.startActivity(i);
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        progressBarCenter.setVisibility(View.GONE);
                        Toast.makeText(c, "Error.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Registers an account with username, password, email and a fixed "shuffle_available" value of
     * "2". It then follows loginUser's path: save the returned token and username, then continue
     * with simpleGetToken. Unlike loginUser, success is decided by the presence of "token", not by
     * the absence of "error".
     */
    public static void melonCreateUser(final Context c, final ProgressBar progressBarCenter, String username, String password, String email) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);

        Builders.Any.B ionB = Ion.with(c)
                .load("https://accounts.example/api/1/create_user");
        ionB.setBodyParameter("username", username).setBodyParameter("password", password)
                                                        .setBodyParameter("email", email).setBodyParameter("shuffle_available", "2")
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if(result == null)
                {
                    // A null result leaves no preferences written, so a retry starts the whole
                    // sign-up again.
                    showAlert(c, "Account Creation", "Connection or other problems(#3)");
                    progressBarCenter.setVisibility(View.GONE);
                }
                else
                {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // A reply carrying "token" takes this branch even if it also has "error".
                        if(jo.has("token"))
                        {
                            String token = jo.getString("token");
                            // The toast appears before simpleGetToken runs, so "Signup Complete!"
                            // can show even if the token exchange then fails.
                            Toast.makeText(c, "Signup Complete!", Toast.LENGTH_SHORT).show();
                            settings.edit().putString("melon_token", token).commit();
                            settings.edit().putString("username", username).commit();
                            simpleGetToken(c, progressBarCenter, token);
                        }
                        else
                        {
                            // The spinner is hidden before the error is examined, so every reply
                            // without a token ends the loading state.
                            progressBarCenter.setVisibility(View.GONE);

                            // Only "username_not_available" gets a message; any other error value,
                            // or a reply with neither key, ends silently.
                            if(jo.has("error"))
                            {
                                if(jo.getString("error").equals("username_not_available"))
                                {
                                    showAlert(c, "Username Not Available", "Please choose another username.");
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        progressBarCenter.setVisibility(View.GONE);
                        Toast.makeText(c, "Error.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * Sends simple_token as "token" plus only those of the nine fields below that are keys in map;
     * other keys are ignored and values are sent as given. Example: a map of {"bio": "Hi",
     * "place": "12"} gives a body of token, bio and place only. On success it toasts and finishes
     * activity when one is given; a null activity keeps the screen open.
     */
    public static void profileUpdate(final Context c, final ProgressBar progressBarCenter, String simple_token, final HashMap<String, String> map, final Activity activity) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/profile_update");
        // Further fields are attached through b, the builder returned by this call.
        Builders.Any.U b = ionB.setBodyParameter("token", simple_token);

        // containsKey is used rather than a null check, so a key present with a null value is
        // still sent.
        if(map.containsKey("bio"))
        {
            b.setBodyParameter("bio", map.get("bio"));
        }
        if(map.containsKey("gender"))
        {
            b.setBodyParameter("gender", map.get("gender"));
        }
        if(map.containsKey("looking_for_male"))
        {
            b.setBodyParameter("looking_for_male", map.get("looking_for_male"));
        }
        if(map.containsKey("looking_for_female"))
        {
            b.setBodyParameter("looking_for_female", map.get("looking_for_female"));
        }
        if(map.containsKey("place"))
        {
            b.setBodyParameter("place", map.get("place"));
        }
        if(map.containsKey("looking_for_age_start"))
        {
            b.setBodyParameter("looking_for_age_start", map.get("looking_for_age_start"));
        }
        if(map.containsKey("looking_for_age_end"))
        {
            b.setBodyParameter("looking_for_age_end", map.get("looking_for_age_end"));
        }
        if(map.containsKey("birth_date"))
        {
            b.setBodyParameter("birth_date", map.get("birth_date"));
        }
        // gcm_reg_id can travel through the same map, letting a caller push a registration id
        // along with a profile update.
        if(map.containsKey("gcm_reg_id"))
        {
            b.setBodyParameter("gcm_reg_id", map.get("gcm_reg_id"));
        }

        b.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                // Logging runs before the null check, so a failed request logs "->null" as its
                // result.
                Log.d("API UPDATE PROFILE MAP", "->" + map.toString());
                Log.d("API UPDATE PROFILE RESULT", "->" + result);
                if(result == null)
                {
                    showAlert(c, "Profile Update", "Connection or other problems(#3)");
                    progressBarCenter.setVisibility(View.GONE);
                }
                else
                {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if(jo.has("error"))
                        {
                            // The content of the "error" value is not shown; every server refusal
                            // gets the same "(#2)" alert.
                            showAlert(c, "Error.", "Error occurred(#2)");
                            progressBarCenter.setVisibility(View.GONE);
                        }
                        else
                        {
                            progressBarCenter.setVisibility(View.GONE);
                            Toast.makeText(c, "Update Complete!", Toast.LENGTH_SHORT).show();

                            // With a null activity only the toast signals success and the caller's
                            // screen remains.
                            if(activity != null) {
                                activity.finish();
                            }
                        }

                    } catch (JSONException e1) {
                        // Reached when the reply does not parse as a JSON object.
                        showAlert(c, "Error.", "Unpredicted error.");
                        progressBarCenter.setVisibility(View.GONE);
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs in an AsyncTask because GoogleCloudMessaging.register is a blocking network call. It
     * gets a push registration id, then sends simple_token as "token" to update_last_seen. When an
     * id was obtained, it also sends melon_token with MELON_NAMESPACE and the id to the accounts
     * service. No reply is examined, so failures are silent.
     */
    public static void updateLastSeen(final Context c, final String simple_token, final String melon_token) {


        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
                // Starts empty so a failed registration stays empty, which both isEmpty checks
                // below read as no id: last-seen is still sent without gcm_reg_id and the accounts
                // call is skipped.
                String gcm_reg_id = "";
                try {
                    // The three constants are passed as sender ids in one register call, which
                    // returns a single registration id.
                    gcm_reg_id = gcm.register(SimpleConstants.GCM_SENDER_ID_MELON, SimpleConstants.GCM_SENDER_ID_MELON_NEW,
                            SimpleConstants.GCM_SENDER_ID_SIMPLE);
                } catch (IOException e) {
                    // An IOException is only logged; execution continues to the last-seen request.
                    Log.d("GCM_ERROR", "error", e);
                    e.printStackTrace();
                }

                // Ion requests are asynchronous, so this background thread only starts them and
                // the task returns without waiting for the replies.
                Builders.Any.B ionB = Ion.with(c)
                        .load("https://dating-api.example:8081/api/1/simple_european/update_last_seen");
                Builders.Any.U b = ionB.setBodyParameter("token", simple_token);
                if(!TextUtils.isEmpty(gcm_reg_id))
                {
                    b.setBodyParameter("gcm_reg_id", gcm_reg_id);
                }

                // The reply is deliberately ignored; the callback exists only to complete the
                // request chain.
                b.asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        //do nothing
                    }
                });

                // Sent only with a real id, since this endpoint exists to store gcm_reg_id.
                if(!TextUtils.isEmpty(gcm_reg_id)) {
                    Builders.Any.B ionBMelon = Ion.with(c)
                            .load("https://accounts.example/api/1/update_gcm_id_with_namespace");
                    // The future returned by asString() is discarded, so this request's outcome is
                    // never observed.
                    ionBMelon.setBodyParameter("token", melon_token).setBodyParameter("namespace", SimpleConstants.MELON_NAMESPACE).setBodyParameter("gcm_reg_id", gcm_reg_id).asString();
                }


                return null;
            }
        }.execute();

    }
    /**
     * Uploads the file at pic_file_path as the multipart "photo" part, with simple_token as the
     * "token" part. If no file exists at that path the request still goes out with the token
     * alone. On success it casts c to Activity and finishes it, so callers must pass their
     * Activity as c.
     */
    public static void profilePhotoUpdate(final Context c, final TextView textView, final ProgressBar progressBarCenter, String simple_token, String pic_file_path) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/profile_photo_update");

        // Multipart rather than form parameters, because a file part is needed; the token
        // therefore travels as a multipart field too.
        Builders.Any.M b = ionB.setMultipartParameter("token", simple_token);
        File f = new File(pic_file_path);
        if(f.exists())
        {
            b.setMultipartFile("photo", new File(pic_file_path));
        }
        b.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Both indicators are hidden before the reply is checked, so every outcome,
                // including failure, clears the uploading state.
                progressBarCenter.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);

                if(result == null)
                {
                    showAlert(c, "Profile Photo Update", "Connection or other problems(#3)");
                }
                else
                {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if(jo.has("error"))
                        {
                            // Any "error" key gives the same "(#2)" alert and leaves the screen
                            // open for another try.
                            showAlert(c, "Error.", "Error occurred(#2)");
                        }
                        else
                        {
                            Toast.makeText(c, "Update Complete!", Toast.LENGTH_SHORT).show();
                            // The cast throws ClassCastException when c is not an Activity, which
                            // is why c must be one.
                            Activity a = (Activity)c;
                            a.finish();
                        }

                    } catch (JSONException e1) {
                        showAlert(c, "Error.", "Unpredicted error.");
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads the place list into profilePlaceList with a placeholder entry first, refreshes the
     * adapter, then selects selected_place_code in spinner when found. No body parameters are
     * sent. The list is cleared before refilling, so repeated calls replace entries instead of
     * duplicating them.
     */
    public static void getPlaces(final Context c, final String simple_token, final Spinner spinner, final ProfilePlaceAdapter profilePlaceAdapter, final List<ProfilePlace> profilePlaceList, final String selected_place_code) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/get_places");
        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // On a failed request the list and spinner are left exactly as they were.
                if(result == null)
                {
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        // The reply must be a JSON array; an object, such as an error reply,
                        // throws and shows the "(#5)" toast.
                        JSONArray ja = new JSONArray(result);
                        int count = ja.length();

                        // Cleared only after the array parsed, so a malformed reply does not empty
                        // the existing list.
                        profilePlaceList.clear();

                        // The placeholder with code "0" and the choose_place string always sits at
                        // index 0, shifting each server entry up by one: three places from the
                        // server give four entries, with server item 0 at index 1.
                        ProfilePlace pp = new ProfilePlace();
                        pp.Code = "0";
                        pp.Name = c.getString(R.string.choose_place);
                        profilePlaceList.add(pp);

                        for (int i = 0; i < count; i++) {
                            pp =  new ProfilePlace();
                            // getString throws if an entry lacks "Code" or "Name"; the loop stops
                            // in the catch, and entries already added stay in the list but the
                            // adapter is not notified of them.
                            pp.Code = ja.getJSONObject(i).getString("Code");
                            pp.Name = ja.getJSONObject(i).getString("Name");

                            profilePlaceList.add(pp);
                        }
                        // Notified before selecting, so the spinner has the new entries when
                        // setSelection runs.
                        profilePlaceAdapter.notifyDataSetChanged();

                        if(!TextUtils.isEmpty(selected_place_code))
                        {
                            // The search covers the placeholder too, so a selected code of "0"
                            // picks index 0. The loop has no break, so on duplicate codes the last
                            // match wins. Example: a code matching the third server entry gives
                            // index 3.
                            int chosen_index = -1;
                            for (int i = 0; i < profilePlaceList.size(); i++) {
                                ProfilePlace p = profilePlaceList.get(i);
                                if(p.Code.equals(selected_place_code))
                                    chosen_index = i;
                            }
                            if(chosen_index != -1) {
                                // false means no animation; if the code is not found, the spinner
                                // keeps its current selection.
                                spinner.setSelection(chosen_index, false);
                            }
                        }
                    } catch (JSONException e1) {
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs a filtered profile search in one of two modes, chosen by showMoreButton. A null button
     * means a fresh search: no offset is sent and the list is cleared when the reply arrives. A
     * non-null button means paging: it is hidden while loading, the current list size goes as
     * "offset" and results are appended. Example: with 20 profiles shown, the button sends offset
     * "20" and the list grows by however many come back.
     */
    public static void profileSearch(final Context c, final ProgressBar progressBar, final HashMap<String, String> map, final ListView listView, final ResultProfileAdapter resultProfileAdapter, final List<ResultProfile> resultProfileList, final Button showMoreButton) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/search_profiles");

        if(showMoreButton != null)
        {
            showMoreButton.setVisibility(View.GONE);
            // The offset is read from the list size when the request is built, not when the reply
            // arrives.
            ionB.setBodyParameter("offset", String.valueOf(resultProfileList.size()));
        }

        // Only filter keys present in map are sent; absent ones are left out of the body rather
        // than sent empty.
        if(map.containsKey("gender"))
        {
            ionB.setBodyParameter("gender", map.get("gender"));
        }
        if(map.containsKey("looking_for_male"))
        {
            ionB.setBodyParameter("looking_for_male", map.get("looking_for_male"));
        }
        if(map.containsKey("looking_for_female"))
        {
            ionB.setBodyParameter("looking_for_female", map.get("looking_for_female"));
        }
        if(map.containsKey("place"))
        {
            ionB.setBodyParameter("place", map.get("place"));
        }
        if(map.containsKey("birth_date_start"))
        {
            ionB.setBodyParameter("birth_date_start", map.get("birth_date_start"));
        }
        if(map.containsKey("birth_date_end"))
        {
            ionB.setBodyParameter("birth_date_end", map.get("birth_date_end"));
        }
        if(map.containsKey("looking_for_age"))
        {
            ionB.setBodyParameter("looking_for_age", map.get("looking_for_age"));
        }

        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The spinner and show-more button are reset before the result check, so failures
                // restore the UI as well.
                progressBar.setVisibility(View.GONE);
                if(showMoreButton != null)
                {
                    showMoreButton.setVisibility(View.VISIBLE);
                }
                if(result == null)
                {
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        // A reply that is not a JSON array throws here and shows the "(#5)" toast
                        // without touching the list.
                        JSONArray ja = new JSONArray(result);
                        int count = ja.length();

                        // Clearing waits for a parsed reply, so a failed fresh search leaves the
                        // previous results visible.
                        if(showMoreButton == null) {
                            resultProfileList.clear();
                        }

                        for (int i = 0; i < count; i++) {
                            ResultProfile resultProfile =  new ResultProfile();
                            // optString with an empty default turns a missing field into "" rather
                            // than an exception; only an element that is not an object makes
                            // getJSONObject throw.
                            resultProfile.Username = ja.getJSONObject(i).optString("username", "");
                            resultProfile.Bio = ja.getJSONObject(i).optString("bio", "");
                            resultProfile.BirthDate = ja.getJSONObject(i).optString("birth_date", "");
                            resultProfile.Photo = ja.getJSONObject(i).optString("photo", "");
                            resultProfile.Place = ja.getJSONObject(i).optString("place", "");

                            resultProfileList.add(resultProfile);
                        }
                        resultProfileAdapter.notifyDataSetChanged();
                        // A new listener is installed after each successful load, replacing the
                        // last one. It reads resultProfileList at click time, so a position maps
                        // onto the list as it then stands, and the tapped profile's username is
                        // passed to ShowProfileActivity as the "username" extra.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                                String username = resultProfileList.get(position).Username;
                                Intent i = new Intent(c, ShowProfileActivity.class);
                                i.putExtra("username", username);
                                c.startActivity(i);

                            }
                        });
                    } catch (JSONException e1) {
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Same two-mode behaviour as profileSearch but with no filter parameters. A null
     * showMoreButton replaces the list with the endpoint's results; a non-null one appends the
     * next page, using the list size as "offset".
     */
    public static void latestProfiles(final Context c, final ProgressBar progressBar, final ListView listView, final ResultProfileAdapter resultProfileAdapter, final List<ResultProfile> resultProfileList, final Button showMoreButton) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/latest_profiles");

        if(showMoreButton != null)
        {
            ionB.setBodyParameter("offset", String.valueOf(resultProfileList.size()));
            // Hiding the button after setting the offset, the reverse of profileSearch, makes no
            // difference because both happen before the request is sent.
            showMoreButton.setVisibility(View.GONE);
        }

        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // As in profileSearch, the UI reset happens first so both failure and success end
                // the loading state.
                progressBar.setVisibility(View.GONE);
                if(showMoreButton != null)
                {
                    showMoreButton.setVisibility(View.VISIBLE);
                }
                if(result == null)
                {
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        JSONArray ja = new JSONArray(result);
                        int count = ja.length();

                        // Cleared only on a parsed reply in fresh mode, so paging never drops
                        // profiles already shown.
                        if(showMoreButton == null) {
                            resultProfileList.clear();
                        }

                        for (int i = 0; i < count; i++) {
                            ResultProfile resultProfile =  new ResultProfile();
                            resultProfile.Username = ja.getJSONObject(i).optString("username", "");
                            resultProfile.Bio = ja.getJSONObject(i).optString("bio", "");
                            resultProfile.BirthDate = ja.getJSONObject(i).optString("birth_date", "");
                            resultProfile.Photo = ja.getJSONObject(i).optString("photo", "");
                            resultProfile.Place = ja.getJSONObject(i).optString("place", "");

                            resultProfileList.add(resultProfile);
                        }
                        resultProfileAdapter.notifyDataSetChanged();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                                String username = resultProfileList.get(position).Username;
                                Intent i = new Intent(c, ShowProfileActivity.class);
                                i.putExtra("username", username);
                                c.startActivity(i);

                            }
                        });
                    } catch (JSONException e1) {
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Loads the favorite_list profiles for token and appends them to resultProfileList. Unlike the
     * search methods it never clears the list and sends no offset. A repeated call on the same
     * list therefore adds the rows again, unless the caller empties the list first.
     */
    public static void favoriteList(final Context c, String token, final ProgressBar progressBar, final ListView listView, final ResultProfileAdapter resultProfileAdapter, final List<ResultProfile> resultProfileList) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/favorite_list");

        ionB.setBodyParameter("token", token);


        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Hidden first so the spinner stops whether or not the reply is usable.
                progressBar.setVisibility(View.GONE);

                if(result == null)
                {
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        // An empty array leaves the list unchanged but still notifies the adapter
                        // and installs the click listener.
                        JSONArray ja = new JSONArray(result);
                        int count = ja.length();
                        for (int i = 0; i < count; i++) {
                            ResultProfile resultProfile =  new ResultProfile();
                            resultProfile.Username = ja.getJSONObject(i).optString("username", "");
                            resultProfile.Bio = ja.getJSONObject(i).optString("bio", "");
                            resultProfile.BirthDate = ja.getJSONObject(i).optString("birth_date", "");
                            resultProfile.Photo = ja.getJSONObject(i).optString("photo", "");
                            resultProfile.Place = ja.getJSONObject(i).optString("place", "");

                            resultProfileList.add(resultProfile);
                        }
                        resultProfileAdapter.notifyDataSetChanged();
                        // Opens the tapped profile by username, reading the list at click time as
                        // in profileSearch.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                                String username = resultProfileList.get(position).Username;
                                Intent i = new Intent(c, ShowProfileActivity.class);
                                i.putExtra("username", username);
                                c.startActivity(i);

                            }
                        });
                    } catch (JSONException e1) {
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same parsing and click handling as favoriteList, against the favorited_me_list endpoint.
     * Results are appended and never cleared, and there is no paging.
     */
    public static void peopleFavoritedMeList(final Context c, String token, final ProgressBar progressBar, final ListView listView, final ResultProfileAdapter resultProfileAdapter, final List<ResultProfile> resultProfileList) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/favorited_me_list");

        ionB.setBodyParameter("token", token);

        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The spinner is hidden before any check, so it never stays visible after a reply
                // or failure.
                progressBar.setVisibility(View.GONE);

                if(result == null)
                {
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        JSONArray ja = new JSONArray(result);
                        int count = ja.length();
                        for (int i = 0; i < count; i++) {
                            ResultProfile resultProfile =  new ResultProfile();
                            resultProfile.Username = ja.getJSONObject(i).optString("username", "");
                            resultProfile.Bio = ja.getJSONObject(i).optString("bio", "");
                            resultProfile.BirthDate = ja.getJSONObject(i).optString("birth_date", "");
                            resultProfile.Photo = ja.getJSONObject(i).optString("photo", "");
                            resultProfile.Place = ja.getJSONObject(i).optString("place", "");

                            resultProfileList.add(resultProfile);
                        }
                        resultProfileAdapter.notifyDataSetChanged();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                                String username = resultProfileList.get(position).Username;
                                Intent i = new Intent(c, ShowProfileActivity.class);
                                i.putExtra("username", username);
                                c.startActivity(i);

                            }
                        });
                    } catch (JSONException e1) {
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Asks the server to add favorited_username for token and switches the two buttons to match.
     * On success the add button is hidden and the delete button shown. On a failed request, or a
     * reply without a true "success", the add button is made visible again and the delete button
     * is left alone.
     */
    public static void addToFavorites(final Context c, String token, String favorited_username,
                                      final Button addToFavoritesButton, final Button deleteFromFavoritesButton) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/favorite_add");

        ionB.setBodyParameter("token", token);
        ionB.setBodyParameter("favorited_username", favorited_username);

        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                if(result == null)
                {
                    addToFavoritesButton.setVisibility(View.VISIBLE);

                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }

                else
                {
                    try {
                        // optBoolean with a false default counts a missing "success", or a value
                        // that is neither a boolean nor a "true"/"false" string, as failure.
                        Boolean success = new JSONObject(result).optBoolean("success", false);
                        // Only this branch changes the delete button, so the pair never shows
                        // delete unless the server confirmed the add.
                        if(success)
                        {
                            addToFavoritesButton.setVisibility(View.GONE);
                            deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            addToFavoritesButton.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e1) {
                        // A reply that does not parse leaves both buttons exactly as the caller
                        // left them.
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Mirror of addToFavorites for removal. Success shows the add button and hides the delete
     * button; a failed request or a false "success" re-shows the delete button only.
     */
    public static void deleteFromFavorites(final Context c, String token, String favorited_username,
                                               final Button addToFavoritesButton, final Button deleteFromFavoritesButton) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/favorite_delete");

        ionB.setBodyParameter("token", token);
        ionB.setBodyParameter("favorited_username", favorited_username);

        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                if(result == null)
                {
                    deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        // Same rule as addToFavorites: anything but a true "success" value keeps
                        // the favorite in place on screen.
                        Boolean success = new JSONObject(result).optBoolean("success", false);
                        if(success)
                        {
                            addToFavoritesButton.setVisibility(View.VISIBLE);
                            deleteFromFavoritesButton.setVisibility(View.GONE);

                        }
                        else
                        {
                            deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e1) {
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Sets the starting state of the two buttons from the "is_favorited" flag: true shows only
     * delete, while false or a missing flag shows only add. On a failed or unparseable reply
     * neither button is touched.
     */
    public static void isFavorited(final Context c, String token, String favorited_username, final Button addToFavoritesButton, final Button deleteFromFavoritesButton) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/is_favorited");

        ionB.setBodyParameter("token", token);
        ionB.setBodyParameter("favorited_username", favorited_username);

        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                if(result == null)
                {
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {

                    try {
                        // optBoolean defaults to false, so a reply without the flag shows the add
                        // button.
                        boolean is_favorited = new JSONObject(result).optBoolean("is_favorited", false);
                        if(is_favorited)
                        {
                            addToFavoritesButton.setVisibility(View.GONE);
                            deleteFromFavoritesButton.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            addToFavoritesButton.setVisibility(View.VISIBLE);
                            deleteFromFavoritesButton.setVisibility(View.GONE);

                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // This parse error reuses code "(#4)", so it shows the same toast as a
                        // failed connection.
                        Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Sends the feedback text with token. On a true "success" it toasts and finishes the activity,
     * which takes the specific activity type so it can be finished directly. A false or missing
     * "success" and an unparseable reply both show the "(#5)" toast and keep the screen open.
     */
    public static void sendFeedback(final SendFeedbackActivity activity, String token, String text, final ProgressBar progressBar) {
        Builders.Any.B ionB = Ion.with(activity)
                .load("https://dating-api.example:8081/api/1/simple_european/feedback_add");
        ionB.setBodyParameter("token", token);
        ionB.setBodyParameter("text", text);

        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Hidden before the result check, so the spinner stops on every outcome.
                progressBar.setVisibility(View.GONE);
                if(result == null)
                {
                    Toast.makeText(activity, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        boolean success = new JSONObject(result).optBoolean("success", false);
                        if (success) {
                            Toast.makeText(activity, "Feedback sent.", Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(activity, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Sends a partial username as "username" and appends matching profiles to resultProfileList.
     * It neither clears the list nor installs a click listener, so results pile up unless the
     * caller empties the list between queries, and item clicks are the caller's concern.
     */
    public static void searchProfileWithUsername(final Context c, String username_part, final List<ResultProfile> resultProfileList, final ResultProfileAdapter resultProfileAdapter, final ProgressBar progressBar) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/search_profile_with_username");

        ionB.setBodyParameter("username", username_part);

        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                progressBar.setVisibility(View.GONE);

                if(result == null)
                {
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        // The reply must be an array; anything else reaches the "(#5)" toast and
                        // leaves the list as it was.
                        JSONArray ja = new JSONArray(result);
                        int count = ja.length();
                        for (int i = 0; i < count; i++) {
                            ResultProfile resultProfile =  new ResultProfile();
                            resultProfile.Username = ja.getJSONObject(i).optString("username", "");
                            resultProfile.Bio = ja.getJSONObject(i).optString("bio", "");
                            resultProfile.BirthDate = ja.getJSONObject(i).optString("birth_date", "");
                            resultProfile.Photo = ja.getJSONObject(i).optString("photo", "");
                            resultProfile.Place = ja.getJSONObject(i).optString("place", "");

                            resultProfileList.add(resultProfile);
                        }
                        // Notified once after all rows are added, not per row.
                        resultProfileAdapter.notifyDataSetChanged();
                    } catch (JSONException e1) {
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Loads notifications for token into notificationList; each gets four string fields that
     * default to "" when missing. Entries are appended, so reloading into the same list repeats
     * them unless the caller clears it first.
     */
    public static void notificationList(final Context c, String token, final List<Notification> notificationList, final NotificationAdapter notificationAdapter, final ProgressBar progressBar) {
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/notification_list");
        ionB.setBodyParameter("token", token);

        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                progressBar.setVisibility(View.GONE);
                if(result == null)
                {
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        // An element that is not an object stops the loop in the catch; rows added
                        // before it stay in the list without an adapter refresh.
                        JSONArray ja = new JSONArray(result);
                        int count = ja.length();
                        for (int i = 0; i < count; i++) {
                            Notification n =  new Notification();
                            n.Text = ja.getJSONObject(i).optString("text", "");
                            n.ClickType = ja.getJSONObject(i).optString("click_type", "");
                            n.ClickValue = ja.getJSONObject(i).optString("click_value", "");
                            n.CreatedAt = ja.getJSONObject(i).optString("created_at", "");

                            notificationList.add(n);
                        }
                        // Called only after the whole array has been read.
                        notificationAdapter.notifyDataSetChanged();

                    } catch (JSONException e1) {
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fills a profile screen for username. The username view is set at once, before the request,
     * so it shows even when loading fails. Bio, description line and photo come from the reply.
     */
    public static void showProfile(final Context c, String username, final ImageView imageView, final TextView usernameTextView, final TextView bioTextView, final TextView descriptionTextView) {
        usernameTextView.setText(username);
        Builders.Any.B ionB = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_european/get_profile_info/" + Uri.encode(username));
        ionB.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if(result == null)
                {
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // A missing bio clears the view to "" rather than leaving earlier text.
                        bioTextView.setText(jo.optString("bio", ""));

                        String birth_date = jo.optString("birth_date", "");
                        String gender = jo.optString("gender", "");
                        String place = jo.optString("place", "");
                        String photo = jo.optString("photo", "");

                        // Description parts in order are gender, age and place, each only when
                        // present, joined with ", ". Example: gender "f", a birth date and place
                        // "Lyon" give the female string, then the text from Helper.BirthDateToAge,
                        // then "Lyon".
                        List<String> descList = new ArrayList<>();
                        // Only the exact letters "m" and "f" add a word; any other gender value
                        // adds nothing.
                        if(gender.equals("m")) {
                            descList.add(c.getString(R.string.male));
                        }
                        if(gender.equals("f")) {
                            descList.add(c.getString(R.string.female));
                        }
                        if(!TextUtils.isEmpty(birth_date))
                        {
                            descList.add(Helper.BirthDateToAge(birth_date));
                        }
                        if(!TextUtils.isEmpty(place))
                        {
                            descList.add(place);
                        }
                        // TextUtils.join on an empty list gives "", so a profile with none of the
                        // three fields shows a blank description.
                        descriptionTextView.setText(TextUtils.join(", ", descList));
                        // The photo value is used as a URL to load into imageView, with the
                        // launcher icon shown as placeholder.
                        Ion.with(c).load(photo).withBitmap().placeholder(R.drawable.ic_launcher).intoImageView(imageView);
                    } catch (JSONException e1) {
                        Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Shows a modal dialog with one OK button. setCancelable(false) stops the back key and outside
     * taps from closing it. The OK listener is empty because the positive button closes the dialog
     * on its own.
     */
    private static void showAlert(Context c, String title, String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

}

/*
 * Entry screen. Without a stored simple_token it shows only the login and sign-up form; with one
 * it shows the tab bar, starts WSService and reports the user as seen. Each tab swaps the fragment
 * in R.id.container. The profile and settings tabs have fixed fragments, and any other tab opens
 * ProfileListFragment with the tab's tag as the list name.
 */
package com.obvevo.europeandatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

public class MainActivity extends ActionBarActivity {

    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String simple_token = mSharedPreferences.getString("simple_token", "");

        // Returning here skips the tabs, the service start and the last-seen call.
        if (TextUtils.isEmpty(simple_token)) {
            showLogin();
            return;
        }

        setContentView(R.layout.activity_main);

        ViewGroup tabs = (ViewGroup) findViewById(R.id.tabs);
        // Every direct child of the tab bar gets the same handler; a child without the profile or
        // settings id needs its list name as its tag.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScreen(v);
                }
            });
        }
        // After recreation the fragment manager brings back the fragment that was shown, so the
        // profile tab is forced only on first creation.
        if (savedInstanceState == null) {
            showScreen(findViewById(R.id.buttonProfile));
        }

        startService(new Intent(this, WSService.class));
        // Both tokens come from preferences; "" is passed when melon_token is missing.
        APIHelper.updateLastSeen(this, simple_token, mSharedPreferences.getString("melon_token", ""));
    }

    private void showScreen(View tab) {
        Fragment fragment;
        if (tab.getId() == R.id.buttonProfile) {
            fragment = new ShowProfileFragment();
        } else if (tab.getId() == R.id.buttonSettings) {
            fragment = new SettingsFragment();
        } else {
            // The tag must be a String list name such as "latest" or "favorites"; a view with no
            // tag gives a null list name.
            fragment = ProfileListFragment.newInstance((String) tab.getTag());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void showLogin() {
        setContentView(R.layout.activity_login);

        final EditText usernameEditText = (EditText) findViewById(R.id.editTextUsername);
        final EditText passwordEditText = (EditText) findViewById(R.id.editTextPassword);
        final EditText emailEditText = (EditText) findViewById(R.id.editTextEmail);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                APIHelper.loginUser(MainActivity.this, progressBar,
                        usernameEditText.getText().toString(), passwordEditText.getText().toString());
            }
        });

        findViewById(R.id.buttonSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                APIHelper.melonCreateUser(MainActivity.this, progressBar,
                        usernameEditText.getText().toString(), passwordEditText.getText().toString(),
                        emailEditText.getText().toString());
            }
        });
    }
}

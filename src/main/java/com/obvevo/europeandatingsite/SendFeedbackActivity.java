/*
 * Sends the typed feedback with APIHelper.sendFeedback and shows the progress bar while it runs. A
 * "text" extra, when present, prefills the box.
 */
package com.obvevo.europeandatingsite;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

public class SendFeedbackActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        final EditText feedbackEditText = (EditText) findViewById(R.id.editTextFeedback);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        String text = getIntent().getStringExtra("text");
        // Without the extra, the box keeps its layout contents.
        if (text != null) {
            feedbackEditText.setText(text);
        }

        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The token is read at click time, and "" is sent when none is stored. The text
                // goes as typed, untrimmed and possibly empty.
                APIHelper.sendFeedback(SendFeedbackActivity.this,
                        PreferenceManager.getDefaultSharedPreferences(SendFeedbackActivity.this)
                                .getString("simple_token", ""),
                        feedbackEditText.getText().toString(), progressBar);
            }
        });
    }
}

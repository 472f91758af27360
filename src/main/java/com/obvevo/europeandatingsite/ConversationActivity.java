/*
 * Shows the chat with the user named in the "talking_to" extra and sends new messages. A sent
 * message is saved locally, then broadcast under MELON_MESSAGE_TO_SERVER for MelonClientWrapper to
 * put on the socket. Incoming messages are stored by MelonClientWrapper and announced under
 * MELON_MESSAGE_TO_CLIENT, which makes this screen reload. Each refresh rebuilds the list from the
 * database rather than appending the broadcast text.
 */
package com.obvevo.europeandatingsite;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ConversationActivity extends ActionBarActivity {

    /**
     * The other user's name; it filters the stored messages and picks the conversation row that is
     * marked seen.
     */
    String talking_to;
    SimpleSqliteHelper mSimpleSqliteHelper;
    /**
     * Backing list of messageAdapter; it is cleared and refilled in place, so the adapter keeps
     * the same list object.
     */
    final List<String> messageList = new ArrayList<>();
    ArrayAdapter<String> messageAdapter;

    /**
     * Reloads on any incoming message, whoever sent it; loadMessages does the filtering by
     * talking_to.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        talking_to = getIntent().getStringExtra("talking_to");
        // Own username, or "" when none is stored; it is saved as the sender of outgoing messages.
        final String me = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "");
        setTitle(talking_to);
        mSimpleSqliteHelper = new SimpleSqliteHelper(this);

        messageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messageList);
        ((ListView) findViewById(R.id.listView)).setAdapter(messageAdapter);

        final EditText messageEditText = (EditText) findViewById(R.id.editTextMessage);
        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input is not sent.
                String text = messageEditText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // The same random id is stored with the local row and sent in the outgoing frame.
                String uuid = UUID.randomUUID().toString();
                mSimpleSqliteHelper.saveMessage(me, talking_to, text, uuid, true);
                LocalBroadcastManager.getInstance(ConversationActivity.this).sendBroadcast(
                        new Intent(SimpleConstants.MELON_MESSAGE_TO_SERVER)
                                .putExtra("to", talking_to).putExtra("text", text).putExtra("uuid", uuid));
                messageEditText.setText("");
                // Shows the new message at once from the database, without waiting for the socket.
                loadMessages();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in front; messages that arrive while it is paused
        // are still stored by MelonClientWrapper, and this reload shows them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_CLIENT));
        loadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    // Lists the messages with talking_to, oldest first, and marks the conversation seen
    void loadMessages() {
        messageList.clear();
        // Sorting by time and then by id puts messages with equal times in id order; each row
        // reads "sender: text".
        Cursor cursor = mSimpleSqliteHelper.getReadableDatabase().query(SimpleSqliteHelper.TABLE_MESSAGES,
                new String[]{SimpleSqliteHelper.MESSAGE_FROM_USER, SimpleSqliteHelper.MESSAGE_TEXT},
                SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH + " = ?", new String[]{talking_to},
                null, null, SimpleSqliteHelper.MESSAGE_UNIX_TIME + ", " + SimpleSqliteHelper.MESSAGE_ID);
        while (cursor.moveToNext()) {
            messageList.add(cursor.getString(0) + ": " + cursor.getString(1));
        }
        cursor.close();
        messageAdapter.notifyDataSetChanged();

        // Every refresh marks the conversation row seen, so messages that arrive while the chat is
        // open also count as seen.
        ContentValues seen = new ContentValues();
        seen.put(SimpleSqliteHelper.CONVERSATION_IS_SEEN, 1);
        mSimpleSqliteHelper.getWritableDatabase().update(SimpleSqliteHelper.TABLE_CONVERSATIONS, seen,
                SimpleSqliteHelper.CONVERSATION_WITH_USER + " = ?", new String[]{talking_to});
    }
}

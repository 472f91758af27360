/*
 * Connects the messaging socket with the stored melon_token and carries chat messages. Outgoing
 * intents become JSON frames, and each incoming frame is saved to the local database before it is
 * broadcast to the screens.
 */
package com.obvevo.europeandatingsite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

// The messaging socket: {"to","text","uuid"} goes out, {"from","text","uuid"} comes in
public class MelonClientWrapper extends SocketClientWrapper {

    private final SimpleSqliteHelper mSimpleSqliteHelper;

    public MelonClientWrapper(Context context) {
        super(context, SimpleConstants.MELON_MESSAGE_TO_SERVER);
        mSimpleSqliteHelper = new SimpleSqliteHelper(context);
    }

    @Override
    protected String url() {
        // Read at every connect, so the token current at that moment is used; Uri.encode keeps its
        // characters valid inside the query.
        return SimpleConstants.MELON_WS_URL + "?token=" + Uri.encode(
                PreferenceManager.getDefaultSharedPreferences(mContext).getString("melon_token", ""));
    }

    @Override
    protected String toServer(Intent intent) {
        try {
            return new JSONObject().put("to", intent.getStringExtra("to"))
                    .put("text", intent.getStringExtra("text"))
                    .put("uuid", intent.getStringExtra("uuid")).toString();
        } catch (JSONException e) {
            // Rethrown unchecked, since toServer declares no checked exceptions.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void onMessage(String message) {
        try {
            JSONObject jo = new JSONObject(message);
            String from = jo.getString("from");
            // Saving before broadcasting means a screen that reloads on the broadcast already
            // finds the row; a frame without uuid is stored with "".
            mSimpleSqliteHelper.saveMessage(from, from, jo.getString("text"),
                    jo.optString("uuid", ""), false);
            broadcast(new Intent(SimpleConstants.MELON_MESSAGE_TO_CLIENT)
                    .putExtra("from", from).putExtra("text", jo.getString("text")));
        } catch (JSONException e) {
            // A frame without from or text, or one that is not JSON, is logged and dropped:
            // nothing is stored and nothing is broadcast.
            Log.d("melon", "bad message: " + message, e);
        }
    }
}

package com.obvevo.europeandatingsite;

import android.content.Context;
import android.content.Intent;

// The room socket of CAYIR_ROOM: the text of each message goes out and comes in as it is
public class CayirClientWrapper extends SocketClientWrapper {

    public CayirClientWrapper(Context context) {
        // Outgoing text comes in as local broadcasts of CAYIR_MESSAGE_TO_SERVER.
        super(context, SimpleConstants.CAYIR_MESSAGE_TO_SERVER);
    }

    @Override
    protected String url() {
        return SimpleConstants.CAYIR_WS_URL + "?room=" + SimpleConstants.CAYIR_ROOM;
    }

    @Override
    protected String toServer(Intent intent) {
        return intent.getStringExtra("text");
    }

    @Override
    protected void onMessage(String message) {
        // Every incoming frame goes unchanged to local listeners. Nothing is stored.
        broadcast(new Intent(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT).putExtra("text", message));
    }
}

/*
 * A subclass supplies the URL, the conversion of an outgoing intent to text, and the handling of
 * incoming text, while this class keeps the connection state. onStart opens the connection and
 * installs a callback that passes each text frame to onMessage. Broadcasts received before a
 * connection exists are dropped by send, so nothing goes out until onStart has connected.
 * Subclasses use broadcast to announce received data inside the app.
 */
package com.obvevo.europeandatingsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

// One websocket kept open for a wrapper; what the app broadcasts under toServerAction goes out on it
public abstract class SocketClientWrapper {

    protected final Context mContext;
    private WebSocket mWebSocket;
    /**
     * True while a connect is pending, so a second onStart does not open a parallel socket.
     */
    private boolean mConnecting;

    public SocketClientWrapper(Context context, String toServerAction) {
        mContext = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                send(toServer(intent));
            }
        }, new IntentFilter(toServerAction));
    }

    protected abstract String url();

    protected abstract String toServer(Intent intent);

    protected abstract void onMessage(String message);

    public synchronized void onStart() {
        // Returns while connecting or open; after a failed attempt or a closed socket, a later
        // call connects again.
        if (mConnecting || (mWebSocket != null && mWebSocket.isOpen())) {
            return;
        }
        mConnecting = true;
        AsyncHttpClient.getDefaultInstance().websocket(url(), null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                synchronized (SocketClientWrapper.this) {
                    // Cleared under the lock, also on failure, so the next onStart can retry.
                    mConnecting = false;
                    if (ex != null) {
                        Log.d("websocket", "could not connect to " + url(), ex);
                        return;
                    }
                    mWebSocket = webSocket;
                }
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        onMessage(s);
                    }
                });
            }
        });
    }

    private synchronized void send(String message) {
        // A message that arrives while the socket is missing or closed is neither sent nor kept.
        if (mWebSocket != null && mWebSocket.isOpen()) {
            mWebSocket.send(message);
        }
    }

    protected void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}

/*
 * Exercises WSService's sockets from the app side, with plain java.net.http websocket clients
 * acting as the other users. It covers a direct message and its reply, and a message held on the
 * server until its receiver connects. It also covers room traffic passed between local broadcasts
 * and the socket.
 */
package com.obvevo.europeandatingsite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends StubTest {

    // A plain websocket client for the other side
    static WebSocket client(String path, final BlockingQueue<String> received) throws Exception {
        // Completes once the handshake is done. Each text frame goes into the queue, and
        // request(1) asks for the next frame, without which no further text would arrive.
        return HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("wss://messaging.example/" + path), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
                        received.add(data.toString());
                        socket.request(1);
                        // A null stage tells the client the text is already handled.
                        return null;
                    }
                }).get();
    }

    // Runs the WSService that the main screen started, twice as the system may
    static void startService(MainActivity main) {
        // Both start commands reach the same service instance, which lets a test check that only
        // one socket is opened.
        Robolectric.buildService(WSService.class, shadowOf(main).getNextStartedService())
                .create().startCommand(0, 1).startCommand(0, 2);
    }

    static ConversationActivity conversation(String talkingTo) {
        return Robolectric.buildActivity(ConversationActivity.class,
                new Intent().putExtra("talking_to", talkingTo)).setup().get();
    }

    @Test
    public void messageReachesTheOtherSideAndTheReplyShows() throws Exception {
        MainActivity main = signUp("gina").get();
        // Registers a chat token for hal directly on the server, so the client below is routed as
        // hal without signing up.
        StubServer.melonTokens.put("hal-token", "hal");
        BlockingQueue<String> hal = new LinkedBlockingQueue<>();
        WebSocket halSocket = client("chatsocket?token=hal-token", hal);
        startService(main);
        // The server keys a chat socket by the user its token names, here gina.
        waitFor(() -> StubServer.sockets.containsKey("gina"));

        ConversationActivity withHal = conversation("hal");
        final ListView messages = (ListView) withHal.findViewById(R.id.listView);
        type(withHal, R.id.editTextMessage, "hello hal");
        withHal.findViewById(R.id.buttonSend).performClick();
        JSONObject received = new JSONObject(waitFor(() -> hal.poll()));
        assertEquals("gina", received.getString("from"));
        assertEquals("hello hal", received.getString("text"));
        // One socket for gina despite two start commands.
        assertEquals(1, StubServer.sockets.get("gina").size());

        halSocket.sendText("{\"to\":\"gina\",\"text\":\"hi gina\"}", true);
        waitFor(() -> messages.getAdapter().getCount() == 2);
        // Rows show sender and text: the sent message first, then the reply routed by its to
        // field.
        assertEquals("gina: hello hal", messages.getAdapter().getItem(0));
        assertEquals("hal: hi gina", messages.getAdapter().getItem(1));
    }

    @Test
    public void messageToAnAbsentUserArrivesWhenTheyConnect() throws Exception {
        MainActivity main = signUp("ivy").get();
        StubServer.melonTokens.put("jack-token", "jack");
        client("chatsocket?token=jack-token", new LinkedBlockingQueue<>())
                .sendText("{\"to\":\"ivy\",\"text\":\"while you were away\"}", true);
        // ivy has no chat socket yet, so the server holds the message under her name.
        waitFor(() -> StubServer.pending.containsKey("ivy"));

        startService(main);
        final ListView messages = (ListView) conversation("jack").findViewById(R.id.listView);
        // The held message is sent as soon as ivy's socket opens.
        waitFor(() -> messages.getAdapter().getCount() == 1);
        assertEquals("jack: while you were away", messages.getAdapter().getItem(0));
    }

    @Test
    public void roomMessagesGoBothWays() throws Exception {
        MainActivity main = signUp("kim").get();
        startService(main);
        BlockingQueue<String> member = new LinkedBlockingQueue<>();
        WebSocket other = client("cayirsocket?room=" + SimpleConstants.CAYIR_ROOM, member);
        waitFor(() -> StubServer.sockets.get("room:" + SimpleConstants.CAYIR_ROOM).size() == 2);

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.sendBroadcast(new Intent(SimpleConstants.CAYIR_MESSAGE_TO_SERVER).putExtra("text", "hello room"));
        // The room relays the raw text unchanged to every other member.
        assertEquals("hello room", waitFor(() -> member.poll()));

        final List<String> received = new ArrayList<>();
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("text"));
            }
        }, new IntentFilter(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT));
        // Sent after the receiver is registered, so the relayed text reaches it as a broadcast to
        // the client.
        other.sendText("hi kim", true);
        waitFor(() -> received.contains("hi kim"));
    }
}

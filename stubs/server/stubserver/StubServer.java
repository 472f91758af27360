// Stand-in server (stubs/): the accounts server, the dating API, the profile photos and the messaging sockets, in memory.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

public class StubServer extends NanoWSD {

    static final String API = "/api/1/simple_european/";
    static final String IMAGES = "/apps/simple_european/images/";
    static final int PAGE = 10;
    static final String[] PROFILE_FIELDS = {"bio", "gender", "looking_for_male", "looking_for_female", "place",
            "looking_for_age_start", "looking_for_age_end", "birth_date", "gcm_reg_id"};
    static final String[][] PLACES = {{"1", "Amsterdam"}, {"2", "Berlin"}, {"3", "Paris"}, {"4", "Rome"}};

    static final List<StubServer> running = new ArrayList<>();

    public static final Map<String, String> passwords = new HashMap<>();
    public static final Map<String, String> melonTokens = new HashMap<>();
    public static final Map<String, String> simpleTokens = new HashMap<>();
    public static final Map<String, String> gcmIds = new HashMap<>();
    public static final Map<String, JSONObject> profiles = new LinkedHashMap<>();
    public static final List<String[]> favorites = new ArrayList<>();
    public static final List<String[]> feedback = new ArrayList<>();
    public static final Map<String, List<JSONObject>> notifications = new HashMap<>();
    public static final Map<String, byte[]> photos = new HashMap<>();
    public static final Map<String, List<Socket>> sockets = new HashMap<>();
    public static final Map<String, List<String>> pending = new HashMap<>();

    StubServer(int port) {
        super(port);
    }

    // All over https: accounts, messaging and photos on 443, the dating API on 8081
    public static synchronized void startAll() throws Exception {
        for (Map<?, ?> m : new Map[]{passwords, melonTokens, simpleTokens, gcmIds, profiles, notifications,
                photos, sockets, pending}) {
            m.clear();
        }
        favorites.clear();
        feedback.clear();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLServerSocketFactory sslServerSocketFactory = NanoHTTPD.makeSSLSocketFactory(keyStore, keyManagerFactory);
        for (int port : new int[]{8081, 443}) {
            StubServer server = new StubServer(port);
            server.makeSecure(sslServerSocketFactory, null);
            server.start(0, true);
            running.add(server);
        }
    }

    public static synchronized void stopAll() {
        for (StubServer server : running) {
            server.stop();
        }
        running.clear();
    }

    public static void main(String[] args) throws Exception {
        startAll();
        Thread.currentThread().join();
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        try {
            Map<String, String> p = new HashMap<>();
            String contentType = session.getHeaders().getOrDefault("content-type", "");
            if (contentType.startsWith("multipart/form-data")) {
                p = multipart(session, contentType.substring(contentType.indexOf("boundary=") + 9));
            } else if (session.getMethod() == Method.POST) {
                session.parseBody(new HashMap<>());
                p = session.getParms();
            }
            String uri = session.getUri();
            if (uri.startsWith(IMAGES)) {
                String name = uri.substring(uri.lastIndexOf('/') + 1).replaceFirst("\\.jpg$", "");
                byte[] photo = photos.get(name);
                return photo == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
                        : newFixedLengthResponse(Response.Status.OK, "image/jpeg",
                        new java.io.ByteArrayInputStream(photo), photo.length);
            }
            Object answer;
            synchronized (StubServer.class) {
                answer = answer(uri, p);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    // Each part of a multipart body by its name, its bytes kept as ISO-8859-1 text
    static Map<String, String> multipart(IHTTPSession session, String boundary) throws IOException {
        byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
        new DataInputStream(session.getInputStream()).readFully(body);
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd > 0 && name.find() && name.start() < headerEnd) {
                parts.put(name.group(1), part.substring(headerEnd + 4, part.length() - 2));
            }
        }
        return parts;
    }

    static Object answer(String uri, Map<String, String> p) throws Exception {
        String username = p.get("username");
        if (uri.equals("/api/1/create_user")) {
            if (username == null || username.isEmpty() || passwords.containsKey(username)) {
                return error("username_not_available");
            }
            passwords.put(username, p.get("password"));
            return newToken(melonTokens, username);
        }
        if (uri.equals("/api/1/get_user_token")) {
            if (username == null || !passwords.containsKey(username)
                    || !passwords.get(username).equals(p.get("password"))) {
                return error("wrong_username_or_password");
            }
            return newToken(melonTokens, username);
        }
        if (uri.equals("/api/1/update_gcm_id_with_namespace")) {
            String user = melonTokens.get(p.get("token"));
            if (user == null) {
                return error("invalid_token");
            }
            gcmIds.put(user + "/" + p.get("namespace"), p.get("gcm_reg_id"));
            return success(true);
        }
        if (!uri.startsWith(API)) {
            return error("not_found");
        }
        String call = uri.substring(API.length());
        String user = simpleTokens.get(p.get("token"));
        List<JSONObject> list = new ArrayList<>();

        if (call.startsWith("get_profile_info/")) {
            JSONObject profile = profiles.get(call.substring("get_profile_info/".length()));
            return profile == null ? error("no_such_user") : view(profile, "profile/");
        } else if (call.equals("get_places")) {
            JSONArray places = new JSONArray();
            for (String[] place : PLACES) {
                places.put(new JSONObject().put("Code", place[0]).put("Name", place[1]));
            }
            return places;
        } else if (call.equals("melon_signin")) {
            String melonUser = melonTokens.get(p.get("melon_token"));
            if (melonUser == null) {
                return error("invalid_token");
            }
            if (!profiles.containsKey(melonUser)) {
                profiles.put(melonUser, new JSONObject().put("username", melonUser));
            }
            return newToken(simpleTokens, melonUser);
        } else if (call.equals("latest_profiles")) {
            list.addAll(profiles.values());
            Collections.reverse(list);
            return page(list, p);
        } else if (call.equals("search_profiles")) {
            for (JSONObject profile : profiles.values()) {
                if (matches(profile, p)) {
                    list.add(0, profile);
                }
            }
            return page(list, p);
        } else if (call.equals("search_profile_with_username")) {
            for (JSONObject profile : profiles.values()) {
                if (profile.getString("username").toLowerCase().contains(username.toLowerCase())) {
                    list.add(profile);
                }
            }
            return page(list, null);
        }

        if (user == null) {
            return error("invalid_token");
        }
        JSONObject me = profiles.get(user);
        String other = p.get("favorited_username");
        String[] favorite = {user, other};

        if (call.equals("profile_update") || call.equals("update_last_seen")) {
            for (String field : PROFILE_FIELDS) {
                if (p.containsKey(field)) {
                    me.put(field, p.get(field));
                }
            }
            if (call.equals("update_last_seen")) {
                me.put("last_seen", now());
            }
            return success(true);
        } else if (call.equals("profile_photo_update")) {
            if (!p.containsKey("photo")) {
                return error("no_photo");
            }
            photos.put(user, p.get("photo").getBytes(StandardCharsets.ISO_8859_1));
            return success(true);
        } else if (call.equals("favorite_add")) {
            if (!profiles.containsKey(other) || indexOf(favorite) >= 0) {
                return success(false);
            }
            favorites.add(favorite);
            notifications.computeIfAbsent(other, k -> new ArrayList<>()).add(0, new JSONObject()
                    .put("text", user + " added you to favorites").put("click_type", "profile")
                    .put("click_value", user).put("created_at", now()));
            return success(true);
        } else if (call.equals("favorite_delete")) {
            int index = indexOf(favorite);
            if (index >= 0) {
                favorites.remove(index);
            }
            return success(index >= 0);
        } else if (call.equals("is_favorited")) {
            return new JSONObject().put("is_favorited", indexOf(favorite) >= 0);
        } else if (call.equals("favorite_list") || call.equals("favorited_me_list")) {
            boolean mine = call.equals("favorite_list");
            for (String[] f : favorites) {
                if (f[mine ? 0 : 1].equals(user)) {
                    list.add(profiles.get(f[mine ? 1 : 0]));
                }
            }
            return page(list, null);
        } else if (call.equals("notification_list")) {
            return new JSONArray(notifications.getOrDefault(user, list));
        } else if (call.equals("feedback_add")) {
            String text = p.get("text");
            if (text == null || text.trim().isEmpty()) {
                return success(false);
            }
            feedback.add(new String[]{user, text});
            return success(true);
        }
        return error("not_found");
    }

    // What search_profiles was asked: each criterion that was posted must hold
    static boolean matches(JSONObject profile, Map<String, String> p) {
        String birthDate = profile.optString("birth_date", "");
        for (String key : new String[]{"gender", "place", "looking_for_male", "looking_for_female"}) {
            if (p.containsKey(key) && !p.get(key).equals(profile.optString(key))) {
                return false;
            }
        }
        if (p.containsKey("birth_date_start") && (birthDate.isEmpty() || birthDate.compareTo(p.get("birth_date_start")) < 0)) {
            return false;
        }
        if (p.containsKey("birth_date_end") && (birthDate.isEmpty() || birthDate.compareTo(p.get("birth_date_end")) > 0)) {
            return false;
        }
        if (p.containsKey("looking_for_age")) {
            int age = Integer.parseInt(p.get("looking_for_age"));
            return profile.has("looking_for_age_start") && profile.has("looking_for_age_end")
                    && Integer.parseInt(profile.optString("looking_for_age_start")) <= age
                    && age <= Integer.parseInt(profile.optString("looking_for_age_end"));
        }
        return true;
    }

    static JSONArray page(List<JSONObject> list, Map<String, String> p) throws JSONException {
        int offset = p != null && p.containsKey("offset") ? Integer.parseInt(p.get("offset")) : 0;
        int end = p == null ? list.size() : Math.min(list.size(), offset + PAGE);
        JSONArray array = new JSONArray();
        for (int i = offset; i < end; i++) {
            array.put(view(list.get(i), "profile_50/"));
        }
        return array;
    }

    // A profile as the app sees it: the place by its name, the photo by its URL
    static JSONObject view(JSONObject profile, String photoFolder) throws JSONException {
        String username = profile.getString("username");
        String place = "";
        for (String[] p : PLACES) {
            if (p[0].equals(profile.optString("place"))) {
                place = p[1];
            }
        }
        return new JSONObject().put("username", username).put("bio", profile.optString("bio"))
                .put("gender", profile.optString("gender")).put("birth_date", profile.optString("birth_date"))
                .put("place", place).put("photo", photos.containsKey(username)
                        ? "https://media-bucket.example" + IMAGES + photoFolder + username + ".jpg" : "");
    }

    static int indexOf(String[] favorite) {
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i)[0].equals(favorite[0]) && favorites.get(i)[1].equals(favorite[1])) {
                return i;
            }
        }
        return -1;
    }

    static JSONObject newToken(Map<String, String> tokens, String username) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return new JSONObject().put("token", token);
    }

    static JSONObject error(String error) throws JSONException {
        return new JSONObject().put("error", error);
    }

    static JSONObject success(boolean success) throws JSONException {
        return new JSONObject().put("success", success);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Socket(handshake);
    }

    // /chatsocket?token=: messages routed to the named user, kept while they are away;
    // /cayirsocket?room=: messages relayed to the others in the room
    static class Socket extends WebSocket {
        final String key;
        final boolean chat;

        Socket(IHTTPSession handshake) {
            super(handshake);
            chat = handshake.getUri().equals("/chatsocket");
            String user = melonTokens.get(handshake.getParms().get("token"));
            key = chat ? user : "room:" + handshake.getParms().get("room");
        }

        @Override
        protected void onOpen() {
            synchronized (StubServer.class) {
                if (key == null) {
                    return;
                }
                sockets.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
                List<String> waiting = pending.remove(key);
                if (waiting != null) {
                    for (String message : waiting) {
                        deliver(this, message);
                    }
                }
            }
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            synchronized (StubServer.class) {
                if (key != null) {
                    sockets.get(key).remove(this);
                }
            }
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            synchronized (StubServer.class) {
                try {
                    if (!chat) {
                        for (Socket socket : sockets.get(key)) {
                            if (socket != this) {
                                deliver(socket, frame.getTextPayload());
                            }
                        }
                        return;
                    }
                    JSONObject in = new JSONObject(frame.getTextPayload());
                    String to = in.getString("to");
                    String out = new JSONObject().put("from", key).put("text", in.getString("text"))
                            .put("uuid", in.optString("uuid")).toString();
                    List<Socket> targets = sockets.getOrDefault(to, new ArrayList<>());
                    if (targets.isEmpty()) {
                        pending.computeIfAbsent(to, k -> new ArrayList<>()).add(out);
                    }
                    for (Socket socket : targets) {
                        deliver(socket, out);
                    }
                } catch (JSONException e) {
                    deliver(this, "{\"error\":\"bad_message\"}");
                }
            }
        }

        static void deliver(Socket socket, String message) {
            try {
                socket.send(message);
            } catch (IOException e) {
                socket.onException(e);
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
        }
    }
}

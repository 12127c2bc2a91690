package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The backend stand-in's state, in memory: the seed data and what the requests have made of it. */
public final class State {
    /** How long a token given at login or registration stays valid. */
    public static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 60 * 60 * 1000;

    public final JsonObject seed;
    /** The users (in the app's Profile.User shape), by id. */
    public final Map<Long, JsonObject> users = new LinkedHashMap<>();
    /** The users' passwords, by user id. */
    public final Map<Long, String> passwords = new LinkedHashMap<>();
    /** The bearer tokens given out, each to a user until a time. */
    public final Map<String, Token> tokens = new LinkedHashMap<>();
    /** The mails the server has sent (verify, password reset, ...), oldest first. */
    public final List<Mail> outbox = new ArrayList<>();
    /** The images the requests uploaded, by their path on this server (/HOST/images/NAME; ImageRoutes serves them). */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    private long nextId = 1000;

    State(JsonObject seed) {
        this.seed = seed;
    }

    /** A fresh id for anything the requests create. */
    public synchronized long nextId() {
        return nextId++;
    }

    /** Keeps an uploaded image under the host that took it; its link, on the origin the request reached. */
    public synchronized String keepImage(BackendServer.Request request, String host, byte[] image, String extension) {
        String path = "/" + host + "/images/" + nextId() + extension;
        images.put(path, image);
        return request.origin + path;
    }

    /** One list of the seed (e.g. "organisations"), or an empty one. */
    public JsonArray seedList(String name) {
        JsonElement list = seed.get(name);
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    /** The seed organisation with this id, or null. */
    public JsonObject organisation(long id) {
        for (JsonElement organisation : seedList("organisations")) {
            if (organisation.getAsJsonObject().get("id").getAsLong() == id) return organisation.getAsJsonObject();
        }
        return null;
    }

    /** The user that a bearer token stands for, or null when the token is unknown or expired. */
    public synchronized JsonObject userOf(String token) {
        Token held = token == null ? null : tokens.get(token);
        if (held == null || held.expiresAt < System.currentTimeMillis()) return null;
        return users.get(held.userId);
    }

    public static final class Token {
        public final long userId;
        public long expiresAt;

        Token(long userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    public static final class Mail {
        public final String to;
        public final String kind;
        public final String code;

        Mail(String to, String kind, String code) {
            this.to = to;
            this.kind = kind;
            this.code = code;
        }
    }
}

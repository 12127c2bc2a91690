package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app server's side of push notifications: the Beams auth endpoint
 * (GET api/beams/token/{user_id}, PusherAuthenticator's token URL), which gives the logged-in user,
 * and only that user, a Beams token: a JSON web token (HS256, signed with this server's key) whose
 * subject is the user id and which expires after a day. A missing or foreign bearer gets 401.
 * And the private channels' auth (POST api/broadcasting/auth, PusherChannelManager's authorizer): the
 * bearer's own channel {@code private-user.{id}} is signed for the socket as Pusher Channels checks it
 * ({@code APP_KEY:hex(HMAC-SHA256(secret, "socket_id:channel_name"))}); another channel gets 403, a
 * missing bearer 401.
 */
final class PushRoutes implements BackendServer.Routes {
    private static final long DAY_SECONDS = 24 * 60 * 60;
    /** The Channels app key the app is built with (a placeholder, as in PusherChannelManager). */
    private static final String APP_KEY = "YOUR_PUSHER_APP_KEY";
    private State state;
    private byte[] key;
    private byte[] channelsSecret;

    @Override
    public void register(BackendServer.Router router, State state) {
        this.state = state;
        key = new byte[32];
        new SecureRandom().nextBytes(key);
        channelsSecret = new byte[32];
        new SecureRandom().nextBytes(channelsSecret);
        router.on("GET", AccountRoutes.API, "/api/beams/token/{user_id}", this::beamsToken);
        router.on("POST", AccountRoutes.API, "/api/broadcasting/auth", this::channelAuth);
    }

    private Response channelAuth(Request request) {
        JsonObject user = state.userOf(request.bearer());
        if (user == null) {
            return Response.error(401, Response.INVALID_USER_TOKEN);
        }
        String channel = request.field("channel_name");
        String socketId = request.field("socket_id");
        if (socketId == null || !("private-user." + user.get("id").getAsString()).equals(channel)) {
            return Response.error(403, Response.PERMISSION_DENIED);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : sign(channelsSecret, socketId + ":" + channel)) {
            hex.append(String.format("%02x", b));
        }
        JsonObject body = new JsonObject();
        body.addProperty("auth", APP_KEY + ":" + hex);
        return Response.json(200, body);
    }

    private Response beamsToken(Request request) {
        JsonObject user = state.userOf(request.bearer());
        if (user == null || !user.get("id").getAsString().equals(request.params.get("user_id"))) {
            return Response.error(401, Response.INVALID_USER_TOKEN);
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", user.get("id").getAsString());
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + DAY_SECONDS);
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject body = new JsonObject();
        body.addProperty("token", unsigned + "." + base64(sign(key, unsigned)));
        return Response.json(200, body);
    }

    private static byte[] sign(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}

package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's notification preferences (host sst.service.example, the app's NotificationPrefsService):
 * the push types of seed/preferences.json, each on or off as the seed has it until the user sets it.
 * Answers in the app's ResponseData shape around NotificationPrefsResponse.
 */
final class PreferenceRoutes implements BackendServer.Routes {
    private State state;
    private JsonArray defaults;
    /** Per user id: push type -> enabled, as the user set it. */
    private final Map<Long, Map<String, Boolean>> push = new HashMap<>();

    @Override
    public void register(BackendServer.Router router, State state) {
        this.state = state;
        try (InputStream in = PreferenceRoutes.class.getResourceAsStream("/seed/preferences.json")) {
            defaults = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("push");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        router.on("GET", AccountRoutes.SST, "/api/notification-preference", r -> withUser(r, this::preferences));
        router.on("PUT", AccountRoutes.SST, "/api/notification-preference/push", r -> withUser(r, user -> setPush(r, user)));
    }

    private Response preferences(JsonObject user) {
        Map<String, Boolean> set = push.getOrDefault(user.get("id").getAsLong(), Map.of());
        JsonArray list = new JsonArray();
        for (JsonElement element : defaults) {
            String type = element.getAsJsonObject().get("type").getAsString();
            JsonObject entry = new JsonObject();
            entry.addProperty("type", type);
            entry.addProperty("enabled", set.getOrDefault(type, element.getAsJsonObject().get("enabled").getAsBoolean()));
            entry.addProperty("channel", "push");
            list.add(entry);
        }
        JsonObject preferences = new JsonObject();
        preferences.add("email", new JsonArray());
        preferences.add("push", list);
        JsonObject data = new JsonObject();
        data.add("preferences", preferences);
        return Response.ok(data);
    }

    /** One push type on or off (the app sends a PushNotification); only the seed's types are known. */
    private Response setPush(Request request, JsonObject user) {
        JsonObject body = request.json();
        String type = body.has("type") ? body.get("type").getAsString() : "";
        boolean known = false;
        for (JsonElement element : defaults) known |= element.getAsJsonObject().get("type").getAsString().equals(type);
        if (!known || !body.has("enabled")) return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
        push.computeIfAbsent(user.get("id").getAsLong(), k -> new HashMap<>()).put(type, body.get("enabled").getAsBoolean());
        return Response.ok(new JsonObject());
    }

    private Response withUser(Request request, java.util.function.Function<JsonObject, Response> handler) {
        JsonObject user = state.userOf(request.bearer());
        if (user == null) return Response.error(401, Response.INVALID_USER_TOKEN);
        synchronized (state) {
            return handler.apply(user);
        }
    }
}

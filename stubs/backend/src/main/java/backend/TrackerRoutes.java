package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The tracker SDK's batch endpoint (host tracker.solvaren.example): POST /api/event_batches with a
 * bearer device token and a batch {id, createdAt, currentTimestamp, events[]}. It keeps every batch
 * it accepts, per server, in arrival order.
 */
public final class TrackerRoutes implements BackendServer.Routes {
    static final String HOST = "tracker.solvaren.example";

    private static final Map<State, List<JsonObject>> BATCHES = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    public void register(BackendServer.Router router, State state) {
        List<JsonObject> kept = Collections.synchronizedList(new ArrayList<>());
        BATCHES.put(state, kept);
        router.on("POST", HOST, "/api/event_batches", request -> {
            String token = request.bearer();
            if (token == null || token.isEmpty()) {
                return BackendServer.Response.text(401, "device token missing");
            }
            JsonElement body;
            try {
                body = JsonParser.parseString(request.body);
            } catch (RuntimeException e) {
                return BackendServer.Response.text(400, "body is not JSON");
            }
            if (!body.isJsonObject() || !body.getAsJsonObject().has("id")
                    || !body.getAsJsonObject().has("events") || !body.getAsJsonObject().get("events").isJsonArray()) {
                return BackendServer.Response.text(422, "id and events[] are required");
            }
            JsonObject batch = body.getAsJsonObject().deepCopy();
            batch.addProperty("deviceToken", token);
            kept.add(batch);
            return BackendServer.Response.json(201, null);
        });
    }

    /** The batches the server of this state has accepted. */
    public static List<JsonObject> batches(State state) {
        List<JsonObject> kept = BATCHES.get(state);
        return kept == null ? Collections.emptyList() : new ArrayList<>(kept);
    }

    /** All events of those batches, in order. */
    public static List<JsonObject> events(State state) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject batch : batches(state)) {
            JsonArray array = batch.getAsJsonArray("events");
            for (JsonElement event : array) events.add(event.getAsJsonObject());
        }
        return events;
    }
}

package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's tracking-source and motion-tracker endpoints (host activity.service.example,
 * the app's ITrackingApi): each user's source per trackable activity (MANUAL until activated), the
 * activation and deactivation of a source, and the tracker credentials (user id and device token) that
 * the app hands the tracker SDK. Answers are in the app's ResponseData shape around TrackingStatus lists.
 */
final class SolvaRenRoutes implements BackendServer.Routes {
    static final String HOST = "activity.service.example";
    /** TransactionType codes of the trackable activities: airplane, car, public transport, cycling, walking. */
    private static final int[] TRACKABLE = {5, 6, 3, 2, 10};
    private static final int MANUAL = 1;
    private static final int FITBIT = 3;
    private static final int WALKING = 10;

    private State state;
    /** Per user: activity code -> source code (absent: MANUAL). */
    private final Map<Long, Map<Integer, Integer>> sources = new HashMap<>();
    /** Per user: the tracker device token given out. */
    private final Map<Long, String> deviceTokens = new HashMap<>();

    @Override
    public void register(BackendServer.Router router, State state) {
        this.state = state;
        sources.clear();
        deviceTokens.clear();
        router.on("GET", HOST, "/api/tracking-source/list/", r -> withUser(r, (user, s) -> Response.ok(list(user, s))));
        router.on("POST", HOST, "/api/tracking-source/activate-source/", r -> withUser(r, (user, s) -> {
            JsonObject data = r.json().getAsJsonObject("data");
            if (data == null || !data.has("activity_id") || !data.has("source_id")) {
                return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            }
            s.put(data.get("activity_id").getAsInt(), data.get("source_id").getAsInt());
            return Response.ok(list(user, s));
        }));
        router.on("POST", HOST, "/api/tracking-source/deactivate-source/", r -> withUser(r, (user, s) -> {
            JsonObject data = r.json().getAsJsonObject("data");
            if (data == null || !data.has("activity_id")) return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            s.remove(data.get("activity_id").getAsInt());
            return Response.ok(list(user, s));
        }));
        // More tab: Fitbit's tokens (ITrackingApi.authenticateFitbit) make Fitbit the user's walking source.
        router.on("POST", HOST, "/api/fitbit/authenticate/", r -> withUser(r, (user, s) -> {
            JsonObject data = r.json().getAsJsonObject("data");
            if (data == null || !data.has("access_token") || !data.has("fitbit_user_id")) {
                return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            }
            s.put(WALKING, FITBIT);
            JsonObject connected = new JsonObject();
            connected.add("user", new JsonObject());
            connected.add("list", list(user, s));
            return Response.ok(connected);
        }));
        router.on("POST", HOST, "/api/motion-tag/authenticate/", r -> withUser(r, (user, s) -> {
            long id = user.get("id").getAsLong();
            JsonObject data = new JsonObject();
            data.addProperty("access_token", deviceTokens.computeIfAbsent(id, k -> UUID.randomUUID().toString()));
            data.addProperty("motion_tag_user_id", "u" + id);
            return Response.ok(data);
        }));
    }

    private JsonArray list(JsonObject user, Map<Integer, Integer> userSources) {
        JsonArray list = new JsonArray();
        String now = Instant.now().toString();
        for (int activity : TRACKABLE) {
            JsonObject status = new JsonObject();
            status.addProperty("user_id", user.get("id").getAsLong());
            status.addProperty("source_id", userSources.getOrDefault(activity, MANUAL));
            status.addProperty("activity_id", activity);
            status.addProperty("created_at", now);
            status.addProperty("updated_at", now);
            list.add(status);
        }
        return list;
    }

    private Response withUser(Request request, Handler handler) {
        JsonObject user = state.userOf(request.bearer());
        if (user == null) return Response.error(401, Response.INVALID_USER_TOKEN);
        synchronized (state) {
            return handler.handle(user, sources.computeIfAbsent(user.get("id").getAsLong(), k -> new LinkedHashMap<>()));
        }
    }

    private interface Handler {
        Response handle(JsonObject user, Map<Integer, Integer> sources);
    }
}

package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's tracking-source and motion-tracker endpoints (host activity.service.example,
 * the app's ITrackingApi): each user's source per trackable activity (MANUAL until activated), the
 * activation and deactivation of a source, the wearables' connections (Fitbit, Misfit, Garmin, Runtastic)
 * and disconnections, and the tracker credentials (user id and device token) that
 * the app hands the tracker SDK. Answers are in the app's ResponseData shape around TrackingStatus lists.
 */
final class SolvaRenRoutes implements BackendServer.Routes {
    static final String HOST = "activity.service.example";
    /** TransactionType codes of the trackable activities: airplane, car, public transport, cycling, walking. */
    private static final int[] TRACKABLE = {5, 6, 3, 2, 10};
    private static final int MANUAL = 1;
    private static final int FITBIT = 3;
    private static final int MISFIT = 6;
    private static final int GARMIN = 8;
    private static final int RUNTASTIC = 12;
    private static final int WALKING = 10;

    private State state;
    /** Per user: activity code -> source code (absent: MANUAL). */
    private final Map<Long, Map<Integer, Integer>> sources = new HashMap<>();
    /** Per user: the tracker device token given out. */
    private final Map<Long, String> deviceTokens = new HashMap<>();
    /** Per user: the Garmin account connected (its access token), until no activity has Garmin as source. */
    private final Map<Long, String> garminAccounts = new HashMap<>();

    @Override
    public void register(BackendServer.Router router, State state) {
        this.state = state;
        sources.clear();
        deviceTokens.clear();
        garminAccounts.clear();
        router.on("GET", HOST, "/api/tracking-source/list/", r -> withUser(r, (user, s) -> Response.ok(list(user, s))));
        router.on("POST", HOST, "/api/tracking-source/activate-source/", r -> withUser(r, (user, s) -> {
            JsonObject data = r.json().getAsJsonObject("data");
            if (data == null || !data.has("activity_id") || !data.has("source_id")) {
                return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            }
            if (data.get("source_id").getAsInt() == GARMIN && !garminAccounts.containsKey(user.get("id").getAsLong())) {
                return Response.error(422, Response.INVALID_REQUEST_PARAMETERS); // Garmin needs its account connected first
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
            return Response.ok(connected(user, s));
        }));
        // More tab: the wearables. Misfit's token makes Misfit the walking source; Garmin's tokens connect
        // the account, whose activities the app then activates; Runtastic's code takes the activities
        // named. A disconnect gives the activities back to MANUAL ({"disconnect": true, "list": ...}).
        router.on("POST", HOST, "/api/misfit/authenticate/", r -> withUser(r, (user, s) -> {
            JsonObject data = r.json().getAsJsonObject("data");
            if (data == null || !data.has("access_token")) return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            s.put(WALKING, MISFIT);
            return Response.ok(connected(user, s));
        }));
        router.on("POST", HOST, "/api/garmin/authenticate/", r -> withUser(r, (user, s) -> {
            JsonObject data = r.json().getAsJsonObject("data");
            if (data == null || !data.has("access_token") || !data.has("access_token_secret")) {
                return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            }
            garminAccounts.put(user.get("id").getAsLong(), data.get("access_token").getAsString());
            return Response.ok(connected(user, s));
        }));
        router.on("POST", HOST, "/api/runtastic/authenticate/", r -> withUser(r, (user, s) -> {
            JsonObject body = r.json();
            if (!body.has("code") || body.get("code").getAsString().isEmpty() || !body.has("activity_types")) {
                return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            }
            for (JsonElement activity : body.getAsJsonArray("activity_types")) s.put(activity.getAsInt(), RUNTASTIC);
            return Response.ok(connected(user, s));
        }));
        router.on("GET", HOST, "/api/fitbit/disconnect/", r -> withUser(r, (user, s) -> disconnect(user, s, FITBIT, null)));
        router.on("GET", HOST, "/api/misfit/disconnect/", r -> withUser(r, (user, s) -> disconnect(user, s, MISFIT, null)));
        router.on("POST", HOST, "/api/garmin/disconnect/", r -> withUser(r, (user, s) -> {
            JsonObject data = r.json().getAsJsonObject("data");
            if (data == null || !data.has("activity_id")) return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            return disconnect(user, s, GARMIN, data.get("activity_id").getAsInt());
        }));
        router.on("POST", HOST, "/api/runtastic/disconnect/", r -> withUser(r, (user, s) -> {
            JsonObject data = r.json().getAsJsonObject("data");
            if (data == null || !data.has("activity_types")) return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            return disconnect(user, s, RUNTASTIC, data.get("activity_types").getAsInt());
        }));
        router.on("POST", HOST, "/api/motion-tag/authenticate/", r -> withUser(r, (user, s) -> {
            long id = user.get("id").getAsLong();
            JsonObject data = new JsonObject();
            data.addProperty("access_token", deviceTokens.computeIfAbsent(id, k -> UUID.randomUUID().toString()));
            data.addProperty("motion_tag_user_id", "u" + id);
            return Response.ok(data);
        }));
    }

    private JsonObject connected(JsonObject user, Map<Integer, Integer> userSources) {
        JsonObject connected = new JsonObject();
        connected.add("user", new JsonObject());
        connected.add("list", list(user, userSources));
        return connected;
    }

    /** The source's activities (or the one named) back to MANUAL; Garmin's account goes with its last activity. */
    private Response disconnect(JsonObject user, Map<Integer, Integer> userSources, int source, Integer activity) {
        userSources.entrySet().removeIf(e -> e.getValue() == source && (activity == null || e.getKey().equals(activity)));
        if (!userSources.containsValue(GARMIN)) garminAccounts.remove(user.get("id").getAsLong());
        JsonObject answer = new JsonObject();
        answer.addProperty("disconnect", true);
        answer.add("list", list(user, userSources));
        return Response.ok(answer);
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

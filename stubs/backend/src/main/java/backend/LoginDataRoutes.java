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
import java.util.function.Function;

/**
 * What the app reads right after a login, before it moves on (LoginPresenter.loadUserData): the
 * user's mobility settings and the car's fuel types (MobilitySettingsService; seed.json "fuel_types"),
 * tracking sources (ITrackingApi list) and the
 * activity info of the user's organisation (ActivityInfoApi), seeded from seed/login.json, and the
 * team types of the user's organisation (seed.json "team_types") with the user's teams
 * (IOrganisationApi: join, leave; the teams of a user of the same organisation), which start from the
 * seed's "team_members" (by e-mail). The profile itself (user/me on the sst host) is AccountRoutes'.
 */
final class LoginDataRoutes implements BackendServer.Routes {
    static final String ACTIVITY = "activity.service.example";

    private State state;
    private JsonArray activityInfo;
    /** Per user id: the mobility settings saved (one per activity type) and the tracking sources on. */
    private final Map<Long, JsonArray> mobilitySettings = new HashMap<>();
    final Map<Long, JsonArray> trackingSources = new HashMap<>();
    /** Each server's UserTeams joined, per user id (ChallengesRoutes ranks the teams from them). */
    private static final Map<State, Map<Long, JsonArray>> USER_TEAMS =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    @Override
    public void register(BackendServer.Router router, State state) {
        this.state = state;
        USER_TEAMS.put(state, new HashMap<>());
        try (InputStream in = LoginDataRoutes.class.getResourceAsStream("/seed/login.json")) {
            activityInfo = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("activity_info");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // MobilitySettingsService names its paths from the root ("/api/mobility-setting"): a bare list.
        router.on("GET", ACTIVITY, "/api/mobility-setting", r -> withUser(r, user ->
                Response.json(200, mobilitySettings.getOrDefault(id(user), new JsonArray()))));
        router.on("POST", ACTIVITY, "/api/mobility-setting", r -> withUser(r, user -> saveMobility(r, user)));
        // More tab: the car's fuel types (seed.json "fuel_types"), a bare list like the settings.
        router.on("GET", ACTIVITY, "/api/fuel-type", r -> withUser(r, user -> Response.json(200, state.seedList("fuel_types"))));
        router.on("GET", ACTIVITY, "/api/tracking-source/list/", r -> withUser(r, user ->
                Response.ok(trackingSources.getOrDefault(id(user), new JsonArray()))));
        router.on("GET", AccountRoutes.SST, "/api/activity/info/", r -> withUser(r, this::activityInfo));
        // onboarding: the teams API is also read on the sst host (TeamsService, ChallengeSettingsActivity's stores).
        for (String host : new String[] {AccountRoutes.API, AccountRoutes.SST}) {
        router.on("GET", host, "/api/team-types/teams/", r -> withUser(r, this::teamTypes));
        router.on("GET", host, "/api/user/{id}/teams", r -> withUser(r, user -> userTeams(r, user)));
        }
        router.on("POST", AccountRoutes.API, "/api/team/{id}/join", r -> withUser(r, user -> joinTeam(r, user)));
        router.on("POST", AccountRoutes.API, "/api/team/{id}/leave", r -> withUser(r, user -> leaveTeam(r, user)));
    }

    /** The seed's activity info, for the user's organisation. */
    private Response activityInfo(JsonObject user) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : activityInfo) {
            JsonObject info = element.getAsJsonObject().deepCopy();
            info.add("organisation_id", user.get("organisation_id"));
            answer.add(info);
        }
        return Response.ok(answer);
    }

    private Response teamTypes(JsonObject user) {
        JsonArray answer = new JsonArray();
        for (JsonElement type : state.seedList("team_types")) {
            if (type.getAsJsonObject().get("organisation_id").equals(user.get("organisation_id"))) answer.add(type);
        }
        return Response.ok(answer);
    }

    /** The teams of the user asked for, who must be of the asking user's organisation. */
    private Response userTeams(Request request, JsonObject user) {
        JsonObject other = state.users.get(Long.parseLong(request.params.get("id")));
        if (other == null || !other.get("organisation_id").equals(user.get("organisation_id"))) {
            return Response.error(403, Response.PERMISSION_DENIED);
        }
        return Response.ok(teamsOf(state, other));
    }

    /** The UserTeams of a user, at first the seed's "team_members" entries of the user's e-mail. */
    static JsonArray teamsOf(State state, JsonObject user) {
        return USER_TEAMS.get(state).computeIfAbsent(id(user), k -> {
            JsonArray joined = new JsonArray();
            for (JsonElement member : state.seedList("team_members")) {
                if (!member.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())) continue;
                for (JsonElement type : state.seedList("team_types")) {
                    for (JsonElement team : type.getAsJsonObject().getAsJsonArray("teams")) {
                        if (team.getAsJsonObject().get("id").equals(member.getAsJsonObject().get("team_id"))) {
                            joined.add(userTeam(user, type.getAsJsonObject(), team.getAsJsonObject()));
                        }
                    }
                }
            }
            return joined;
        });
    }

    private static JsonObject userTeam(JsonObject user, JsonObject teamType, JsonObject team) {
        JsonObject userTeam = new JsonObject();
        userTeam.add("user_id", user.get("id"));
        userTeam.add("team_id", team.get("id"));
        userTeam.add("team_type_id", teamType.get("id"));
        userTeam.add("team", team);
        return userTeam;
    }

    /** Leaves a team the user is in; answers the UserTeam left. */
    private Response leaveTeam(Request request, JsonObject user) {
        JsonArray joined = teamsOf(state, user);
        for (int i = 0; i < joined.size(); i++) {
            if (joined.get(i).getAsJsonObject().get("team_id").getAsString().equals(request.params.get("id"))) {
                return Response.ok(joined.remove(i));
            }
        }
        return Response.error(404, Response.RESOURCE_NOT_FOUND);
    }

    /** Joins a team of one of the organisation's team types; one team per type. */
    private Response joinTeam(Request request, JsonObject user) {
        for (JsonElement type : state.seedList("team_types")) {
            JsonObject teamType = type.getAsJsonObject();
            if (!teamType.get("organisation_id").equals(user.get("organisation_id"))) continue;
            for (JsonElement team : teamType.getAsJsonArray("teams")) {
                if (!team.getAsJsonObject().get("id").getAsString().equals(request.params.get("id"))) continue;
                JsonArray joined = teamsOf(state, user);
                for (int i = joined.size() - 1; i >= 0; i--) {
                    if (joined.get(i).getAsJsonObject().get("team_type_id").equals(teamType.get("id"))) joined.remove(i);
                }
                JsonObject userTeam = userTeam(user, teamType, team.getAsJsonObject());
                joined.add(userTeam);
                return Response.ok(userTeam);
            }
        }
        return Response.error(404, Response.RESOURCE_NOT_FOUND);
    }

    /**
     * Saves one setting (the app sends MobilitySettings with the fields it changes): the fields sent go
     * into the user's setting of that activity type (made on the first save). A fuel type brings its
     * seed entry and the emissions per km it gives (kg: consumption per 100 km times the fuel's CO2 per
     * unit); pooling switched off drops the pooling values.
     */
    private Response saveMobility(Request request, JsonObject user) {
        JsonObject sent = request.json();
        if (!sent.has("activity_type_id")) {
            return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
        }
        JsonObject fuelType = null;
        for (JsonElement type : state.seedList("fuel_types")) {
            if (type.getAsJsonObject().get("id").equals(sent.get("fuel_type_id"))) fuelType = type.getAsJsonObject();
        }
        if (sent.has("fuel_type_id") && (fuelType == null || !sent.has("fuel_consumption"))) {
            return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
        }
        JsonArray settings = mobilitySettings.computeIfAbsent(id(user), k -> new JsonArray());
        JsonObject setting = null;
        for (JsonElement saved : settings) {
            if (saved.getAsJsonObject().get("activity_type_id").equals(sent.get("activity_type_id"))) {
                setting = saved.getAsJsonObject();
            }
        }
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("id", state.nextId());
            setting.add("user_id", user.get("id"));
            settings.add(setting);
        }
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("user_id")) setting.add(field.getKey(), field.getValue());
        }
        if (fuelType != null) {
            setting.add("fuel_type", fuelType);
            setting.addProperty("co2_emissions", setting.get("fuel_consumption").getAsDouble()
                    * fuelType.get("co2_emissions").getAsDouble() / 100);
        }
        if (sent.has("pooling_enabled") && !sent.get("pooling_enabled").getAsBoolean()) {
            setting.remove("pooling_quantity");
            setting.remove("pooling_percentage");
        }
        return Response.json(200, setting);
    }

    private Response withUser(Request request, Function<JsonObject, Response> handler) {
        JsonObject user = state.userOf(request.bearer());
        if (user == null) return Response.error(401, Response.INVALID_USER_TOKEN);
        synchronized (state) {
            return handler.apply(user);
        }
    }

    private static long id(JsonObject user) {
        return user.get("id").getAsLong();
    }
}

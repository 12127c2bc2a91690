package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * Challenges, teams and leaderboards. The seed's challenges give their period in days from the day
 * the server starts ("start_days", "end_days"), so one runs today and one has ended. Every board sums
 * the stored activities (StatisticsRoutes' list) of the users of the challenge's organisation inside
 * its period and of its sources, and ranks them by the challenge's measure (type 1: CO2 balance, 2:
 * distance, 3: coins), best first; teams sum their members (LoginDataRoutes' teams):
 * <ul>
 * <li>each challenge of statistics/challenges gets the user's and the organisation's figures ("user",
 * "organisation") and its boards ("leaderboards": the top users and the user's own entry, and per
 * team type its teams with their users);</li>
 * <li>activity statistics/challenges/{id}/users, .../team-types/{tt}/teams, .../teams/{team}/users:
 * a page of those boards (StatsWebApi);</li>
 * <li>api challenge/join/ (a passphrase moves the user to its organisation; a company e-mail is kept
 * unconfirmed and a confirmation mail sent) and challenge/leave/ (back to the global organisation,
 * out of its teams) (IOrganisationApi).</li>
 * </ul>
 */
final class ChallengesRoutes implements BackendServer.Routes {
    static final String ACTIVITY = "activity.service.example";
    /** How many users a challenge's boards list before the user's own entry. */
    private static final int TOP = 3;

    @Override
    public void register(BackendServer.Router router, State state) {
        LocalDate today = LocalDate.now();
        for (JsonElement element : state.seedList("challenges")) {
            JsonObject challenge = element.getAsJsonObject();
            if (challenge.has("start_days")) {
                challenge.addProperty("start_date", today.plusDays(challenge.remove("start_days").getAsLong()).toString());
                challenge.addProperty("end_date", today.plusDays(challenge.remove("end_days").getAsLong()).toString());
            }
        }
        String base = "/api/statistics/challenges/{id}";
        router.on("GET", ACTIVITY, base + "/users", r -> withChallenge(state, r, (user, challenge) ->
                page(r, users(state, challenge, null))));
        router.on("GET", ACTIVITY, base + "/team-types/{tt}/teams", r -> withChallenge(state, r, (user, challenge) ->
                page(r, teams(state, challenge, user, r.params.get("tt")))));
        router.on("GET", ACTIVITY, base + "/teams/{team}/users", r -> withChallenge(state, r, (user, challenge) ->
                page(r, users(state, challenge, Long.parseLong(r.params.get("team"))))));
        router.on("POST", AccountRoutes.API, "/api/challenge/join/", r -> withUser(state, r, user -> join(state, r, user)));
        router.on("POST", AccountRoutes.API, "/api/challenge/leave/", r -> withUser(state, r, user -> leave(state, user)));
    }

    /** Adds the user's and the organisation's figures and the boards to a challenge of the list. */
    static void addResults(State state, JsonObject user, JsonObject entry) {
        synchronized (state) {
            JsonObject users = board(users(state, entry, null), user);
            JsonArray teamTypes = new JsonArray();
            for (JsonElement type : state.seedList("team_types")) {
                JsonObject teamType = type.getAsJsonObject();
                if (!teamType.get("organisation_id").equals(entry.get("organisation_id"))) continue;
                List<JsonObject> teams = teams(state, entry, user, teamType.get("id").getAsString());
                JsonObject statistics = figures(teams);
                statistics.add("id", teamType.get("id"));
                statistics.add("name", teamType.get("name"));
                statistics.addProperty("users", members(state, entry, null, teamType.get("id").getAsLong()).size());
                JsonArray array = new JsonArray();
                teams.forEach(array::add);
                statistics.add("teams", array);
                teamTypes.add(statistics);
            }
            JsonObject leaderboards = new JsonObject();
            leaderboards.add("users", users);
            leaderboards.add("team_types", teamTypes);
            entry.add("leaderboards", leaderboards);
            entry.add("user", inChallenge(activities(state, entry, user)));
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject member : organisationUsers(state, entry)) all.addAll(activities(state, entry, member));
            entry.add("organisation", inChallenge(all));
        }
    }

    /** The users of the challenge's organisation (of one team, if given) with their figures, ranked. */
    private static List<JsonObject> users(State state, JsonObject challenge, Long teamId) {
        List<JsonObject> competitors = new ArrayList<>();
        for (JsonObject user : teamId == null ? organisationUsers(state, challenge) : members(state, challenge, teamId, null)) {
            JsonObject competitor = figures(activities(state, challenge, user));
            for (String field : new String[]{"id", "firstname", "lastname", "image", "visible"}) {
                if (user.has(field)) competitor.add(field, user.get(field));
            }
            JsonObject settings = new JsonObject();
            settings.add("about", user.get("public_profile_visible"));
            settings.add("results", user.get("visible"));
            competitor.add("settings", settings);
            competitor.addProperty("enabled", true);
            competitors.add(competitor);
        }
        return rank(challenge, competitors);
    }

    /** The teams of a team type of the challenge's organisation, ranked, each with its users' board. */
    private static List<JsonObject> teams(State state, JsonObject challenge, JsonObject user, String teamTypeId) {
        List<JsonObject> teams = new ArrayList<>();
        for (JsonElement type : state.seedList("team_types")) {
            JsonObject teamType = type.getAsJsonObject();
            if (!teamType.get("id").getAsString().equals(teamTypeId)
                    || !teamType.get("organisation_id").equals(challenge.get("organisation_id"))) continue;
            for (JsonElement element : teamType.getAsJsonArray("teams")) {
                JsonObject team = element.getAsJsonObject();
                List<JsonObject> members = users(state, challenge, team.get("id").getAsLong());
                JsonObject statistics = figures(members);
                statistics.add("id", team.get("id"));
                statistics.add("name", team.get("name"));
                statistics.add("users", board(members, user));
                statistics.addProperty("average_meters", members.isEmpty() ? 0 : statistics.get("meters").getAsDouble() / members.size());
                statistics.addProperty("average_co2_balance", members.isEmpty() ? 0 : statistics.get("co2_balance").getAsDouble() / members.size());
                teams.add(statistics);
            }
        }
        return rank(challenge, teams);
    }

    /** Sorts by the challenge's measure, best first, and numbers the places. */
    private static List<JsonObject> rank(JsonObject challenge, List<JsonObject> entries) {
        int type = challenge.has("type") ? challenge.get("type").getAsInt() : 1;
        String measure = type == 2 ? "meters" : type == 3 ? "recoins_earned" : "co2_balance";
        entries.sort(Comparator.comparingDouble((JsonObject e) -> -e.get(measure).getAsDouble())
                .thenComparingLong(e -> e.get("id").getAsLong()));
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).addProperty("position", i + 1);
            entries.get(i).addProperty("total", entries.size());
        }
        return entries;
    }

    /** The sums of the activities (or of entries already summed): CO2 in kg, distance in km, coins. */
    private static JsonObject figures(List<JsonObject> list) {
        double avoided = 0, emitted = 0, km = 0, coins = 0;
        for (JsonObject item : list) {
            boolean activity = item.has("quantity");
            avoided += item.get("co2_avoided").getAsDouble();
            emitted += item.get("co2_emissions").getAsDouble();
            km += activity ? item.get("quantity").getAsDouble() / 1000 : item.get("meters").getAsDouble();
            coins += item.get(activity ? "recoins" : "recoins_earned").getAsDouble();
        }
        JsonObject figures = new JsonObject();
        figures.addProperty("co2_avoided", avoided);
        figures.addProperty("co2_emissions", emitted);
        figures.addProperty("co2_balance", avoided - emitted);
        figures.addProperty("meters", km);
        figures.addProperty("recoins_earned", coins);
        figures.addProperty("recoins_spent", 0.0);
        return figures;
    }

    /** InChallengeStatistics: the figures and a summary per transaction type. */
    private static JsonObject inChallenge(List<JsonObject> activities) {
        JsonObject statistics = figures(activities);
        statistics.add("summary", StatisticsRoutes.summaries(activities));
        return statistics;
    }

    /** The user's activities inside the challenge's period and of its sources. */
    private static List<JsonObject> activities(State state, JsonObject challenge, JsonObject user) {
        String start = challenge.get("start_date").getAsString(), end = challenge.get("end_date").getAsString();
        JsonArray sources = challenge.has("challenge_sources") ? challenge.getAsJsonArray("challenge_sources") : null;
        List<JsonObject> inside = new ArrayList<>();
        for (JsonObject activity : StatisticsRoutes.ACTIVITIES.get(state)) {
            String date = activity.get("date").getAsString();
            if (activity.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())
                    && date.compareTo(start) >= 0 && date.compareTo(end) <= 0
                    && (sources == null || sources.contains(activity.get("transaction_type_id")))) {
                inside.add(activity);
            }
        }
        return inside;
    }

    private static List<JsonObject> organisationUsers(State state, JsonObject challenge) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : state.users.values()) {
            if (user.get("organisation_id").equals(challenge.get("organisation_id"))) users.add(user);
        }
        return users;
    }

    /** The organisation's users in a team (teamId) or in any team of a team type (teamTypeId). */
    private static List<JsonObject> members(State state, JsonObject challenge, Long teamId, Long teamTypeId) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject user : organisationUsers(state, challenge)) {
            for (JsonElement userTeam : LoginDataRoutes.teamsOf(state, user)) {
                JsonObject joined = userTeam.getAsJsonObject();
                if (teamId != null ? joined.get("team_id").getAsLong() == teamId
                        : joined.get("team_type_id").getAsLong() == teamTypeId) {
                    members.add(user);
                    break;
                }
            }
        }
        return members;
    }

    /** A Ranking: the top entries and, if ranked, the user's own. */
    private static JsonObject board(List<JsonObject> ranked, JsonObject user) {
        JsonArray top = new JsonArray();
        ranked.stream().limit(TOP).forEach(top::add);
        JsonObject board = new JsonObject();
        board.add("top", top);
        ranked.stream().filter(c -> c.get("id").equals(user.get("id"))).findFirst().ifPresent(me -> board.add("me", me));
        return board;
    }

    /** One page (query page, limit) of a board in the ResponseData shape, with next_page_url. */
    private static Response page(Request request, List<JsonObject> ranked) {
        int page = Math.max(1, Integer.parseInt(request.query.getOrDefault("page", "1")));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "30"));
        JsonArray data = new JsonArray();
        ranked.stream().skip((long) (page - 1) * limit).limit(limit).forEach(data::add);
        JsonObject body = JsonParser.parseString(Response.ok(data).body).getAsJsonObject();
        body.addProperty("next_page_url", page * limit < ranked.size() ? "?page=" + (page + 1) : null);
        return Response.json(200, body);
    }

    /** Joins by a passphrase (moves the user to its organisation) or a company e-mail (to confirm). */
    private static Response join(State state, Request request, JsonObject user) {
        String passphrase = request.field("passphrase"), email = request.field("organisation_email");
        for (JsonElement element : state.seedList("organisations")) {
            JsonObject organisation = element.getAsJsonObject();
            if (passphrase != null && organisation.has("passphrase") && !organisation.get("passphrase").isJsonNull()
                    && passphrase.equals(organisation.get("passphrase").getAsString())) {
                user.add("organisation_id", organisation.get("id"));
                return Response.ok(new JsonObject());
            }
            if (email != null && organisation.has("regex")) {
                for (JsonElement regex : organisation.getAsJsonArray("regex")) {
                    if (!email.matches(regex.getAsString())) continue;
                    user.addProperty("company_email", email);
                    user.addProperty("company_email_verified", false);
                    state.outbox.add(new State.Mail(email, "organisation-confirm", UUID.randomUUID().toString()));
                    return Response.ok(new JsonObject());
                }
            }
        }
        return Response.error(422, AccountRoutes.INVALID_PASSPHRASE);
    }

    /** Leaves the organisation's challenge: the user goes to the global organisation, out of its teams. */
    private static Response leave(State state, JsonObject user) {
        for (JsonElement element : state.seedList("organisations")) {
            JsonObject organisation = element.getAsJsonObject();
            if (organisation.has("is_global") && organisation.get("is_global").getAsBoolean()) {
                user.add("organisation_id", organisation.get("id"));
            }
        }
        JsonArray teams = LoginDataRoutes.teamsOf(state, user);
        while (teams.size() > 0) teams.remove(0);
        return Response.ok(new JsonObject());
    }

    private interface ChallengeHandler {
        Response handle(JsonObject user, JsonObject challenge);
    }

    /** For a path naming a challenge of the user's organisation. */
    private static Response withChallenge(State state, Request request, ChallengeHandler handler) {
        return withUser(state, request, user -> {
            for (JsonElement element : state.seedList("challenges")) {
                JsonObject challenge = element.getAsJsonObject();
                if (challenge.get("id").getAsString().equals(request.params.get("id"))
                        && challenge.get("organisation_id").equals(user.get("organisation_id"))) {
                    return handler.handle(user, challenge);
                }
            }
            return Response.error(404, Response.RESOURCE_NOT_FOUND);
        });
    }

    private static Response withUser(State state, Request request, Function<JsonObject, Response> handler) {
        JsonObject user = state.userOf(request.bearer());
        if (user == null) return Response.error(401, Response.INVALID_USER_TOKEN);
        synchronized (state) {
            return handler.apply(user);
        }
    }
}

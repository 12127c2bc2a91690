/*
 * Serves three GET routes on the activity host. Each registration loads its own activity list from
 * the statistics.json resource, turns every relative "date_days" into an ISO date counted from
 * that day, and keeps the list in ACTIVITIES under its State. Every route first needs a bearer
 * token that State.userOf accepts, or it answers 401. User and organisation statistics pick
 * activities by case-insensitive email match and add withFigures: summaries by transaction_type_id
 * and entries by the date's first four characters, both in ascending order; "meters" is the
 * quantity sum divided by 1000 and recoins_spent is always 0.0. Challenges lists the caller's
 * organisation's seed challenges, latest start_date first, paged by page and limit (defaults 1 and
 * 10).
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A user's statistics (the app's StatsWebApi, host activity.service.example): GET
 * /api/statistics/users/{user_id} answers the UserStatistics shape, summed from the activities that
 * seed/statistics.json records for the user's email: a summary per transaction type and one entry per
 * year (CO2 in kg, distances in km, as the app's adapters read them). GET
 * /api/statistics/organisations/{organisation_id} sums the activities of the organisation's users the same way.
 */
final class StatisticsRoutes implements BackendServer.Routes {
    static final String ACTIVITY = "activity.service.example";
    /** Each server's activity list, which ActivitiesRoutes lists and adds to. */
    static final Map<State, List<JsonObject>> ACTIVITIES = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    @Override
    public void register(BackendServer.Router router, State state) {
        // Each server gets its own list: this instance serves every server started in the JVM.
        List<JsonObject> activities = new ArrayList<>();
        try (InputStream in = StatisticsRoutes.class.getResourceAsStream("/seed/statistics.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement activity : seed.getAsJsonArray("activities")) activities.add(activity.getAsJsonObject());
            // "date_days": a date in days from the day the server starts (the challenges' activities).
            for (JsonObject activity : activities) {
                if (activity.has("date_days")) activity.addProperty("date", java.time.LocalDate.now().plusDays(activity.remove("date_days").getAsLong()).toString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ACTIVITIES.put(state, activities);
        router.on("GET", ACTIVITY, "/api/statistics/users/{user_id}", request -> userStatistics(state, activities, request));
        router.on("GET", ACTIVITY, "/api/statistics/organisations/{organisation_id}", request -> organisationStatistics(state, activities, request));
        router.on("GET", ACTIVITY, "/api/statistics/challenges", request -> challenges(state, request));
    }

    private static Response userStatistics(State state, List<JsonObject> activities, Request request) {
        if (state.userOf(request.bearer()) == null) return Response.error(401, Response.INVALID_USER_TOKEN);
        JsonObject user;
        synchronized (state) {
            user = state.users.get(Long.parseLong(request.params.get("user_id")));
        }
        if (user == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject activity : activities) {
            if (activity.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())) own.add(activity);
        }
        JsonObject statistics = new JsonObject();
        for (String field : new String[]{"id", "organisation_id", "firstname", "lastname", "email", "verified",
                "is_admin", "visible", "image", "background_image", "created_at", "about"}) {
            if (user.has(field)) statistics.add(field, user.get(field));
        }
        JsonObject settings = new JsonObject();
        settings.add("about", user.get("public_profile_visible"));
        settings.add("results", user.get("visible"));
        statistics.add("settings", settings);
        return Response.json(200, withFigures(statistics, own));
    }

    /**
     * An organisation's statistics (OrganisationStatistics): the same figures, summed from the
     * activities of the organisation's users.
     */
    private static Response organisationStatistics(State state, List<JsonObject> activities, Request request) {
        if (state.userOf(request.bearer()) == null) return Response.error(401, Response.INVALID_USER_TOKEN);
        JsonObject organisation = state.organisation(Long.parseLong(request.params.get("organisation_id")));
        if (organisation == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
        java.util.Set<String> members = new java.util.HashSet<>();
        synchronized (state) {
            for (JsonObject user : state.users.values()) {
                if (user.get("organisation_id").getAsLong() == organisation.get("id").getAsLong()) {
                    members.add(user.get("email").getAsString().toLowerCase());
                }
            }
        }
        List<JsonObject> theirs = new ArrayList<>();
        for (JsonObject activity : activities) {
            if (members.contains(activity.get("email").getAsString().toLowerCase())) theirs.add(activity);
        }
        JsonObject statistics = new JsonObject();
        for (String field : new String[]{"id", "name", "display_name", "logo", "is_global"}) {
            statistics.add(field, organisation.get(field));
        }
        statistics.addProperty("users", members.size());
        return Response.json(200, withFigures(statistics, theirs));
    }

    /** Adds the summary per transaction type and the entry per year of these activities. */
    private static JsonObject withFigures(JsonObject statistics, List<JsonObject> own) {
        statistics.add("summary", summaries(own));
        Map<String, List<JsonObject>> byYear = new TreeMap<>();
        for (JsonObject activity : own) {
            byYear.computeIfAbsent(activity.get("date").getAsString().substring(0, 4), y -> new ArrayList<>()).add(activity);
        }
        JsonArray years = new JsonArray();
        byYear.forEach((year, list) -> {
            JsonObject entry = totals(list);
            entry.addProperty("year", year);
            entry.addProperty("meters", sum(list, "quantity") / 1000);
            entry.add("summary", summaries(list));
            years.add(entry);
        });
        statistics.add("years", years);
        return statistics;
    }

    /**
     * The challenges of the user's organisation (seed "challenges"), newest start first, a page of
     * `limit` at a time; "current" marks the one whose period holds today; each with its results
     * (ChallengesRoutes).
     */
    private static Response challenges(State state, Request request) {
        JsonObject user = state.userOf(request.bearer());
        if (user == null) return Response.error(401, Response.INVALID_USER_TOKEN);
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement element : state.seedList("challenges")) {
            JsonObject challenge = element.getAsJsonObject();
            if (challenge.get("organisation_id").getAsLong() == user.get("organisation_id").getAsLong()) own.add(challenge);
        }
        own.sort((a, b) -> b.get("start_date").getAsString().compareTo(a.get("start_date").getAsString()));
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "10"));
        String today = java.time.LocalDate.now().toString();
        JsonArray data = new JsonArray();
        for (JsonObject challenge : own.subList(Math.min(own.size(), (page - 1) * limit), Math.min(own.size(), page * limit))) {
            JsonObject entry = challenge.deepCopy();
            entry.addProperty("current", challenge.get("start_date").getAsString().compareTo(today) <= 0
                    && challenge.get("end_date").getAsString().compareTo(today) >= 0);
            ChallengesRoutes.addResults(state, user, entry);
            data.add(entry);
        }
        JsonObject body = JsonParser.parseString(Response.ok(data).body).getAsJsonObject();
        body.addProperty("next_page_url", page * limit < own.size() ? "statistics/challenges?page=" + (page + 1) : null);
        return Response.json(200, body);
    }

    /** One summary per transaction type, in code order. */
    static JsonArray summaries(List<JsonObject> list) {
        Map<Integer, List<JsonObject>> byType = new TreeMap<>();
        for (JsonObject activity : list) {
            byType.computeIfAbsent(activity.get("transaction_type_id").getAsInt(), t -> new ArrayList<>()).add(activity);
        }
        JsonArray summaries = new JsonArray();
        byType.forEach((type, activities) -> {
            JsonObject summary = totals(activities);
            summary.addProperty("transaction_type_id", type);
            summary.addProperty("quantity", sum(activities, "quantity"));
            summary.addProperty("count", activities.size());
            summaries.add(summary);
        });
        return summaries;
    }

    private static JsonObject totals(List<JsonObject> list) {
        JsonObject totals = new JsonObject();
        totals.addProperty("co2_avoided", sum(list, "co2_avoided"));
        totals.addProperty("co2_emissions", sum(list, "co2_emissions"));
        totals.addProperty("recoins_earned", sum(list, "recoins"));
        totals.addProperty("recoins_spent", 0.0);
        return totals;
    }

    private static double sum(List<JsonObject> list, String field) {
        double sum = 0;
        for (JsonObject activity : list) sum += activity.get(field).getAsDouble();
        return sum;
    }
}

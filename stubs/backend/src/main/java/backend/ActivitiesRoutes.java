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
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * Stand-in for the activity history and the journeys the motion tracker detected (host
 * activity.service.example): the activity list is the one seed/statistics.json gives StatisticsRoutes
 * (so the statistics sum what the list shows), paged by month (TransactionApi: summary per month,
 * transactions of a range); the journeys still needing a type come from seed/activities.json, dated
 * hours before the server started (ITrackingApi journeys list/total/coordinates/define/delete, the
 * auto-define setting); a defined journey and a manual entry (activity/create/) become activities,
 * their CO2 and coins computed per kilometre from the seed's factors; what each booking earns is
 * credited to the user's recoins.
 */
final class ActivitiesRoutes implements BackendServer.Routes {
    static final String HOST = "activity.service.example";
    /** ApiError code: the auto-define setting needs the open journeys defined first. */
    static final int DEFINE_JOURNEYS_FIRST = 2150;
    /** ApiError codes of custom activities: unknown, disabled, timeframe used up (daily + timeframe - 1), category's day used up. */
    static final int ENTRY_NONEXISTENT = 2140, ENTRY_NOT_ENABLED = 2141, ENTRY_TIMEFRAME_DAILY = 2142,
            ENTRY_CATEGORY_DAILY_MAXIMUM = 2146;
    /** TrackingSource MANUAL and TransactionType CUSTOM_ACTIVITY. */
    static final int MANUAL = 1, CUSTOM_ACTIVITY = 25;

    private State state;
    private JsonObject factors;
    private final List<JsonObject> journeys = new ArrayList<>();
    /** Per user id: whether journeys are defined with their best guess automatically. */
    private final Map<Long, Boolean> autoDefine = new TreeMap<>();

    @Override
    public void register(BackendServer.Router router, State state) {
        this.state = state;
        // AREAS holds one instance for every server started: each start begins from the seed again.
        journeys.clear();
        autoDefine.clear();
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        try (InputStream in = ActivitiesRoutes.class.getResourceAsStream("/seed/activities.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            factors = seed.getAsJsonObject("per_km");
            for (JsonElement element : seed.getAsJsonArray("journeys")) {
                JsonObject journey = element.getAsJsonObject().deepCopy();
                Instant start = now.minus(journey.remove("hours_ago").getAsLong(), ChronoUnit.HOURS);
                journey.addProperty("id", state.nextId());
                journey.addProperty("start_time", start.toString());
                journey.addProperty("end_time", start.plus(journey.remove("minutes").getAsLong(), ChronoUnit.MINUTES).toString());
                journeys.add(journey);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        router.on("GET", HOST, "/api/statistics/users/{user_id}/summary", r -> ownUser(r, this::summary));
        router.on("GET", HOST, "/api/statistics/users/{user_id}/transactions", r -> ownUser(r, this::transactions));
        router.on("GET", HOST, "/api/motion-tag/journeys/list/{limit}/{offset}/", r -> withUser(r, this::listJourneys));
        router.on("GET", HOST, "/api/motion-tag/journeys/total", r -> withUser(r, (u, q) -> Response.ok(
                new com.google.gson.JsonPrimitive(openJourneys(u).size()))));
        router.on("GET", HOST, "/api/motion-tag/journey/{id}/coordinates/", r -> withUser(r, this::coordinates));
        router.on("POST", HOST, "/api/motion-tag/journeys/define", r -> withUser(r, this::define));
        router.on("POST", HOST, "/api/motion-tag/journeys/delete", r -> withUser(r, this::delete));
        router.on("GET", HOST, "/api/motion-tag/settings/list", r -> withUser(r, (u, q) -> settings(u)));
        router.on("POST", HOST, "/api/motion-tag/settings", r -> withUser(r, this::saveSettings));
        router.on("POST", HOST, "/api/activity/create/", r -> withUser(r, this::create));
    }

    private List<JsonObject> activities() {
        return StatisticsRoutes.ACTIVITIES.get(state);
    }

    /**
     * The user's activities from the day start_time to the day end_time, both included (the app reads
     * back "from the earliest submitted date up to today"), of the types asked for.
     */
    private List<JsonObject> range(JsonObject user, Request request) {
        String from = request.query.getOrDefault("start_time", "0000-01-01");
        String to = request.query.getOrDefault("end_time", "9999-12-31");
        Set<Integer> types = new HashSet<>();
        for (String code : request.query.getOrDefault("transaction_types", "").split(",")) {
            if (!code.isEmpty()) types.add(Integer.parseInt(code));
        }
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject activity : activities()) {
            String date = activity.get("date").getAsString();
            if (!activity.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())) continue;
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
            if (!types.isEmpty() && !types.contains(activity.get("transaction_type_id").getAsInt())) continue;
            own.add(activity);
        }
        own.sort((a, b) -> startTime(b).compareTo(startTime(a)));
        return own;
    }

    private Response summary(JsonObject user, Request request) {
        Map<String, List<JsonObject>> byMonth = new TreeMap<>();
        for (JsonObject activity : range(user, request)) {
            byMonth.computeIfAbsent(activity.get("date").getAsString().substring(0, 7), m -> new ArrayList<>()).add(activity);
        }
        JsonArray months = new JsonArray();
        byMonth.forEach((month, list) -> {
            JsonObject summary = new JsonObject();
            summary.addProperty("month", month);
            summary.addProperty("co2_avoided", sum(list, "co2_avoided"));
            summary.addProperty("co2_emissions", sum(list, "co2_emissions"));
            summary.addProperty("recoins_earned", sum(list, "recoins"));
            summary.addProperty("meters", (long) sum(list, "quantity"));
            summary.addProperty("total", list.size());
            months.add(summary);
        });
        return Response.ok(months);
    }

    private Response transactions(JsonObject user, Request request) {
        JsonArray list = new JsonArray();
        for (JsonObject activity : range(user, request)) list.add(transaction(user, activity));
        return Response.ok(list);
    }

    /** An activity in the app's Transaction shape (distances of the entity in km, CO2 in kg; the entity keeps the source and the amount, e.g. a step-counter day's steps, which the step history reads back). */
    private JsonObject transaction(JsonObject user, JsonObject activity) {
        synchronized (state) {
            if (!activity.has("id")) activity.addProperty("id", state.nextId());
        }
        JsonObject entity = new JsonObject();
        entity.add("id", activity.get("id"));
        entity.addProperty("start_time", startTime(activity));
        if (activity.has("custom_activity_id")) {
            entity.add("amount", activity.get("amount"));
            entity.add("custom_activity", customActivity(activity.get("custom_activity_id").getAsLong()));
        } else {
            entity.addProperty("distance", activity.get("quantity").getAsDouble() / 1000);
            if (activity.has("amount")) entity.add("amount", activity.get("amount"));
        }
        if (activity.has("source_id")) entity.add("source_id", activity.get("source_id"));
        JsonObject transaction = new JsonObject();
        transaction.add("id", activity.get("id"));
        transaction.add("entity_id", activity.get("id"));
        transaction.add("user_id", user.get("id"));
        transaction.add("transaction_type_id", activity.get("transaction_type_id"));
        transaction.addProperty("quantity", activity.get("quantity").getAsInt());
        transaction.add("recoins_earned", activity.get("recoins"));
        transaction.add("co2_avoided", activity.get("co2_avoided"));
        transaction.add("co2_emissions", activity.get("co2_emissions"));
        transaction.addProperty("start_time", startTime(activity));
        if (activity.has("duration")) transaction.add("duration", activity.get("duration"));
        transaction.add("entity", entity);
        return transaction;
    }

    /** The booked custom activity in the transaction entity's CustomActivity shape (numbers there are whole), with its category. */
    private JsonObject customActivity(long id) {
        JsonObject[] found = CustomActivityRoutes.find(state, id, null);
        JsonObject custom = new JsonObject();
        custom.addProperty("id", id);
        if (found == null) return custom;
        for (String field : new String[]{"name", "featured", "order"}) {
            if (found[1].has(field)) custom.add(field, found[1].get(field));
        }
        custom.add("category_id", found[0].get("id"));
        JsonObject category = CustomActivityRoutes.category(found[0]);
        category.remove("enabled");
        category.remove("default");
        custom.add("category", category);
        return custom;
    }

    private static String startTime(JsonObject activity) {
        return activity.has("start_time") ? activity.get("start_time").getAsString()
                : activity.get("date").getAsString() + "T12:00:00Z";
    }

    private List<JsonObject> openJourneys(JsonObject user) {
        List<JsonObject> open = new ArrayList<>();
        synchronized (journeys) {
            for (JsonObject journey : journeys) {
                if (journey.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())) open.add(journey);
            }
        }
        return open;
    }

    private JsonObject journey(JsonObject user, long id) {
        for (JsonObject journey : openJourneys(user)) {
            if (journey.get("id").getAsLong() == id) return journey;
        }
        return null;
    }

    private Response listJourneys(JsonObject user, Request request) {
        List<JsonObject> open = openJourneys(user);
        int offset = Integer.parseInt(request.params.get("offset"));
        int limit = Integer.parseInt(request.params.get("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(open.size(), offset + limit); i++) {
            JsonObject journey = open.get(i);
            JsonObject out = new JsonObject();
            out.add("id", journey.get("id"));
            out.add("user_id", user.get("id"));
            out.add("best_guess", journey.get("best_guess"));
            out.add("activities", journey.get("activities"));
            out.add("start_time", journey.get("start_time"));
            out.add("end_time", journey.get("end_time"));
            out.add("distance", journey.get("km"));
            page.add(out);
        }
        return Response.ok(page);
    }

    private Response coordinates(JsonObject user, Request request) {
        JsonObject journey = journey(user, Long.parseLong(request.params.get("id")));
        return journey == null ? Response.error(404, Response.RESOURCE_NOT_FOUND) : Response.ok(journey.get("coordinates"));
    }

    /** {"data": {"list": [...]}}: the list of a request body, or null. */
    private static JsonArray list(Request request) {
        JsonElement data = request.json().get("data");
        if (data == null || !data.isJsonObject() || !data.getAsJsonObject().has("list")) return null;
        return data.getAsJsonObject().getAsJsonArray("list");
    }

    private Response define(JsonObject user, Request request) {
        JsonArray list = list(request);
        if (list == null) return Response.error(400, Response.INVALID_REQUEST_PARAMETERS);
        JsonArray created = new JsonArray();
        for (JsonElement element : list) {
            JsonObject definition = element.getAsJsonObject();
            JsonObject journey = journey(user, definition.get("id").getAsLong());
            int type = definition.get("activity_id").getAsInt();
            if (journey == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
            if (!factors.has(String.valueOf(type))) return Response.error(400, Response.INVALID_REQUEST_PARAMETERS);
            synchronized (journeys) {
                journeys.remove(journey);
            }
            long seconds = Instant.parse(journey.get("end_time").getAsString()).getEpochSecond()
                    - Instant.parse(journey.get("start_time").getAsString()).getEpochSecond();
            created.add(record(user, type, (int) Math.round(journey.get("km").getAsDouble() * 1000),
                    journey.get("start_time").getAsString(), journey.get("end_time").getAsString(), seconds, 2, false, null));
        }
        return Response.ok(created);
    }

    private Response delete(JsonObject user, Request request) {
        JsonArray list = list(request);
        if (list == null) return Response.error(400, Response.INVALID_REQUEST_PARAMETERS);
        for (JsonElement id : list) {
            JsonObject journey = journey(user, id.getAsLong());
            if (journey == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
            synchronized (journeys) {
                journeys.remove(journey);
            }
        }
        return Response.ok(new JsonArray());
    }

    private Response settings(JsonObject user) {
        JsonObject settings = new JsonObject();
        settings.addProperty("define", autoDefine.getOrDefault(user.get("id").getAsLong(), false));
        return Response.ok(settings);
    }

    /** Turning automatic definition on needs every open journey defined first. */
    private Response saveSettings(JsonObject user, Request request) {
        JsonElement data = request.json().get("data");
        if (data == null || !data.isJsonObject() || !data.getAsJsonObject().has("define")) {
            return Response.error(400, Response.INVALID_REQUEST_PARAMETERS);
        }
        boolean define = data.getAsJsonObject().get("define").getAsBoolean();
        if (define && !openJourneys(user).isEmpty()) return Response.error(400, DEFINE_JOURNEYS_FIRST);
        autoDefine.put(user.get("id").getAsLong(), define);
        return settings(user);
    }

    /**
     * activity/create/: each list item becomes an activity. Mobility entries (custom_activity false)
     * carry activity_id (a type with a per-km factor), distance in metres, source_id and a start_time
     * or only a timestamp (Unix seconds: a tracker's day, e.g. the step counter's or Google Fit's); an
     * entry of a tracker (source other than manual) with only a timestamp or with start_time equal to
     * end_time is that day's total and replaces what the same source booked for the type that day.
     * Custom activities (custom_activity true) name the activity by activity_id or its QR code
     * (activity_token) and are booked `amount` times, within their timeframe's max_quantity and their
     * category's max_daily_quantity.
     */
    private Response create(JsonObject user, Request request) {
        JsonArray list = list(request);
        if (list == null) return Response.error(400, Response.INVALID_REQUEST_PARAMETERS);
        JsonObject data = request.json().getAsJsonObject("data");
        if (data.has("custom_activity") && data.get("custom_activity").getAsBoolean()) return createCustom(user, list);
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            if (!item.has("activity_id") || !item.has("distance") || !(item.has("start_time") || item.has("timestamp"))
                    || !factors.has(item.get("activity_id").getAsString())) {
                return Response.error(400, Response.INVALID_REQUEST_PARAMETERS);
            }
        }
        JsonArray created = new JsonArray();
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            String start = item.has("start_time") ? item.get("start_time").getAsString()
                    : Instant.ofEpochSecond(item.get("timestamp").getAsLong()).toString();
            String end = item.has("end_time") ? item.get("end_time").getAsString() : null;
            int source = item.has("source_id") ? item.get("source_id").getAsInt() : MANUAL;
            boolean dayTotal = source != MANUAL && (!item.has("start_time") || start.equals(end));
            created.add(record(user, item.get("activity_id").getAsInt(), item.get("distance").getAsInt(), start, end,
                    item.has("duration") ? item.get("duration").getAsLong() : 0, source, dayTotal, item.get("amount")));
        }
        return Response.ok(created);
    }

    /** Custom activities, in the CreateCustomActivityResponse shape. */
    private Response createCustom(JsonObject user, JsonArray list) {
        JsonArray created = new JsonArray();
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            JsonObject[] found = CustomActivityRoutes.find(state, item.has("activity_id") ? item.get("activity_id").getAsLong() : null,
                    item.has("activity_token") ? item.get("activity_token").getAsString() : null);
            if (found == null) return Response.error(422, ENTRY_NONEXISTENT);
            JsonObject category = found[0], spec = found[1];
            if (!enabled(category) || !enabled(spec)) return Response.error(422, ENTRY_NOT_ENABLED);
            int amount = item.has("amount") ? item.get("amount").getAsInt() : 1;
            int max = spec.has("max_quantity") ? spec.get("max_quantity").getAsInt() : 0;
            if (max > 0 && CustomActivityRoutes.bookedInTimeframe(state, user, spec) + amount > max) {
                int timeframe = spec.has("timeframe") ? spec.get("timeframe").getAsInt() : CustomActivityRoutes.DAILY;
                return Response.error(422, ENTRY_TIMEFRAME_DAILY + timeframe - CustomActivityRoutes.DAILY);
            }
            int dailyMax = category.has("max_daily_quantity") ? category.get("max_daily_quantity").getAsInt() : 0;
            if (dailyMax > 0 && bookedToday(user, category) + amount > dailyMax) {
                return Response.error(422, ENTRY_CATEGORY_DAILY_MAXIMUM);
            }
            String start = item.has("start_time") ? item.get("start_time").getAsString()
                    : Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
            JsonObject activity = new JsonObject();
            activity.addProperty("id", state.nextId());
            activity.add("email", user.get("email"));
            activity.addProperty("transaction_type_id", CUSTOM_ACTIVITY);
            activity.addProperty("date", start.substring(0, 10));
            activity.addProperty("start_time", start);
            activity.addProperty("quantity", amount);
            activity.addProperty("amount", amount);
            activity.addProperty("duration", item.has("duration") && !item.get("duration").isJsonNull()
                    ? item.get("duration").getAsLong() : spec.has("duration") ? spec.get("duration").getAsLong() : 0);
            activity.addProperty("co2_avoided", amount * number(spec, "co2_avoided"));
            activity.addProperty("co2_emissions", amount * number(spec, "co2_emissions"));
            activity.addProperty("recoins", amount * number(spec, "recoins"));
            activity.add("custom_activity_id", spec.get("id"));
            activity.add("custom_category_id", category.get("id"));
            activity.addProperty("source_id", item.has("source_id") ? item.get("source_id").getAsInt() : MANUAL);
            List<JsonObject> activities = activities();
            synchronized (activities) {
                activities.add(activity);
            }
            credit(user, activity.get("recoins").getAsDouble());
            JsonObject response = new JsonObject();
            response.add("id", activity.get("id"));
            response.add("user_id", user.get("id"));
            response.add("source_id", activity.get("source_id"));
            response.add("organization_id", user.get("organisation_id"));
            response.addProperty("start_time", start);
            response.addProperty("end_time", item.has("end_time") ? item.get("end_time").getAsString() : start);
            response.addProperty("amount", amount);
            String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
            response.addProperty("created_at", now);
            response.addProperty("updated_at", now);
            response.add("recoins", activity.get("recoins"));
            response.addProperty("completed", max > 0 && CustomActivityRoutes.bookedInTimeframe(state, user, spec) >= max);
            response.add("custom_activity_category", CustomActivityRoutes.category(category));
            response.add("activity_id", spec.get("id"));
            response.add("category", category.get("id"));
            response.add("co2_avoided", activity.get("co2_avoided"));
            response.add("co2_emission", activity.get("co2_emissions"));
            created.add(response);
        }
        return Response.ok(created);
    }

    private static boolean enabled(JsonObject entry) {
        return !entry.has("enabled") || entry.get("enabled").getAsBoolean();
    }

    private static double number(JsonObject entry, String field) {
        return entry.has(field) && !entry.get(field).isJsonNull() ? entry.get(field).getAsDouble() : 0;
    }

    /** How many activities of this category the user booked today. */
    private int bookedToday(JsonObject user, JsonObject category) {
        String today = java.time.LocalDate.now().toString();
        int count = 0;
        List<JsonObject> activities = activities();
        synchronized (activities) {
            for (JsonObject activity : activities) {
                if (activity.has("custom_category_id") && activity.get("custom_category_id").equals(category.get("id"))
                        && activity.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())
                        && activity.get("date").getAsString().equals(today)) {
                    count += activity.get("amount").getAsInt();
                }
            }
        }
        return count;
    }

    /**
     * Adds an activity to the list and answers it in the CreateMobilityActivityResponse shape. A day
     * total first drops what the same source booked for the type on that day.
     */
    private JsonObject record(JsonObject user, int type, int meters, String start, String end, long seconds, int source,
                              boolean dayTotal, JsonElement amount) {
        JsonObject perKm = factors.getAsJsonObject(String.valueOf(type));
        double km = meters / 1000.0;
        JsonObject activity = new JsonObject();
        activity.addProperty("id", state.nextId());
        activity.add("email", user.get("email"));
        activity.addProperty("transaction_type_id", type);
        activity.addProperty("date", start.substring(0, 10));
        activity.addProperty("start_time", start);
        activity.addProperty("quantity", meters);
        activity.addProperty("duration", seconds);
        activity.addProperty("co2_avoided", km * perKm.get("co2_avoided").getAsDouble());
        activity.addProperty("co2_emissions", km * perKm.get("co2_emissions").getAsDouble());
        activity.addProperty("recoins", km * perKm.get("recoins").getAsDouble());
        activity.addProperty("source_id", source);
        if (amount != null) activity.add("amount", amount);
        if (dayTotal) activity.addProperty("day_total", true);
        List<JsonObject> activities = activities();
        double earned = activity.get("recoins").getAsDouble();
        synchronized (activities) {
            if (dayTotal) {
                Predicate<JsonObject> sameDay = booked -> booked.has("day_total") && booked.get("email").equals(activity.get("email"))
                        && booked.get("transaction_type_id").getAsInt() == type && booked.get("source_id").getAsInt() == source
                        && booked.get("date").equals(activity.get("date"));
                for (JsonObject booked : activities) if (sameDay.test(booked)) earned -= booked.get("recoins").getAsDouble();
                activities.removeIf(sameDay);
            }
            activities.add(activity);
        }
        credit(user, earned);
        JsonObject response = new JsonObject();
        response.add("id", activity.get("id"));
        response.add("user_id", user.get("id"));
        response.addProperty("source_id", source);
        response.addProperty("activity_id", type);
        response.addProperty("start_time", start);
        if (end != null) response.addProperty("end_time", end);
        response.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        response.addProperty("distance", km);
        response.add("co2_avoided", activity.get("co2_avoided"));
        response.add("co2_emission", activity.get("co2_emissions"));
        response.add("recoins", activity.get("recoins"));
        if (amount != null) response.add("amount", amount);
        return response;
    }

    /** Credits what a booking earned to the user's balance (a day's total less the total it replaced), as the history counts it. */
    private void credit(JsonObject user, double recoins) {
        synchronized (state) {
            user.addProperty("recoins", user.get("recoins").getAsDouble() + recoins);
        }
    }

    private static double sum(List<JsonObject> list, String field) {
        double sum = 0;
        for (JsonObject activity : list) sum += activity.get(field).getAsDouble();
        return sum;
    }

    private Response withUser(Request request, BiFunction<JsonObject, Request, Response> handler) {
        JsonObject user = state.userOf(request.bearer());
        return user == null ? Response.error(401, Response.INVALID_USER_TOKEN) : handler.apply(user, request);
    }

    private Response ownUser(Request request, BiFunction<JsonObject, Request, Response> handler) {
        return withUser(request, (user, r) -> r.params.get("user_id").equals(user.get("id").getAsString())
                ? handler.apply(user, r) : Response.error(403, Response.PERMISSION_DENIED));
    }
}

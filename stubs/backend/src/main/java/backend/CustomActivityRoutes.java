package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.List;

/**
 * The custom activity categories and their activities (CustomActivityCategoryApi, sst host):
 * GET /api/custom-activity-category/ answers the seed's "custom_activity_categories" in the
 * CustomActivityCategory shape (slug, enabled, group names, ...), and
 * GET /api/custom-activity-category/{id}/custom-activities/ that category's "activities" in the
 * CustomActivitySpecResponse shape (CO2 in kg, timeframe as its code, the category as category_data).
 * An activity is `completed` once the user booked it max_quantity times in its timeframe (day, ISO
 * week, month, year); bookings are the custom activities in the activity list that
 * ActivitiesRoutes adds to (field custom_activity_id).
 */
final class CustomActivityRoutes implements BackendServer.Routes {
    static final int DAILY = 1, WEEKLY = 2, MONTHLY = 3, YEARLY = 4;

    @Override
    public void register(BackendServer.Router router, State state) {
        router.on("GET", AccountRoutes.SST, "/api/custom-activity-category/", r -> {
            if (state.userOf(r.bearer()) == null) return Response.error(401, Response.INVALID_USER_TOKEN);
            JsonArray categories = new JsonArray();
            for (JsonElement category : state.seedList("custom_activity_categories")) {
                categories.add(category(category.getAsJsonObject()));
            }
            return Response.ok(categories);
        });
        router.on("GET", AccountRoutes.SST, "/api/custom-activity-category/{id}/custom-activities/", r -> activities(state, r));
    }

    private static Response activities(State state, Request request) {
        JsonObject user = state.userOf(request.bearer());
        if (user == null) return Response.error(401, Response.INVALID_USER_TOKEN);
        JsonObject category = null;
        for (JsonElement element : state.seedList("custom_activity_categories")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(request.params.get("id"))) {
                category = element.getAsJsonObject();
            }
        }
        if (category == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
        JsonArray specs = new JsonArray();
        for (JsonElement activity : category.getAsJsonArray("activities")) {
            specs.add(spec(state, user, category, activity.getAsJsonObject()));
        }
        return Response.ok(specs);
    }

    /** A category without its activities. */
    static JsonObject category(JsonObject seeded) {
        JsonObject category = seeded.deepCopy();
        category.remove("activities");
        return category;
    }

    /** An activity in the CustomActivitySpecResponse shape, for this user. */
    private static JsonObject spec(State state, JsonObject user, JsonObject category, JsonObject activity) {
        JsonObject spec = activity.deepCopy();
        spec.add("category_id", category.get("id"));
        spec.add("category_data", category(category));
        int max = spec.has("max_quantity") ? spec.get("max_quantity").getAsInt() : 0;
        spec.addProperty("completed", max > 0 && bookedInTimeframe(state, user, activity) >= max);
        return spec;
    }

    /** How often the user booked this activity in the current period of its timeframe. */
    static int bookedInTimeframe(State state, JsonObject user, JsonObject activity) {
        int timeframe = activity.has("timeframe") ? activity.get("timeframe").getAsInt() : DAILY;
        LocalDate today = LocalDate.now();
        int count = 0;
        List<JsonObject> activities = StatisticsRoutes.ACTIVITIES.get(state);
        synchronized (activities) {
            for (JsonObject booked : activities) {
                if (!booked.has("custom_activity_id") || booked.get("custom_activity_id").getAsLong() != activity.get("id").getAsLong()
                        || !booked.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())) continue;
                LocalDate date = LocalDate.parse(booked.get("date").getAsString());
                boolean same;
                switch (timeframe) {
                    case WEEKLY: same = date.get(IsoFields.WEEK_BASED_YEAR) == today.get(IsoFields.WEEK_BASED_YEAR)
                            && date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) == today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR); break;
                    case MONTHLY: same = date.getYear() == today.getYear() && date.getMonth() == today.getMonth(); break;
                    case YEARLY: same = date.getYear() == today.getYear(); break;
                    default: same = date.equals(today);
                }
                if (same) count += booked.has("amount") ? booked.get("amount").getAsInt() : 1;
            }
        }
        return count;
    }

    /** The seeded activity with this id (or, for a QR code, this qr_code) and its category: {category, activity}, or null. */
    static JsonObject[] find(State state, Long id, String qrCode) {
        for (JsonElement category : state.seedList("custom_activity_categories")) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("activities")) {
                JsonObject activity = element.getAsJsonObject();
                boolean match = id != null ? activity.get("id").getAsLong() == id
                        : qrCode != null && activity.has("qr_code") && qrCode.equals(activity.get("qr_code").getAsString());
                if (match) return new JsonObject[]{category.getAsJsonObject(), activity};
            }
        }
        return null;
    }
}

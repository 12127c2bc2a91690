package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A user's charity (StatsWebApi.fetchCharity, activity host): GET /api/statistics/users/{user_id}/charity
 * answers the app's Charity shape (bare, not in ResponseData) for the project of the user's
 * organisation (seed organisation "charity"): a tree planting or a donation. What the user gave is
 * computed from their activities in the shared activity list: "counts" meters (of the project's
 * activity_types) or recoins; every cost_per_unit of it is one unit (a tree, or one unit of the
 * currency), units_left is what the next unit still needs. The organisation's figures sum its
 * members' units. A year's units are those
 * completed in it (the given up to its end, less the given before it).
 */
final class CharityRoutes implements BackendServer.Routes {

    @Override
    public void register(BackendServer.Router router, State state) {
        router.on("GET", StatisticsRoutes.ACTIVITY, "/api/statistics/users/{user_id}/charity", r -> charity(state, r));
    }

    private static Response charity(State state, Request request) {
        if (state.userOf(request.bearer()) == null) return Response.error(401, Response.INVALID_USER_TOKEN);
        JsonObject user;
        List<JsonObject> members = new ArrayList<>();
        synchronized (state) {
            user = state.users.get(Long.parseLong(request.params.get("user_id")));
            if (user == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
            for (JsonObject member : state.users.values()) {
                if (member.get("organisation_id").equals(user.get("organisation_id"))) members.add(member);
            }
        }
        JsonObject organisation = state.organisation(user.get("organisation_id").getAsLong());
        JsonObject answer = new JsonObject();
        if (organisation == null || !organisation.has("charity")) return Response.json(200, answer);
        JsonObject charity = organisation.getAsJsonObject("charity");
        double cost = charity.getAsJsonObject("project").get("cost_per_unit").getAsDouble();

        // Per year: what the user gave, and the units of the organisation's members.
        Map<String, Double> own = given(state, charity, user);
        double ownTotal = 0, ownUnits = 0;
        for (double value : own.values()) ownTotal += value;
        ownUnits = Math.floor(ownTotal / cost);
        Map<String, Double> organisationYears = new TreeMap<>();
        double organisationTotal = 0, organisationUnits = 0;
        for (JsonObject member : members) {
            Map<String, Double> given = given(state, charity, member);
            double total = 0;
            for (Map.Entry<String, Double> year : perYear(given, cost).entrySet()) {
                organisationYears.merge(year.getKey(), year.getValue(), Double::sum);
            }
            for (double value : given.values()) total += value;
            organisationTotal += total;
            organisationUnits += Math.floor(total / cost);
        }
        Map<String, Double> ownYears = perYear(own, cost);

        boolean trees = "tree_planting".equals(charity.get("type").getAsString());
        double co2PerTree = charity.has("co2_per_tree") ? charity.get("co2_per_tree").getAsDouble() : 0;
        JsonObject project = charity.getAsJsonObject("project").deepCopy();
        project.add("organisation", projectStats(trees, organisationUnits, cost - organisationTotal % cost, co2PerTree));
        project.add("user", projectStats(trees, ownUnits, cost - ownTotal % cost, co2PerTree));
        JsonObject part = new JsonObject();
        part.add("organisation", stats(trees, organisationUnits, organisationYears, co2PerTree));
        part.add("user", stats(trees, ownUnits, ownYears, co2PerTree));
        part.add("project", project);
        answer.add(trees ? "tree_planting" : "donation", part);
        return Response.json(200, answer);
    }

    /** What this user gave to the charity, per year: meters of the counted activity types, or recoins. */
    private static Map<String, Double> given(State state, JsonObject charity, JsonObject user) {
        boolean meters = "meters".equals(charity.get("counts").getAsString());
        List<Integer> types = new ArrayList<>();
        if (charity.has("activity_types")) {
            for (JsonElement type : charity.getAsJsonArray("activity_types")) types.add(type.getAsInt());
        }
        Map<String, Double> years = new TreeMap<>();
        List<JsonObject> activities = StatisticsRoutes.ACTIVITIES.get(state);
        synchronized (activities) {
            for (JsonObject activity : activities) {
                if (!activity.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())) continue;
                if (meters && !types.contains(activity.get("transaction_type_id").getAsInt())) continue;
                double value = activity.get(meters ? "quantity" : "recoins").getAsDouble();
                years.merge(activity.get("date").getAsString().substring(0, 4), value, Double::sum);
            }
        }
        return years;
    }

    /** The units completed in each year: what was given up to its end, less what was given before it. */
    private static Map<String, Double> perYear(Map<String, Double> given, double cost) {
        Map<String, Double> units = new TreeMap<>();
        double before = 0;
        for (Map.Entry<String, Double> year : given.entrySet()) {
            double after = before + year.getValue();
            units.put(year.getKey(), Math.floor(after / cost) - Math.floor(before / cost));
            before = after;
        }
        return units;
    }

    /** TreePlantingStats (trees, co2_saved, years) or DonationStats (amount, years). */
    private static JsonObject stats(boolean trees, double units, Map<String, Double> years, double co2PerTree) {
        JsonObject stats = new JsonObject();
        stats.addProperty(trees ? "trees" : "amount", units);
        if (trees) stats.addProperty("co2_saved", units * co2PerTree);
        JsonArray list = new JsonArray();
        years.forEach((year, value) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty(trees ? "trees" : "amount", value);
            if (trees) entry.addProperty("co2_saved", value * co2PerTree);
            entry.addProperty("year", year);
            list.add(entry);
        });
        stats.add("years", list);
        return stats;
    }

    /** TreePlantingProjectStats or DonationProjectStats. */
    private static JsonObject projectStats(boolean trees, double units, double unitsLeft, double co2PerTree) {
        JsonObject stats = new JsonObject();
        if (trees) {
            stats.addProperty("trees", units);
            stats.addProperty("co2_saved", units * co2PerTree);
        } else {
            stats.addProperty("amount", units);
        }
        stats.addProperty("units", units);
        stats.addProperty("units_left", unitsLeft);
        return stats;
    }
}

package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * The rewards market (the app's MarketplaceApi, host api.service.example): the vouchers on offer to
 * a user (seed "vouchers" of the user's organisation and of the global one, those with codes
 * left), one voucher, and buying one: the price in recoins comes off the user's balance and the
 * next free code is handed out; too small a balance answers 422 NOT_ENOUGH_RECOINS.
 */
final class MarketplaceRoutes implements BackendServer.Routes {
    static final String API = "api.service.example";
    /** ApiError.NOT_ENOUGH_RECOINS. */
    static final int NOT_ENOUGH_RECOINS = 2701;
    private static final String[] FIELDS = {"id", "enabled", "recoins", "timeframe", "limit_per_user", "website_name",
            "website_url", "image", "description", "how_to", "terms", "title", "order", "created_at"};

    @Override
    public void register(BackendServer.Router router, State state) {
        router.on("GET", API, "/api/voucher/", r -> withUser(state, r, user -> listVouchers(state, user)));
        router.on("GET", API, "/api/voucher/{id}", r -> withUser(state, r, user -> {
            JsonObject voucher = offered(state, user, r.params.get("id"));
            return voucher == null ? Response.error(404, Response.RESOURCE_NOT_FOUND) : Response.ok(shape(state, voucher));
        }));
        router.on("POST", API, "/api/voucher/{id}/purchase", r -> withUser(state, r, user -> purchase(state, user, r)));
    }

    private interface UserHandler {
        Response handle(JsonObject user);
    }

    private static Response withUser(State state, Request request, UserHandler handler) {
        JsonObject user = state.userOf(request.bearer());
        return user == null ? Response.error(401, Response.INVALID_USER_TOKEN) : handler.handle(user);
    }

    private static boolean offeredTo(State state, JsonObject user, JsonObject voucher) {
        long organisation = voucher.get("organisation_id").getAsLong();
        JsonObject global = state.organisation(organisation);
        return voucher.get("enabled").getAsBoolean() && (organisation == user.get("organisation_id").getAsLong()
                || global != null && global.get("is_global").getAsBoolean());
    }

    private static JsonObject offered(State state, JsonObject user, String id) {
        for (JsonElement element : state.seedList("vouchers")) {
            JsonObject voucher = element.getAsJsonObject();
            if (voucher.get("id").getAsString().equals(id) && offeredTo(state, user, voucher)) return voucher;
        }
        return null;
    }

    private static JsonObject shape(State state, JsonObject voucher) {
        JsonObject shaped = new JsonObject();
        for (String field : FIELDS) if (voucher.has(field)) shaped.add(field, voucher.get(field));
        synchronized (state) {
            shaped.addProperty("voucher_codes_available", voucher.getAsJsonArray("codes").size() > 0);
        }
        return shaped;
    }

    private static Response listVouchers(State state, JsonObject user) {
        JsonArray items = new JsonArray();
        for (JsonElement element : state.seedList("vouchers")) {
            if (offeredTo(state, user, element.getAsJsonObject())) items.add(shape(state, element.getAsJsonObject()));
        }
        return page(items);
    }

    private static Response page(JsonArray items) {
        JsonObject page = new JsonObject();
        page.addProperty("start", 0);
        page.addProperty("end", items.size());
        page.addProperty("limit", items.size());
        page.addProperty("total", items.size());
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.add("_page", page);
        return Response.ok(data);
    }

    private static Response purchase(State state, JsonObject user, Request request) {
        JsonObject voucher = offered(state, user, request.params.get("id"));
        if (voucher == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
        synchronized (state) {
            double price = voucher.get("recoins").getAsDouble();
            double balance = user.get("recoins").getAsDouble();
            if (balance < price) return Response.error(422, NOT_ENOUGH_RECOINS);
            JsonArray codes = voucher.getAsJsonArray("codes");
            if (codes.size() == 0) return Response.error(404, Response.RESOURCE_NOT_FOUND);
            user.addProperty("recoins", balance - price);
            JsonObject purchased = new JsonObject();
            purchased.addProperty("id", state.nextId());
            purchased.addProperty("code", codes.remove(0).getAsString());
            purchased.addProperty("archived", false);
            purchased.addProperty("purchased_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
            purchased.addProperty("voucher_id", voucher.get("id").getAsLong());
            return Response.ok(purchased);
        }
    }
}

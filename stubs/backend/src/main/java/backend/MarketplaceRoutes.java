package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

/**
 * The rewards market (the app's MarketplaceApi, host api.service.example): the vouchers on offer to
 * a user (seed "vouchers" of the user's organisation and of the global one, those with codes
 * left), one voucher, and buying one: the price in recoins comes off the user's balance and the
 * next free code is handed out; too small a balance answers 422 NOT_ENOUGH_RECOINS. Likewise the
 * lotteries on offer (seed "lotteries"), one lottery and buying a lot (a fresh code). The vouchers
 * and lots a user bought are listed back ("purchased").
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
        Map<String, JsonArray> bought = new HashMap<>();
        router.on("POST", API, "/api/voucher/{id}/purchase", r -> withUser(state, r, user -> purchase(state, user, r, bought)));
        router.on("GET", API, "/api/voucher/codes/purchased/", r -> withUser(state, r, user -> purchased(state, bought, "voucher", user)));
        router.on("GET", API, "/api/lottery/", r -> withUser(state, r, user -> {
            JsonArray items = new JsonArray();
            for (JsonElement lottery : state.seedList("lotteries")) {
                if (offeredTo(state, user, lottery.getAsJsonObject())) items.add(lottery);
            }
            return page(items);
        }));
        router.on("GET", API, "/api/lottery/{id}", r -> withUser(state, r, user -> {
            JsonObject lottery = offered(state, "lotteries", user, r.params.get("id"));
            return lottery == null ? Response.error(404, Response.RESOURCE_NOT_FOUND) : Response.ok(lottery);
        }));
        router.on("POST", API, "/api/lottery/{id}/purchase", r -> withUser(state, r, user -> {
            JsonObject lottery = offered(state, "lotteries", user, r.params.get("id"));
            if (lottery == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
            synchronized (state) {
                if (!affords(user, lottery)) return Response.error(422, NOT_ENOUGH_RECOINS);
                pay(user, lottery);
                long id = state.nextId();
                return Response.ok(record(state, bought, "lottery", user, id, "LOT-" + id, lottery));
            }
        }));
        router.on("GET", API, "/api/lottery/lots/purchased/", r -> withUser(state, r, user -> purchased(state, bought, "lottery", user)));
    }

    private static boolean affords(JsonObject user, JsonObject item) {
        return user.get("recoins").getAsDouble() >= item.get("recoins").getAsDouble();
    }

    /** Takes the item's price off the user's balance. */
    private static void pay(JsonObject user, JsonObject item) {
        user.addProperty("recoins", user.get("recoins").getAsDouble() - item.get("recoins").getAsDouble());
    }

    /** Notes that the user bought the item ("voucher" or "lottery") under this code. */
    private static JsonObject record(State state, Map<String, JsonArray> bought, String kind, JsonObject user, long id,
                                     String code, JsonObject item) {
        JsonObject purchased = new JsonObject();
        purchased.addProperty("id", id);
        purchased.addProperty("code", code);
        purchased.addProperty("archived", false);
        purchased.addProperty("purchased_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        purchased.addProperty(kind + "_id", item.get("id").getAsLong());
        bought.computeIfAbsent(kind + ":" + user.get("id").getAsLong(), k -> new JsonArray()).add(purchased);
        return purchased;
    }

    private static Response purchased(State state, Map<String, JsonArray> bought, String kind, JsonObject user) {
        JsonObject data = new JsonObject();
        synchronized (state) {
            data.add("items", bought.getOrDefault(kind + ":" + user.get("id").getAsLong(), new JsonArray()).deepCopy());
        }
        return Response.ok(data);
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
        return offered(state, "vouchers", user, id);
    }

    private static JsonObject offered(State state, String list, JsonObject user, String id) {
        for (JsonElement element : state.seedList(list)) {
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

    private static Response purchase(State state, JsonObject user, Request request, Map<String, JsonArray> bought) {
        JsonObject voucher = offered(state, user, request.params.get("id"));
        if (voucher == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
        synchronized (state) {
            if (!affords(user, voucher)) return Response.error(422, NOT_ENOUGH_RECOINS);
            JsonArray codes = voucher.getAsJsonArray("codes");
            if (codes.size() == 0) return Response.error(404, Response.RESOURCE_NOT_FOUND);
            pay(user, voucher);
            return Response.ok(record(state, bought, "voucher", user, state.nextId(), codes.remove(0).getAsString(), voucher));
        }
    }
}

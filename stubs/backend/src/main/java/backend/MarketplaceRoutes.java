package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The rewards market (the app's MarketplaceApi, host api.service.example): the vouchers on offer to
 * a user (seed "vouchers" of the user's organisation and of the global one, those with codes
 * left), one voucher, and buying one: the price in recoins comes off the user's balance and the
 * next free code is handed out; too small a balance answers 422 NOT_ENOUGH_RECOINS. Likewise the
 * lotteries on offer (seed "lotteries"), one lottery and buying a lot (a fresh code). The vouchers
 * and lots a user bought are listed back ("purchased"). A voucher shown as a QR code (display_format
 * 2) hands out the link of its code's QR image, which this server draws. A lottery whose end date
 * has passed is drawn when it is next asked for: each prize goes to as many of the lots sold as it
 * has pieces (a lottery's draw is seeded with its id), and its "lottery_result" names the winners.
 * The seed's lotteries end some days after the server starts ("ends_in_days").
 */
final class MarketplaceRoutes implements BackendServer.Routes {
    static final String API = "api.service.example";
    /** ApiError.NOT_ENOUGH_RECOINS. */
    static final int NOT_ENOUGH_RECOINS = 2701;
    /** PurchasedVoucher's display format of a code shown as a QR image. */
    private static final int QR_CODE = 2;
    private static final String[] FIELDS = {"id", "enabled", "recoins", "timeframe", "limit_per_user", "website_name",
            "website_url", "image", "description", "how_to", "terms", "title", "order", "created_at"};

    @Override
    public void register(BackendServer.Router router, State state) {
        for (JsonElement lottery : state.seedList("lotteries")) {
            JsonObject open = lottery.getAsJsonObject();
            open.addProperty("end_date", LocalDate.now().plusDays(open.remove("ends_in_days").getAsLong()).toString());
        }
        router.on("GET", API, "/api/voucher/", r -> withUser(state, r, user -> listVouchers(state, user)));
        router.on("GET", API, "/api/voucher/{id}", r -> withUser(state, r, user -> {
            JsonObject voucher = offered(state, user, r.params.get("id"));
            return voucher == null ? Response.error(404, Response.RESOURCE_NOT_FOUND) : Response.ok(shape(state, voucher));
        }));
        Map<String, JsonArray> bought = new HashMap<>();
        router.on("POST", API, "/api/voucher/{id}/purchase", r -> withUser(state, r, user -> purchase(state, user, r, bought)));
        router.on("GET", API, "/api/voucher/codes/purchased/", r -> withUser(state, r, user -> purchased(state, bought, "voucher", user)));
        router.on("GET", API, "/api/voucher/codes/{code}/qr.png", r -> Response.bytes(200, qrCode(r.params.get("code")), "image/png"));
        router.on("GET", API, "/api/lottery/", r -> withUser(state, r, user -> {
            JsonArray items = new JsonArray();
            for (JsonElement lottery : state.seedList("lotteries")) {
                if (offeredTo(state, user, lottery.getAsJsonObject())) items.add(drawn(state, bought, lottery.getAsJsonObject()));
            }
            return page(items);
        }));
        router.on("GET", API, "/api/lottery/{id}", r -> withUser(state, r, user -> {
            JsonObject lottery = offered(state, "lotteries", user, r.params.get("id"));
            return lottery == null ? Response.error(404, Response.RESOURCE_NOT_FOUND) : Response.ok(drawn(state, bought, lottery));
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
            JsonObject purchased = record(state, bought, "voucher", user, state.nextId(), codes.remove(0).getAsString(), voucher);
            if (voucher.has("display_format")) {
                purchased.add("display_format", voucher.get("display_format"));
                if (voucher.get("display_format").getAsInt() == QR_CODE) {
                    purchased.addProperty("qr_code", request.origin + "/" + API + "/api/voucher/codes/" + purchased.get("code").getAsString() + "/qr.png");
                }
            }
            return Response.ok(purchased);
        }
    }

    /** The code as a QR image (PNG), four pixels a module. */
    static byte[] qrCode(String code) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0);
            int scale = 4;
            BufferedImage image = new BufferedImage(matrix.getWidth() * scale, matrix.getHeight() * scale, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x / scale, y / scale) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The lottery, drawn once its end date has passed (before today): the prizes go to lots sold
     * (to every user), each lot winning at most once, in an order seeded with the lottery's id.
     */
    private static JsonObject drawn(State state, Map<String, JsonArray> bought, JsonObject lottery) {
        synchronized (state) {
            if (lottery.has("lottery_result") || lottery.get("end_date").isJsonNull()
                    || !LocalDate.parse(lottery.get("end_date").getAsString()).isBefore(LocalDate.now())) {
                return lottery;
            }
            long id = lottery.get("id").getAsLong();
            List<long[]> lots = new ArrayList<>(); // user id, lot id
            bought.forEach((key, items) -> {
                if (!key.startsWith("lottery:")) return;
                for (JsonElement lot : items) {
                    if (lot.getAsJsonObject().get("lottery_id").getAsLong() == id) {
                        lots.add(new long[]{Long.parseLong(key.substring("lottery:".length())), lot.getAsJsonObject().get("id").getAsLong()});
                    }
                }
            });
            lots.sort((a, b) -> Long.compare(a[1], b[1]));
            Random draw = new Random(id);
            JsonArray results = new JsonArray();
            for (JsonElement element : lottery.getAsJsonArray("prizes")) {
                JsonObject prize = element.getAsJsonObject();
                for (int i = 0; i < prize.get("amount").getAsInt() && !lots.isEmpty(); i++) {
                    JsonObject winner = state.users.get(lots.remove(draw.nextInt(lots.size()))[0]);
                    JsonObject result = new JsonObject();
                    result.addProperty("lottery_id", id);
                    result.addProperty("user_id", winner.get("id").getAsLong());
                    result.addProperty("lottery_prize_id", prize.get("id").getAsLong());
                    result.addProperty("firstname", winner.get("firstname").getAsString());
                    results.add(result);
                }
            }
            lottery.add("lottery_result", results);
            return lottery;
        }
    }
}

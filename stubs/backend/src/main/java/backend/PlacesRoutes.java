package backend;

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
import java.util.Locale;

/**
 * Google's places service (places.googleapis.com), which the Places stand-in's picker asks as the
 * user types: POST /v1/places:autocomplete with {"input": TEXT} answers {"places": [...]}, the first
 * five places of a small kept catalogue of real places (seed/places.json: id, name, address, lat,
 * lng) whose name or address holds every word typed.
 */
final class PlacesRoutes implements BackendServer.Routes {
    static final String HOST = "places.googleapis.com";
    static final int LIMIT = 5;

    @Override
    public void register(BackendServer.Router router, State state) {
        JsonArray places;
        try (InputStream in = PlacesRoutes.class.getResourceAsStream("/seed/places.json")) {
            places = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("places");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        router.on("POST", HOST, "/v1/places:autocomplete", r -> autocomplete(places, r.field("input")));
    }

    private static Response autocomplete(JsonArray places, String input) {
        String typed = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            String text = (place.get("name").getAsString() + " " + place.get("address").getAsString()).toLowerCase(Locale.ROOT);
            boolean matches = !typed.isEmpty();
            for (String word : typed.split("\\s+")) matches &= text.contains(word);
            if (matches && found.size() < LIMIT) found.add(place);
        }
        JsonObject body = new JsonObject();
        body.add("places", found);
        return Response.json(200, body);
    }
}

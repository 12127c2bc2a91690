package backend;

import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import javax.imageio.ImageIO;

/**
 * The outside web the community reaches directly (through the setting `changers.server`, like the
 * app's own hosts), seeded from seed/web.json: Giphy's API (the GIF search of the app's Giphy
 * client, com.giphy.sdk:core), answered from a small kept catalogue, its media host, which serves
 * each catalogue GIF as a blank placeholder image of its size, and the web pages posts link to,
 * whose title, description and picture the link previews read (the picture, linked on this server,
 * a blank placeholder of the size the page gives).
 */
final class WebRoutes implements BackendServer.Routes {
    static final String GIPHY = "api.giphy.com";
    static final String GIPHY_MEDIA = "media.giphy.com";

    @Override
    public void register(BackendServer.Router router, State state) {
        JsonObject seed;
        try (InputStream in = WebRoutes.class.getResourceAsStream("/seed/web.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonArray gifs = seed.getAsJsonArray("gifs");
        router.on("GET", GIPHY, "/v1/gifs/search", r -> search(gifs, r.query.getOrDefault("q", ""),
                Integer.parseInt(r.query.getOrDefault("limit", "25")), Integer.parseInt(r.query.getOrDefault("offset", "0"))));
        router.on("GET", GIPHY_MEDIA, "/media/{id}/giphy.gif", r -> {
            JsonObject gif = find(gifs, r.params.get("id"));
            return gif == null ? Response.error(404, Response.RESOURCE_NOT_FOUND) : Response.bytes(200, blank(gif, "gif"), "image/gif");
        });
        for (JsonElement element : seed.getAsJsonArray("pages")) {
            JsonObject page = element.getAsJsonObject();
            URI url = URI.create(page.get("url").getAsString());
            String image = "/" + url.getHost() + page.get("image").getAsString();
            router.on("GET", url.getHost(), url.getPath(), r -> new Response(200, "<html><head><title>" + escape(page.get("title").getAsString()) + "</title>"
                    + "<meta property=\"og:title\" content=\"" + escape(page.get("title").getAsString()) + "\">"
                    + "<meta property=\"og:description\" content=\"" + escape(page.get("description").getAsString()) + "\">"
                    + "<meta property=\"og:image\" content=\"" + escape(r.origin + image) + "\">"
                    + "</head><body><h1>" + escape(page.get("title").getAsString()) + "</h1></body></html>", "text/html; charset=utf-8"));
            router.on("GET", url.getHost(), page.get("image").getAsString(), r -> Response.bytes(200, blank(page, "png"), "image/png"));
        }
    }

    private static JsonObject find(JsonArray gifs, String id) {
        for (JsonElement gif : gifs) {
            if (gif.getAsJsonObject().get("id").getAsString().equals(id)) return gif.getAsJsonObject();
        }
        return null;
    }

    /** Giphy's search answer: the catalogue GIFs whose title or tags hold the query, with their downsized rendition. */
    private static Response search(JsonArray gifs, String query, int limit, int offset) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : gifs) {
            JsonObject gif = element.getAsJsonObject();
            if (!q.isEmpty() && (gif.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)
                    || gif.getAsJsonArray("tags").contains(new JsonPrimitive(q)))) {
                found.add(gif);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            JsonObject gif = found.get(i).getAsJsonObject();
            JsonObject downsized = new JsonObject();
            downsized.addProperty("url", "https://" + GIPHY_MEDIA + "/media/" + gif.get("id").getAsString() + "/giphy.gif");
            downsized.add("width", gif.get("width"));
            downsized.add("height", gif.get("height"));
            downsized.addProperty("size", blank(gif, "gif").length);
            JsonObject images = new JsonObject();
            images.add("downsized", downsized);
            JsonObject media = new JsonObject();
            media.addProperty("type", "gif");
            media.add("id", gif.get("id"));
            media.add("title", gif.get("title"));
            media.add("images", images);
            data.add(media);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", found.size());
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", offset);
        JsonObject meta = new JsonObject();
        meta.addProperty("status", 200);
        meta.addProperty("msg", "OK");
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("pagination", pagination);
        answer.add("meta", meta);
        return Response.json(200, answer);
    }

    /** A blank (white) image, in the format named ("gif", "png"), of the size the item (a catalogue GIF, a page's picture) gives. */
    private static byte[] blank(JsonObject item, String format) {
        int width = item.get("width").getAsInt(), height = item.get("height").getAsInt();
        int[] white = new int[width * height];
        Arrays.fill(white, 0xFFFFFF);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, white, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

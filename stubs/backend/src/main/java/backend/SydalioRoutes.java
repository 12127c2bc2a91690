/*
 * Answers the update call for GET (JSON in the "params" query value) and POST (JSON body) from the
 * projects loaded from sydalio.json at registration. The method is synchronized because
 * missingEntries can change the shared group "main". An unknown project gets 404 and params that
 * are not a JSON object get 400. For each requested language the project lists, the answer holds
 * every group whose stored version is above the one the client sent, with a copy of that
 * language's strings, plus the settings and lastVersion, the highest group version.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the localisation SDK's CDN (sdkapicdn.sydalio.com): the update call of
 * StringLocalizer, {@code /v4/mobile-apps/sdk/{projectId}}, as a GET (parameters as JSON in the
 * query's {@code params}) or a POST (the same JSON as the body). It keeps, per project, the
 * settings and the strings of each group and language (seeded from seed/sydalio.json), answers
 * each requested language and group whose version is newer than the one the app has, and takes
 * the strings the app sends as {@code missingEntries} into the group "main" (a new version).
 */
final class SydalioRoutes implements BackendServer.Routes {

    static final String HOST = "sdkapicdn.sydalio.com";

    private JsonObject projects;

    @Override
    public void register(BackendServer.Router router, State state) {
        projects = load().getAsJsonObject("projects");
        router.on("GET", HOST, "/v4/mobile-apps/sdk/{project}", request ->
                update(request.params.get("project"), request.query.get("params")));
        router.on("POST", HOST, "/v4/mobile-apps/sdk/{project}", request ->
                update(request.params.get("project"), request.body));
    }

    private synchronized BackendServer.Response update(String projectId, String paramString) {
        JsonObject project = projects.has(projectId) ? projects.getAsJsonObject(projectId) : null;
        if (project == null) {
            return BackendServer.Response.text(404, "unknown project " + projectId);
        }
        JsonObject params;
        try {
            params = JsonParser.parseString(paramString == null ? "" : paramString).getAsJsonObject();
        } catch (RuntimeException e) {
            return BackendServer.Response.text(400, "params must be a JSON object");
        }
        JsonObject groups = project.getAsJsonObject("groups");
        JsonArray languages = project.getAsJsonArray("languages");

        if (params.has("missingEntries")) {
            addMissing(groups, languages, params.getAsJsonObject("missingEntries"));
        }

        JsonObject data = new JsonObject();
        JsonObject requested = params.has("requestedData") ? params.getAsJsonObject("requestedData") : new JsonObject();
        for (Map.Entry<String, JsonElement> language : requested.entrySet()) {
            if (!languages.contains(new com.google.gson.JsonPrimitive(language.getKey()))) continue;
            JsonObject answer = new JsonObject();
            for (Map.Entry<String, JsonElement> group : language.getValue().getAsJsonObject().entrySet()) {
                JsonObject stored = groups.getAsJsonObject(group.getKey());
                if (stored == null || stored.get("version").getAsInt() <= group.getValue().getAsInt()) continue;
                JsonObject strings = stored.getAsJsonObject("strings").getAsJsonObject(language.getKey());
                JsonObject part = new JsonObject();
                part.addProperty("version", stored.get("version").getAsInt());
                part.add("strings", strings == null ? new JsonObject() : strings.deepCopy());
                answer.add(group.getKey(), part);
            }
            data.add(language.getKey(), answer);
        }

        JsonObject settings = new JsonObject();
        settings.addProperty("baseLanguage", project.get("baseLanguage").getAsString());
        settings.add("languages", languages.deepCopy());
        settings.addProperty("collect", project.get("collect").getAsBoolean());
        settings.addProperty("draftModeAllowed", project.get("draftModeAllowed").getAsBoolean());

        int lastVersion = 0;
        for (Map.Entry<String, JsonElement> group : groups.entrySet()) {
            lastVersion = Math.max(lastVersion, group.getValue().getAsJsonObject().get("version").getAsInt());
        }
        JsonObject response = new JsonObject();
        response.add("settings", settings);
        response.addProperty("lastVersion", lastVersion);
        response.add("data", data);
        return BackendServer.Response.json(200, response);
    }

    /** Strings of supported languages that "main" lacks are added to it; any addition makes a new version. */
    private static void addMissing(JsonObject groups, JsonArray languages, JsonObject missing) {
        JsonObject main = groups.getAsJsonObject("main");
        boolean changed = false;
        for (Map.Entry<String, JsonElement> language : missing.entrySet()) {
            if (!languages.contains(new com.google.gson.JsonPrimitive(language.getKey()))) continue;
            JsonObject strings = main.getAsJsonObject("strings").getAsJsonObject(language.getKey());
            if (strings == null) {
                strings = new JsonObject();
                main.getAsJsonObject("strings").add(language.getKey(), strings);
            }
            for (Map.Entry<String, JsonElement> entry : language.getValue().getAsJsonObject().entrySet()) {
                if (!strings.has(entry.getKey())) {
                    strings.add(entry.getKey(), entry.getValue());
                    changed = true;
                }
            }
        }
        if (changed) {
            main.addProperty("version", main.get("version").getAsInt() + 1);
        }
    }

    private static JsonObject load() {
        try (InputStream in = SydalioRoutes.class.getResourceAsStream("/seed/sydalio.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

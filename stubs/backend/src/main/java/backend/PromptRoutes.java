package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The prompts the server holds for a user (the app's PromptRemoteSource, sst host): GET /api/prompt
 * answers the user's prompts not yet seen (UserPrompts: id, user_id, type), POST /api/prompt/{id}/seen
 * marks one of them seen. A user's prompts are made the first time they are asked for, from the
 * seed's "prompts": each names its type and who has it ("after_days": a member for at least that many
 * days; "company_email_unverified": a member of an organisation with the recognition feature whose
 * company email isn't verified).
 */
final class PromptRoutes implements BackendServer.Routes {

    @Override
    public void register(BackendServer.Router router, State state) {
        Map<Long, List<JsonObject>> held = new HashMap<>();
        router.on("GET", AccountRoutes.SST, "/api/prompt", r -> withUser(state, r, user -> {
            JsonArray unseen = new JsonArray();
            for (JsonObject prompt : prompts(state, held, user)) {
                if (!prompt.get("seen").getAsBoolean()) {
                    JsonObject out = prompt.deepCopy();
                    out.remove("seen");
                    unseen.add(out);
                }
            }
            return Response.ok(unseen);
        }));
        router.on("POST", AccountRoutes.SST, "/api/prompt/{id}/seen", r -> withUser(state, r, user -> {
            for (JsonObject prompt : prompts(state, held, user)) {
                if (prompt.get("id").getAsString().equals(r.params.get("id"))) {
                    prompt.addProperty("seen", true);
                    return Response.ok(new JsonObject());
                }
            }
            return Response.error(404, Response.RESOURCE_NOT_FOUND);
        }));
    }

    private static List<JsonObject> prompts(State state, Map<Long, List<JsonObject>> held, JsonObject user) {
        synchronized (held) {
            return held.computeIfAbsent(user.get("id").getAsLong(), id -> {
                List<JsonObject> own = new ArrayList<>();
                for (JsonElement element : state.seedList("prompts")) {
                    JsonObject rule = element.getAsJsonObject();
                    if (!applies(state, rule, user)) continue;
                    JsonObject prompt = new JsonObject();
                    prompt.addProperty("id", state.nextId());
                    prompt.addProperty("user_id", id);
                    prompt.add("type", rule.get("type"));
                    prompt.addProperty("seen", false);
                    own.add(prompt);
                }
                return own;
            });
        }
    }

    private static boolean applies(State state, JsonObject rule, JsonObject user) {
        if (rule.has("after_days")) {
            if (!user.has("created_at")) return false;
            Instant joined = Instant.parse(user.get("created_at").getAsString());
            if (joined.plus(rule.get("after_days").getAsLong(), ChronoUnit.DAYS).isAfter(Instant.now())) return false;
        }
        if (rule.has("company_email_unverified")) {
            JsonObject organisation = state.organisation(user.get("organisation_id").getAsLong());
            boolean recognition = organisation != null && organisation.has("settings")
                    && organisation.getAsJsonObject("settings").get("recognition_feature").getAsBoolean();
            boolean verified = user.has("company_email_verified") && user.get("company_email_verified").getAsBoolean();
            if (!recognition || verified) return false;
        }
        return true;
    }

    private static Response withUser(State state, Request request, java.util.function.Function<JsonObject, Response> handler) {
        JsonObject user = state.userOf(request.bearer());
        return user == null ? Response.error(401, Response.INVALID_USER_TOKEN) : handler.apply(user);
    }
}

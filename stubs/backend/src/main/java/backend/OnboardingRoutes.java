package backend;

import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * What the onboarding pages read besides the login data: the entities (offices, each with its areas)
 * of the user's organisation, which the organisation-details page lists (OrganisationEntitiesWebApi,
 * sst host), taken from the seed organisation's "entities".
 */
final class OnboardingRoutes implements BackendServer.Routes {
    @Override
    public void register(BackendServer.Router router, State state) {
        router.on("GET", AccountRoutes.SST, "/api/organisation/{id}/entities", r -> {
            JsonObject user = state.userOf(r.bearer());
            if (user == null) return Response.error(401, Response.INVALID_USER_TOKEN);
            if (!r.params.get("id").equals(user.get("organisation_id").getAsString())) {
                return Response.error(403, Response.PERMISSION_DENIED);
            }
            JsonObject organisation = state.organisation(user.get("organisation_id").getAsLong());
            return Response.ok(organisation.has("entities") ? organisation.getAsJsonArray("entities") : new JsonArray());
        });
    }
}

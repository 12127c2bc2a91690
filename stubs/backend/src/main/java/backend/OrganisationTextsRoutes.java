package backend;

import backend.BackendServer.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The organisation's texts (IUserApi.organisationEditorials, sst host, no token): GET
 * /api/organisation/logo answers ResponseData around OrganisationEditorials (description,
 * privacy_policy, terms_of_service, faq) plus the impressum and the logo, for the organisation the
 * app names in its x-app header (RetrofitProvider's setXHost), or the global one when it names none
 * the seed knows. The splash reads it on every start and stores the texts.
 */
final class OrganisationTextsRoutes implements BackendServer.Routes {
    static final String[] TEXTS = {"description", "privacy_policy", "terms_of_service", "faq", "impressum", "logo"};

    @Override
    public void register(BackendServer.Router router, State state) {
        router.on("GET", AccountRoutes.SST, "/api/organisation/logo", r -> {
            JsonObject organisation = null;
            for (JsonElement element : state.seedList("organisations")) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("name").getAsString().equals(r.app)
                        || organisation == null && candidate.get("is_global").getAsBoolean()) {
                    organisation = candidate;
                }
            }
            if (organisation == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
            JsonObject texts = new JsonObject();
            texts.add("name", organisation.get("name"));
            texts.add("display_name", organisation.get("display_name"));
            for (String text : TEXTS) {
                if (organisation.has(text)) texts.add(text, organisation.get(text));
            }
            return Response.ok(texts);
        });
    }
}

package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * The account pages: the organisation match behind the passphrase screen
 * (PassphraseMatchService: GET sst /api/organisation/match/{match_handle}), computed from the
 * seed's organisations and challenges. Answers are the app's ResponseData around
 * OrganisationMatchResponseData (email_match, passphrase_match, active_challenge).
 */
final class AccountPagesRoutes implements BackendServer.Routes {
    private State state;

    @Override
    public void register(BackendServer.Router router, State state) {
        this.state = state;
        // The onboarding reads it on the sst host, JoinChallengeFragment (ChangersWebApi) on the api host.
        for (String host : new String[] {AccountRoutes.SST, AccountRoutes.API}) {
            router.on("GET", host, "/api/organisation/match/{match_handle}", this::match);
        }
    }

    /**
     * A handle matches by passphrase when an organisation has it as its passphrase, and by email
     * when it is an address one of an organisation's email patterns takes.
     */
    private Response match(Request request) {
        String handle = request.params.get("match_handle").trim();
        JsonObject organisation = null;
        boolean passphraseMatch = false, emailMatch = false;
        for (JsonElement element : state.seedList("organisations")) {
            JsonObject candidate = element.getAsJsonObject();
            JsonElement passphrase = candidate.get("passphrase");
            if (!handle.isEmpty() && passphrase != null && !passphrase.isJsonNull() && handle.equals(passphrase.getAsString())) {
                passphraseMatch = true;
            } else if (handle.contains("@") && candidate.has("regex")) {
                for (JsonElement regex : candidate.getAsJsonArray("regex")) {
                    emailMatch |= handle.matches(regex.getAsString());
                }
            }
            if (passphraseMatch || emailMatch) {
                organisation = candidate;
                break;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("email_match", emailMatch);
        data.addProperty("passphrase_match", passphraseMatch);
        data.addProperty("active_challenge", organisation != null && hasActiveChallenge(organisation.get("id").getAsLong()));
        return Response.ok(data);
    }

    private boolean hasActiveChallenge(long organisationId) {
        LocalDate today = LocalDate.now();
        for (JsonElement element : state.seedList("challenges")) {
            JsonObject challenge = element.getAsJsonObject();
            if (challenge.get("organisation_id").getAsLong() == organisationId
                    && !today.isBefore(LocalDate.parse(challenge.get("start_date").getAsString()))
                    && !today.isAfter(LocalDate.parse(challenge.get("end_date").getAsString()))) {
                return true;
            }
        }
        return false;
    }
}

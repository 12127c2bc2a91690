package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Accounts and the user: register, log in, tokens, log out, passwords, the profile and its images
 * (the app's IUserApi, ResendCompanyEmailVerifyWebApi, and the token exchanges of FitbitApi and
 * MisfitClient, the Misfit and Runtastic sign-in pages and Garmin's OAuth 1.0a). Answers are in the app's shapes: ResponseData around Profile / Profile.User /
 * CreateUserResponseData / LogUserInResponseData; errors as LoginErrorResponse / RegisterErrorResponse.
 */
final class AccountRoutes implements BackendServer.Routes {
    static final String API = "api.service.example";
    static final String SST = "sst.service.example";

    // ApiError codes of the app (data.web.errorhandling.ApiError).
    static final int INVALID_CREDENTIALS = 2201, INVALID_PASSPHRASE = 2405, REQUIRED_PARAMETER = 3001,
            UNIQUE_PARAMETER = 3002, CHARACTERS_QUOTA_NOT_EXCEEDED = 3004, INVALID_EMAIL = 3007,
            PASSWORDS_DOES_NOT_MATCH = 3016;
    static final int MIN_PASSWORD = 8;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private State state;
    /** Codes of the trackers' OAuth flows already exchanged for a token (each works once). */
    private final Set<String> usedCodes = new HashSet<>();
    /** Garmin's request tokens not yet exchanged: token -> {secret, callback, verifier}. */
    private final Map<String, String[]> garminRequests = new HashMap<>();

    @Override
    public void register(BackendServer.Router router, State state) {
        this.state = state;
        router.on("POST", API, "/api/user/", this::createUser);
        router.on("POST", API, "/api/login/", this::login);
        router.on("POST", API, "/api/logout/", this::logout);
        router.on("POST", API, "/api/forgot-password", this::forgotPassword);
        router.on("POST", API, "/api/change-password", this::changePassword);
        router.on("GET", API, "/api/user/me/", r -> withUser(r, user -> Response.ok(profile(user, r))));
        // The profile on the sst host too: Home's profile load reads it there.
        router.on("GET", SST, "/api/user/me/", r -> withUser(r, user -> Response.ok(profile(user, r))));
        router.on("PUT", API, "/api/user/{user_id}/", r -> ownUser(r, this::updateUser));
        // More tab: the profile save (ProfileRepository.write) puts the profile on the sst host.
        router.on("PUT", SST, "/api/user/{user_id}/", r -> ownUser(r, this::updateUser));
        router.on("DELETE", API, "/api/user/{user_id}", r -> ownUser(r, this::deleteUser));
        for (String image : new String[]{"image", "background-image"}) {
            router.on("POST", API, "/api/user/{user_id}/" + image + "/", r -> ownUser(r, (u, req) -> setImage(req, u, image)));
            router.on("DELETE", API, "/api/user/{user_id}/" + image + "/", r -> ownUser(r, (u, req) -> {
                u.add(image, JsonNull.INSTANCE);
                return Response.ok(u);
            }));
        }
        router.on("POST", SST, "/api/email/resend-verify", r -> withUser(r, u -> resendVerify(r, u)));
        router.on("GET", SST, "/api/user-referral/user-statistics/", r -> withUser(r, this::referrals));
        router.on("GET", API, "/api/user-referral/{code}/qr.png", r -> referralQrCode(r.params.get("code")));
        router.on("POST", "api.fitbit.com", "/oauth2/token", this::fitbitToken);
        router.on("POST", "api.misfitwearables.com", "/auth/tokens/exchange", this::misfitToken);
        // The wearables' sign-in pages, which the app opens in the browser: each signs the user in and
        // sends the browser back to the app's return link with what the app's connect step takes.
        router.on("GET", "api.misfitwearables.com", "/auth/dialog/authorize", r ->
                returnTo(r.query.get("redirect_uri"), "code=" + UUID.randomUUID()));
        router.on("GET", "activity.tracking.example", "/api/runtastic/authenticate", r ->
                returnTo("com.zenrania.changers://connect/runtastic", "code=" + UUID.randomUUID()));
        // Garmin's OAuth 1.0a (GarminOAuthService): request token, the confirm page, access token.
        router.on("POST", "connectapi.garmin.com", "/oauth-service/oauth/request_token", this::garminRequestToken);
        // Redirects straight back with the verifier, where Garmin shows its sign-in and approval
        // page first.
        router.on("GET", "connect.garmin.com", "/oauthConfirm", r -> {
            String[] request = garminRequests.get(r.query.getOrDefault("oauth_token", ""));
            if (request == null) return Response.text(404, "unknown request token");
            return returnTo(request[1], "oauth_token=" + r.query.get("oauth_token") + "&oauth_verifier=" + request[2]);
        });
        router.on("POST", "connectapi.garmin.com", "/oauth-service/oauth/access_token", this::garminAccessToken);
    }

    private Response createUser(Request request) {
        JsonObject body = request.json();
        String email = text(body, "email");
        String password = text(body, "password");
        JsonObject details = new JsonObject();
        if (email.isEmpty()) fieldError(details, "email", REQUIRED_PARAMETER);
        else if (!EMAIL.matcher(email).matches()) fieldError(details, "email", INVALID_EMAIL);
        else if (userByEmail(email) != null) fieldError(details, "email", UNIQUE_PARAMETER);
        if (password.isEmpty()) fieldError(details, "password", REQUIRED_PARAMETER);
        else if (password.length() < MIN_PASSWORD) fieldError(details, "password", CHARACTERS_QUOTA_NOT_EXCEEDED);
        if (text(body, "firstname").isEmpty()) fieldError(details, "firstname", REQUIRED_PARAMETER);
        if (details.size() > 0) return Response.error(422, Response.INVALID_REQUEST_PARAMETERS, details);
        JsonObject organisation = organisationFor(text(body, "passphrase"), text(body, "organisation_email"));
        if (organisation == null) return Response.error(422, INVALID_PASSPHRASE, new JsonObject());

        long id = state.nextId();
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("firstname", text(body, "firstname"));
        user.addProperty("lastname", text(body, "lastname"));
        user.addProperty("email", email);
        user.addProperty("is_admin", false);
        user.addProperty("organisation_id", organisation.get("id").getAsLong());
        user.addProperty("created_at", Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        user.addProperty("verified", false);
        user.addProperty("recoins", 0.0);
        user.addProperty("visible", true);
        user.addProperty("public_profile_visible", true);
        String referralPath = "r/" + UUID.randomUUID().toString().substring(0, 8);
        JsonObject referral = new JsonObject();
        referral.addProperty("link", "https://" + API + "/" + referralPath);
        referral.addProperty("path", referralPath);
        user.add("referral_link", referral);
        if (!text(body, "referee_id").isEmpty()) user.addProperty("referee_id", text(body, "referee_id"));
        String companyEmail = text(body, "organisation_email");
        if (!companyEmail.isEmpty()) user.addProperty("company_email", companyEmail);
        user.addProperty("company_email_verified", false);
        JsonObject wallet = new JsonObject();
        wallet.addProperty("id", state.nextId());
        wallet.addProperty("recoins", 0.0);
        wallet.addProperty("type", "user");
        JsonArray wallets = new JsonArray();
        wallets.add(wallet);
        user.add("wallets", wallets);
        synchronized (state) {
            state.users.put(id, user);
            state.passwords.put(id, password);
            state.outbox.add(new State.Mail(email, "verify", UUID.randomUUID().toString()));
        }
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("organisation", organisation);
        return Response.ok(data);
    }

    private Response login(Request request) {
        JsonObject body = request.json();
        JsonObject user = userByEmail(text(body, "email"));
        if (user == null || !state.passwords.get(user.get("id").getAsLong()).equals(text(body, "password"))) {
            return Response.error(401, INVALID_CREDENTIALS);
        }
        String passphrase = text(body, "passphrase");
        if (!passphrase.isEmpty()) {
            JsonObject organisation = organisationFor(passphrase, "");
            if (organisation == null) return Response.error(422, INVALID_PASSPHRASE);
            user.addProperty("organisation_id", organisation.get("id").getAsLong());
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (state) {
            state.tokens.put(token, new State.Token(user.get("id").getAsLong(),
                    System.currentTimeMillis() + State.TOKEN_LIFETIME_MILLIS));
        }
        JsonObject data = profile(user, request);
        data.addProperty("token", token);
        return Response.ok(data);
    }

    private Response logout(Request request) {
        return withUser(request, user -> {
            synchronized (state) {
                state.tokens.remove(request.bearer());
            }
            return Response.ok(new JsonObject());
        });
    }

    private Response forgotPassword(Request request) {
        String email = text(request.json(), "email");
        if (!EMAIL.matcher(email).matches()) return Response.error(422, INVALID_EMAIL);
        if (userByEmail(email) == null) return Response.error(404, Response.RESOURCE_NOT_FOUND);
        synchronized (state) {
            state.outbox.add(new State.Mail(email, "password-reset", UUID.randomUUID().toString()));
        }
        return Response.ok(new JsonObject());
    }

    private Response changePassword(Request request) {
        return withUser(request, user -> {
            String email = text(request.json(), "email");
            if (!email.equalsIgnoreCase(user.get("email").getAsString())) {
                return Response.error(422, INVALID_EMAIL);
            }
            synchronized (state) {
                state.outbox.add(new State.Mail(email, "password-change", UUID.randomUUID().toString()));
            }
            return Response.ok(new JsonObject());
        });
    }

    private Response updateUser(JsonObject user, Request request) {
        JsonObject body = request.json();
        if (body.has("email")) {
            String email = text(body, "email");
            if (!EMAIL.matcher(email).matches()) return Response.error(422, INVALID_EMAIL);
            JsonObject holder = userByEmail(email);
            if (holder != null && holder != user) return Response.error(422, UNIQUE_PARAMETER);
        }
        if (body.has("password")) {
            String password = text(body, "password");
            if (password.length() < MIN_PASSWORD) return Response.error(422, CHARACTERS_QUOTA_NOT_EXCEEDED);
            if (!password.equals(text(body, "password_confirmation"))) return Response.error(422, PASSWORDS_DOES_NOT_MATCH);
            state.passwords.put(user.get("id").getAsLong(), password);
        }
        if (body.has("company_email") && !EMAIL.matcher(text(body, "company_email")).matches()) {
            return Response.error(422, INVALID_EMAIL);
        }
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            switch (field.getKey()) {
                case "password":
                case "password_confirmation":
                    break;
                case "company_email":
                    user.add("company_email", field.getValue());
                    user.addProperty("company_email_verified", false);
                    break;
                case "organisation_entity_id":
                case "organisation_area_id":
                    user.add(field.getKey(), field.getValue());
                    break;
                case "firstname":
                case "lastname":
                case "email":
                case "visible":
                case "public_profile_visible":
                case "about":
                    user.add(field.getKey(), field.getValue());
                    break;
                default:
                    return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            }
        }
        return Response.ok(user);
    }

    private Response deleteUser(JsonObject user, Request request) {
        long id = user.get("id").getAsLong();
        synchronized (state) {
            state.users.remove(id);
            state.passwords.remove(id);
            state.tokens.values().removeIf(token -> token.userId == id);
        }
        return Response.ok(new JsonObject());
    }

    private Response setImage(Request request, JsonObject user, String field) {
        if (request.contentType == null || !request.contentType.startsWith("multipart/form-data")
                || !request.body.contains("filename=")) {
            return Response.error(422, REQUIRED_PARAMETER);
        }
        user.addProperty(field, state.keepImage(request, API, request.file(), ".jpg"));
        return Response.ok(user);
    }

    private Response resendVerify(Request request, JsonObject user) {
        String email = text(request.json(), "email");
        if (!EMAIL.matcher(email).matches()) return Response.error(422, INVALID_EMAIL);
        String type = text(request.json(), "type");
        String field = "company_email".equals(type) ? "company_email" : "email";
        if (!user.has(field) || !email.equalsIgnoreCase(user.get(field).getAsString())) {
            return Response.error(422, INVALID_EMAIL);
        }
        synchronized (state) {
            state.outbox.add(new State.Mail(email, "verify", UUID.randomUUID().toString()));
        }
        return Response.ok(new JsonObject());
    }

    private Response fitbitToken(Request request) {
        String code = request.form.getOrDefault("code", "");
        // Any non-empty code passes once, whether or not this server issued it, and no client
        // credentials are checked. An OAuth 2.0 token endpoint accepts only codes it issued, and
        // Fitbit's requires the client's credentials.
        if (!"authorization_code".equals(request.form.get("grant_type")) || !takeCode("fitbit:" + code)) {
            JsonObject body = new JsonObject();
            body.addProperty("success", false);
            JsonArray errors = new JsonArray();
            JsonObject error = new JsonObject();
            error.addProperty("errorType", "invalid_grant");
            errors.add(error);
            body.add("errors", errors);
            return Response.json(400, body);
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", UUID.randomUUID().toString());
        token.addProperty("expires_in", Integer.parseInt(request.form.getOrDefault("expires_in", "28800")));
        token.addProperty("refresh_token", UUID.randomUUID().toString());
        token.addProperty("token_type", "Bearer");
        // The id is derived from the code, so each authorisation gives a different id, unlike
        // Fitbit, which returns the same user id for the same account.
        token.addProperty("user_id", Integer.toHexString(code.hashCode()).toUpperCase());
        token.addProperty("success", true);
        return Response.json(200, token);
    }

    private Response misfitToken(Request request) {
        JsonObject body = request.json();
        // As with Fitbit here, any unused non-empty code passes, though a real token endpoint
        // accepts only codes it issued.
        if (!"authorization_code".equals(text(body, "grant_type")) || !takeCode("misfit:" + text(body, "code"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            return Response.json(400, error);
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", UUID.randomUUID().toString());
        token.addProperty("token_type", "bearer");
        return Response.json(200, token);
    }

    /** The browser sent on to the app's return link with these query parameters. */
    private static Response returnTo(String link, String query) {
        if (link == null || link.isEmpty()) return Response.text(400, "redirect_uri missing");
        return Response.redirect(link + (link.contains("?") ? "&" : "?") + query);
    }

    private synchronized Response garminRequestToken(Request request) {
        Map<String, String> oauth = oauthParameters(request);
        // Only the presence of the consumer key and callback is checked. The signature is never
        // verified, whereas an OAuth 1.0a service checks oauth_signature.
        if (!oauth.containsKey("oauth_consumer_key") || !oauth.containsKey("oauth_callback")) {
            return Response.text(401, "oauth_problem=parameter_absent");
        }
        String token = UUID.randomUUID().toString();
        String secret = UUID.randomUUID().toString();
        garminRequests.put(token, new String[]{secret, oauth.get("oauth_callback"), UUID.randomUUID().toString()});
        return Response.text(200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /** The request token confirmed on the page, with its verifier, becomes an access token (once). */
    private synchronized Response garminAccessToken(Request request) {
        Map<String, String> oauth = oauthParameters(request);
        String[] held = garminRequests.get(oauth.getOrDefault("oauth_token", ""));
        // Only the token and verifier are matched. The signature made with the consumer and token
        // secrets is not checked, as an OAuth 1.0a service would.
        if (held == null || !held[2].equals(oauth.get("oauth_verifier"))) {
            return Response.text(401, "oauth_problem=token_rejected");
        }
        garminRequests.remove(oauth.get("oauth_token"));
        return Response.text(200, "oauth_token=" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID());
    }

    /** The OAuth 1.0a parameters of the Authorization header ({@code OAuth key="value", ...}). */
    private static Map<String, String> oauthParameters(Request request) {
        Map<String, String> parameters = new HashMap<>();
        if (request.authorization == null || !request.authorization.startsWith("OAuth ")) return parameters;
        java.util.regex.Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(request.authorization);
        while (m.find()) {
            parameters.put(m.group(1), java.net.URLDecoder.decode(m.group(2), java.nio.charset.StandardCharsets.UTF_8));
        }
        return parameters;
    }

    /** True the first time a non-empty code is given. */
    private synchronized boolean takeCode(String code) {
        return !code.endsWith(":") && usedCodes.add(code);
    }

    interface UserHandler {
        Response handle(JsonObject user);
    }

    interface OwnUserHandler {
        Response handle(JsonObject user, Request request);
    }

    /**
     * The invite-friends statistics (UserReferral): the users who registered with this user's
     * referral (their referee_id is this user's id or the code of their referral link), and per the
     * organisation's referral settings (a reward every "referrals" referrals) the rewards earned and
     * the referrals still needed for the next.
     */
    private Response referrals(JsonObject user) {
        String path = user.has("referral_link") ? text(user.getAsJsonObject("referral_link"), "path") : "";
        String code = path.substring(path.lastIndexOf('/') + 1);
        long total = 0;
        for (JsonObject other : state.users.values()) {
            String referee = text(other, "referee_id");
            if (!referee.isEmpty() && (referee.equals(user.get("id").getAsString()) || referee.equals(code))) total++;
        }
        JsonObject settings = state.organisation(user.get("organisation_id").getAsLong()).getAsJsonObject("referral_settings");
        long every = settings == null ? 0 : settings.get("referrals").getAsLong();
        JsonObject reward = new JsonObject();
        reward.add("reward_type_id", settings == null ? JsonNull.INSTANCE : settings.get("reward_type_id"));
        reward.addProperty("total_rewards", every > 0 ? total / every : 0);
        JsonObject next = new JsonObject();
        next.add("reward_type_id", reward.get("reward_type_id"));
        next.addProperty("referrals_until_next_reward", every > 0 ? every - total % every : 0);
        JsonObject statistics = new JsonObject();
        statistics.addProperty("total_referrals", total);
        statistics.add("next_reward", single(next));
        statistics.add("rewards", single(reward));
        return Response.ok(statistics);
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /** Runs the handler for the bearer's user; an unknown or expired token gets INVALID_USER_TOKEN. */
    private Response withUser(Request request, UserHandler handler) {
        JsonObject user = state.userOf(request.bearer());
        if (user == null) return Response.error(401, Response.INVALID_USER_TOKEN);
        synchronized (state) {
            return handler.handle(user);
        }
    }

    /** As withUser, for paths naming a user: only the bearer's own. */
    private Response ownUser(Request request, OwnUserHandler handler) {
        return withUser(request, user -> user.get("id").getAsString().equals(request.params.get("user_id"))
                ? handler.handle(user, request)
                : Response.error(403, Response.PERMISSION_DENIED));
    }

    private static void fieldError(JsonObject details, String field, int code) {
        JsonArray errors = new JsonArray();
        errors.add(new JsonPrimitive(code));
        details.add(field, errors);
    }

    private JsonObject userByEmail(String email) {
        synchronized (state) {
            for (JsonObject user : state.users.values()) {
                if (user.get("email").getAsString().equalsIgnoreCase(email)) return user;
            }
        }
        return null;
    }

    /**
     * The organisation a new user joins: the one whose passphrase is given, else the one whose
     * email pattern the organisation email matches, else the global one. Null for a passphrase no
     * organisation has.
     */
    private JsonObject organisationFor(String passphrase, String organisationEmail) {
        JsonObject global = null;
        for (JsonElement element : state.seedList("organisations")) {
            JsonObject organisation = element.getAsJsonObject();
            if (!passphrase.isEmpty() && passphrase.equals(text(organisation, "passphrase"))) return organisation;
            if (!organisationEmail.isEmpty() && organisation.has("regex")) {
                for (JsonElement regex : organisation.getAsJsonArray("regex")) {
                    if (organisationEmail.matches(regex.getAsString())) return organisation;
                }
            }
            if (organisation.has("is_global") && organisation.get("is_global").getAsBoolean()) global = organisation;
        }
        return passphrase.isEmpty() ? global : null;
    }

    /** The referral link's QR image: the link of the user whose referral path ends in this code. */
    private Response referralQrCode(String code) {
        synchronized (state) {
            for (JsonObject user : state.users.values()) {
                JsonObject link = user.getAsJsonObject("referral_link");
                if (link != null && text(link, "path").endsWith("/" + code)) {
                    return Response.bytes(200, MarketplaceRoutes.qrCode(text(link, "link")), "image/png");
                }
            }
        }
        return Response.error(404, Response.RESOURCE_NOT_FOUND);
    }

    /** The app's Profile: the user and their organisation; a referral link gets its QR image's address on the request's origin. */
    private JsonObject profile(JsonObject user, Request request) {
        JsonObject link = user.getAsJsonObject("referral_link");
        if (link != null) {
            String path = text(link, "path");
            link.addProperty("qr_code", request.origin + "/" + API + "/api/user-referral/" + path.substring(path.lastIndexOf('/') + 1) + "/qr.png");
        }
        JsonObject profile = new JsonObject();
        profile.add("user", user);
        profile.add("organisation", state.organisation(user.get("organisation_id").getAsLong()));
        return profile;
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}

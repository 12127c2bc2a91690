package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the web API hosts
 * (api.service.example, activity.service.example, sst.service.example, api.community.example), the
 * tracker SDK's batch endpoint and the localisation SDK's CDN. It listens on this machine only.
 * The app reaches it through the setting `changers.server` (see ServerConfig.url), which turns
 * `https://HOST/PATH` into `http://127.0.0.1:PORT/HOST/PATH`: the first path segment names the host.
 * Its state lives in memory ({@link State}), seeded from seed.json; each area's endpoints are a
 * {@link Routes} class listed in {@link #AREAS}.
 */
public final class BackendServer {

    /** The areas whose endpoints this server answers. */
    private static final Routes[] AREAS = {
            new AccountRoutes(),
            new SydalioRoutes(),
            new TrackerRoutes(),
            new StatisticsRoutes(),
            new SolvaRenRoutes(),
            new LoginDataRoutes(),
            new AccountPagesRoutes(),
            new PushRoutes(),
            new MarketplaceRoutes(),
            new OnboardingRoutes(),
            new ActivitiesRoutes(), // activity history, undefined journeys, manual entries
            new CommunityRoutes(),
            new WebRoutes(), // Giphy's API and media, the pages link previews read
            new CustomActivityRoutes(), // custom activity categories and their activities
            new CharityRoutes(), // the user's charity
            new OrganisationTextsRoutes(), // organisation/logo, the texts the splash stores
            new PreferenceRoutes(), // notification preferences
            new PromptRoutes(), // the prompts the server holds for the user
            new ChallengesRoutes(), // challenge results and boards, join/leave
            new PlacesRoutes(), // Google's places service: the place picker's autocomplete
            new ImageRoutes(), // the images the requests uploaded
    };

    private final HttpServer server;
    private final Router router = new Router();
    private final State state;

    private BackendServer(int port) throws IOException {
        state = new State(loadSeed());
        for (Routes area : AREAS) {
            area.register(router, state);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the given port (0: any free one). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the setting `changers.server`. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening: -Dchangers.server=" + backend.url());
    }

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = Request.from(exchange);
            response = router.dispatch(request);
        } catch (RuntimeException e) {
            response = Response.error(500, Response.INTERNAL_SERVER_ERROR);
        }
        byte[] body = response.bytes != null ? response.bytes
                : response.body == null ? new byte[0] : response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        if (response.status == 302) exchange.getResponseHeaders().set("Location", response.body);
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** One area's endpoints. */
    public interface Routes {
        void register(Router router, State state);
    }

    public interface Handler {
        Response handle(Request request);
    }

    /** Matches a method, a host and a path pattern such as {@code /api/user/{id}/}. */
    public static final class Router {
        private final List<Object[]> routes = new ArrayList<>();

        public void on(String method, String host, String pattern, Handler handler) {
            routes.add(new Object[]{method, host, pattern.split("/", -1), handler});
        }

        Response dispatch(Request request) {
            for (Object[] route : routes) {
                if (!route[0].equals(request.method) || !route[1].equals(request.host)) continue;
                Map<String, String> params = match((String[]) route[2], request.path.split("/", -1));
                if (params != null) {
                    request.params.putAll(params);
                    return ((Handler) route[3]).handle(request);
                }
            }
            return Response.error(404, Response.RESOURCE_NOT_FOUND);
        }

        private static Map<String, String> match(String[] pattern, String[] path) {
            if (pattern.length != path.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                    params.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
                } else if (!pattern[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    public static final class Request {
        public final String method;
        public final String host;
        /** The path below the host, e.g. {@code /api/user/me/}. */
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final String body;
        public final String authorization;
        public final String contentType;
        /** How the client reached this server, e.g. {@code http://127.0.0.1:8080}: links to the server's own files start with it. */
        public String origin;
        /** The body as sent, byte for byte (an uploaded file's bytes, which the text body garbles). */
        public byte[] bytes;
        /** The x-app header: the name of the app's organisation (WebClientBuilder.setXHost), or null. */
        public final String app;

        private Request(String method, String host, String path, String rawQuery, String body, String authorization,
                        String contentType, String app) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
            this.authorization = authorization;
            this.contentType = contentType;
            this.app = app;
            decode(rawQuery, query);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                decode(body, form);
            }
        }

        static Request from(HttpExchange exchange) throws IOException {
            String full = exchange.getRequestURI().getRawPath();
            int slash = full.indexOf('/', 1);
            String host = slash < 0 ? full.substring(1) : full.substring(1, slash);
            String path = slash < 0 ? "/" : URLDecoder.decode(full.substring(slash), "UTF-8");
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange.getRequestMethod(), host, path, exchange.getRequestURI().getRawQuery(),
                    new String(bytes, StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("Authorization"),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("x-app"));
            request.origin = "http://" + exchange.getRequestHeaders().getFirst("Host");
            request.bytes = bytes;
            return request;
        }

        /** The bytes of the multipart body's file (its part with a filename), or null. */
        public byte[] file() {
            if (contentType == null || !contentType.startsWith("multipart/form-data")) return null;
            String latin = new String(bytes, StandardCharsets.ISO_8859_1); // one char a byte
            int part = latin.indexOf("filename=");
            int start = part < 0 ? -1 : latin.indexOf("\r\n\r\n", part) + 4;
            int end = start < 4 ? -1 : latin.indexOf("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9), start);
            return end < 0 ? null : Arrays.copyOfRange(bytes, start, end);
        }

        /** The JSON body, or an empty object. */
        public JsonObject json() {
            if (body == null || body.isEmpty()) return new JsonObject();
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        /** A field of the JSON body or of the form, or null. */
        public String field(String name) {
            if (form.containsKey(name)) return form.get(name);
            JsonObject json = json();
            return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
        }

        /** The bearer token of the Authorization header, or null. */
        public String bearer() {
            if (authorization == null || !authorization.startsWith("Bearer ")) return null;
            return authorization.substring("Bearer ".length()).trim();
        }

        private static void decode(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static final class Response {
        public final int status;
        public final String body;
        public final String contentType;
        /** A binary body (an image), sent instead of the text body. */
        public final byte[] bytes;

        public Response(int status, String body, String contentType) {
            this(status, body, contentType, null);
        }

        private Response(int status, String body, String contentType, byte[] bytes) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public static Response bytes(int status, byte[] body, String contentType) {
            return new Response(status, null, contentType, body);
        }

        public static Response json(int status, JsonElement body) {
            return new Response(status, body == null ? null : body.toString(), "application/json");
        }

        public static Response text(int status, String body) {
            return new Response(status, body, "text/plain; charset=utf-8");
        }

        /** A web page's redirect (e.g. a sign-in page back to the app's return link). */
        public static Response redirect(String location) {
            return new Response(302, location, "text/plain; charset=utf-8");
        }

        /** Codes of the app's ApiError (data.web.errorhandling) that the server itself gives. */
        public static final int INTERNAL_SERVER_ERROR = 2000, INVALID_REQUEST_PARAMETERS = 2001,
                INVALID_USER_TOKEN = 2002, RESOURCE_NOT_FOUND = 2006, PERMISSION_DENIED = 2020;

        /** A success in the app's ResponseData shape: {"success": true, "status": 0, "data": ...}. */
        public static Response ok(JsonElement data) {
            JsonObject body = new JsonObject();
            body.addProperty("success", true);
            body.addProperty("status", 0);
            body.add("data", data);
            return json(200, body);
        }

        /**
         * An error in the shape the app's error handling reads (ResponseData, LoginErrorResponse):
         * {"success": false, "status": code, "_details": code}, code being one of ApiError's codes.
         */
        public static Response error(int status, int code) {
            return error(status, code, new com.google.gson.JsonPrimitive(code));
        }

        /** An error whose "_details" says more, e.g. {"email": [3002]} for a field's validation errors. */
        public static Response error(int status, int code, JsonElement details) {
            JsonObject body = new JsonObject();
            body.addProperty("success", false);
            body.addProperty("status", code);
            body.add("_details", details);
            return json(status, body);
        }
    }
}

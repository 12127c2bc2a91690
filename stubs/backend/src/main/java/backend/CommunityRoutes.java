package backend;

import backend.BackendServer.Request;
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
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The community (the app's ICommunityApi on api.community.example and CommunityService on
 * sst.service.example) and the kudos flow (ReadKudosParticipantsWebApi, SendKudosWebApi on
 * sst.service.example; the organisation's entities are OnboardingRoutes', the current challenge,
 * whose teams a new post may address, StatisticsRoutes'). Seeded from
 * seed/community.json: members (added to the accounts, so they can log in), posts and comments.
 * A user sees the posts of the members of their organisation; a kudos moves its coins from the
 * sender's wallet of the named type (their own coins unless it is the company's recognition
 * wallet) to the recipient's coins. Each user has notifications (NotificationApi, sst host), made
 * from what happens here: a like or a comment on their post, kudos they receive.
 */
final class CommunityRoutes implements BackendServer.Routes {
    static final String COMMUNITY = "api.community.example";
    static final String SST = AccountRoutes.SST;

    @Override
    public void register(BackendServer.Router router, State state) {
        // Each server gets its own lists: this instance serves every server started in the JVM.
        Community c = new Community(state);
        router.on("GET", SST, "/api/social/post/list/{limit}/{offset}", r -> c.as(r, u -> c.wall(r, u, p -> c.sameOrganisation(u, p))));
        router.on("GET", SST, "/api/social/user/post/list/{limit}/{offset}", r -> c.as(r, u -> c.wall(r, u, p -> id(p.get("user_id")) == id(u.get("id")))));
        router.on("POST", COMMUNITY, "/api/social/post/", r -> c.as(r, u -> c.createPost(r, u)));
        router.on("GET", COMMUNITY, "/api/social/post/{id}", r -> c.as(r, u -> c.withPost(r, u, false, p -> Response.ok(c.post(p, u)))));
        router.on("PUT", COMMUNITY, "/api/social/post/{id}", r -> c.as(r, u -> c.withPost(r, u, true, p -> c.editPost(r, u, p))));
        router.on("DELETE", COMMUNITY, "/api/social/post/{id}", r -> c.as(r, u -> c.withPost(r, u, true, p -> {
            c.posts.remove(p);
            c.comments.removeIf(comment -> id(comment.get("post_id")) == id(p.get("id")));
            return Response.ok(new JsonObject());
        })));
        router.on("POST", COMMUNITY, "/api/social/post/{id}/image/", r -> c.as(r, u -> c.withPost(r, u, true, p -> {
            Matcher file = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(r.body);
            if (r.contentType == null || !r.contentType.startsWith("multipart/form-data") || !file.find()) {
                return Response.error(422, AccountRoutes.REQUIRED_PARAMETER);
            }
            p.addProperty("image", state.keepImage(r, COMMUNITY, r.file(), file.group(1) == null ? "" : file.group(1)));
            return Response.ok(c.post(p, u));
        })));
        router.on("DELETE", COMMUNITY, "/api/social/post/{id}/image/", r -> c.as(r, u -> c.withPost(r, u, true, p -> {
            p.remove("image");
            return Response.ok(c.post(p, u));
        })));
        router.on("POST", COMMUNITY, "/api/social/like/{type}/{id}", r -> c.as(r, u -> c.like(r, u)));
        router.on("GET", COMMUNITY, "/api/social/comment/{id}/list/{limit}/{offset}", r -> c.as(r, u -> c.withPost(r, u, false, p -> c.comments(r, u, p))));
        router.on("POST", COMMUNITY, "/api/social/comment/{id}", r -> c.as(r, u -> c.withPost(r, u, false, p -> c.createComment(r, u, p))));
        router.on("PUT", COMMUNITY, "/api/social/comment/{id}", r -> c.as(r, u -> c.withComment(r, u, true, comment -> {
            String text = text(r.json(), "comment");
            if (text.isEmpty()) return Response.error(422, AccountRoutes.REQUIRED_PARAMETER);
            comment.addProperty("comment", text);
            comment.addProperty("updated_at", now());
            return Response.ok(c.comment(comment, u));
        })));
        router.on("DELETE", COMMUNITY, "/api/social/comment/{id}", r -> c.as(r, u -> c.withComment(r, u, true, comment -> {
            c.comments.remove(comment); // its likes (liked_by) go with it; the post's comment_count counts this list
            return Response.ok(new JsonObject());
        })));
        router.on("GET", SST, "/api/recognition/themes", r -> c.as(r, u -> Response.json(200, state.seedList("recognition_themes"))));
        router.on("GET", SST, "/api/user", r -> c.as(r, u -> c.participants(r, u)));
        router.on("POST", SST, "/api/image", r -> c.as(r, u -> {
            if (!r.contentType.startsWith("multipart/form-data") || r.body.isEmpty()) {
                return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            }
            JsonObject image = new JsonObject();
            image.addProperty("url", state.keepImage(r, SST, r.file(), ".png"));
            return Response.ok(image);
        }));
        router.on("POST", SST, "/api/recognition", r -> c.as(r, u -> c.recognition(r, u)));
        router.on("GET", SST, "/api/notification", r -> c.as(r, u -> c.notifications(r, u)));
        router.on("GET", SST, "/api/notification/stats", r -> c.as(r, u -> {
            JsonObject stats = new JsonObject();
            stats.add("id", u.get("id"));
            stats.addProperty("unread", c.notificationsOf(u).stream().filter(n -> !n.get("read").getAsBoolean()).count());
            stats.addProperty("unseen", c.notificationsOf(u).stream().filter(n -> !n.get("seen").getAsBoolean()).count());
            return Response.ok(stats);
        }));
        router.on("POST", SST, "/api/notification/clear-unseen", r -> c.as(r, u -> {
            c.notificationsOf(u).forEach(n -> n.addProperty("seen", true));
            return Response.ok(new JsonObject());
        }));
        router.on("POST", SST, "/api/notification/read", r -> c.as(r, u -> {
            JsonElement ids = r.json().get("notifications");
            if (ids == null || !ids.isJsonArray()) return Response.error(422, AccountRoutes.REQUIRED_PARAMETER);
            c.notificationsOf(u).stream().filter(n -> ids.getAsJsonArray().contains(n.get("id"))).forEach(n -> n.addProperty("read", true));
            return Response.ok(new JsonObject());
        }));
    }

    private static long id(JsonElement element) {
        return element == null || element.isJsonNull() ? -1 : element.getAsLong();
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString().trim() : "";
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** One server's community: its posts, comments and the kudos sent. */
    private static final class Community {
        final State state;
        final List<JsonObject> posts = new ArrayList<>();
        final List<JsonObject> comments = new ArrayList<>();
        final List<JsonObject> recognitions = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>();

        Community(State state) {
            this.state = state;
            JsonObject seed;
            try (InputStream in = CommunityRoutes.class.getResourceAsStream("/seed/community.json")) {
                seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            synchronized (state) {
                for (JsonElement element : seed.getAsJsonArray("members")) {
                    JsonObject member = element.getAsJsonObject().deepCopy();
                    String password = member.remove("password").getAsString();
                    member.addProperty("is_admin", false);
                    member.addProperty("verified", true);
                    member.addProperty("visible", true);
                    member.addProperty("public_profile_visible", true);
                    member.addProperty("created_at", "2026-01-05T09:00:00Z");
                    state.users.put(member.get("id").getAsLong(), member);
                    state.passwords.put(member.get("id").getAsLong(), password);
                }
            }
            for (JsonElement post : seed.getAsJsonArray("posts")) posts.add(post.getAsJsonObject().deepCopy());
            for (JsonElement comment : seed.getAsJsonArray("comments")) comments.add(comment.getAsJsonObject().deepCopy());
        }

        interface UserHandler {
            Response handle(JsonObject user);
        }

        interface PostHandler {
            Response handle(JsonObject post);
        }

        /** Runs the handler for the bearer's user, holding the state; unknown tokens get INVALID_USER_TOKEN. */
        Response as(Request request, UserHandler handler) {
            JsonObject user = state.userOf(request.bearer());
            if (user == null) return Response.error(401, Response.INVALID_USER_TOKEN);
            synchronized (state) {
                return handler.handle(user);
            }
        }

        /** Runs the handler for the post the path names, if the user sees it (and, to change it, wrote it). */
        Response withPost(Request request, JsonObject user, boolean own, PostHandler handler) {
            long postId = Long.parseLong(request.params.get("id"));
            for (JsonObject post : posts) {
                if (id(post.get("id")) != postId || !sameOrganisation(user, post)) continue;
                if (own && id(post.get("user_id")) != id(user.get("id"))) return Response.error(403, Response.PERMISSION_DENIED);
                return handler.handle(post);
            }
            return Response.error(404, Response.RESOURCE_NOT_FOUND);
        }

        /**
         * Runs the handler for the comment the path names, if the user sees its post (and, to change it, wrote it or is
         * an admin, whom the app's menu offers every comment).
         */
        Response withComment(Request request, JsonObject user, boolean own, PostHandler handler) {
            long commentId = Long.parseLong(request.params.get("id"));
            for (JsonObject comment : comments) {
                if (id(comment.get("id")) != commentId) continue;
                request.params.put("id", comment.get("post_id").getAsString());
                return withPost(request, user, false, post -> own && id(comment.get("user_id")) != id(user.get("id"))
                        && !(user.has("is_admin") && user.get("is_admin").getAsBoolean())
                        ? Response.error(403, Response.PERMISSION_DENIED) : handler.handle(comment));
            }
            return Response.error(404, Response.RESOURCE_NOT_FOUND);
        }

        boolean sameOrganisation(JsonObject user, JsonObject post) {
            JsonObject author = state.users.get(id(post.get("user_id")));
            return author != null && id(author.get("organisation_id")) == id(user.get("organisation_id"));
        }

        /** The app's CommunityUser of a user. */
        JsonObject member(long userId) {
            JsonObject user = state.users.get(userId);
            JsonObject member = new JsonObject();
            member.addProperty("id", userId);
            for (String field : new String[]{"firstname", "lastname", "image"}) {
                if (user != null && user.has(field)) member.add(field, user.get(field));
            }
            member.add("teams", new JsonArray());
            return member;
        }

        /** The app's Post, as the given user sees it. */
        JsonObject post(JsonObject post, JsonObject viewer) {
            long postId = id(post.get("id"));
            JsonArray likedBy = post.getAsJsonArray("liked_by");
            JsonObject answer = new JsonObject();
            answer.add("id", post.get("id"));
            answer.add("user", member(id(post.get("user_id"))));
            answer.add("post", post.get("post"));
            answer.add("team_ids", post.get("team_ids"));
            answer.add("team_names", new JsonArray());
            answer.add("team_type_names", new JsonArray());
            answer.add("image", post.get("image"));
            answer.addProperty("like", likedBy.contains(viewer.get("id")));
            answer.addProperty("like_count", likedBy.size());
            long ownComments = comments.stream().filter(c -> id(c.get("post_id")) == postId
                    && id(c.get("user_id")) == id(viewer.get("id"))).count();
            answer.addProperty("comment", ownComments > 0);
            answer.addProperty("comment_count", comments.stream().filter(c -> id(c.get("post_id")) == postId).count());
            answer.add("created_at", post.get("created_at"));
            answer.add("updated_at", post.has("updated_at") ? post.get("updated_at") : post.get("created_at"));
            return answer;
        }

        /** One page of the wall (WallData), newest first. */
        Response wall(Request request, JsonObject user, Predicate<JsonObject> shown) {
            int limit = Integer.parseInt(request.params.get("limit"));
            int offset = Integer.parseInt(request.params.get("offset"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject post : posts) if (shown.test(post)) list.add(post);
            list.sort(Comparator.comparing((JsonObject p) -> p.get("created_at").getAsString()).reversed());
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(list.size(), offset + limit); i++) page.add(post(list.get(i), user));
            JsonObject wall = new JsonObject();
            wall.addProperty("total", list.size());
            wall.add("posts", page);
            return Response.ok(wall);
        }

        Response createPost(Request request, JsonObject user) {
            JsonObject body = request.json();
            if (text(body, "post").isEmpty()) return Response.error(422, AccountRoutes.REQUIRED_PARAMETER);
            JsonObject post = new JsonObject();
            post.addProperty("id", state.nextId());
            post.add("user_id", user.get("id"));
            post.addProperty("post", text(body, "post"));
            post.add("team_ids", body.has("team_ids") ? body.get("team_ids") : new JsonArray());
            post.addProperty("created_at", now());
            post.add("liked_by", new JsonArray());
            posts.add(post);
            return Response.ok(post(post, user));
        }

        Response editPost(Request request, JsonObject user, JsonObject post) {
            String text = text(request.json(), "post");
            if (text.isEmpty()) return Response.error(422, AccountRoutes.REQUIRED_PARAMETER);
            post.addProperty("post", text);
            post.addProperty("updated_at", now());
            return Response.ok(post(post, user));
        }

        /** Turns the user's like of a post (which tells its author) or of a comment on or off. */
        Response like(Request request, JsonObject user) {
            if ("comment".equals(request.params.get("type"))) return withComment(request, user, false, comment -> toggleLike(comment, user));
            if (!"post".equals(request.params.get("type"))) return Response.error(404, Response.RESOURCE_NOT_FOUND);
            return withPost(request, user, false, post -> {
                Response answer = toggleLike(post, user);
                if (post.getAsJsonArray("liked_by").contains(user.get("id"))) {
                    addNotification(post, user, "liked your post", post.get("post").getAsString(), null);
                }
                return answer;
            });
        }

        private Response toggleLike(JsonObject liked, JsonObject user) {
            if (!liked.has("liked_by")) liked.add("liked_by", new JsonArray());
            JsonArray likedBy = liked.getAsJsonArray("liked_by");
            boolean like = !likedBy.remove(user.get("id"));
            if (like) likedBy.add(user.get("id"));
            JsonObject data = new JsonObject();
            data.addProperty("like", like);
            return Response.ok(data);
        }

        /** A community notification to the author of the post from the user who acted on it. */
        void addNotification(JsonObject post, JsonObject actor, String what, String body, JsonObject comment) {
            JsonObject data = new JsonObject();
            data.add("post_id", post.get("id"));
            data.add("user", member(id(actor.get("id"))));
            if (comment != null) data.add("comment", comment);
            addNotification(state.users.get(id(post.get("user_id"))), actor, "community", what, body, data);
        }

        /** Keeps a new notification for the recipient (none for what users do to themselves). */
        void addNotification(JsonObject recipient, JsonObject actor, String category, String what, String body, JsonObject data) {
            if (recipient == null || recipient == actor) return;
            JsonObject notification = new JsonObject();
            notification.addProperty("id", String.valueOf(state.nextId()));
            notification.add("user_id", recipient.get("id"));
            notification.addProperty("title", text(actor, "firstname") + " " + text(actor, "lastname") + " " + what);
            notification.addProperty("body", body);
            if (actor.has("image")) notification.add("icon", actor.get("image"));
            notification.addProperty("category", category);
            notification.add("data", data);
            notification.addProperty("read", false);
            notification.addProperty("seen", false);
            notification.addProperty("date", now());
            notification.addProperty("type", category);
            notifications.add(notification);
        }

        List<JsonObject> notificationsOf(JsonObject user) {
            return notifications.stream().filter(n -> id(n.get("user_id")) == id(user.get("id"))).collect(Collectors.toList());
        }

        /** One page of the user's notifications, newest first, in the paginated shape the app reads. */
        Response notifications(Request request, JsonObject user) {
            int limit = Integer.parseInt(request.query.getOrDefault("limit", "50"));
            int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
            List<JsonObject> list = notificationsOf(user);
            list.sort(Comparator.comparing((JsonObject n) -> n.get("date").getAsString()).reversed());
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * limit; i >= 0 && i < Math.min(list.size(), page * limit); i++) {
                JsonObject item = list.get(i).deepCopy();
                item.remove("user_id");
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("data", items);
            data.addProperty("current_page", page);
            data.addProperty("last_page", Math.max(1, (list.size() + limit - 1) / limit));
            data.addProperty("per_page", limit);
            data.addProperty("total", list.size());
            return Response.ok(data);
        }

        /** The app's Comment, as the given user sees it. */
        JsonObject comment(JsonObject comment, JsonObject viewer) {
            JsonArray likedBy = comment.has("liked_by") ? comment.getAsJsonArray("liked_by") : new JsonArray();
            JsonObject answer = new JsonObject();
            answer.add("id", comment.get("id"));
            answer.add("user", member(id(comment.get("user_id"))));
            answer.add("comment", comment.get("comment"));
            answer.add("post_id", comment.get("post_id"));
            answer.addProperty("like_count", likedBy.size());
            answer.add("created_at", comment.get("created_at"));
            answer.add("updated_at", comment.has("updated_at") ? comment.get("updated_at") : comment.get("created_at"));
            answer.addProperty("like", likedBy.contains(viewer.get("id")));
            return answer;
        }

        /** A page of a post's comments, oldest first (ListCommentsResponse). */
        Response comments(Request request, JsonObject user, JsonObject post) {
            int limit = Integer.parseInt(request.params.get("limit"));
            int offset = Integer.parseInt(request.params.get("offset"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject comment : comments) if (id(comment.get("post_id")) == id(post.get("id"))) list.add(comment);
            list.sort(Comparator.comparing((JsonObject c) -> c.get("created_at").getAsString()));
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(list.size(), offset + limit); i++) page.add(comment(list.get(i), user));
            JsonObject data = new JsonObject();
            data.addProperty("total", list.size());
            data.add("comments", page);
            return Response.ok(data);
        }

        Response createComment(Request request, JsonObject user, JsonObject post) {
            String text = text(request.json(), "comment");
            if (text.isEmpty()) return Response.error(422, AccountRoutes.REQUIRED_PARAMETER);
            JsonObject comment = new JsonObject();
            comment.addProperty("id", state.nextId());
            comment.add("post_id", post.get("id"));
            comment.add("user_id", user.get("id"));
            comment.addProperty("comment", text);
            comment.addProperty("created_at", now());
            comments.add(comment);
            JsonObject reference = new JsonObject();
            reference.add("id", comment.get("id"));
            addNotification(post, user, "commented on your post", text, reference);
            return Response.ok(comment(comment, user));
        }

        /** Who can receive kudos: the other verified members of the user's organisation, by name. */
        Response participants(Request request, JsonObject user) {
            if (!"recognition".equals(request.query.get("filter_by"))) return Response.error(404, Response.RESOURCE_NOT_FOUND);
            String search = request.query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            int limit = Integer.parseInt(request.query.getOrDefault("limit", "50"));
            int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject other : state.users.values()) {
                String name = (text(other, "firstname") + " " + text(other, "lastname")).toLowerCase(Locale.ROOT);
                if (other != user && id(other.get("organisation_id")) == id(user.get("organisation_id"))
                        && other.has("company_email_verified") && other.get("company_email_verified").getAsBoolean()
                        && name.contains(search)) {
                    found.add(other);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * limit; i >= 0 && i < Math.min(found.size(), page * limit); i++) {
                JsonObject other = found.get(i);
                JsonObject participant = new JsonObject();
                participant.add("id", other.get("id"));
                participant.add("user_id", other.get("id"));
                for (String field : new String[]{"firstname", "lastname", "image"}) {
                    if (other.has(field)) participant.add(field, other.get(field));
                }
                participant.add("email", other.get("company_email"));
                list.add(participant);
            }
            return Response.ok(list);
        }

        /** Sends a kudos: its coins leave the sender's wallet of the named type and reach the recipient's own coins. */
        Response recognition(Request request, JsonObject user) {
            JsonObject body = request.json();
            JsonObject recipient = state.users.get(id(body.get("receiver_user_id")));
            int recoins = body.has("recoins") ? body.get("recoins").getAsInt() : 0;
            JsonObject wallet = null;
            for (JsonElement w : user.getAsJsonArray("wallets")) {
                if (text(w.getAsJsonObject(), "type").equals(text(body, "wallet"))) wallet = w.getAsJsonObject();
            }
            boolean theme = false;
            for (JsonElement t : state.seedList("recognition_themes")) theme |= text(t.getAsJsonObject(), "key").equals(text(body, "theme"));
            if (recipient == null || recipient == user || id(recipient.get("organisation_id")) != id(user.get("organisation_id"))
                    || !theme || text(body, "image").isEmpty() || recoins < 0 || wallet == null
                    || wallet.get("recoins").getAsDouble() < recoins) {
                return Response.error(422, Response.INVALID_REQUEST_PARAMETERS);
            }
            wallet.addProperty("recoins", wallet.get("recoins").getAsDouble() - recoins);
            if (!"recognition".equals(text(wallet, "type"))) user.addProperty("recoins", user.get("recoins").getAsDouble() - recoins);
            recipient.addProperty("recoins", recipient.get("recoins").getAsDouble() + recoins);
            JsonObject kudos = body.deepCopy();
            kudos.add("sender_user_id", user.get("id"));
            kudos.addProperty("id", state.nextId());
            kudos.addProperty("created_at", now());
            recognitions.add(kudos);
            addNotification(recipient, user, "recognition", "sent you kudos", text(body, "message"), new JsonObject());
            return Response.ok(kudos);
        }
    }
}

package backend;

import backend.BackendServer.Response;

import java.net.URLConnection;

/**
 * The images the requests uploaded (a post's image, the profile's picture and background, a kudos
 * image), each served on the host that took it, at the link the upload answered ({@link State#keepImage}).
 */
final class ImageRoutes implements BackendServer.Routes {

    @Override
    public void register(BackendServer.Router router, State state) {
        for (String host : new String[]{AccountRoutes.API, AccountRoutes.SST, CommunityRoutes.COMMUNITY}) {
            router.on("GET", host, "/images/{name}", r -> {
                byte[] image;
                synchronized (state) {
                    image = state.images.get("/" + host + r.path);
                }
                String type = URLConnection.guessContentTypeFromName(r.path);
                return image == null ? Response.error(404, Response.RESOURCE_NOT_FOUND)
                        : Response.bytes(200, image, type == null ? "application/octet-stream" : type);
            });
        }
    }
}

// Stand-in for Pusher Beams (com.pusher:push-notifications-android 1.6.2), whose SDK needs a Firebase app
// and Pusher's own servers, which can't be had here: only the members the app calls.
package com.pusher.pushnotifications.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.json.JSONObject;

/**
 * Fetches the Beams token from the app's own server: GET authUrl?user_id=ID with the getter's
 * headers; the answer is JSON {"token": "..."}.
 */
public final class BeamsTokenProvider implements TokenProvider {
    private final String authUrl;
    private final AuthDataGetter authDataGetter;

    public BeamsTokenProvider(String authUrl, AuthDataGetter authDataGetter) {
        this.authUrl = authUrl;
        this.authDataGetter = authDataGetter;
    }

    @Override
    public String fetchToken(String userId) throws Exception {
        String separator = authUrl.contains("?") ? "&" : "?";
        URL url = new URL(authUrl + separator + "user_id=" + URLEncoder.encode(userId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            for (Map.Entry<String, String> header : authDataGetter.getAuthData().getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Token provider answered HTTP " + code + " for " + authUrl);
            }
            return new JSONObject(read(connection.getInputStream())).getString("token");
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}

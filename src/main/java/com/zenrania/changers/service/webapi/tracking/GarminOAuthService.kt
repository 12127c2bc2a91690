package com.zenrania.changers.service.webapi.tracking

import com.zenrania.changers.data.web.shared.ServerConfig
import org.scribe.builder.ServiceBuilder
import org.scribe.builder.api.DefaultApi10a
import org.scribe.model.Token
import org.scribe.oauth.OAuthService

/**
 * OAuth 1.0a client for connecting a Garmin account: request token, the browser authorisation
 * page, then the access-token exchange. The redirect comes back to the app's /garmin link with
 * oauth_token and oauth_verifier.
 */
object GarminOAuthService {

    const val websiteUrl = "https://connect.garmin.com"

    private object GarminApi : DefaultApi10a() {
        override fun getRequestTokenEndpoint(): String =
            ServerConfig.url("https://connectapi.garmin.com/oauth-service/oauth/request_token")

        override fun getAccessTokenEndpoint(): String =
            ServerConfig.url("https://connectapi.garmin.com/oauth-service/oauth/access_token")

        override fun getAuthorizationUrl(requestToken: Token): String =
            "https://connect.garmin.com/oauthConfirm?oauth_token=" + requestToken.token
    }

    val consumer: OAuthService by lazy {
        ServiceBuilder()
            .provider(GarminApi)
            .apiKey("YOUR_GARMIN_CONSUMER_KEY")
            .apiSecret("YOUR_GARMIN_CONSUMER_SECRET")
            .callback("com.zenrania.changers://connect/garmin")
            .build()
    }
}

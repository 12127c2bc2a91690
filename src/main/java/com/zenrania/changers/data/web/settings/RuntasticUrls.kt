package com.zenrania.changers.data.web.settings

/**
 * Router utils for Runtastic service
 *
 * @property baseUrl base web url of current env
 */
class RuntasticUrls(private val baseUrl : String) {
    /**
     * Provides absolute url of Runtastic auth endpoint
     *
     * @return auth url
     */
    val runtasticAuthUrl: String
        get() = baseUrl + "runtastic/authenticate"

    /**
     * Provides absolute url of Runtastic website
     *
     * @return Runtastic url
     */
    val runtasticSiteUrl: String
        get() = "https://www.runtastic.com"
}

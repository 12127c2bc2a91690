/*
 * Provides the single shared ok2curl interceptor, which logs each OkHttp request as a curl command
 * to Logcat at verbose level under the tag CURL.
 */
package com.zenrania.changers.data.web.shared;

import android.util.Log;

public final class MyCurlInterceptor extends com.moczul.ok2curl.CurlInterceptor {
    public static final MyCurlInterceptor INSTANCE = new MyCurlInterceptor();

    private MyCurlInterceptor() {
        super(new com.moczul.ok2curl.logger.Loggable() {
            @Override public void log(String s) {
                Log.v("CURL", s);
            }
        });
    }
}

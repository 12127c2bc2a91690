package com.zenrania.changers.data.web.shared;

import android.util.Log;

public final class MyCurlInterceptor extends d.c.a.b_2 {
    /**
     * The constructor is private, so every caller shares this one logger setup.
     */
    public static final MyCurlInterceptor INSTANCE = new MyCurlInterceptor();

    private MyCurlInterceptor() {
        super(new d.c.a.g.a_2() {
            @Override public void log(String s) {
                Log.v("CURL", s);
            }
        });
    }
}

/*
 * Wraps the base context in ViewPump's context wrapper, so view inflation goes through ViewPump,
 * then logs it.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.ContextWrapper;

import app.sydalio.support.AppLog;

public class SydalioContextWrapper extends ContextWrapper {

    public SydalioContextWrapper(Context base) {
        super(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
        AppLog.debug("ALContextWrapper wrapped");
    }
}

package com.sydalio.android;

/**
 * The name the app uses for {@link LocalizeCallback}, the callback of {@link Sydalio#update}.
 */
public interface SydalioCallback extends LocalizeCallback {
}

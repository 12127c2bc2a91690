/*
 * Static geometry helpers for angles in radians: haversine terms and central angles, vector
 * magnitude, and truncation to two decimals. haversine uses INSTANCE to reach the private
 * halfSinSquared helper.
 */
package de.solvaren.tracker.geo;

import kotlin.jvm.JvmStatic;

public final class GeoMath {
    public static final GeoMath INSTANCE = new GeoMath();

    private GeoMath() {
        // singleton
    }

    @JvmStatic
    public static final double angleFromHaversine(double h) {
        // Inverts the haversine term, so h = 0 gives 0 and h = 1 gives π.
        return 2.0 * Math.asin(Math.sqrt(h));
    }

    @JvmStatic
    public static final double haversine(double lat1, double lat2, double dLon) {
        return INSTANCE.halfSinSquared(lat1 - lat2) +
                INSTANCE.halfSinSquared(dLon) * Math.cos(lat1) * Math.cos(lat2);
    }

    @JvmStatic
    public static final float magnitude(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    private double halfSinSquared(double a) {
        double s = Math.sin(a * 0.5d);
        return s * s;
    }

    @JvmStatic
    public static final float roundDownTwoDecimals(float value) {
        int hundreds = 100;
        // The int cast truncates toward zero, so 3.149f gives 3.14f and -3.149f gives -3.14f.
        return ((int) (value * hundreds)) / 100.0f;
    }
}

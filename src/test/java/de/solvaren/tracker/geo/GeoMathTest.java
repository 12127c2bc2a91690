/*
 * Checks GeoMath's haversine helpers with the Berlin–Paris distance, and its two-decimal
 * truncation on positive and negative values.
 */
package de.solvaren.tracker.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoMathTest {

    private static final double EARTH_RADIUS_KM = 6371.0;

    @Test
    public void greatCircleDistanceBerlinToParis() {
        double lat1 = Math.toRadians(52.5200), lon1 = Math.toRadians(13.4050);
        double lat2 = Math.toRadians(48.8566), lon2 = Math.toRadians(2.3522);
        double angle = GeoMath.angleFromHaversine(GeoMath.haversine(lat1, lat2, lon1 - lon2));
        // The angle times the 6371 km mean radius gives about 878 km, accepted within 2 km.
        assertEquals(878.0, angle * EARTH_RADIUS_KM, 2.0);
    }

    @Test
    public void roundsTowardZero() {
        assertEquals(1.23f, GeoMath.roundDownTwoDecimals(1.239f), 0f);
        // -1.239 becomes -1.23, not -1.24, so it truncates toward zero.
        assertEquals(-1.23f, GeoMath.roundDownTwoDecimals(-1.239f), 0f);
    }
}

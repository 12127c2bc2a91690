/*
 * Checks TrackingPermissions.hasPermissions against permissions granted on a Robolectric
 * application. The GOOGLE_FIT source needs fine location, activity recognition and background
 * location, while MANUAL already passes once the first two are granted.
 */
package com.zenrania.changers.data.permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.zenrania.changers.domain.model.tracking.TrackingSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingPermissionsTest {

    @Test
    public void googleFitNeedsLocationInBackgroundAndActivityRecognition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application application = activity.getApplication();

        shadowOf(application).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACTIVITY_RECOGNITION");
        // Fine location and activity recognition alone are not enough for GOOGLE_FIT.
        assertFalse(TrackingPermissions.INSTANCE.hasPermissions(activity, TrackingSource.GOOGLE_FIT));
        assertTrue(TrackingPermissions.INSTANCE.hasPermissions(activity, TrackingSource.MANUAL));

        // Grants accumulate, so this adds background location to the two already granted.
        shadowOf(application).grantPermissions("android.permission.ACCESS_BACKGROUND_LOCATION");
        assertTrue(TrackingPermissions.INSTANCE.hasPermissions(activity, TrackingSource.GOOGLE_FIT));
    }
}

package com.zenrania.changers.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play services' fused location provider as a device answers it, which no Play services app does under
 * Robolectric: its fixes are the device's GPS fixes, i.e. those of the platform LocationManager, which a
 * test feeds through Robolectric's ShadowLocationManager.simulateLocation. Set by the tests that record
 * a trip.
 */
@Implements(FusedLocationProviderClient.class)
public class DeviceLocationClient {
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    private Context context;

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0f, listener, looper);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager().removeUpdates(listener);
        return Tasks.forResult(null);
    }
}

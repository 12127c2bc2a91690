// Stand-in for Google Places (com.google.android.libraries.places), which no registry serves at a
// version this build can use.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** A place picked by the user: the fields the picker was asked for, the others null. */
public final class Place {
    /** The fields a place picker can fill in. */
    public enum Field { ID, NAME, LAT_LNG, ADDRESS }

    private final String mId;
    private final String mName;
    private final LatLng mLatLng;
    private final String mAddress;

    public Place(String id, String name, LatLng latLng, String address) {
        mId = id;
        mName = name;
        mLatLng = latLng;
        mAddress = address;
    }

    public String getId() { return mId; }
    public String getName() { return mName; }
    public LatLng getLatLng() { return mLatLng; }
    public String getAddress() { return mAddress; }

    @Override
    public String toString() {
        return "Place{id=" + mId + ", name=" + mName + ", latLng=" + mLatLng + ", address=" + mAddress + "}";
    }
}

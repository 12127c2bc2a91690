// Stand-in for Google Places (com.google.android.libraries.places), which no registry serves at a
// version this build can use.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/** A place picked by the user: the fields the picker was asked for, the others null. */
public final class Place implements Parcelable {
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
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mName);
        out.writeParcelable(mLatLng, flags);
        out.writeString(mAddress);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in.readString(), in.readString(), in.readParcelable(LatLng.class.getClassLoader()), in.readString());
        }

        @Override
        public Place[] newArray(int size) { return new Place[size]; }
    };

    @Override
    public String toString() {
        return "Place{id=" + mId + ", name=" + mName + ", latLng=" + mLatLng + ", address=" + mAddress + "}";
    }
}

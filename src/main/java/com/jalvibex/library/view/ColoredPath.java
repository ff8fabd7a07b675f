/*
 * Pairs a PathInfo with an int color and lets the pair travel through a Parcel.
 */
package com.jalvibex.library.view;

import android.os.Parcel;
import android.os.Parcelable;

public class ColoredPath implements Parcelable {
    private static final int PARCELABLE_VERSION = 1;
    public PathInfo PathInfo;
    public int Color;

    public ColoredPath(PathInfo points, int color) {
        PathInfo = points;
        Color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        // Write order is version, path, color; the Parcel constructor must read the fields in
        // exactly this order.
        outParcel.writeInt(PARCELABLE_VERSION);
        outParcel.writeParcelable(PathInfo, 0);
        outParcel.writeInt(Color);
    }

    /**
     * Raw Creator the platform uses to rebuild single instances and arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ColoredPath createFromParcel(Parcel in) {
            return new ColoredPath(in);
        }

        @Override
        public ColoredPath[] newArray(int size) {
            return new ColoredPath[size];
        }
    };

    /**
     * Rebuilds the object from a Parcel written by writeToParcel, reading the PathInfo with this
     * class's class loader.
     */
    private ColoredPath(Parcel inParcel) {
        // Parcelable version, currently unused
        inParcel.readInt();
        PathInfo = inParcel.readParcelable(ColoredPath.class.getClassLoader());
        Color = inParcel.readInt();
    }
}

/*
 * Stores the points of a drawn path together with the width and height of the image they were
 * recorded on, and turns them into an android Path, optionally scaled to another image width. One
 * factor, taken from the width alone, scales both x and y. It can also be written to and read from
 * a Parcel.
 */
package com.jalvibex.library.view;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PathInfo implements Parcelable {
    private static final int PARCELABLE_VERSION = 1;
    public final ArrayList<PointF> Points = new ArrayList<>();
    public int mImageWidth;
    public int mImageHeight;

    public PathInfo() {}

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * Target width over recorded width. A recorded width of 1000 and a target of 500 give 0.5, so
     * the point (200, 400) becomes (100, 200).
     */
    public float getFactor(int imageWidth) {
        return (float)imageWidth / mImageWidth;
    }

    public Path toPath() {
        return toPathWithFactor(1.0f);
    }

    public Path toPath(int imageWidth) {
        float factor = getFactor(imageWidth);
        return toPathWithFactor(factor);
    }

    public PointF getScaledPoint(int index, int imageWidth) {
        float factor = getFactor(imageWidth);
        return getScaledPoint(Points.get(index), factor);
    }

    /**
     * The first point is a moveTo, each middle point ends a quadTo whose control point is the
     * previous point, and the last point is joined by lineTo. For p0 to p3 that is moveTo p0,
     * quadTo(p0, p1), quadTo(p1, p2), lineTo p3. A single point gives just a moveTo, and no points
     * give an empty Path.
     */
    private Path toPathWithFactor(float factor) {
        Path result = new Path();

        if (Points.size() > 0) {
            PointF currentPoint = getScaledPoint(Points.get(0), factor);
            PointF previousPoint;
            result.moveTo(currentPoint.x, currentPoint.y);
            for (int i = 1; i < Points.size() - 1; i ++) {
                previousPoint = currentPoint;
                currentPoint = getScaledPoint(Points.get(i), factor);
                result.quadTo(previousPoint.x, previousPoint.y, currentPoint.x, currentPoint.y);
            }

            if (Points.size() > 1) {
                PointF lastPoint = getScaledPoint(Points.get(Points.size() - 1), factor);
                result.lineTo(lastPoint.x,lastPoint.y);
            }
        }

        return result;
    }

    private PointF getScaledPoint(PointF point, float factor) {
        // At factor 1 the stored PointF itself is returned, not a copy.
        return (factor == 1.0f) ? point : new PointF(point.x * factor, point.y * factor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        // Write order is version, width, height, points; the Parcel constructor reads them back in
        // the same order.
        outParcel.writeInt(PARCELABLE_VERSION);
        outParcel.writeInt(mImageWidth);
        outParcel.writeInt(mImageHeight);
        outParcel.writeTypedList(Points);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PathInfo createFromParcel(Parcel in) {
            return new PathInfo(in);
        }

        @Override
        public PathInfo[] newArray(int size) {
            return new PathInfo[size];
        }
    };

    private PathInfo(Parcel inParcel) {
        // Parcelable version, currently unused
        inParcel.readInt();
        mImageWidth = inParcel.readInt();
        mImageHeight = inParcel.readInt();
        Points.addAll(inParcel.createTypedArrayList(PointF.CREATOR));
    }
}

/*
 * Mutable double-precision 2D point with copy and conversion constructors, in-place setters,
 * length helpers, and Parcelable support that writes x then y. Unlike PointF it keeps double
 * precision, though hashCode works on float-rounded values.
 */
package co.draleria.apps.voya.Helpers;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class PointD implements Parcelable {
    @SuppressWarnings("SuspiciousNameCombination")
    public double x;
    public double y;
    public PointD() {}

    public PointD(double _x, double _y) {
        x = _x;
        y = _y;
    }

    public PointD(@NonNull Point pt) {
        x = pt.x;
        y = pt.y;
    }

    public PointD(@NonNull PointF pt) {
        x = pt.x;
        y = pt.y;
    }

    public PointD(@NonNull PointD pt) {
        x = pt.x;
        y = pt.y;
    }

    public final void set(double _x, double _y) {
        x = _x;
        y = _y;
    }

    public final void set(@NonNull PointD src) {
        x = src.x;
        y = src.y;
    }

    public final void negate() {
        x = -x;
        y = -y;
    }

    public final void offset(double dx, double dy) {
        x += dx;
        y += dy;
    }

    /**
     * This overload uses ==, so unlike equals(Object) it treats 0.0 and -0.0 as equal and treats
     * NaN as never equal.
     */
    public final boolean equals(double x, double y) {
        return this.x == x && this.y == y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PointD point = (PointD) o;

        // Double.compare tells 0.0 from -0.0 and treats NaN as equal to itself.
        if (Double.compare(point.x, x) != 0) return false;
        return Double.compare(point.y, y) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the float-rounded values, and both zeros map to 0. Equal doubles round to equal
        // floats, so equal points always hash equally, while distinct doubles that round to the
        // same float collide.
        int result = (x != 0.0 ? Float.floatToIntBits((float) x) : 0);
        result = 31 * result + (y != 0.0 ? Float.floatToIntBits((float) y) : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "PointD(" + x + ", " + y + ")";
    }

    public static double length(double x, double y) {
        return Math.hypot(x, y);
    }

    public final double length() {
        return PointD.length(this.x, this.y);
    }

    /**
     * Euclidean distance through hypot, which avoids overflow in the intermediate squares.
     */
    public final double lengthTo(PointD other) {
        return PointD.length(this.x - other.x, this.y - other.y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel: x first, then y.
        dest.writeDouble(x);
        dest.writeDouble(y);
    }

    public void readFromParcel(Parcel source) {
        x = source.readDouble();
        y = source.readDouble();
    }

    public static final Creator<PointD> CREATOR = new Creator<PointD>() {
        @Override
        public PointD createFromParcel(Parcel source) {
            // The point is built empty and then filled, because there is no constructor that takes
            // a Parcel.
            PointD point = new PointD();
            point.readFromParcel(source);
            return point;
        }

        @Override
        public PointD[] newArray(int size) {
            return new PointD[size];
        }
    };
}

/*
 * Static helpers for planar distance, bearings in degrees, and conversion between meters and
 * yards.
 */
package co.draleria.apps.voya.Helpers;

import android.graphics.PointF;

public class Maths
{
    public static float getDistance(PointF A, PointF B)
    {
        return (float) Math.hypot(A.x - B.x, A.y - B.y);
    }

    public static double getDegreesCW(PointD addrPoint, PointD start) {
        // Angle of start as seen from addrPoint, measured from +y toward +x. A start one unit
        // along +x gives 90, and one unit along -x gives -90, so results fall in (-180, 180].
        return Math.toDegrees(Math.atan2(start.x - addrPoint.x, start.y - addrPoint.y));
    }

    // turn degree to 0 ~ 360 scope
    public static double getClampedDegrees(double degree) {
        // For example, -90 gives 270, 370 gives 10 and 360 gives 0, so results fall in [0, 360).
        return degree + Math.ceil(-degree / 360) * 360;
    }

    public static float meterToYard(float meter) {
        // yardToMeter divides by this same factor, so the two conversions invert each other.
        return meter * 1.09361f;
    }

    public static float yardToMeter(float yard) {
        return yard / 1.09361f;
    }
}

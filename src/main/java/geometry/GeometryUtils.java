package geometry;

import org.jetbrains.annotations.NotNull;

/**
 * Angles are in radians measured from the x axis; bearing results lie in [0, 2π), or NaN when
 * undefined.
 */
public class GeometryUtils {

    /**
     * Returns the point at the given distance from {@code point} in the given direction.
     *
     * @param point     start point
     * @param distance  distance from the start point
     * @param direction direction measured in radians from x axis
     * @return the resulting point
     */
    @NotNull
    public static Point project(@NotNull Point point, double distance, double direction) {
        // Both coordinates are narrowed to float, so small distances added to large coordinates
        // can round away.
        return new CoordinatePoint(
                (float) (point.getX() + distance * Math.cos(direction)),
                (float) (point.getY() + distance * Math.sin(direction))
        );
    }

    /**
     * Returns the azimuth of line started from point 'b' and finished in point 'a',
     * measured from x axis.
     *
     * @param a first point
     * @param b second point
     * @return the azimuth of line from 'b' to 'a' measured in radians
     */
    public static double bearing(@NotNull final Point a, @NotNull final Point b) {
        final double dX = a.getX() - b.getX();
        final double dY = a.getY() - b.getY();

        double bearing;

        // Coincident points have no direction, so the result is NaN.
        if ((0.0 == dX) && (0.0 == dY)) {
            bearing = Double.NaN;
        } else if (0.0 == dY) {
            if (dX > 0.0) {
                bearing = 0.0;
            } else if (0.0 > dX) {
                bearing = Math.PI;
            } else {
                // Reached only when dX is NaN, since a zero dX was handled above.
                bearing = Double.NaN;
            }
        } else if (0.0 == dX) {
            if (dY > 0.0) {
                bearing = Math.PI / 2.0;
            } else if (0.0 > dY) {
                bearing = 3.0 / 2.0 * Math.PI;
            } else {
                // Reached only when dY is NaN, since a zero dY was handled above.
                bearing = Double.NaN;
            }
        } else {
            // The absolute value gives the reference angle in [0, π/2]; the signs of dX and dY
            // then choose the quadrant. Example: a=(0,1), b=(1,0) gives dX=-1, dY=1, so π - π/4 =
            // 3π/4.
            final double atan = Math.abs(Math.atan(dY / dX));
            // Additional check for other cases
            if ((dX > 0.0) && (dY > 0.0)) {
                bearing = atan;
            } else if ((dX < 0.0) && (dY > 0.0)) {
                bearing = Math.PI - atan;
            } else if ((dX < 0.0) && (dY < 0.0)) {
                bearing = Math.PI + atan;
            } else {
                bearing = 2 * Math.PI - atan;
            }
        }

        return bearing;
    }

    /**
     * Returns the azimuth halfway between two azimuths along the shorter arc,
     * measured in radians
     *
     * @param base    first azimuth
     * @param azimuth second azimuth
     * @return azimuth halfway between 'base' and 'azimuth', in the range [0, 2π)
     */
    public static double normalizeAngle(final double base, double azimuth) {
        // Raises azimuth by whole turns until it is not below base, so the gap is in [0, 2π)
        // before halving.
        while (azimuth < base) {
            azimuth += 2 * Math.PI;
        }

        if (azimuth - base > Math.PI) {
            // The gap exceeds π, so the shorter arc runs forward from azimuth past 2π. Example:
            // base 0, azimuth 3π/2 gives 3π/2 + π/4 = 7π/4.
            azimuth = azimuth + (2 * Math.PI - (azimuth - base)) / 2;
        } else {
            azimuth = base + (azimuth - base) / 2;
        }

        return wrapAngle(azimuth);
    }

    /**
     * Brings a finite angle into [0, 2π) by whole turns; the loop count grows with the angle's
     * size.
     */
    private static double wrapAngle(double angle) {
        while (angle >= 2 * Math.PI) {
            angle -= 2 * Math.PI;
        }
        while (angle < 0) {
            angle += 2 * Math.PI;
        }
        return angle;
    }
}

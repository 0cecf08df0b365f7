/*
 * Holds the two semi-axes of a reference ellipsoid and derives flattening, first and second
 * eccentricity squared, and prime vertical radius from them; three ready-made instances are shared
 * as constants.
 */
package geodesy;

import org.jetbrains.annotations.NotNull;

public class Ellipsoid {

    public static final Ellipsoid WGS84 = new Ellipsoid(
            "WGS84",
            6378137.0,
            6356752.314245
    );


    public static final Ellipsoid KRASOVSKY = new Ellipsoid(
            "Krasovsky",
            6378245.0,
            6356863.018773
    );


    public static final Ellipsoid GRS80 = new Ellipsoid(
            "GRS80",
            6378137.0,
            6356752.314140347
    );
    private final String name;
    private final double semiMinorAxis;
    private final double semiMajorAxis;

    /**
     * Takes the major axis before the minor one, though the fields are declared in the opposite
     * order.
     */
    public Ellipsoid(@NotNull String name, double semiMajorAxis, double semiMinorAxis) {
        this.name = name;
        this.semiMajorAxis = semiMajorAxis;
        this.semiMinorAxis = semiMinorAxis;
    }

    /**
     * Computes e'² = e² / (1 − e²); for WGS84, e² ≈ 0.00669438 gives e'² ≈ 0.00673950.
     */
    public double getSecondEccentricitySquared() {
        final double eccentricitySquared = getEccentricitySquared();
        return eccentricitySquared / (1.0 - eccentricitySquared);
    }

    /**
     * Computes (a² − b²) / a², which is zero for a sphere.
     */
    public double getEccentricitySquared() {
        return (Math.pow(semiMajorAxis, 2.0) - Math.pow(semiMinorAxis, 2.0)) / Math.pow(semiMajorAxis, 2.0);
    }

    public double getSemiMajorAxis() {
        return semiMajorAxis;
    }

    /**
     * For WGS84, (a − b) / a comes to about 1/298.257.
     */
    public double getFlattening() {
        return (semiMajorAxis - semiMinorAxis) / semiMajorAxis;
    }

    /**
     * Returns prime vertical radius of curvature.
     *
     * @param latitude latitude in radians
     * @return prime vertical radius of curvature
     */

    public double getPrimeVerticalRadius(double latitude) {
        // N = a / sqrt(1 − e² sin² φ), giving a at the equator and a / sqrt(1 − e²) at the poles.
        return semiMajorAxis / Math.sqrt(1.0 - getEccentricitySquared() * Math.pow(Math.sin(latitude), 2.0));
    }
}

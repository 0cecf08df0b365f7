/*
 * Converts between geographic coordinates in degrees and UTM coordinates on a given Ellipsoid. The
 * constructor precomputes powers of third flattening for meridianArc, which both forward methods
 * call to get the northing. toUtmPoint uses longer series in doubles, while toUtmPointInt keeps
 * fewer terms and truncates to ints. toLatLon runs the inverse series and, on first use, caches
 * powers of eccentricity squared and of k0 in fields that later calls on the same instance reuse.
 */
package com.galmelor.pointer.lib.projections.utm;

import geodesy.Ellipsoid;

public class UtmProjection {

    /**
     * Third flattening to the powers 1 through 5, used by meridianArc. toLatLon has an unrelated local
     * array of the same name.
     */
    private final double[] powers = new double[5];
    private final Ellipsoid ellipsoid;

    public UtmProjection(Ellipsoid ellipsoid) {
        this.ellipsoid = ellipsoid;
        // n = f / (2 - f); the loop fills powers[i] with n to the power i + 1, so powers[4] is
        // n^5.
        powers[0] = this.ellipsoid.getFlattening() / (2. - this.ellipsoid.getFlattening());
        for (int i = 1; i < powers.length; ++i) {
            powers[i] = powers[i - 1] * powers[0];
        }
    }

    /**
     * Latitude in radians. Returns the arc length from the equator in units of the semi-major
     * axis, expanded to the fifth power of third flattening.
     */
    public double meridianArc(double latitude) {
        // Multiplying by the semi-major axis turns the series into a length in that axis's unit.
        // At latitude 0 every sine term and the linear term vanish, so the equator gives 0.
        double result = ellipsoid.getSemiMajorAxis() *
                ((1 - powers[0] + 5. / 4. * (powers[1] - powers[2]) + 81. / 64. * (powers[3] - powers[4])) * latitude -
                        3. / 2. * (powers[0] - powers[1] + 7. / 8. * (powers[2] - powers[3]) + 55. / 64. * powers[4]) * Math.sin(2. * latitude) +
                        15. / 16. * (powers[1] - powers[2] + 3. / 4. * (powers[3] - powers[4])) * Math.sin(4. * latitude) -
                        35. / 48. * (powers[2] - powers[3] + 11. / 16. * powers[4]) * Math.sin(6. * latitude) +
                        315. / 512. * (powers[3] - powers[4]) * Math.sin(8. * latitude));
        return result;
    }

    /**
     * k0 is the scale on the central meridian, fn the false northing added south of the equator,
     * fe the false easting at the central meridian, and floatRadianToDegree the number of degrees
     * per radian.
     */
    private double k0 = 0.9996;
    private double fn = 10000000.0;
    private double fe = 500000.0;
    private double floatRadianToDegree = 180.0 / Math.PI;

    /** UTM conversions with integers */

    /**
     * Converts point from latitude and longitude to UTM projection. If specific zone
     * provided conversion algorithm <strong>doesn't redefine</strong> zone if actual
     * point doesn't belong to provided zone.
     *
     * @param latitude latitude value in degrees
     * @param longitude longitude value in degrees
     * @param defaultZone zone to work with. If <code>null</code>-pointer passed
     *                    actual zone definition is based on latitude and longitude values.
     * @return point in UTM
     */
    public UtmPointInt toUtmPointInt(double latitude, double longitude, UtmZone defaultZone) {

        UtmPointInt result = new UtmPointInt();

        // Wraps longitude into -180..180 so that the zone and the offset from the central meridian
        // are computed on the same turn; for example, 190 becomes -170.
        while (longitude > 180.)
            longitude -= 360.;
        while (longitude < -180.)
            longitude += 360.;

        // The zone is found while latitude and longitude are still in degrees, which UtmZone
        // expects; it throws for latitudes outside -80..84 when no zone is supplied.
        result.zone = defaultZone == null ? new UtmZone(latitude, longitude) : defaultZone;

        latitude /= floatRadianToDegree;
        longitude /= floatRadianToDegree;

        double sinLatitude = Math.sin(latitude);

        double[] cosPowers = new double[3];
        cosPowers[0] = Math.cos(latitude);
        for (int i = 1; i < cosPowers.length; ++i) {
            cosPowers[i] = cosPowers[i - 1] * cosPowers[0];
        }

        // tan2 should be defined as (sin(latitude) / cos(latitude))^2
        double tan2 = Math.pow(sinLatitude / cosPowers[0], 2);

        double[] centralPowers = new double[4];
        // Offset from the zone's central meridian in radians; centralPowers[i] holds this offset
        // to the power i + 1.
        centralPowers[0] = longitude - result.zone.getCentralMeridian() / floatRadianToDegree;
        for (int i = 1; i < centralPowers.length; ++i) {
            centralPowers[i] = centralPowers[i - 1] * centralPowers[0];
        }

        double[] etaPowers = new double[2];
        // Eta squared, which is the second eccentricity squared times cos squared of latitude,
        // followed by its square.
        etaPowers[0] = ellipsoid.getSecondEccentricitySquared() * cosPowers[1];
        for (int i = 1; i < etaPowers.length; ++i) {
            etaPowers[i] = etaPowers[i - 1] * etaPowers[0];
        }

        // Southern points start from the false northing; the sign test still works after the
        // conversion to radians.
        result.north = latitude < 0 ? (int)fn : 0;

        double nu = ellipsoid.getPrimeVerticalRadius(latitude);
        double v2 = k0 * nu * sinLatitude;

        // Compound assignment to an int field narrows the double sum, truncating toward zero; the
        // series here stops at the fourth power of the offset.
        result.north += k0 * meridianArc(latitude) +
                cosPowers[0] * v2 / 2. * centralPowers[1] +
                cosPowers[2] * v2 / 24. * (5. - tan2 + 9. * etaPowers[0] + 4. * etaPowers[1]) * centralPowers[3];

        // Easting keeps only the first- and third-power terms, and the cast truncates, so a point
        // on the central meridian gives exactly 500000.
        result.east = (int)(fe + k0 * nu * (cosPowers[0] * centralPowers[0] +
                cosPowers[2] / 6. * (1. - tan2 + etaPowers[0]) * centralPowers[2]));

        return result;
    }

    public UtmPoint toUtmPoint(double latitude, double longitude, UtmZone defaultZone) {

        while (longitude > 180.)
            longitude -= 360.;
        while (longitude < -180.)
            longitude += 360.;

        UtmPoint result = new UtmPoint();

        result.zone = defaultZone == null ? new UtmZone(latitude, longitude) : defaultZone;

        latitude /= floatRadianToDegree;
        longitude /= floatRadianToDegree;

        double sinLatitude = Math.sin(latitude);

        // These power tables are longer than in toUtmPointInt and feed series up to the eighth
        // power of the offset for northing and the seventh for easting.
        double[] cosPowers = new double[8];
        cosPowers[0] = Math.cos(latitude);
        for (int i = 1; i < cosPowers.length; ++i) {
            cosPowers[i] = cosPowers[i - 1] * cosPowers[0];
        }

        // tan2 should be defined as (sin(latitude) / cos(latitude))^2
        double[] tan2Powers = new double[4];
        tan2Powers[0] = Math.pow(sinLatitude / cosPowers[0], 2);
        for (int i = 1; i < tan2Powers.length; ++i) {
            tan2Powers[i] = tan2Powers[i - 1] * tan2Powers[0];
        }

        double[] centralPowers = new double[8];
        centralPowers[0] = longitude - result.zone.getCentralMeridian() / floatRadianToDegree;
        for (int i = 1; i < centralPowers.length; ++i) {
            centralPowers[i] = centralPowers[i - 1] * centralPowers[0];
        }

        double[] etaPowers = new double[4];
        etaPowers[0] = ellipsoid.getSecondEccentricitySquared() * cosPowers[1];
        for (int i = 1; i < etaPowers.length; ++i) {
            etaPowers[i] = etaPowers[i - 1] * etaPowers[0];
        }

        result.north = latitude < 0 ? fn : 0.0;

        double nu = ellipsoid.getPrimeVerticalRadius(latitude);
        double v2 = k0 * nu * sinLatitude;

        result.north += k0 * meridianArc(latitude) +
                cosPowers[0] * v2 / 2. * centralPowers[1] +
                cosPowers[2] * v2 / 24. * (5. - tan2Powers[0] + 9. * etaPowers[0] + 4. * etaPowers[1]) * centralPowers[3] +
                cosPowers[4] * v2 / 720. * (61. - 58. * tan2Powers[0] + tan2Powers[1] + 270. * etaPowers[0] - 330. * tan2Powers[0] * etaPowers[0] + 445. * etaPowers[1] + 324 * etaPowers[2] - 680. * tan2Powers[0] * etaPowers[1] + 88. * etaPowers[3] - 600. * tan2Powers[0] * etaPowers[2] - 192. * tan2Powers[0] * etaPowers[3]) * centralPowers[5] +
                cosPowers[6] * v2 / 40320. * (1385. - 3111. * tan2Powers[0] + 543. * tan2Powers[1] - tan2Powers[2]) * centralPowers[7];

        // Worked case: latitude 0 on the central meridian makes every offset power zero, so east
        // is exactly fe, 500000, and north stays 0.0.
        result.east = k0 * nu * (cosPowers[0] * centralPowers[0] +
                cosPowers[2] / 6. * (1. - tan2Powers[0] + etaPowers[0]) * centralPowers[2] +
                cosPowers[4] / 120. * (5. - 18. * tan2Powers[0] + tan2Powers[1] + 14. * etaPowers[0] - 58. * tan2Powers[0] * etaPowers[0] + 13. * etaPowers[1] + 4. * etaPowers[2] - 64. * tan2Powers[0] * etaPowers[1] - 24. * tan2Powers[0] * etaPowers[2]) * centralPowers[4] +
                cosPowers[6] / 5040. * (61. - 479. * tan2Powers[0] + 179 * tan2Powers[1] - tan2Powers[2]) * centralPowers[6]) + fe;

        return result;
    }

    /**
     * Filled on the first toLatLon call and reused afterwards; both depend only on the ellipsoid
     * and k0.
     */
    private double[] inverseCoeffs = null;
    private double[] scaleSeries = null;

    /**
     * Converts point in UTM projection to geographic latitude and longitude.
     * @param utmPoint UTM projection coordinates
     * @param defaultWgsPoint destination geographic coordinates point; a new one is created
     *                        if <code>null</code> is passed
     * @return latitude and longitude in degrees
     */
    public double[] toLatLon(UtmPoint utmPoint, double[] defaultWgsPoint) {
        // Hemisphere comes from the band letter: N through X count as north, so zone 33S keeps
        // north as is, while C through M subtract the 10,000,000 false northing.
        double y = (utmPoint.zone.getZoneLetter() > 'M') ? utmPoint.north : utmPoint.north - 10000000.;

        if (inverseCoeffs == null) {
            inverseCoeffs = new double[4];
            inverseCoeffs[0] = ellipsoid.getEccentricitySquared();

            for (int i = 1; i < inverseCoeffs.length; ++i) {
                inverseCoeffs[i] = inverseCoeffs[i - 1] * inverseCoeffs[0];
            }
        }

        // mu is the rectifying latitude: the meridian distance divided by the semi-major axis
        // times 1 - e²/4 - 3e⁴/64 - 5e⁶/256, using the cached powers of e².
        double m = y/k0;
        double mu = m / (ellipsoid.getSemiMajorAxis() *
                (1. - inverseCoeffs[0] / 4. - 3. * inverseCoeffs[1] / 64. - 5. * inverseCoeffs[2] / 256.));

        // n here is (1 - sqrt(1 - e²)) / (1 + sqrt(1 - e²)), with nCoeffs[i] holding n to the
        // power i + 1.
        double n = (1. - Math.sqrt(1. - ellipsoid.getEccentricitySquared())) /
                (1. + Math.sqrt(1. - ellipsoid.getEccentricitySquared()));

        double[] nCoeffs = new double[4];
        nCoeffs[0] = n;
        for (int i = 1; i < nCoeffs.length; ++i) {
            nCoeffs[i] = nCoeffs[i - 1] * nCoeffs[0];
        }

        // Footpoint latitude in radians, from the sine series in mu; the terms below correct it
        // using the easting offset.
        double phi = mu + Math.sin(mu * 2.) * (3. / 2. * nCoeffs[0] - 27. / 32. * nCoeffs[2]) +
                Math.sin(mu * 4.) * (21. / 16. * nCoeffs[1] - 55. / 32. * nCoeffs[3]) +
                Math.sin(mu * 6.) * 151 * nCoeffs[2] / 96. +
                Math.sin(mu * 8.) * 1097 * nCoeffs[3] / 512.;

        double sinPhi = Math.sin(phi);
        double cosPhi = Math.cos(phi);

        double[] tanPowers = new double[3];
        double tanPhi = sinPhi / cosPhi;
        tanPowers[0] = tanPhi * tanPhi;
        for (int i = 1; i < tanPowers.length; ++i) {
            tanPowers[i] = tanPowers[i - 1] * tanPowers[0];
        }

        // r is the meridional radius of curvature, a(1 - e²) / (1 - e² sin²phi)^1.5, at the
        // footpoint latitude.
        double dem = 1 - ellipsoid.getEccentricitySquared() * sinPhi * sinPhi;
        final double r1 = 1. - ellipsoid.getEccentricitySquared();
        double r = ellipsoid.getSemiMajorAxis() * r1 / Math.pow(dem, 3. / 2.);

        double[] cPowers = new double[4];
        cPowers[0] = ellipsoid.getSecondEccentricitySquared() * cosPhi * cosPhi;
        for (int i = 1; i < cPowers.length; ++i) {
            cPowers[i] = cPowers[i - 1] * cPowers[0];
        }

        final double sf3 = 500000.0;
        double[] powers = new double[8];
        // powers[i] is the easting's offset from 500000, in the same units as easting, raised to
        // the power i + 1.
        powers[0] = utmPoint.east - sf3;
        for (int i = 1; i < powers.length; ++i) {
            powers[i] = powers[i - 1] * powers[0];
        }

        if (scaleSeries == null) {
            scaleSeries = new double[8];
            // scaleSeries[i] is k0 to the power i + 1 and divides each easting power to undo the
            // central scale.
            scaleSeries[0] = k0;
            for (int i = 1; i < scaleSeries.length; ++i) {
                scaleSeries[i] = scaleSeries[i - 1] * scaleSeries[0];
            }
        }

        double[] nuSeries = new double[4];
        // nu is the prime vertical radius at the footpoint, and nuSeries[i] holds nu squared to
        // the power i + 1.
        double nu = ellipsoid.getSemiMajorAxis() / Math.sqrt(1. - ellipsoid.getEccentricitySquared() * sinPhi * sinPhi);
        nuSeries[0] = nu * nu;
        for (int i = 1; i < nuSeries.length; ++i) {
            nuSeries[i] = nuSeries[i - 1] * nuSeries[0];
        }

        // A supplied array is overwritten in place and returned, so callers can reuse one buffer;
        // it needs at least two elements.
        if (defaultWgsPoint == null)
            defaultWgsPoint = new double[2];

        // Latitude in degrees is the footpoint minus terms in the second and fourth powers of the
        // easting offset; on the central meridian it equals the footpoint latitude.
        defaultWgsPoint[0] = (phi + tanPhi / r / nu * (-powers[1] / 2./ scaleSeries[1] +
                powers[3] / 24. / scaleSeries[3] / nuSeries[0] * (5. + 3. * tanPowers[0] + cPowers[0] - 9. * tanPowers[0] * cPowers[0] - 4. * cPowers[1]))) * floatRadianToDegree;

        // Longitude in degrees is the zone's central meridian, zoneNumber * 6 - 183, plus first-
        // and third-power easting terms; for example, zone 36 gives 33.
        defaultWgsPoint[1] = (utmPoint.zone.getZoneNumber()*6 - 183) +
                1. / cosPhi / nu * floatRadianToDegree * (powers[0] / scaleSeries[0] - powers[2] / 6. / nuSeries[0] / scaleSeries[2]*(1. + 2.*tanPowers[0] + cPowers[0]));

        return defaultWgsPoint;
    }
}

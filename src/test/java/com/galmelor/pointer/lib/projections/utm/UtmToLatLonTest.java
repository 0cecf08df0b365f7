package com.galmelor.pointer.lib.projections.utm;

import org.junit.Test;

import geodesy.Ellipsoid;

import static org.junit.Assert.assertEquals;

/** UTM to WGS84 as the Maps view and the exports use it, checked against the standard inverse formula. */
public class UtmToLatLonTest {

    /** Standard inverse transverse Mercator (Snyder, USGS PP 1395, 8-17..8-25) on WGS84: {lat, lon} in degrees. */
    public static double[] utmToWgs84(double east, double north, int zone) {
        double a = 6378137, f = 1 / 298.257223563, k0 = 0.9996, e2 = f * (2 - f), ep2 = e2 / (1 - e2);
        double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
        double mu = north / k0 / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
        double p = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu) + 151 * Math.pow(e1, 3) / 96 * Math.sin(6 * mu);
        double s = Math.sin(p), c = Math.cos(p), t = s * s / (c * c), cc = ep2 * c * c;
        double n = a / Math.sqrt(1 - e2 * s * s), r = a * (1 - e2) / Math.pow(1 - e2 * s * s, 1.5), d = (east - 500000) / (n * k0);
        double lat = p - n * s / c / r * (d * d / 2 - (5 + 3 * t + 10 * cc - 4 * cc * cc - 9 * ep2) * Math.pow(d, 4) / 24);
        double lon = (d - (1 + 2 * t + cc) * d * d * d / 6) / c;
        return new double[]{Math.toDegrees(lat), zone * 6 - 183 + Math.toDegrees(lon)};
    }

    /** 100 km east of the central meridian, where the meridian radius's e² shows in the latitude. */
    @Test
    public void farFromCentralMeridian() {
        double[] latLon = new UtmProjection(Ellipsoid.WGS84).toLatLon(new UtmPoint(new UtmZone("35T"), 4600000, 600000), null);
        double[] expected = utmToWgs84(600000, 4600000, 35);
        assertEquals(expected[0], latLon[0], 1e-8); // about 1 mm
        assertEquals(expected[1], latLon[1], 1e-8);
    }
}

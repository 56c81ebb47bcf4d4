package General;

/**
 * Conversions between geographic map coordinates {lat deg, lon deg, altitude km}, spherical
 * coordinates {r km, colatitude rad, longitude rad} and Cartesian coordinates {x, y, z} km
 * (x to lat 0 lon 0, z to the north pole), and the rotation from GEO to the centred dipole
 * (MAG) frame. All methods convert the given array in place.
 */
public class Geopack {
    /** Earth radius, km */
    public static final double RE = 6371.2;
    /** north pole of the centred dipole (IGRF 2020), deg */
    public static final double DIPOLE_POLE_LAT = 80.65, DIPOLE_POLE_LON = -72.68;

    public static void geomapToSpher(double[] c) {
        double lat = c[0], lon = c[1];
        c[0] = RE + c[2];
        c[1] = Math.toRadians(90.0 - lat);
        c[2] = Math.toRadians(lon);
    }

    public static void spherToGeomap(double[] c) {
        double r = c[0], theta = c[1], phi = c[2];
        c[0] = 90.0 - Math.toDegrees(theta);
        c[1] = Math.toDegrees(phi);
        c[2] = r - RE;
    }

    public static void spherToCart(double[] c) {
        double r = c[0], theta = c[1], phi = c[2];
        c[0] = r * Math.sin(theta) * Math.cos(phi);
        c[1] = r * Math.sin(theta) * Math.sin(phi);
        c[2] = r * Math.cos(theta);
    }

    public static void cartToSpher(double[] c) {
        double x = c[0], y = c[1], z = c[2];
        double r = Math.sqrt(x * x + y * y + z * z);
        c[0] = r;
        c[1] = r == 0 ? 0 : Math.acos(z / r);
        c[2] = Math.atan2(y, x);
    }

    /** Rotates Cartesian GEO coordinates into the dipole (MAG) frame */
    public static void geoToMag(double[] c) {
        double lat = Math.toRadians(DIPOLE_POLE_LAT), lon = Math.toRadians(DIPOLE_POLE_LON);
        // rotate about z by -lon, then about y by -(90 - lat)
        double x = c[0] * Math.cos(lon) + c[1] * Math.sin(lon);
        double y = -c[0] * Math.sin(lon) + c[1] * Math.cos(lon);
        double z = c[2];
        double t = Math.PI / 2 - lat;
        c[0] = x * Math.cos(t) - z * Math.sin(t);
        c[1] = y;
        c[2] = x * Math.sin(t) + z * Math.cos(t);
    }
}

package CyvaVo;

import General.LocalCoordSys;

/**
 * Local coordinate frame of an antenna array (x, y horizontal, z up) turned by xAxisDeclination
 * (deg, clockwise) from the geographic frame (x East, y North).
 */
public class LocalCoord {
    private double xAxisDeclination_deg;

    public LocalCoord(double xAxisDeclination_deg) {
        this.xAxisDeclination_deg = xAxisDeclination_deg;
    }

    /** Converts the {x, y, z} rows in place from the local frame into the target frame (GEO only) */
    public void transform(double[][] xyz, LocalCoordSys target) {
        if (target != LocalCoordSys.GEO) throw new IllegalArgumentException("only GEO coordinates can be computed, not " + target);
        double d = Math.toRadians(xAxisDeclination_deg);
        double cos = Math.cos(d), sin = Math.sin(d);
        for (int i = 0; i < xyz.length; i++) {
            double x = xyz[i][0], y = xyz[i][1];
            xyz[i][0] = x * cos + y * sin;
            xyz[i][1] = -x * sin + y * cos;
        }
    }
}

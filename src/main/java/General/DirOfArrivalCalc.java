package General;

/**
 * Direction of arrival of a plane wave from the phases it gives on the antennas of an array.
 * Antenna coordinates are in metres (x East, y North, z up). A wave from zenith angle Z and
 * azimuth A (clockwise from North) gives antenna i the phase 360*(k.r_i)/lambda degrees, where
 * k = (sin Z sin A, sin Z cos A, cos Z). Only phase differences to the first antenna count,
 * modulo 360 degrees.
 */
public class DirOfArrivalCalc {
    private static final double LIGHT_SPEED_M_S = 299792458.0;
    /** Step of the direction cosines in the coarse search */
    private static final double GRID_STEP = 0.02;
    private static final int MAX_ITERATIONS = 20;

    private double[][] coords;
    private double maxZenith_deg;
    /** 360/lambda, degrees of phase per metre */
    private double waveNumber_deg = -1;

    /**
     * @param antCoords antenna coordinates [antenna][x, y, z], metres
     * @param maxZenith_deg greatest zenith angle searched
     */
    public DirOfArrivalCalc(double[][] antCoords, double maxZenith_deg) {
        if (antCoords == null || antCoords.length < 2)
            throw new IllegalArgumentException("at least 2 antennas are needed");
        if (maxZenith_deg <= 0 || maxZenith_deg > 90)
            throw new IllegalArgumentException("maximum zenith angle out of (0, 90]: " + maxZenith_deg);
        this.coords = antCoords;
        this.maxZenith_deg = maxZenith_deg;
    }

    public double getMaxZenith_deg() {
        return maxZenith_deg;
    }

    public void setFreq_kHz(double freq_kHz) {
        if (freq_kHz <= 0) throw new IllegalArgumentException("frequency is not positive");
        waveNumber_deg = 360d * freq_kHz * 1000d / LIGHT_SPEED_M_S;
    }

    /**
     * @param phases phase of each antenna, degrees
     * @return {zenith_deg, azimuth_deg, rms phase error_deg}; the error is negative when the
     * antenna geometry gives no unique direction (singular matrix)
     */
    public double[] calc(double[] phases) {
        if (phases == null || phases.length != coords.length)
            throw new IllegalArgumentException("one phase per antenna is needed");
        if (waveNumber_deg <= 0) throw new IllegalStateException("frequency is not set");
        final double maxSin = Math.sin(Math.toRadians(maxZenith_deg));
        final double[] res = new double[coords.length - 1];
        // coarse search over the direction cosines, then Gauss-Newton from the best point
        double kx = 0, ky = 0, best = Double.MAX_VALUE;
        final int n = (int) Math.ceil(maxSin / GRID_STEP);
        for (int i = -n; i <= n; i++) {
            for (int j = -n; j <= n; j++) {
                double x = i * GRID_STEP, y = j * GRID_STEP;
                if (x * x + y * y > maxSin * maxSin) continue;
                double c = residuals(phases, x, y, res);
                if (c < best) {
                    best = c;
                    kx = x;
                    ky = y;
                }
            }
        }
        for (int it = 0; it < MAX_ITERATIONS; it++) {
            double kz = Math.sqrt(Math.max(1 - kx * kx - ky * ky, 1e-12));
            double a11 = 0, a12 = 0, a22 = 0, b1 = 0, b2 = 0;
            residuals(phases, kx, ky, res);
            for (int i = 1; i < coords.length; i++) {
                double dz = coords[i][2] - coords[0][2];
                double jx = waveNumber_deg * (coords[i][0] - coords[0][0] - dz * kx / kz);
                double jy = waveNumber_deg * (coords[i][1] - coords[0][1] - dz * ky / kz);
                a11 += jx * jx;
                a12 += jx * jy;
                a22 += jy * jy;
                b1 += jx * res[i - 1];
                b2 += jy * res[i - 1];
            }
            double det = a11 * a22 - a12 * a12;
            if (det <= 1e-10 * (a11 + a22) * (a11 + a22)) return new double[] {0, 0, -1};
            double sx = (a22 * b1 - a12 * b2) / det;
            double sy = (a11 * b2 - a12 * b1) / det;
            kx += sx;
            ky += sy;
            double s = Math.sqrt(kx * kx + ky * ky);
            if (s > 1) {
                kx /= s;
                ky /= s;
            }
            if (Math.abs(sx) + Math.abs(sy) < 1e-10) break;
        }
        double rms = Math.sqrt(residuals(phases, kx, ky, res) / res.length);
        double zenith = Math.toDegrees(Math.asin(Math.min(1, Math.sqrt(kx * kx + ky * ky))));
        double azimuth = Math.toDegrees(Math.atan2(kx, ky));
        if (azimuth < 0) azimuth += 360;
        return new double[] {zenith, azimuth, rms};
    }

    /** Fills res with the wrapped phase residuals to the first antenna; returns their sum of squares */
    private double residuals(double[] phases, double kx, double ky, double[] res) {
        double kz = Math.sqrt(Math.max(1 - kx * kx - ky * ky, 0));
        double sum = 0;
        for (int i = 1; i < coords.length; i++) {
            double model = waveNumber_deg * (kx * (coords[i][0] - coords[0][0])
                    + ky * (coords[i][1] - coords[0][1]) + kz * (coords[i][2] - coords[0][2]));
            double r = (phases[i] - phases[0] - model) % 360;
            if (r > 180) r -= 360;
            else if (r <= -180) r += 360;
            res[i - 1] = r;
            sum += r * r;
        }
        return sum;
    }
}

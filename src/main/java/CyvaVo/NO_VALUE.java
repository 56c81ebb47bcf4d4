package CyvaVo;

/**
 * Markers of absent values in scalings: heights of 9999 km and frequencies of 999.9 MHz or more.
 */
public class NO_VALUE {
    public static final double HEIGHT_KM = 9999.0;
    public static final double FREQ_MHZ = 999.9;

    /** True if the height is the "no value" marker (or not a number) */
    public static boolean heightKM(double h) {
        return Double.isNaN(h) || h >= HEIGHT_KM;
    }

    /** True if the frequency is the "no value" marker (or not a number) */
    public static boolean freqMHz(double f) {
        return Double.isNaN(f) || f >= FREQ_MHZ - 1e-6;
    }
}

package CyvaVo;

/**
 * True height (electron density) profile of a scaling. Each layer (E, F1, F2, in rising
 * frequency) is kept as coefficients of a cubic h(x) = c0 + c1 x + c2 x^2 + c3 x^3, where
 * x = (f - fStart) / (fEnd - fStart) runs over the layer's plasma frequencies.
 */
public class TrueHeight {
    public static final int COEF_COUNT = 4;
    /** frequency step of fullProfile, MHz */
    public static final double PROFILE_STEP_MHZ = 0.05;

    /** Profile sampled in plasma frequency */
    public static class Profile {
        public double[] freq_MHz;
        public double[] height_km;

        public Profile(double[] freq_MHz, double[] height_km) {
            this.freq_MHz = freq_MHz;
            this.height_km = height_km;
        }

    }

    /** layer coefficients, each {fStart, fEnd, c0, c1, c2, c3}; empty if no profile */
    public double[][] coefs = new double[0][];
    /** the profile sampled from coefs, null when there are none */
    public Profile fullProfile;
    /** true height of each frequency pixel (as the trace arrays), NO_VALUE where none */
    public double[] simpleProfile = new double[Scalings.MAX_PIXELS];

    public void clear() {
        coefs = new double[0][];
        fullProfile = null;
        java.util.Arrays.fill(simpleProfile, NO_VALUE.HEIGHT_KM);
    }

    /** Height of the layer "c" at plasma frequency f */
    public static double height(double[] c, double f) {
        double x = c[1] > c[0] ? (f - c[0]) / (c[1] - c[0]) : 0;
        return c[2] + x * (c[3] + x * (c[4] + x * c[5]));
    }
}

package CyvaVo;

import java.util.Arrays;

/**
 * Scaling of one ionogram: the 49 characteristics with their status flags and qualifying and
 * descriptive letters, the traces (virtual heights with amplitude, Doppler and precise group
 * height, indexed by frequency pixel, see DataPassport), the true height profile, ARTIST flags
 * and the scaler. DP is the passport of the record.
 */
public class Scalings {
    public static final int NCH = CH.COUNT;
    public static final int MAX_PIXELS = 1000;
    /** groups of the data file index (SAO), 1-based */
    public static final int NGROUPS = 80;
    public static final int G_F2 = 7, G_F1 = 12, G_E = 17, G_ES = 43, G_EA = 47;
    /** layers of the traces */
    public static final int F2 = 0, F1 = 1, E = 2, ES = 3, EA = 4;
    public static final int[] LAYER_GROUP = {G_F2, G_F1, G_E, G_ES, G_EA};
    public static final String[] LAYER_NAME = {"F2", "F1", "E", "Es", "Ea"};

    public DataPassport DP = new DataPassport();
    public Scaler scaler;
    public boolean isChanged;
    /** scaler named by the scaling itself, and whether it is a person */
    public String scalerName = "";
    public boolean scalerManual;

    private double[] ch = new double[NCH];
    public int[] status_flag = new int[NCH];
    public String qual_letter, desc_letter;

    /** ordinary trace of E, F1 and F2 (one array, the layers keep their own pixel ranges) */
    public double[] oH = new double[MAX_PIXELS], oPGH = new double[MAX_PIXELS];
    public int[] oA = new int[MAX_PIXELS], oD = new int[MAX_PIXELS];
    public double[] esH = new double[MAX_PIXELS], esPGH = new double[MAX_PIXELS];
    public int[] esA = new int[MAX_PIXELS], esD = new int[MAX_PIXELS];
    public double[] eaH = new double[MAX_PIXELS], eaPGH = new double[MAX_PIXELS];
    public int[] eaA = new int[MAX_PIXELS], eaD = new int[MAX_PIXELS];
    /** [layer][0=start,1=end] pixel, -1 when the layer has no trace */
    private int[][] range = new int[5][2];

    public TrueHeight th = new TrueHeight();
    public int[] artistFlags = new int[0];
    private int confidenceScore = -1;
    private int[] howMany = new int[NGROUPS + 1];
    /** @param owner the record list whose records this scaling holds */
    public Scalings(SourcesList owner) {
        clearScaling();
    }

    /** The "no value" mark of characteristic i: 999.9 for frequencies, 9999 otherwise */
    public static double no_value(int i) {
        return CH.isFrequency(i) ? NO_VALUE.FREQ_MHZ : NO_VALUE.HEIGHT_KM;
    }

    /** Clears the scaling and the passport for a new record (the station stays) */
    public void init() {
        clearScaling();
        DP.init();
    }

    public void clearScaling() {
        for (int i = 0; i < NCH; i++) ch[i] = no_value(i);
        Arrays.fill(status_flag, 0);
        char[] sp = new char[NCH];
        Arrays.fill(sp, ' ');
        qual_letter = new String(sp);
        desc_letter = new String(sp);
        clearTrace(oH, oA, oD, oPGH);
        clearTrace(esH, esA, esD, esPGH);
        clearTrace(eaH, eaA, eaD, eaPGH);
        for (int i = 0; i < range.length; i++) range[i][0] = range[i][1] = -1;
        th.clear();
        artistFlags = new int[0];
        scaler = null;
        scalerName = "";
        scalerManual = false;
        confidenceScore = -1;
        Arrays.fill(howMany, 0);
        isChanged = false;
    }

    private static void clearTrace(double[] h, int[] a, int[] d, double[] pgh) {
        Arrays.fill(h, NO_VALUE.HEIGHT_KM);
        Arrays.fill(pgh, NO_VALUE.HEIGHT_KM);
        Arrays.fill(a, 0);
        Arrays.fill(d, 9);
    }

    public void clearArtistFlagsArray() {
        artistFlags = new int[0];
    }

    public double get(int i) {
        return ch[i];
    }

    public void set(int i, double value, int flag) {
        ch[i] = value;
        status_flag[i] = flag;
    }

    public int getConfidenceScore() {
        return confidenceScore;
    }

    public void setConfidenceScore(int score) {
        confidenceScore = score;
    }

    /** Number of elements in group g (1-based) of the data file index */
    public int how_many(int g) {
        return howMany[g];
    }

    /** Recounts the points of every trace group */
    public void resetHowMany() {
        Arrays.fill(howMany, 0);
        for (int l = 0; l < LAYER_GROUP.length; l++) {
            howMany[LAYER_GROUP[l]] = tracePixels(l).length;
        }
    }

    /** Pixels of the layer that hold a height */
    public int[] tracePixels(int layer) {
        if (range[layer][0] < 0) return new int[0];
        double[] h = heights(layer);
        int n = 0;
        for (int i = range[layer][0]; i <= range[layer][1]; i++) if (!NO_VALUE.heightKM(h[i])) n++;
        int[] p = new int[n];
        n = 0;
        for (int i = range[layer][0]; i <= range[layer][1]; i++) if (!NO_VALUE.heightKM(h[i])) p[n++] = i;
        return p;
    }

    public double[] heights(int layer) {
        return layer == ES ? esH : layer == EA ? eaH : oH;
    }

    public int[] amplitudes(int layer) {
        return layer == ES ? esA : layer == EA ? eaA : oA;
    }

    public int[] dopplers(int layer) {
        return layer == ES ? esD : layer == EA ? eaD : oD;
    }

    public double[] pghs(int layer) {
        return layer == ES ? esPGH : layer == EA ? eaPGH : oPGH;
    }

    /** Puts one trace point of a layer at frequency f (MHz); points outside the pixel grid are dropped */
    public void setTracePoint(int layer, double f, double h, int a, int d, double pgh) {
        int p = DP.freq_to_pixels(f);
        if (p < 0 || p >= MAX_PIXELS) return;
        heights(layer)[p] = h;
        amplitudes(layer)[p] = a;
        dopplers(layer)[p] = d;
        pghs(layer)[p] = pgh;
        if (range[layer][0] < 0 || p < range[layer][0]) range[layer][0] = p;
        if (p > range[layer][1]) range[layer][1] = p;
    }

    public int start_F2() { return range[F2][0]; }
    public int end_F2() { return range[F2][1]; }
    public int start_F1() { return range[F1][0]; }
    public int end_F1() { return range[F1][1]; }
    public int start_E() { return range[E][0]; }
    public int end_E() { return range[E][1]; }
    public int start_Es() { return range[ES][0]; }
    public int end_Es() { return range[ES][1]; }
    public int start_Ea() { return range[EA][0]; }
    public int end_Ea() { return range[EA][1]; }

    /** Rebuilds th.fullProfile and th.simpleProfile from the profile coefficients */
    public void restoreProfileFromCoefs() {
        Arrays.fill(th.simpleProfile, NO_VALUE.HEIGHT_KM);
        th.fullProfile = null;
        if (th.coefs.length == 0) return;
        int n = 0;
        for (int l = 0; l < th.coefs.length; l++) {
            n += (int) Math.floor((th.coefs[l][1] - th.coefs[l][0]) / TrueHeight.PROFILE_STEP_MHZ + 1e-9) + 1;
        }
        double[] f = new double[n], h = new double[n];
        n = 0;
        for (int l = 0; l < th.coefs.length; l++) {
            double[] c = th.coefs[l];
            int m = (int) Math.floor((c[1] - c[0]) / TrueHeight.PROFILE_STEP_MHZ + 1e-9) + 1;
            for (int k = 0; k < m; k++) {
                f[n] = c[0] + k * TrueHeight.PROFILE_STEP_MHZ;
                h[n++] = TrueHeight.height(c, f[n - 1]);
            }
            for (int p = Math.max(0, DP.freq_to_pixels(c[0])); p <= DP.freq_to_pixels(c[1]) && p < MAX_PIXELS; p++) {
                double fp = DP.pixels_to_freq(p);
                if (fp >= c[0] - 1e-9 && fp <= c[1] + 1e-9) th.simpleProfile[p] = TrueHeight.height(c, fp);
            }
        }
        th.fullProfile = new TrueHeight.Profile(f, h);
    }

    /**
     * Fills characteristics that follow from others when they were not scaled: MUF(D) = foF2 * M(D),
     * and the peak heights zmE, zmF1, zmF2 from the ends of the profile layers.
     */
    public void setPredictedValues() {
        if (ch[3] >= no_value(3) && ch[0] < no_value(0) && ch[2] < no_value(2)) {
            set(3, ch[0] * ch[2], status_flag[0]);
        }
        // layers in rising frequency: the last is F2, E comes first when there are two or three
        int n = Math.min(3, th.coefs.length);
        int[] zm = n == 3 ? new int[] {14, 32, 31} : n == 2 ? new int[] {14, 31} : new int[] {31};
        for (int l = 0; l < n; l++) {
            if (ch[zm[l]] >= no_value(zm[l])) set(zm[l], TrueHeight.height(th.coefs[l], th.coefs[l][1]), 0);
        }
    }
}

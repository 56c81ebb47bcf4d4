package CyvaVo;

import IxreDor.Data.ScData.IonogramFreqData;

/**
 * Ionogram in memory: for each frequency and height the amplitude (dB), the Doppler number and
 * the direction code of the echo, and the precise group height adjustment (km). The first index
 * k is the polarization; the files kept here have one (k = 0). The sizes come from the passport
 * given to allocate_memory.
 */
public class Ionogram {
    /** Doppler number kept where there is no echo */
    public static final int NO_DOPPLER = 0;

    public boolean good;
    public int[][][] amplitude = new int[1][0][0];
    public int[][][] doppler = new int[1][0][0];
    /** direction of arrival: 0 vertical, 1..6 oblique by azimuth sector (N, NE, SE, S, SW, NW) */
    public int[][][] direction = new int[1][0][0];
    public int[][][] pghAdjustment = new int[1][0][0];
    /** most probable amplitude of each frequency, dB */
    public int[] mpa = new int[0];
    private boolean[] restricted = new boolean[0];
    private DataPassport dp;

    private double zenithThreshold_deg = 15;
    private double noiseThreshold_dB = 0;
    private double codeLeakageThreshold_dB = 20;
    private boolean simpleAntennaAverageAmplitude;

    /** Allocates the arrays for the dimensions of dp and keeps dp as the passport */
    public void allocate_memory(DataPassport dp) {
        this.dp = dp;
        int nf = Math.max(0, dp.total_freqs()), nh = Math.max(0, dp.total_heights());
        amplitude = new int[1][nf][nh];
        doppler = new int[1][nf][nh];
        direction = new int[1][nf][nh];
        pghAdjustment = new int[1][nf][nh];
        mpa = new int[nf];
        restricted = new boolean[nf];
    }

    public DataPassport getDataPassport() {
        return dp;
    }

    public int numberOfFrequencies() {
        return amplitude[0].length;
    }

    public int numberOfHeights() {
        return amplitude[0].length == 0 ? 0 : amplitude[0][0].length;
    }

    public int getAmplitude_dB(int k, int f, int h) {
        return amplitude[k][f][h];
    }

    public int getDoppler(int k, int f, int h) {
        return doppler[k][f][h];
    }

    public int getDirection(int k, int f, int h) {
        return direction[k][f][h];
    }

    public void setZenithThreshold_deg(double v) {
        zenithThreshold_deg = v;
    }

    /** Direction code of an echo arriving from zenith angle z and azimuth az (deg, from North clockwise) */
    public int directionCode(double zenith_deg, double azimuth_deg) {
        if (zenith_deg <= zenithThreshold_deg) return 0;
        double a = ((azimuth_deg % 360) + 360 + 30) % 360;
        return 1 + (int) (a / 60);
    }

    public void setNoiseThreshold_dB(double v) {
        noiseThreshold_dB = v;
    }

    public void setCodeLeakageThresholdLevel_dB(double v) {
        codeLeakageThreshold_dB = v;
    }

    public void setSimpleAntennaAverageAmplitudeEnabled(boolean b) {
        simpleAntennaAverageAmplitude = b;
    }

    /**
     * Fills frequency column f = group number of d: the antennas' amplitudes averaged (simple
     * average enabled) or summed coherently by their phases, in dB (0 = no echo); the Doppler
     * number limited to the colour table's range; the direction code of the arrival.
     */
    public void fillFreqData(IonogramFreqData d, PZADtoColor pzad) {
        int f = (int) d.getGroupHeader().getGroupNumber();
        int nh = Math.min(numberOfHeights(), d.getNumberOfHeights()), na = d.getNumberOfAntennas();
        int maxDoppler = pzad.getMaxDoppler();
        for (int h = 0; h < nh; h++) {
            double re = 0, im = 0;
            for (int a = 0; a < na; a++) {
                double lin = Math.pow(10, d.getAmplitude_dB(a, h) / 20.), ph = Math.toRadians(d.getPhase_deg(a, h));
                re += simpleAntennaAverageAmplitude ? lin : lin * Math.cos(ph);
                im += simpleAntennaAverageAmplitude ? 0 : lin * Math.sin(ph);
            }
            double mean = na == 0 ? 0 : Math.sqrt(re * re + im * im) / na;
            int amp = mean < 1 ? 0 : (int) Math.round(20 * Math.log10(mean));
            if (amp == 0) {
                clear(f, h);
                continue;
            }
            amplitude[0][f][h] = amp;
            doppler[0][f][h] = Math.max(-maxDoppler, Math.min(maxDoppler, d.getDoppler(h)));
            direction[0][f][h] = directionCode(d.getZenith_deg(h), d.getAzimuth_deg(h));
        }
    }

    /** Marks the frequencies that lie in the restricted ranges of dp */
    public void fillRestrictedFrequencies(DataPassport dp) {
        restricted = new boolean[numberOfFrequencies()];
        if (dp.restrictedFreqs == null) return;
        for (int f = 0; f < restricted.length; f++) {
            double fr = dp.dim.sFreq + f * dp.dim.iFreq;
            for (int r = 0; r + 1 < dp.restrictedFreqs.length; r += 2) {
                if (fr >= dp.restrictedFreqs[r] - 1e-9 && fr <= dp.restrictedFreqs[r + 1] + 1e-9) restricted[f] = true;
            }
        }
    }

    public boolean isRestricted(int f) {
        return f >= 0 && f < restricted.length && restricted[f];
    }

    /**
     * Removes the leakage of the phase code around strong echoes: in each frequency, an echo
     * within the pulse width of the strongest one and more than the threshold below it is cleared.
     */
    public void removeCodeLeakage() {
        if (dp == null || dp.dim.iHeight <= 0) return;
        int reach = (int) Math.round(dp.sp.pulse_width / dp.dim.iHeight);
        for (int f = 0; f < numberOfFrequencies(); f++) {
            int[] col = amplitude[0][f];
            int hMax = 0;
            for (int h = 1; h < col.length; h++) if (col[h] > col[hMax]) hMax = h;
            if (col.length == 0 || col[hMax] <= 0) continue;
            for (int h = Math.max(0, hMax - reach); h <= Math.min(col.length - 1, hMax + reach); h++) {
                if (h != hMax && col[h] < col[hMax] - codeLeakageThreshold_dB) clear(f, h);
            }
        }
    }

    private void clear(int f, int h) {
        amplitude[0][f][h] = 0;
        doppler[0][f][h] = NO_DOPPLER;
        direction[0][f][h] = 0;
        pghAdjustment[0][f][h] = 0;
    }

    /**
     * Finds the most probable amplitude of frequency f (the most frequent non-zero amplitude) and
     * clears the echoes that are not above it by more than the noise threshold.
     */
    public void fillOneFrequencyUsingMPA(int f) {
        int[] col = amplitude[0][f];
        int[] hist = new int[256];
        for (int h = 0; h < col.length; h++) if (col[h] > 0 && col[h] < 256) hist[col[h]]++;
        int m = 0;
        for (int a = 1; a < 256; a++) if (hist[a] > hist[m]) m = a;
        mpa[f] = m;
        for (int h = 0; h < col.length; h++) {
            if (col[h] > 0 && col[h] <= m + noiseThreshold_dB) clear(f, h);
        }
    }

    public void fillUsingMPA() {
        for (int f = 0; f < numberOfFrequencies(); f++) fillOneFrequencyUsingMPA(f);
    }
}

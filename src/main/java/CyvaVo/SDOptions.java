package CyvaVo;

import General.CastAwaySLOptions;

/**
 * Options of skymap and drift processing: which spectral lines take part in a skymap.
 */
public class SDOptions {
    private double spectralLineSNR;
    private boolean rmsErrThresholdEnabled;
    private double rmsErrThreshold_deg;
    private double minAntAmpDB;
    private double maxAntAmpDBDiff;
    private CastAwaySLOptions castAwaySL;

    /**
     * @param spectralLineSNR dB a line must stand above the most probable amplitude
     * @param rmsErrThreshold_deg greatest rms error of a source, or negative for none
     * @param minAntAmpDB a line at or below it on any antenna is dropped
     * @param maxAntAmpDBDiff greatest spread of a line's amplitudes between antennas
     * @param castAwaySL Doppler range filter, or null for none
     */
    public SDOptions(double spectralLineSNR, double rmsErrThreshold_deg, double minAntAmpDB,
                     double maxAntAmpDBDiff, CastAwaySLOptions castAwaySL) {
        this.spectralLineSNR = spectralLineSNR;
        this.rmsErrThresholdEnabled = rmsErrThreshold_deg >= 0;
        this.rmsErrThreshold_deg = rmsErrThreshold_deg;
        this.minAntAmpDB = minAntAmpDB;
        this.maxAntAmpDBDiff = maxAntAmpDBDiff;
        this.castAwaySL = castAwaySL;
    }

    public double getSpectralLineSNR() { return spectralLineSNR; }
    public boolean getRMSErrThresholdEnabled() { return rmsErrThresholdEnabled; }
    public double getRMSErrThreshold_deg() { return rmsErrThreshold_deg; }
    public double getMinAntAmpDB() { return minAntAmpDB; }
    public double getMaxAntAmpDBDiff() { return maxAntAmpDBDiff; }
    public boolean getCastAwaySomeSLEnable() { return castAwaySL != null; }
    public CastAwaySLOptions getCastAwaySL() { return castAwaySL; }
}

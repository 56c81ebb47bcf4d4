package CyvaVo;

/**
 * One source of a skymap: the arrival direction of one spectral line.
 */
public class SKYSource {
    public double zenith_deg;
    public double azimuth_deg;
    /** linear amplitude */
    public double amplitude;
    /** signed Doppler line number */
    public int dopplerNumber;
    /** rms phase error of the direction fit, degrees */
    public double rmsError_deg;

    public SKYSource(double zenith_deg, double azimuth_deg, double amplitude, int dopplerNumber, double rmsError_deg) {
        this.zenith_deg = zenith_deg;
        this.azimuth_deg = azimuth_deg;
        this.amplitude = amplitude;
        this.dopplerNumber = dopplerNumber;
        this.rmsError_deg = rmsError_deg;
    }
}

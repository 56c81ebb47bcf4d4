package CyvaVo;

/**
 * Skymap of one (frequency, range, polarization) subcase: the sources found in its spectrum.
 */
public class SKYSubcase {
    public double time;
    public double zenithMax;
    public double frequency_MHz;
    public double range_km;
    public double gain_dB;
    public boolean isOrdinary = true;
    public double spectralLineCleaningThreshold;
    public double mostProbableAmplitude_dB;
    public double maxAmplitudeInSpectrum_dB;
    public int numberOfSources = 0;
    public SKYSource[] sources = new SKYSource[0];

    public SKYSubcase(double time) {
        this.time = time;
    }
}

/*
 * Keeps three sounding facts given to the constructor and hands them back through getters; no
 * method here changes them afterwards.
 */
package CyvaVo;

/**
 * Sounding facts a skymap is computed with.
 */
public class SKYEntryHeader {
    /**
     * In hertz; getDopplerResolution returns this value unchanged.
     */
    private double dopplerResolution_Hz;
    private double pulsesPerSecond;
    private boolean complementaryCodeEnable;

    public SKYEntryHeader(double dopplerResolution_Hz, double pulsesPerSecond, boolean complementaryCodeEnable) {
        this.dopplerResolution_Hz = dopplerResolution_Hz;
        this.pulsesPerSecond = pulsesPerSecond;
        this.complementaryCodeEnable = complementaryCodeEnable;
    }

    public double getDopplerResolution() { return dopplerResolution_Hz; }
    public double getPulsesPerSecond() { return pulsesPerSecond; }
    public boolean getComplementaryCodeEnable() { return complementaryCodeEnable; }
}

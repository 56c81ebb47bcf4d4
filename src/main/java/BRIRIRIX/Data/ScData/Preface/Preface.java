/*
 * Keeps the DPS parameters in plain fields; toText appends them to the universal text as
 * ";KEY=value" pairs, and fromTable parses them back from a key table.
 */
package BRIRIRIX.Data.ScData.Preface;

import IxreDor.Data.ScData.Preface.UniPreface;

import java.util.Hashtable;

/**
 * Preface of a DPS sounding: the universal preface plus the DPS sounding parameters
 * (text keys PR, FFS, PW, ND, PGH).
 */
public class Preface extends UniPreface {
    private int pulseRate;
    private double samplingFrequency_MHz;
    private double pulseWidth_km;
    private int numberOfDopplers;
    private boolean pghAvailable;

    public int getPulseRate() { return pulseRate; }
    public void setPulseRate(int v) { pulseRate = v; }
    public double getSamplingFrequency_MHz() { return samplingFrequency_MHz; }
    public void setSamplingFrequency_MHz(double v) { samplingFrequency_MHz = v; }
    public double getPulseWidth_km() { return pulseWidth_km; }
    public void setPulseWidth_km(double v) { pulseWidth_km = v; }
    public int getNumberOfDopplers() { return numberOfDopplers; }
    public void setNumberOfDopplers(int v) { numberOfDopplers = v; }
    public boolean getPghAvailable() { return pghAvailable; }
    public void setPghAvailable(boolean v) { pghAvailable = v; }

    public String toText() {
        // Doubles print with a decimal point: pulse rate 100, width 10, 8 Dopplers, no PGH give
        // ";PR=100;FFS=0.0;PW=10.0;ND=8;PGH=0".
        return super.toText() + ";PR=" + pulseRate + ";FFS=" + samplingFrequency_MHz + ";PW=" + pulseWidth_km
            + ";ND=" + numberOfDopplers + ";PGH=" + (pghAvailable ? 1 : 0);
    }

    protected void fromTable(Hashtable<String, String> kv) {
        // The universal fields are read first; the DPS keys fall back to "0".
        super.fromTable(kv);
        // Integer.parseInt throws NumberFormatException on a value such as "100.0".
        pulseRate = Integer.parseInt(get(kv, "PR", "0"));
        samplingFrequency_MHz = Double.parseDouble(get(kv, "FFS", "0"));
        pulseWidth_km = Double.parseDouble(get(kv, "PW", "0"));
        numberOfDopplers = Integer.parseInt(get(kv, "ND", "0"));
        // Only the exact text "1" gives true.
        pghAvailable = "1".equals(get(kv, "PGH", "0"));
    }
}

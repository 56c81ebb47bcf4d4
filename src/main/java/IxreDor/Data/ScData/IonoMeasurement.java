/*
 * Holds one sounding's amplitudes in a cube indexed by antenna, frequency and height; the
 * constructor fixes the sizes, and indexes outside them throw ArrayIndexOutOfBoundsException.
 */
package IxreDor.Data.ScData;

/**
 * Amplitudes of one sounding received by each antenna separately ([antenna][frequency][height], dB).
 */
public class IonoMeasurement {
    private int[][][] amplitude;

    public IonoMeasurement(int numberOfAntennas, int numberOfFreqs, int numberOfHeights) {
        // Every amplitude starts at 0 dB.
        amplitude = new int[numberOfAntennas][numberOfFreqs][numberOfHeights];
    }

    public int getAmplitude_dB(int antenna, int freq, int height) {
        return amplitude[antenna][freq][height];
    }

    public void setAmplitude_dB(int antenna, int freq, int height, int value) {
        amplitude[antenna][freq][height] = value;
    }
}

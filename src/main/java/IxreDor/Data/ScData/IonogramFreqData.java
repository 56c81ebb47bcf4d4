package IxreDor.Data.ScData;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AbstractScPreface;
import IxreDor.Data.ScData.Group.GeneralDataGroup;
import IxreDor.Data.ScData.Group.GroupHeader;

/**
 * The echoes of one sounding frequency (group number = frequency index): for each antenna and
 * height the amplitude (dB) and phase (deg), and for each height the Doppler number and the
 * zenith and azimuth angles (deg, azimuth from North clockwise) of the arrival.
 */
public class IonogramFreqData extends GeneralDataGroup {
  private final int[][] amplitude_dB;
  private final double[][] phase_deg;
  private final int[] doppler;
  private final double[] zenith_deg;
  private final double[] azimuth_deg;

  public IonogramFreqData(AbstractScPreface preface, AbstractProgram program, GroupHeader header,
      int[][] amplitude_dB, double[][] phase_deg, int[] doppler, double[] zenith_deg, double[] azimuth_deg) {
    super(preface, program, header);
    this.amplitude_dB = amplitude_dB;
    this.phase_deg = phase_deg;
    this.doppler = doppler;
    this.zenith_deg = zenith_deg;
    this.azimuth_deg = azimuth_deg;
  }

  public int getNumberOfAntennas() {
    return amplitude_dB.length;
  }

  public int getNumberOfHeights() {
    return doppler.length;
  }

  public int getAmplitude_dB(int antenna, int height) {
    return amplitude_dB[antenna][height];
  }

  public double getPhase_deg(int antenna, int height) {
    return phase_deg[antenna][height];
  }

  public int getDoppler(int height) {
    return doppler[height];
  }

  public double getZenith_deg(int height) {
    return zenith_deg[height];
  }

  public double getAzimuth_deg(int height) {
    return azimuth_deg[height];
  }
}

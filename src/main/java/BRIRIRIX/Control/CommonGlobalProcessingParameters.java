package BRIRIRIX.Control;

/**
 * Processing parameters of a DPS measurement that hold for all its groups: the zenith angle up
 * to which an echo counts as vertical, and whether the antennas' amplitudes are simply averaged
 * (else they are summed coherently by their phases).
 */
public class CommonGlobalProcessingParameters {
  private final double zenithAngle_deg;
  private final boolean simpleAntennaAverageAmplitudeEnabled;

  public CommonGlobalProcessingParameters(double zenithAngle_deg, boolean simpleAntennaAverageAmplitudeEnabled) {
    this.zenithAngle_deg = zenithAngle_deg;
    this.simpleAntennaAverageAmplitudeEnabled = simpleAntennaAverageAmplitudeEnabled;
  }

  public double getZenithAngle_deg() {
    return zenithAngle_deg;
  }

  public boolean getSimpleAntennaAverageAmplitudeEnabled() {
    return simpleAntennaAverageAmplitudeEnabled;
  }
}

package IxreDor.Data.ScData;

import General.FileRW;

import IxreDor.Data.ScData.Group.GeneralDataGroup;

/**
 * Writes one measurement into a file as its data groups arrive: initialize with the first
 * group, add every group, then finalizeData.
 */
public abstract class AbstractMeasurementWriter {

  public abstract boolean initialize(GeneralDataGroup firstGroup, FileRW fileRW);

  public abstract boolean add(GeneralDataGroup group);

  public abstract boolean finalizeData();

  /** True when no group was missing and the measurement was not cut short. */
  public abstract boolean isCompleted();

  /** Bytes written. */
  public abstract long getLengthOfmeasurement();
}

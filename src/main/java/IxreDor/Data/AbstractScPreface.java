package IxreDor.Data;

import General.TimeScale;

import IxreDor.Data.ScData.Preface.UniPreface;

/**
 * Preface (header) of a sounding measurement as seen by the measurement writers and programs.
 */
public abstract class AbstractScPreface {
    /** The universal (UMS) part of the preface */
    public abstract UniPreface getUniPreface();

    /** Start time of the measurement */
    public abstract TimeScale getStartTime();

    /** True if the data groups of the measurement may differ in size */
    public abstract boolean isVariableSizeDataGroup();

    /** Expected size of the whole measurement in bytes */
    public abstract long getExpectedSizeOfMeasurement();
}

package CyvaVo;

import General.TimeScale;

/**
 * One row of the DIDB table ScalingHeader: which scaler scaled a measurement, when, in which
 * format, with what quality. A NULL Confidence is kept as -1.
 */
public class ScalingHeader {
    public long measurementID = -1;
    public int scalerID = -1;
    public TimeScale submissionUT = null;
    public int formatID = -1;
    public float quality = 0;
    public int zipped = 0;
    public int confidenceScore = -1;

    public ScalingHeader() {
    }
}

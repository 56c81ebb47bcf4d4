/*
 * Builds an Axis from a kind code: a monotonic axis over every given value, or a linear axis
 * spanning only the first and last values.
 */
package Graph;

import General.GraphConstants;

/**
 * Makes axes of the kinds named in GraphConstants.
 */
public class GraphUtil implements GraphConstants {

    public static Axis createAxis(int kind, FrameGraph fg, int orientation, double[] values, String label){
        if (kind == AXIS_MONOTONIC)
            return new MonotonicAxis(fg, orientation, values, label);
        // values needs at least one element; a single value gives equal start and end.
        if (kind == AXIS_LINEAR)
            return new LinearAxis(fg, orientation, values[0], values[values.length-1], label);
        throw new IllegalArgumentException("unknown axis kind "+kind);
    }
}

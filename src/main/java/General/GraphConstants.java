package General;

/**
 * Constants shared by the Graph package and the pictures drawn with it.
 */
public interface GraphConstants {

    /** axis orientation */
    int HORIZONTAL = 0;
    int VERTICAL = 1;

    /** axis kinds for GraphUtil.createAxis */
    int AXIS_LINEAR = 1;
    int AXIS_MONOTONIC = 3;

    /** label location: beside the axis values, or at the end of the axis */
    int LABEL_LOCATION_SIDE = 1;
    int LABEL_LOCATION_END = 3;

    /** label orientation beside a vertical axis: along the axis (turned) or upright text */
    int LABEL_ALONG = 1;
    int LABEL_UPRIGHT = 3;

    /** label alignment */
    int ALIGN_CENTER = 0;
    int ALIGN_START = 1;
    int ALIGN_END = 2;

    /** tick length in pixels */
    int TICK_LENGTH = 4;
}

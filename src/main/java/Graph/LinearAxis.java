/*
 * Maps values linearly onto the axis length between a fixed start and end value.
 */
package Graph;

/**
 * Axis with values spread evenly between a start and an end value.
 */
public class LinearAxis extends Axis {

    private double startValue, endValue;

    public LinearAxis(FrameGraph fg, int orientation, double startValue, double endValue, String label){
        super(fg, orientation, label);
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public double valueToLength(double value){
        // Equal ends would divide by zero, so every value is placed at the axis origin.
        if (endValue == startValue)
            return 0;
        // Example: start 0, end 10, length 200, value 2.5 gives 50; values outside the range land
        // beyond 0..length.
        return (value - startValue)/(endValue - startValue)*length;
    }

    protected double getFirstValue(){
        return startValue;
    }

    protected double getLastValue(){
        return endValue;
    }
}

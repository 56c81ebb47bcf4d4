package Graph;

/**
 * Axis over a rising list of values (for example the sounding frequencies), each step of the list
 * taking the same length whatever the difference of its values, so uneven steps are allowed.
 * Values between list entries are interpolated, values beyond its ends extrapolated.
 */
public class MonotonicAxis extends Axis {

    private double[] values;
    private double startValue, endValue;

    public MonotonicAxis(FrameGraph fg, int orientation, double[] values, String label){
        super(fg, orientation, label);
        this.values = values;
        if (values != null && values.length > 0){
            startValue = values[0];
            endValue = values[values.length-1];
        }
    }

    public void setStartValue(double value){
        startValue = value;
    }

    public void setEndValue(double value){
        endValue = value;
    }

    /** position of a value in the list, as a fractional index */
    double index(double v){
        int n = values == null ? 0 : values.length;
        if (n < 2)
            return v;
        if (v <= values[0])
            return (v - values[0])/(values[1] - values[0]);
        if (v >= values[n-1])
            return n - 1 + (v - values[n-1])/(values[n-1] - values[n-2]);
        int lo = 0, hi = n - 1;
        while (hi - lo > 1){
            int mid = (lo + hi)/2;
            if (values[mid] <= v)
                lo = mid;
            else
                hi = mid;
        }
        return lo + (v - values[lo])/(values[hi] - values[lo]);
    }

    public double valueToLength(double value){
        double i0 = index(startValue);
        double i1 = index(endValue);
        if (i1 == i0)
            return 0;
        return (index(value) - i0)/(i1 - i0)*length;
    }

    protected double getFirstValue(){
        return startValue;
    }

    protected double getLastValue(){
        return endValue;
    }
}

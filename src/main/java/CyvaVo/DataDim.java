package CyvaVo;

/**
 * Dimensions of an ionogram: frequency range and step (MHz), height range and step (km),
 * the number of frequencies and heights, and the empty heights (km) at the top of the range.
 */
public class DataDim {
    public double sFreq, eFreq, iFreq, tFreq;
    public double sHeight, eHeight, iHeight, tHeight;
    public double emptyHeights;

    /** Sets the ranges and steps; the totals follow from them */
    public void set(double sF, double eF, double iF, double sH, double eH, double iH) {
        sFreq = sF; eFreq = eF; iFreq = iF;
        sHeight = sH; eHeight = eH; iHeight = iH;
        tFreq = iF > 0 ? Math.round((eF - sF) / iF) + 1 : 0;
        tHeight = iH > 0 ? Math.round((eH - sH) / iH) + 1 : 0;
        emptyHeights = 0;
    }

    /** True when the dimensions describe at least one frequency and one height */
    public boolean anyDataAvailable() {
        return tFreq > 0 && tHeight > 0 && iFreq > 0 && iHeight > 0;
    }

    public void clear() {
        sFreq = eFreq = iFreq = tFreq = 0;
        sHeight = eHeight = iHeight = tHeight = 0;
        emptyHeights = 0;
    }
}

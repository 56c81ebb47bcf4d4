/*
 * Lays out and draws one axis of a FrameGraph: it picks tick values, formats them and draws the
 * axis line, ticks, values and label. Subclasses supply valueToLength and the first and last
 * values, and getTickValues, format, toPixel and draw all go through them, so the ticks follow
 * whatever scale the subclass maps. setPosition stores the origin and length that tick choice,
 * space sizing and drawing all read. Each axis adds itself to its FrameGraph when constructed.
 */
package Graph;

import General.GraphConstants;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

/**
 * Common part of the axes of a FrameGraph: position, ticks, values and label. Subclasses map a
 * value to a distance along the axis.
 */
public abstract class Axis implements GraphConstants {

    protected FrameGraph fg;
    protected int orientation;
    protected String label;
    protected int labelLocation = LABEL_LOCATION_SIDE;
    protected int labelOrientation = LABEL_ALONG;
    protected int labelAlignment = ALIGN_CENTER;
    protected Font labelFont;
    protected boolean drawMarginValues = true;
    protected boolean integerValues = false;
    /**
     * Pixel coordinates of the axis start and its length in pixels; they stay 0 until setPosition,
     * and a length of 0 gives no ticks.
     */
    protected int xOrigin, yOrigin, length;

    protected Axis(FrameGraph fg, int orientation, String label){
        this.fg = fg;
        this.orientation = orientation;
        this.label = label;
        // addAxis runs inside this superclass constructor, so it runs before any subclass
        // constructor body; fg must not be null.
        fg.addAxis(this);
    }

    /** distance in pixels from the origin along the axis, may lie outside 0..length */
    public abstract double valueToLength(double value);

    protected abstract double getFirstValue();

    protected abstract double getLastValue();

    public void setLabelLocation(int value){
        labelLocation = value;
    }

    public void setLabelOrientation(int value){
        labelOrientation = value;
    }

    public void setLabelAlignment(int value){
        labelAlignment = value;
    }

    public void setLabelFont(Font font){
        labelFont = font;
    }

    /** values at the two ends of the axis are not written */
    public void clearDrawMarginValues(){
        drawMarginValues = false;
    }

    /** only whole numbers are written */
    public void setIntegerValuesFlag(){
        integerValues = true;
    }

    public int getLength(){
        return length;
    }

    public int getXOrigin(){
        return xOrigin;
    }

    public int getYOrigin(){
        return yOrigin;
    }

    public boolean isVertical(){
        return orientation == VERTICAL;
    }

    /** screen coordinate (x for horizontal, y for vertical axis) of a value */
    public int toPixel(double value){
        int d = (int)Math.round(valueToLength(value));
        // Screen y grows downward, so a vertical axis subtracts: with yOrigin 300 and a distance
        // of 50 the value sits at y 250.
        return isVertical() ? yOrigin - d : xOrigin + d;
    }

    void setPosition(int x, int y, int len){
        xOrigin = x;
        yOrigin = y;
        length = len;
    }

    static double niceStep(double raw){
        // Rounds raw up to 1, 2, 5 or 10 times a power of ten, e.g. raw 0.37 gives mag 0.1, f 3.7,
        // step 0.5; raw must be positive, which the e > s check in getTickValues ensures.
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw/mag;
        if (f <= 1) return mag;
        if (f <= 2) return 2*mag;
        if (f <= 5) return 5*mag;
        return 10*mag;
    }

    /** tick values at least minSpacing pixels apart */
    double[] getTickValues(int minSpacing){
        double s = Math.min(getFirstValue(), getLastValue());
        double e = Math.max(getFirstValue(), getLastValue());
        if (length <= 0 || !(e > s))
            return new double[0];
        // The range is split into as many slots as fit at minSpacing: values 0 to 100 on 400
        // pixels with spacing 50 give 8 slots, raw 12.5, step 20.
        double step = niceStep((e - s)/Math.max(1, length/Math.max(1, minSpacing)));
        if (integerValues && step < 1)
            step = 1;
        Vector v = new Vector();
        // Starting far away lets the first tick always pass the spacing check; halving MIN_VALUE
        // keeps p - lastPix from overflowing.
        int lastPix = Integer.MIN_VALUE/2;
        // The 1e-9 tolerances keep a tick that lies on s or e when the division comes out a hair
        // off a whole multiple.
        long first = (long)Math.ceil(s/step - 1e-9);
        for (long k = first; k*step <= e + step*1e-9; k++){
            double t = k*step;
            int p = (int)Math.round(valueToLength(t));
            if (p < 0 || p > length)
                continue;
            if (!drawMarginValues && (p < 2 || p > length - 2))
                continue;
            // Spacing is checked in pixels, so a subclass whose mapping is not linear still gets
            // no crowded ticks.
            if (Math.abs(p - lastPix) < minSpacing)
                continue;
            lastPix = p;
            v.addElement(Double.valueOf(t));
        }
        double[] r = new double[v.size()];
        for (int i=0; i<r.length; i++)
            r[i] = ((Double)v.elementAt(i)).doubleValue();
        return r;
    }

    String format(double value, double[] ticks){
        // With fewer than two ticks the step is taken as 1, so the value is written as a whole
        // number.
        double step = ticks.length > 1 ? Math.abs(ticks[1] - ticks[0]) : 1;
        if (integerValues || step >= 1)
            return Long.toString(Math.round(value));
        // Decimals follow the step: step 0.2 gives ceil(0.699) = 1 decimal, step 0.05 gives
        // ceil(1.301) = 2.
        int decimals = (int)Math.ceil(-Math.log10(step) - 1e-9);
        return String.format(java.util.Locale.US, "%." + decimals + "f", new Object[]{Double.valueOf(value)});
    }

    int minSpacing(FontMetrics fm){
        // Vertical ticks stay two text lines apart; horizontal ones stay as wide as the sample
        // "000.0" plus 4 pixels.
        return isVertical() ? 2*fm.getHeight() : fm.stringWidth("000.0") + 4;
    }

    Font getLabelFont(Font valueFont){
        return labelFont == null ? valueFont : labelFont;
    }

    /** pixels needed outside the plot beside the axis (left of vertical, below horizontal) */
    int getSideSpace(Graphics g, Font valueFont){
        FontMetrics fm = g.getFontMetrics(valueFont);
        FontMetrics lfm = g.getFontMetrics(getLabelFont(valueFont));
        // Room for the tick and a 2-pixel gap, then the widest value text (vertical) or one text
        // line (horizontal), plus the label when it sits at the side.
        int space = TICK_LENGTH + 2;
        double[] ticks = getTickValues(minSpacing(fm));
        if (isVertical()){
            int w = 0;
            for (int i=0; i<ticks.length; i++)
                w = Math.max(w, fm.stringWidth(format(ticks[i], ticks)));
            space += w;
            if (label != null && labelLocation == LABEL_LOCATION_SIDE)
                space += 2 + (labelOrientation == LABEL_ALONG ? lfm.getHeight() : lfm.stringWidth(label));
        } else {
            space += fm.getAscent();
            if (label != null && labelLocation == LABEL_LOCATION_SIDE)
                space += 2 + lfm.getHeight();
        }
        return space;
    }

    /** pixels needed beyond the end of the axis (above vertical, right of horizontal) */
    int getEndSpace(Graphics g, Font valueFont){
        FontMetrics fm = g.getFontMetrics(valueFont);
        FontMetrics lfm = g.getFontMetrics(getLabelFont(valueFont));
        boolean endLabel = label != null && labelLocation == LABEL_LOCATION_END;
        // Without an end label this leaves half a value text, so the value at the far end is not
        // cut off.
        if (isVertical())
            return endLabel ? lfm.getHeight() + 2 : fm.getAscent()/2 + 1;
        return endLabel ? lfm.stringWidth(label) + 4 : fm.stringWidth("00")/2 + 1;
    }

    void draw(Graphics g, Font valueFont){
        FontMetrics fm = g.getFontMetrics(valueFont);
        g.setFont(valueFont);
        double[] ticks = getTickValues(minSpacing(fm));
        // Measured only for a vertical axis; drawLabel puts a side label left of the widest value.
        int valuesWidth = 0;
        if (isVertical()){
            g.drawLine(xOrigin, yOrigin, xOrigin, yOrigin - length);
            for (int i=0; i<ticks.length; i++){
                int y = toPixel(ticks[i]);
                String s = format(ticks[i], ticks);
                valuesWidth = Math.max(valuesWidth, fm.stringWidth(s));
                g.drawLine(xOrigin - TICK_LENGTH, y, xOrigin, y);
                // Values are right-aligned against the tick and roughly centred on it by half the
                // ascent.
                g.drawString(s, xOrigin - TICK_LENGTH - 2 - fm.stringWidth(s), y + fm.getAscent()/2 - 1);
            }
        } else {
            g.drawLine(xOrigin, yOrigin, xOrigin + length, yOrigin);
            for (int i=0; i<ticks.length; i++){
                int x = toPixel(ticks[i]);
                String s = format(ticks[i], ticks);
                g.drawLine(x, yOrigin, x, yOrigin + TICK_LENGTH);
                g.drawString(s, x - fm.stringWidth(s)/2, yOrigin + TICK_LENGTH + 1 + fm.getAscent());
            }
        }
        if (label != null)
            drawLabel(g, valueFont, fm, valuesWidth);
        // drawLabel switched to the label font, so the value font is set again for the caller.
        g.setFont(valueFont);
    }

    private void drawLabel(Graphics g, Font valueFont, FontMetrics fm, int valuesWidth){
        Font lf = getLabelFont(valueFont);
        FontMetrics lfm = g.getFontMetrics(lf);
        int w = lfm.stringWidth(label);
        g.setFont(lf);
        if (labelLocation == LABEL_LOCATION_END){
            if (isVertical()){
                int x = xOrigin - (labelAlignment == ALIGN_CENTER ? w/2 : labelAlignment == ALIGN_END ? w : 0);
                g.drawString(label, x, yOrigin - length - 2 - lfm.getDescent());
            } else {
                g.drawString(label, xOrigin + length + 4, yOrigin + lfm.getAscent()/2 - 1);
            }
        } else if (isVertical()){
            int x = xOrigin - TICK_LENGTH - 4 - valuesWidth;
            if (labelOrientation == LABEL_ALONG){
                int y = yOrigin - alignedOffset(w);
                // Rotation is done on a copy of the Graphics so g keeps its transform; the -90
                // degree turn writes the label bottom to top, and the copy is disposed after.
                Graphics2D g2 = (Graphics2D)g.create();
                g2.translate(x - lfm.getDescent(), y);
                g2.rotate(-Math.PI/2);
                g2.drawString(label, 0, 0);
                g2.dispose();
            } else {
                g.drawString(label, x - w, yOrigin - length/2 + lfm.getAscent()/2);
            }
        } else {
            g.drawString(label, xOrigin + alignedOffset(w) , yOrigin + TICK_LENGTH + 3 + fm.getHeight() + lfm.getAscent());
        }
    }

    /** start of a label of width w along the axis, by the alignment */
    private int alignedOffset(int w){
        // Offset from the axis start, e.g. length 200 and w 60 centred give 70; ALIGN_END puts the
        // label's end at the axis end.
        if (labelAlignment == ALIGN_START)
            return 0;
        if (labelAlignment == ALIGN_END)
            return length - w;
        return (length - w)/2;
    }
}

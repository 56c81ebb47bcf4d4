/*
 * Renders the current record of a SourcesList into any Graphics it is given. paintComponent locks
 * on the panel and calls drawPicture, which fills the background, fixes the shown range, draws the
 * header and lays out the axes through GraphBase and FrameGraph. It then derives the pixel mapping
 * in setLayoutFields and draws echoes, axes, traces, profile and optional marks in that order.
 * freqPixelToX and heightToY depend on fields that setLayoutFields sets, and echoColor depends on
 * maxAmplitude, which drawIonogram sets, so these helpers are valid only inside one drawPicture
 * pass. The colour scheme setters switch all the colours, and echoColor switches between Doppler
 * colours and greys.
 */
package PeltaTo;

import CyvaVo.CH;
import CyvaVo.NO_VALUE;
import CyvaVo.Scalings;
import CyvaVo.SourcesList;
import CyvaVo.TrueHeight;

import General.GraphConstants;

import Graph.Axis;
import Graph.FrameGraph;
import Graph.GraphBase;
import Graph.GraphUtil;
import Graph.LinearAxis;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Paints the current record of a SourcesList as an ionogram picture: echoes coloured by amplitude,
 * height (km) and frequency (MHz) axes, the scaled traces and the profile, header text with the
 * station, time, scaled characteristics, logo and program name. It paints into whatever Graphics
 * it is given, so it also works off screen and headless.
 */
public class IonogramImage extends JPanel implements GraphConstants {

    /** shown range, MHz and km */
    public double startFreq, endFreq, startHeight, endHeight;

    /**
     * In thumbnail mode the header, axis labels and profile bars are left out, the font scales
     * with the picture height, margins shrink, and drawThumbnailTexts writes optional texts inside
     * the plot.
     */
    public boolean thumbnailMode;
    public boolean showAclInThumbnailMode, showFSpreadInThumbnailMode, showDateTimeInThumbnailMode;
    public boolean showProfileBars = true;  // bars at the layer peaks (height of the peak up to its critical frequency)
    public boolean showProfileBounds;       // dashed frequency bounds of the profile (fmin and foF2)
    public boolean view2GifMode;            // picture for a file: no playing or editing marks
    public boolean showBounds;              // dashed rectangle of the record's own data range

    /**
     * Adds a "playing" mark at the top right unless view2GifMode is set.
     */
    boolean playMode;
    boolean screenPaint = true;
    boolean usePrinterColorSchemeForPrint = true;
    boolean showProfile = true;
    boolean fitToRecord;       // each record is drawn over its own frequency and height range

    Font basicFont = new Font("Dialog", Font.PLAIN, 11);
    Font bigFont = new Font("Dialog", Font.BOLD, 13);
    /**
     * Set at the start of each drawPicture and used by the header, the wrapping and the thumbnail
     * texts.
     */
    FontMetrics basicFontMetrics;
    int line_height, line_ascent;

    /**
     * Set from getSize by paintComponent; any other caller of drawPicture must set it first.
     */
    Dimension graphSize;
    Dimension printSize = new Dimension(800, 600);
    int graphicWidth, graphicHeight;

    Color bgColor, axisColor, textColor;
    private Color traceColor, esTraceColor, eaTraceColor, profileColor;
    private boolean printerColors;

    GraphBase gb;
    FrameGraph frameGraph;
    String heightLabel = "Virtual height, km";
    String freqLabel = "Frequency, MHz";
    LinearAxis heightAxis;
    Axis frequencyAxis;
    /**
     * Feeds the monotonic frequency axis and is refilled for each picture.
     */
    double[] frequencyArray_MHz = new double[0];

    /**
     * The plot origin is the bottom left in pixels. Y grows downward, so the top of the plot is
     * yOrigin - yLength.
     */
    int xOrigin, yOrigin, xLength, yLength;
    /**
     * Pixels per frequency-pixel column and per height step of the record.
     */
    float stepWidth, stepHeight;
    int startFreqInPixel, endFreqInPixel;

    Scalings SC;
    SourcesList SL;
    JFrame tmpFrame;

    private ImageIcon iconLogo;
    private String mainProgramNameVersion = "";
    private boolean displayQuality = true;
    /**
     * The largest echo amplitude of the record, set by drawIonogram before echoColor scales by it.
     */
    private int maxAmplitude;

    /** 0-based indices (CH) of the characteristics shown in the header */
    private static final int[] CHAR_INDICES = {0, 1, 8, 5, 4, 3, 2, 10, 11, 12, 13, 31, 40, 41};
    /**
     * The characteristic written as "F-spread" in thumbnails.
     */
    private static final int FF_INDEX = 21;

    public IonogramImage(){
        setDefaultColorScheme();
    }

    public void setupIconLogo(ImageIcon icon){
        iconLogo = icon;
    }

    public void setupMainProgramNameVersion(String value){
        mainProgramNameVersion = value;
    }

    public void setupSourcesList(SourcesList sl){
        SL = sl;
        SC = sl.SC;
    }

    void setupTmpFrame(JFrame frame){
        tmpFrame = frame;
    }

    public void setDisplayQuality(boolean value){
        displayQuality = value;
    }

    public boolean getDisplayQuality(){
        return displayQuality;
    }

    public void setDefaultColorScheme(){
        printerColors = false;
        bgColor = Color.black;
        axisColor = Color.white;
        textColor = Color.white;
        traceColor = Color.magenta;
        esTraceColor = Color.orange;
        eaTraceColor = Color.cyan;
        profileColor = Color.white;
    }

    public void setPrinterColorScheme(){
        printerColors = true;
        bgColor = Color.white;
        axisColor = Color.black;
        textColor = Color.black;
        traceColor = Color.red;
        esTraceColor = new Color(160, 80, 0);
        eaTraceColor = Color.blue;
        profileColor = Color.black;
    }

    /** off screen a JPanel has no peer to make images, so a plain image stands in */
    public Image createImage(int width, int height){
        // If the panel itself cannot make an image, the frame is tried and then a plain RGB image.
        // Sizes are kept at least 1 because BufferedImage rejects zero.
        Image im = super.createImage(width, height);
        if (im == null && tmpFrame != null)
            im = tmpFrame.createImage(width, height);
        if (im == null)
            im = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        return im;
    }

    protected void paintComponent(Graphics gMaster){
        // Drawing goes into a copy, so the hints, fonts and colours set here do not leak into the
        // caller's Graphics. The copy is disposed even on failure.
        Graphics g = gMaster.create();
        try{
            graphSize = getSize();
            // IonogramFrame.showRecord reads records while holding this same monitor.
            synchronized (this){
                drawPicture(g);
            }
        } finally {
            g.dispose();
        }
    }

    /** the frequencies of the columns of the current record, MHz */
    void fillFrequencyArray(){
        int n = SC.DP.total_freqs();
        // Column i has frequency pixel p0 + i, where p0 is the pixel of the record's start
        // frequency.
        int p0 = SC.DP.freq_to_pixels(SC.DP.dim.sFreq);
        frequencyArray_MHz = new double[n];
        for (int i=0; i<n; i++)
            frequencyArray_MHz[i] = SC.DP.pixels_to_freq(p0 + i);
    }

    private void setRendering(Graphics g){
        Graphics2D g2 = (Graphics2D)g;
        // displayQuality switches both shape and text antialiasing.
        Object aa = displayQuality ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            displayQuality ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /** the whole picture of the current record into g, of size graphSize */
    void drawPicture(Graphics g){
        setRendering(g);
        g.setColor(bgColor);
        // The background is filled first, so an empty list or a bad record still gives a blank
        // picture.
        g.fillRect(0, 0, graphSize.width, graphSize.height);
        // Written as !(e > s) so that a NaN frequency also stops drawing, as does an empty or
        // reversed range.
        if (SL == null || SL.totalRecords() == 0 || !(SC.DP.dim.eFreq > SC.DP.dim.sFreq))
            return;
        if (fitToRecord){
            startFreq = SC.DP.dim.sFreq;
            endFreq = SC.DP.dim.eFreq;
            startHeight = SC.DP.dim.sHeight;
            // The empty heights at the top of the record are left out of the shown range.
            endHeight = SC.DP.dim.eHeight - SC.DP.dim.emptyHeights;
        }
        // The thumbnail font scales with height and has a minimum of 8. For example, height 200
        // gives 11*200/400 = 5.5, which becomes 8, and height 800 gives 22.
        Font font = thumbnailMode ? basicFont.deriveFont(Math.max(8f, basicFont.getSize2D()*graphSize.height/400f)) : basicFont;
        g.setFont(font);
        basicFontMetrics = g.getFontMetrics(font);
        line_height = basicFontMetrics.getHeight();
        line_ascent = basicFontMetrics.getAscent();
        int headerHeight = thumbnailMode ? 2 : drawHeader(g);
        // drawHeader leaves basicFont set, so the thumbnail-sized font is set again here.
        g.setFont(font);

        // The column frequencies must exist before the frequency axis is built from them.
        fillFrequencyArray();
        gb = new GraphBase(g, graphSize, bgColor, axisColor);
        frameGraph = new FrameGraph(gb, 0, 0, headerHeight + 2, 4, 4, thumbnailMode ? 4 : 10);
        frameGraph.setQuality(displayQuality);
        heightAxis = new LinearAxis(frameGraph, VERTICAL, startHeight, endHeight, thumbnailMode ? null : heightLabel);
        heightAxis.setIntegerValuesFlag();
        frequencyAxis = GraphUtil.createAxis(AXIS_MONOTONIC, frameGraph, HORIZONTAL, frequencyArray_MHz, thumbnailMode ? null : freqLabel);
        ((Graph.MonotonicAxis)frequencyAxis).setStartValue(startFreq);
        ((Graph.MonotonicAxis)frequencyAxis).setEndValue(endFreq);
        // The axes are laid out only here, so setLayoutFields must follow, because it reads their
        // origins and lengths.
        frameGraph.setAllStuff();
        setLayoutFields();
        // Echoes are painted before frameGraph.draw so the axes and frame lie on top of them.
        drawIonogram(g);
        frameGraph.draw();
        drawTraces(g);
        if (showProfile){
            // The full true-height profile is preferred. Otherwise the simple profile is drawn as
            // a line trace over indices 0..999.
            if (SC.th.fullProfile != null)
                drawFullProfile(g, SC.th.fullProfile, profileColor, 0);
            else
                drawTrace(g, SC.th.simpleProfile, 0, 999, profileColor, 0);
        }
        if (showProfileBars && !thumbnailMode)
            drawProfileBars(g);
        if (showProfileBounds)
            drawProfileBounds(g);
        if (showBounds)
            drawDataBounds(g);
        if (thumbnailMode)
            drawThumbnailTexts(g);
        else if (playMode && !view2GifMode){
            g.setColor(textColor);
            g.drawString("playing", xOrigin + xLength - basicFontMetrics.stringWidth("playing") - 4, yOrigin - yLength + line_height);
        }
    }

    /** plot position and the size of one echo cell, from the laid out axes */
    private void setLayoutFields(){
        xOrigin = frequencyAxis.getXOrigin();
        yOrigin = frequencyAxis.getYOrigin();
        xLength = frequencyAxis.getLength();
        yLength = heightAxis.getLength();
        startFreqInPixel = SC.DP.freq_to_pixels(startFreq);
        endFreqInPixel = SC.DP.freq_to_pixels(endFreq);
        // At least 1, so the division cannot be by zero. For example, pixels 10..110 give 100
        // steps, and an xLength of 500 gives a stepWidth of 5.
        int freqSteps = Math.max(1, endFreqInPixel - startFreqInPixel);
        stepWidth = (float)xLength/freqSteps;
        // The shown height range in record height steps is spread over yLength. For example,
        // 80..680 km with 5 km steps is 120 steps, so 400 px gives about 3.33 px each.
        stepHeight = (float)(yLength/((endHeight - startHeight)/SC.DP.dim.iHeight));
    }

    private int drawHeader(Graphics g){
        // The header has room for one big line and two basic lines plus 6 px; its height is
        // returned to place the plot below it.
        int h = 2*line_height + bigFontHeight(g) + 6;
        int x = 4;
        if (iconLogo != null && iconLogo.getIconHeight() > 0){
            int lh = h - 4;
            // The logo keeps its aspect ratio at the header height minus 4. For example, a 100x50
            // icon with lh 40 is drawn 80 wide. The height test above prevents division by zero.
            int lw = iconLogo.getIconWidth()*lh/iconLogo.getIconHeight();
            g.drawImage(iconLogo.getImage(), x, 2, lw, lh, null);
            x += lw + 6;
        }
        g.setColor(textColor);
        g.setFont(bigFont);
        FontMetrics bfm = g.getFontMetrics(bigFont);
        int y = 2 + bfm.getAscent();
        String ursi = SC.DP.station.getLoc().ursi.trim() + " " + SC.DP.station.getLoc().name.trim();
        g.drawString(ursi + "  " + SC.DP.ts.toFormatUT("yyyy.MM.dd (DDD) HH:mm:ss") + " UT", x, y);
        g.setFont(basicFont);
        int right = graphSize.width - 4;
        g.drawString(mainProgramNameVersion, right - basicFontMetrics.stringWidth(mainProgramNameVersion), 2 + line_ascent);
        // ACL is written on the second line at the right, only when the list has any scaling.
        if (SL.isAnyScaling()){
            String acl = "ACL: " + SC.getConfidenceScore();
            g.drawString(acl, right - basicFontMetrics.stringWidth(acl), 2 + line_height + line_ascent);
        }
        y = 2 + bfm.getHeight() + 2 + line_ascent;
        StringBuffer line = new StringBuffer();
        if (SL.isAnyScaling()){
            for (int i=0; i<CHAR_INDICES.length; i++){
                // Only characteristics holding a value are listed. The three-space separators are
                // the break points that drawWrapped uses.
                if (isValue(CHAR_INDICES[i]))
                    line.append(CH.NAME[CHAR_INDICES[i]]).append(' ').append(format(SC.get(CHAR_INDICES[i]))).append("   ");
            }
        } else {
            line.append("no scaling");
        }
        // 120 px at the right are kept clear for the right-aligned program name and ACL.
        drawWrapped(g, line.toString().trim(), x, y, right - 120 - x);
        return h;
    }

    private int bigFontHeight(Graphics g){
        return g.getFontMetrics(bigFont).getHeight();
    }

    /** writes text in at most two lines of the given width */
    private void drawWrapped(Graphics g, String text, int x, int y, int width){
        // Text that fits, or has no separator to break at, is drawn on one line even if it runs
        // past the width.
        if (basicFontMetrics.stringWidth(text) <= width || text.indexOf("   ") < 0){
            g.drawString(text, x, y);
            return;
        }
        int cut = text.length();
        // The cut steps back from separator to separator until the first part fits. lastIndexOf
        // returns -1 when none is left, which ends the loop.
        while (cut > 0 && basicFontMetrics.stringWidth(text.substring(0, cut)) > width)
            cut = text.lastIndexOf("   ", cut - 1);
        if (cut <= 0)
            cut = text.indexOf("   ");
        g.drawString(text.substring(0, cut), x, y);
        g.drawString(text.substring(cut).trim(), x, y + line_height);
    }

    /** true if characteristic i of the scaling holds a value */
    boolean isValue(int i){
        double v = SC.get(i);
        // A value counts only if it is positive and is not the NO_VALUE marker for its kind,
        // frequency or height.
        return v > 0 && !(CH.isFrequency(i) ? NO_VALUE.freqMHz(v) : NO_VALUE.heightKM(v));
    }

    private static String format(double v){
        // For example, 250.4 gives "250" and 3.456 gives "3.46". Locale.US keeps the decimal point
        // a dot.
        if (v >= 100)
            return Long.toString(Math.round(v));
        return String.format(java.util.Locale.US, "%.2f", new Object[]{Double.valueOf(v)});
    }

    private int maxAmplitude(){
        // Scans every frequency and height cell of channel 0.
        int max = 0;
        int nf = SC.DP.total_freqs(), nh = SC.DP.total_heights();
        for (int f=0; f<nf; f++)
            for (int h=0; h<nh; h++)
                max = Math.max(max, amp(f, h));
        return max;
    }

    private int amp(int f, int h){
        return SL.II.getAmplitude_dB(0, f, h);
    }

    /**
     * Colour of an echo of amplitude a (dB above the noise) at column f, height h: on screen by its
     * Doppler and direction (PZADtoColor), brighter the stronger; in printer colours a grey by
     * amplitude.
     */
    Color echoColor(int a, int f, int h){
        // r is the amplitude relative to the record maximum, capped at 1 and taken as 1 when the
        // maximum is 0. For example, a 30 with a maximum of 60 gives 0.5.
        float r = maxAmplitude <= 0 ? 1f : Math.min(1f, (float)a/maxAmplitude);
        if (printerColors){
            // On paper stronger echoes are darker: r 0.5 gives grey 100, and r 1 gives black.
            int grey = (int)(200 - 200*r);
            return new Color(grey, grey, grey);
        }
        Color c = SL.PZAD.getColor(SL.II.getDirection(0, f, h), SL.II.getDoppler(0, f, h));
        // Weak echoes keep 35% of the Doppler colour and the strongest keep all of it; r 0.5 gives
        // k 0.675.
        float k = 0.35f + 0.65f*r;
        return new Color((int)(c.getRed()*k), (int)(c.getGreen()*k), (int)(c.getBlue()*k));
    }

    int freqPixelToX(double pixel){
        // startFreqInPixel maps to xOrigin. For example, with stepWidth 5, a pixel 20 columns
        // later is 100 px to the right.
        return xOrigin + Math.round((float)(pixel - startFreqInPixel)*stepWidth);
    }

    int heightToY(double km){
        // The number of height steps above startHeight times stepHeight is counted up from
        // yOrigin.
        return yOrigin - Math.round((float)((km - startHeight)/SC.DP.dim.iHeight)*stepHeight);
    }

    /** the echoes of the current record inside the axes */
    void drawIonogram(Graphics g){
        if (SL == null || !SL.II.good)
            return;
        maxAmplitude = maxAmplitude();
        int nf = SC.DP.total_freqs(), nh = SC.DP.total_heights();
        int p0 = SC.DP.freq_to_pixels(SC.DP.dim.sFreq);
        Graphics gc = g.create();
        // The clip keeps cells that straddle the range edges inside the plot.
        gc.clipRect(xOrigin + 1, yOrigin - yLength, xLength, yLength);
        for (int f=0; f<nf; f++){
            int pixel = p0 + f;
            // Columns outside the shown frequency range, and restricted columns, are skipped.
            if (pixel < startFreqInPixel || pixel > endFreqInPixel || SL.II.isRestricted(f))
                continue;
            int x = freqPixelToX(pixel);
            // Each cell reaches the next column's x, with at least 1 px, so neighbouring columns
            // leave no gaps.
            int w = Math.max(1, freqPixelToX(pixel + 1) - x);
            for (int h=0; h<nh; h++){
                int a = amp(f, h);
                if (a <= 0)
                    continue;
                double km = SC.DP.index_to_height(h);
                if (km < startHeight || km > endHeight)
                    continue;
                // Each cell spans half a height step above and below its sample height.
                int y = heightToY(km + SC.DP.dim.iHeight/2);
                gc.setColor(echoColor(a, f, h));
                gc.fillRect(x, y, w, Math.max(1, heightToY(km - SC.DP.dim.iHeight/2) - y));
            }
        }
        gc.dispose();
    }

    private void drawTraces(Graphics g){
        if (SC.how_many(Scalings.G_F2) > 0 && SC.start_F2() != -1)
            drawTrace(g, SC.oH, SC.start_F2(), SC.end_F2(), traceColor, 1);
        if (SC.how_many(Scalings.G_F1) > 0 && SC.start_F1() != -1)
            drawTrace(g, SC.oH, SC.start_F1(), SC.end_F1(), traceColor, 1);
        if (SC.how_many(Scalings.G_E) > 0 && SC.start_E() != -1)
            drawTrace(g, SC.oH, SC.start_E(), SC.end_E(), traceColor, 1);
        if (SC.how_many(Scalings.G_EA) > 0 && SC.start_Ea() != -1)
            drawTrace(g, SC.eaH, SC.start_Ea(), SC.end_Ea(), eaTraceColor, 1);
        if (SC.how_many(Scalings.G_ES) > 0 && SC.start_Es() != -1)
            drawTrace(g, SC.esH, SC.start_Es(), SC.end_Es(), esTraceColor, 1);
    }

    /**
     * A trace of heights (km) indexed by frequency pixel, from..to. Style 0 joins the points with
     * lines, style 1 marks each point with a small square.
     */
    void drawTrace(Graphics g, double[] trace, int from, int to, Color color, int style){
        if (trace == null)
            return;
        Graphics gc = g.create();
        gc.clipRect(xOrigin, yOrigin - yLength, xLength + 1, yLength + 1);
        gc.setColor(color);
        // The marker size follows stepWidth, limited to 2..4 px.
        int d = Math.max(2, Math.min(4, Math.round(stepWidth)));
        int lastX = 0, lastY = 0;
        boolean last = false;
        for (int i=Math.max(0, from); i<=to && i<trace.length; i++){
            // A missing or non-positive height resets last, so style 0 never joins points across a
            // gap.
            if (NO_VALUE.heightKM(trace[i]) || trace[i] <= 0){
                last = false;
                continue;
            }
            // Adding half a column places the point at the middle of its column.
            int x = freqPixelToX(i + 0.5);
            int y = heightToY(trace[i]);
            if (style == 0){
                if (last)
                    gc.drawLine(lastX, lastY, x, y);
            } else {
                gc.fillRect(x - d/2, y - d/2, d, d);
            }
            lastX = x;
            lastY = y;
            last = true;
        }
        gc.dispose();
    }

    /** the true-height profile: plasma frequency (MHz) against true height (km) */
    void drawFullProfile(Graphics g, TrueHeight.Profile profile, Color color, int style){
        double[] f = profile.freq_MHz, h = profile.height_km;
        if (f == null || h == null)
            return;
        Graphics gc = g.create();
        gc.clipRect(xOrigin, yOrigin - yLength, xLength + 1, yLength + 1);
        gc.setColor(color);
        // Points are taken in pairs up to the shorter array. X comes from the frequency axis in
        // MHz, not from the column mapping.
        for (int i=1; i<Math.min(f.length, h.length); i++){
            int x1 = frequencyAxis.toPixel(f[i-1]);
            int x2 = frequencyAxis.toPixel(f[i]);
            gc.drawLine(x1, heightToY(h[i-1]), x2, heightToY(h[i]));
            // Styles other than 0 add a second line one pixel lower to thicken it.
            if (style != 0)
                gc.drawLine(x1, heightToY(h[i-1]) + 1, x2, heightToY(h[i]) + 1);
        }
        gc.dispose();
    }

    /** a bar at each scaled layer peak, from the left axis to the critical frequency */
    private void drawProfileBars(Graphics g){
        int[][] peaks = {{0, 31}, {1, 32}, {8, 14}}; // foF2/hmF2, foF1/hmF1, foE/hmE
        g.setColor(profileColor);
        for (int i=0; i<peaks.length; i++){
            double fo = SC.get(peaks[i][0]), hm = SC.get(peaks[i][1]);
            if (!isValue(peaks[i][0]) || !isValue(peaks[i][1]) || hm < startHeight || hm > endHeight)
                continue;
            // The bar stops at the right edge of the plot when foF exceeds the shown range.
            int x = Math.min(xOrigin + xLength, frequencyAxis.toPixel(fo));
            int y = heightToY(hm);
            g.drawLine(xOrigin, y, x, y);
            g.drawLine(x, y - 3, x, y + 3);
        }
    }

    private void drawProfileBounds(Graphics g){
        int[] bounds = {4, 0}; // fmin and foF2
        g.setColor(profileColor);
        for (int i=0; i<bounds.length; i++){
            double f = SC.get(bounds[i]);
            if (!isValue(bounds[i]) || f < startFreq || f > endFreq)
                continue;
            int x = frequencyAxis.toPixel(f);
            // Dashes are 3 px long and start every 6 px, ending at yOrigin.
            for (int y=yOrigin - yLength; y<yOrigin; y+=6)
                g.drawLine(x, y, x, Math.min(yOrigin, y + 3));
        }
    }

    private void drawDataBounds(Graphics g){
        // The record's own range is clamped to the plot, so bounds outside the shown range are
        // drawn on the plot edge.
        int x1 = Math.max(xOrigin, frequencyAxis.toPixel(SC.DP.dim.sFreq));
        int x2 = Math.min(xOrigin + xLength, frequencyAxis.toPixel(SC.DP.dim.eFreq));
        int y1 = Math.max(yOrigin - yLength, heightToY(SC.DP.dim.eHeight - SC.DP.dim.emptyHeights));
        int y2 = Math.min(yOrigin, heightToY(SC.DP.dim.sHeight));
        g.setColor(axisColor);
        for (int x=x1; x<x2; x+=6){
            g.drawLine(x, y1, Math.min(x2, x + 3), y1);
            g.drawLine(x, y2, Math.min(x2, x + 3), y2);
        }
        for (int y=y1; y<y2; y+=6){
            g.drawLine(x1, y, x1, Math.min(y2, y + 3));
            g.drawLine(x2, y, x2, Math.min(y2, y + 3));
        }
    }

    private void drawThumbnailTexts(Graphics g){
        g.setColor(textColor);
        int x = xOrigin + 3;
        // Lines start at the top left inside the plot and move down only for the texts actually
        // drawn.
        int y = yOrigin - yLength + line_ascent + 1;
        if (showDateTimeInThumbnailMode){
            g.drawString(SC.DP.ts.toFormatUT("yyyy.MM.dd HH:mm"), x, y);
            y += line_height;
        }
        if (showAclInThumbnailMode && SL.isAnyScaling()){
            g.drawString("ACL " + SC.getConfidenceScore(), x, y);
            y += line_height;
        }
        if (showFSpreadInThumbnailMode && isValue(FF_INDEX))
            g.drawString("F-spread " + format(SC.get(FF_INDEX)), x, y);
    }
}

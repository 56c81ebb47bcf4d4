/*
 * Draws several ionograms side by side in a grid of rows and columns, either into an offscreen
 * image or straight into a supplied Graphics. draw sizes the area, trimming one eighth off each
 * dimension when printing, splits it into equal cells, clears it and asks the owning frame for its
 * data. drawOneIonogram then places one ionogram, with its axes, labels and optional profile, in
 * cell (col, row) on the shared g0. paintComponent either copies the cached image or, for a
 * foreign image, redraws directly onto the screen graphics.
 */
package PeltaTo;

import General.GraphConstants;
import General.TimeScale;

import Graph.FrameGraph;
import Graph.GraphBase;
import Graph.GraphUtil;
import Graph.LinearAxis;
import Graph.MonotonicAxis;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

/**
 * <p>Description: Frame drawing all ionograms in series</p>
 */

public class SeriesImage extends IonogramImage implements GraphConstants {
  private final static int LEFT_MARGIN = 5;
  private final static int TOP_MARGIN = 15;

  /**
   * Pixel offsets of the cell currently being drawn, recomputed for each ionogram.
   */
  private int xMergin, yMergin;
  SeriesFrame frame;
  /**
   * When true, drawOneIonogram keeps the inherited frequency and height ranges instead of taking
   * them from the data dimensions.
   */
  private boolean useIonogramSettings = false;
  /**
   * Graphic Context used for painting. Will be either offscreen or screen
   */
  private Graphics g0;
  /**
   * Image at screen resolution
   */
  private Image image;
  /**
   * Both are divisors in draw, so each must be set to a non-zero value before the first draw, or
   * integer division throws.
   */
  private int numberOfIonogramRows, numberOfIonogramCols;
  /**
   * True if image is taken from outside frame
   */
  private boolean foreignImage;

  public SeriesImage(SeriesFrame frame) {
    super();

    this.frame = frame;
    setupSourcesList(frame.MF.SL);
    setupTmpFrame(frame);
    basicFont = new Font("Dialog", Font.BOLD, 9);
  }
  /**
   * Switches to screen mode, picks the colour scheme from the printer-colour menu item, rebuilds
   * the offscreen image and asks for a repaint.
   */
  public void setScreenPaint() {
    screenPaint = true;
    if(frame.miCkbPrinterColor.isSelected()) {
      setPrinterColorScheme();
    }else {
      setDefaultColorScheme();
    }
    draw();
    repaint();
  }
  /**
   * Only prepares print mode and colours; nothing is drawn until draw is called with a Graphics.
   */
  public void setPrintPaint() {
    screenPaint = false;
    if(usePrinterColorSchemeForPrint) {
      setPrinterColorScheme();
    }

  }
  /**
   *
   * @param value boolean
   */
  public void setForeignImage(boolean value) {
    foreignImage = value;
  }
  /**
   * to draw ionograms on local image
   */
  public void draw(){
    draw(null, true);
  }
  /**
   *
   * @param g Graphics
   * @param showMsg true if need show messages
   */
  private void draw(Graphics g, boolean showMsg) {
    if(screenPaint) {
      graphSize = getSize();
    }else {
      graphSize = new Dimension(printSize);
      // For print, one eighth is cut from each side length; for example, an 800×600 print size
      // becomes 700×525.
      int shiftW = graphSize.width/8;
      int shiftH = graphSize.height/8;
      graphSize.width -= shiftW;
      graphSize.height -= shiftH;
    }
    if(g == null) {
      image = null;
      // createImage returns null while the component is not displayable, so draw() without a
      // Graphics needs the component on screen.
      image = createImage(graphSize.width, graphSize.height);
      g0 = image.getGraphics();
    }
    else
      g0 = g;
    if(getDisplayQuality())
      setQualityRendering(g0);
    g0.setFont(basicFont);
    basicFontMetrics = getFontMetrics(basicFont);
    line_height = basicFontMetrics.getHeight();
    line_ascent = basicFontMetrics.getAscent();
    // Cell size is the area minus the margin, divided by the grid size. For example, a width of
    // 1005 with 5 columns gives (1005-5)/5 = 200 pixels.
    graphicWidth = (graphSize.width - LEFT_MARGIN) / numberOfIonogramCols;
    graphicHeight = (graphSize.height - TOP_MARGIN) / numberOfIonogramRows;
    g0.setColor(bgColor);
    g0.fillRect(0, 0, graphSize.width, graphSize.height);
    // The background is cleared before the frame supplies its data, so each draw starts from an
    // empty area.
    frame.getData(showMsg);
  }
  /**
   *
   * @param value int
   */
  public void setNumberOfIonogramRows(int value) {
    numberOfIonogramRows = value;
  }
  /**
   *
   * @param value int
   */
  public void setNumberOfIonogramCols(int value) {
    numberOfIonogramCols = value;
  }
  /**
   *
   * @param flag boolean
   */
  public void setUseIonogramSettingsEnabled(boolean flag){
    useIonogramSettings = flag;
  }
  /**
   * Draw ionogram
   * @param col int
   * @param row int
   * @param ts TimeScale
   */
  protected void drawOneIonogram(int col, int row, TimeScale ts) {
    // By default the ranges come from the data dimensions, with the empty heights removed from the
    // top of the height range.
    if(!useIonogramSettings) {
      startFreq = SC.DP.dim.sFreq;
      endFreq = SC.DP.dim.eFreq;
      startHeight = SC.DP.dim.sHeight;
      endHeight = SC.DP.dim.eHeight - SC.DP.dim.emptyHeights;
    }
    // col scales the width and row scales the height, so col selects the horizontal position. For
    // example, col 2 with 200-pixel cells gives an x offset of 400.
    xMergin = graphicWidth * col;
    // For example, a 615-pixel-high area with 3 rows gives 200-pixel cells, so row 1 starts at
    // yMergin 200.
    yMergin = graphicHeight * row;
    if(getDisplayQuality())
      setQualityRendering(g0);
    gb = new GraphBase(g0, graphSize, bgColor, axisColor);
    // For row 1 of 3 in that 615-pixel area, the third value is 2*15+200 = 230 and the fifth is
    // 615-15-200-200 = 200. The fourth and sixth values do the same for the columns.
    frameGraph = new FrameGraph(gb, 0, 0,
                  2 * TOP_MARGIN + yMergin,
                  xMergin + LEFT_MARGIN,
                  graphSize.height - TOP_MARGIN - yMergin - graphicHeight,
                  graphSize.width - (xMergin + graphicWidth));
    frameGraph.setQuality(getDisplayQuality());
    Font labelFont = getFont();
    FontMetrics fm = getFontMetrics(labelFont);
    // The height-axis label is shortened step by step to fit the cell less 35 pixels: station code
    // with the full date, then the full date, then yy.MM.dd, and finally MM.dd, which is used even
    // if it still does not fit.
    int availableWidth = graphicWidth - 35;
    heightLabel = SL.SC.DP.station.getLoc().ursi + " " + ts.toFormatUT("yyyy.MM.dd");
    if(fm.stringWidth(heightLabel) > availableWidth) {
      heightLabel = ts.toFormatUT("yyyy.MM.dd");
      if(fm.stringWidth(heightLabel) > availableWidth) {
        heightLabel = ts.toFormatUT("yy.MM.dd");
        if(fm.stringWidth(heightLabel) > availableWidth) {
          heightLabel = ts.toFormatUT("MM.dd");
        }
      }
    }
    heightAxis = new LinearAxis(frameGraph, VERTICAL, startHeight, endHeight, heightLabel);
    heightAxis.setLabelLocation(LABEL_LOCATION_END);
    heightAxis.setLabelOrientation(LABEL_UPRIGHT);
    heightAxis.setLabelAlignment(ALIGN_START);
    heightAxis.setLabelFont(labelFont);
    heightAxis.clearDrawMarginValues();
    heightAxis.setIntegerValuesFlag();

    // The frequency axis follows the data's frequency array and is then clipped to
    // startFreq..endFreq.
    frequencyAxis = GraphUtil.createAxis(AXIS_MONOTONIC, frameGraph, HORIZONTAL,
        frequencyArray_MHz, freqLabel);
    frequencyAxis.clearDrawMarginValues();
    ((MonotonicAxis)frequencyAxis).setStartValue(startFreq);
    ((MonotonicAxis)frequencyAxis).setEndValue(endFreq);
    frequencyAxis.setIntegerValuesFlag();
    // The graph must be laid out before the axis origins and lengths below are read.
    frameGraph.setAllStuff();

    xOrigin = frequencyAxis.getXOrigin();
    yOrigin = frequencyAxis.getYOrigin();
    xLength = frequencyAxis.getLength();
    yLength = heightAxis.getLength();

    // The ranges are converted into sample counts to get pixels per sample. For example, 1 to 16
    // MHz at 0.05 MHz is 300 steps, and a 150-pixel axis gives a stepWidth of 0.5.
    double width = (endFreq - startFreq) / SC.DP.dim.iFreq;
    double height = (endHeight - startHeight) / SC.DP.dim.iHeight;
    stepWidth = (float)xLength / (float)width;
    stepHeight = (float)yLength / (float)height;

    startFreqInPixel = SC.DP.freq_to_pixels(startFreq);
    endFreqInPixel = SC.DP.freq_to_pixels(endFreq);

    frameGraph.draw();
    drawIonogram(g0);
    // A full profile is preferred; the simple profile trace is drawn only when the full one is
    // null.
    if(showProfile) {
      if(SC.th.fullProfile != null)
        drawFullProfile(g0, SC.th.fullProfile, axisColor, 0);
      else
        drawTrace(g0,SC.th.simpleProfile,0,999,axisColor, 0);
    }
    g0.setFont(bigFont);
    g0.setColor(axisColor);
    String str = ts.toFormatUT("HH:mm:ss");
    // The UT time is placed inside the plot at its top-left corner, one digit's width right of the
    // height axis and one big-font line below its top.
    int x = heightAxis.getXOrigin() + getFontMetrics(bigFont).stringWidth("0");
    int y = heightAxis.getYOrigin() - heightAxis.getLength() +
        getFontMetrics(bigFont).getHeight();
    g0.drawString(str, x, y);
    g0.setFont(labelFont);
  }

  private void setQualityRendering(Graphics g) {
    if (g != null) {
      // Assumes a Graphics2D, as Swing supplies; a null Graphics is simply skipped.
      Graphics2D g2D = (Graphics2D)g;
      g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
              RenderingHints.VALUE_ANTIALIAS_ON);
      g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
              RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
  }
  /**
   * Overriding paint method
   * @param gMaster Graphics
   */
  protected void paintComponent(Graphics gMaster){
    // Works on a copy so the rendering hints and fonts set here do not leak back to the caller;
    // the copy is disposed at the end.
    Graphics g = gMaster.create();
    if (getDisplayQuality())
      setQualityRendering(g);
    // Normally the cached offscreen image is copied. For a foreign image, everything is redrawn
    // into this Graphics with messages suppressed.
    if(!foreignImage) {
      g.drawImage(image, 0, 0, this);
      drawVersions(g);
    }
    else {
      draw(g, false);
      drawVersions(g);
    }
    g.dispose();
  }
  void drawVersions(Graphics g) {
    g.setFont(basicFont);
    g.setColor(axisColor);
    String tmpStr = frame.getTitle() + ", " +
        SAOXConstants.APPLICATION_NAME + ", v " + SAOXConstants.APPLICATION_VERSION;
    // The title line is drawn at the top-left corner with its baseline one font ascent down, so it
    // sits just inside the top edge.
    g.drawString(tmpStr, 2, getFontMetrics(basicFont).getAscent());
  }
}

package Graph;

import General.GraphConstants;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Vector;

/**
 * A framed plot area inside the margins of a GraphBase, with its axes on the left (vertical) and
 * at the bottom (horizontal). setAllStuff lays the axes out, leaving room for their values and
 * labels; draw paints the frame and the axes.
 */
public class FrameGraph implements GraphConstants {

    GraphBase gb;
    private int hGap, vGap; // distance of the vertical / horizontal axes from the frame
    private int top, left, bottom, right; // margins from the edges of the GraphBase
    private boolean quality;
    private Vector axes = new Vector();
    private Font valueFont;
    private int plotX, plotY, plotWidth, plotHeight;

    public FrameGraph(GraphBase gb, int hGap, int vGap, int top, int left, int bottom, int right){
        this.gb = gb;
        this.hGap = hGap;
        this.vGap = vGap;
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    void addAxis(Axis a){
        axes.addElement(a);
    }

    public void setQuality(boolean value){
        quality = value;
    }

    public void setAllStuff(){
        Graphics g = gb.g;
        valueFont = g.getFont();
        int x0 = left, y0 = top, x1 = gb.size.width - right, y1 = gb.size.height - bottom;
        int l = 0, t = 0, b = 0, r = 0;
        // the space of the values depends on the axis lengths, so the layout is done twice
        for (int pass=0; pass<2; pass++){
            place(x0 + l, y0 + t, x1 - r, y1 - b);
            l = 0; t = 0; b = 0; r = 0;
            for (int i=0; i<axes.size(); i++){
                Axis a = (Axis)axes.elementAt(i);
                if (a.isVertical()){
                    l = Math.max(l, a.getSideSpace(g, valueFont) + hGap);
                    t = Math.max(t, a.getEndSpace(g, valueFont));
                } else {
                    b = Math.max(b, a.getSideSpace(g, valueFont) + vGap);
                    r = Math.max(r, a.getEndSpace(g, valueFont));
                }
            }
        }
        place(x0 + l, y0 + t, x1 - r, y1 - b);
    }

    private void place(int px0, int py0, int px1, int py1){
        plotX = px0;
        plotY = py0;
        plotWidth = Math.max(1, px1 - px0);
        plotHeight = Math.max(1, py1 - py0);
        for (int i=0; i<axes.size(); i++){
            Axis a = (Axis)axes.elementAt(i);
            if (a.isVertical())
                a.setPosition(plotX - hGap, plotY + plotHeight, plotHeight);
            else
                a.setPosition(plotX, plotY + plotHeight + vGap, plotWidth);
        }
    }

    public void draw(){
        Graphics g = gb.g;
        if (g instanceof Graphics2D){
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                quality ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                quality ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
        Font f = g.getFont();
        g.setColor(gb.axisColor);
        g.drawRect(plotX, plotY, plotWidth, plotHeight);
        for (int i=0; i<axes.size(); i++)
            ((Axis)axes.elementAt(i)).draw(g, valueFont == null ? f : valueFont);
        g.setFont(f);
    }
}

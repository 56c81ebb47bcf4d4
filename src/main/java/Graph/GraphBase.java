package Graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Drawing surface of a graph: the Graphics, its size and the background and axis colours.
 */
public class GraphBase {

    Graphics g;
    Dimension size;
    Color bgColor;
    Color axisColor;

    public GraphBase(Graphics g, Dimension size, Color bgColor, Color axisColor){
        this.g = g;
        this.size = size;
        this.bgColor = bgColor;
        this.axisColor = axisColor;
    }
}

/*
 * Builds a MonotonicAxis over the uneven values 1, 2, 4, 8 on a frame drawn into an image and
 * checks the mapping from value to length, where each step of the list takes an equal third of the
 * axis.
 */
package Graph;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Uneven steps of the value list take equal lengths of the axis. */
class MonotonicAxisTest {

    @Test
    void valuesAreInterpolatedBetweenUnevenSteps() {
        BufferedImage im = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        FrameGraph fg = new FrameGraph(new GraphBase(im.getGraphics(), new Dimension(300, 200), Color.black, Color.white), 0, 0, 10, 10, 10, 10);
        MonotonicAxis a = new MonotonicAxis(fg, 0, new double[]{1, 2, 4, 8}, "MHz");
        fg.setAllStuff();
        int len = a.getLength();
        assertTrue(len > 200);
        assertEquals(0, a.valueToLength(1), 1e-9);
        assertEquals(len*2/3.0, a.valueToLength(4), 1e-9);
        // 3 lies halfway through the step from 2 to 4, which spans len/3 to 2len/3, giving len/2.
        // Past 8 the last step of size 4 keeps its length, so 12 maps to 4len/3.
        assertEquals(len*0.5, a.valueToLength(3), 1e-9);
        assertEquals(len*4/3.0, a.valueToLength(12), 1e-9); // beyond the list: the last step goes on
        a.setStartValue(2);
        a.setEndValue(4);
        assertEquals(len/2.0, a.valueToLength(3), 1e-9);
        assertEquals(a.getXOrigin() + len, a.toPixel(4));
    }
}

/*
 * Checks what fillTraces derives from the trace points fillScaling set: minimum heights with their
 * frequencies, and per-frequency amplitude, Doppler and PGH values taken from the ionogram along
 * the trace.
 */
package CyvaVo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Trace-derived parameters: minimum virtual heights, their frequencies, and amplitudes along the traces. */
class FillTracesTest {
    @TempDir
    File dir;
    SourcesList sl;

    @BeforeEach
    void setUp() throws Exception {
        FilesTestData.init(dir);
        sl = new SourcesList("T");
        FilesTestData.fillPassport(sl.SC.DP, FilesTestData.time("2024.01.02 03:04:05"));
        FilesTestData.fillScaling(sl.SC);
        sl.SC.resetHowMany();
    }

    @Test
    void minimumHeightsAndTheirFrequenciesAreSet() {
        sl.fillTraces();
        // The F2 points lie at 300, 250 and 260 km, so the minimum is 250 km at 3.1 MHz, stored at
        // indices 11 and 29 and again at 10 and 28.
        assertEquals(250, sl.SC.get(11), 1e-9);
        assertEquals(3.1, sl.SC.get(29), 1e-9);
        assertEquals(250, sl.SC.get(10), 1e-9);
        assertEquals(3.1, sl.SC.get(28), 1e-9);
        // The single ES point at 110 km fills index 13.
        assertEquals(110, sl.SC.get(13), 1e-9);
        assertEquals(9999, sl.SC.get(12), 1e-9);
        assertEquals(0, sl.SC.oA[31]);
    }

    @Test
    void amplitudeDopplerAndPghAreTakenAlongTheTrace() {
        // The 2.95-3.05 MHz band covers the 3.0 MHz trace point.
        sl.SC.DP.restrictedFreqs = new double[] {2.95, 3.05};
        sl.II.allocate_memory(sl.SC.DP);
        sl.II.good = true;
        sl.II.fillRestrictedFrequencies(sl.SC.DP);
        // Frequency index 21 is 1.0 + 21 * 0.1 = 3.1 MHz.
        int f = 21, h = sl.SC.DP.height_to_index(250);   // 3.1 MHz, 250 km
        sl.II.amplitude[0][f][h] = 40;
        // The stronger echo one height step above the trace point is the one taken.
        sl.II.amplitude[0][f][h + 1] = 55;
        sl.II.doppler[0][f][h + 1] = -2;
        sl.II.pghAdjustment[0][f][h + 1] = 2;
        // A strong echo at 3.0 MHz, 300 km, which the restriction must ignore.
        sl.II.amplitude[0][20][sl.SC.DP.height_to_index(300)] = 60;
        sl.fillTraces();
        int p = sl.SC.DP.freq_to_pixels(3.1);
        assertEquals(55, sl.SC.oA[p]);
        assertEquals(-2, sl.SC.oD[p]);
        // One 5 km step above 250 km is 255 km; with a PGH adjustment of 2 this gives 257.
        assertEquals(257, sl.SC.oPGH[p], 1e-9);
        assertEquals(0, sl.SC.oA[sl.SC.DP.freq_to_pixels(3.0)]);   // restricted
        assertEquals(0, sl.SC.oA[sl.SC.DP.freq_to_pixels(3.2)]);
        // The 3.2 MHz point keeps the 9999 given with its trace point.
        assertEquals(9999, sl.SC.oPGH[sl.SC.DP.freq_to_pixels(3.2)], 1e-9);
    }
}

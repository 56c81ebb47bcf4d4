/*
 * Tests direction finding on synthetic Doppler spectra and the checks on spectrum data. subcase
 * builds a spectrum in which chosen lines carry the phases planeWave computes for one arrival
 * direction and every other line carries phases that fit no direction. The tests feed this to
 * createSKY and check the sources it returns: their Doppler numbers, zenith, azimuth, amplitude
 * and RMS error. The RMS threshold, cast-away options and antenna geometry change which sources
 * survive. Other tests call DirOfArrivalCalc directly, check which constructor arguments
 * DFTSubcase refuses, and check what clone copies.
 */
package CyvaVo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import General.CastAwaySLOptions;
import General.DirOfArrivalCalc;
import General.ExtMath;

class DFTSubcaseTest {
    /**
     * Spectrum length in lines; it has to be a power of two, since badSubcasesAreRefused shows a
     * length of 100 being refused.
     */
    static final int L = 128;
    static final double FREQ_KHZ = 4000;
    static final double[][] ANT4 = new SystemSpecs(SystemSpecs.MODEL_DPS_4D, SystemSpecs.LAYOUT_STANDARD4, 0, 60, 0,
            SystemSpecs.STANDARD_4ANTENNA_X, SystemSpecs.STANDARD_4ANTENNA_Y, SystemSpecs.STANDARD_4ANTENNA_Z,
            SystemSpecs.PATTERN_STANDARD, SystemSpecs.ROTATION_CLOCKWISE).getAntCoords();
    static final SKYEntryHeader HEADER = new SKYEntryHeader(0.1, 100, false);

    /** phases (degrees, offset and wrapped) a plane wave from the direction gives on the antennas */
    static double[] planeWave(double[][] ant, double freq_kHz, double zenith, double azimuth) {
        double z = Math.toRadians(zenith), a = Math.toRadians(azimuth);
        // Phase change in degrees per metre of path, 360 / wavelength; at 4000 kHz this is 360 *
        // 4e6 / 299792458, about 4.80 degrees per metre.
        double k = 360 * freq_kHz * 1000 / 299792458.0;
        double[] ph = new double[ant.length];
        for (int i = 0; i < ant.length; i++) {
            // Projects each antenna position on the arrival direction: x takes sin(z)·sin(a), y
            // takes sin(z)·cos(a) and height takes cos(z). The constant 37 shifts every antenna
            // alike, so only the phase differences carry the direction.
            double p = 37 + k * (Math.sin(z) * Math.sin(a) * ant[i][0] + Math.sin(z) * Math.cos(a) * ant[i][1]
                    + Math.cos(z) * ant[i][2]);
            // Java % keeps the sign of the dividend, so a second +360 and % are needed to map
            // negative phases into [0, 360): p = -10 gives -10 % 360 = -10, then +360 = 350, and
            // 350 % 360 = 350.
            ph[i] = ((p % 360) + 360) % 360;
        }
        return ph;
    }

    /** 30 dB background, the given lines at 69 dB with phases of a wave from (20, 60) degrees */
    static DFTSubcase subcase(double[][] ant, int... strong) {
        double[][] amp = new double[ant.length][L];
        double[][] ph = new double[ant.length][L];
        double[] wave = planeWave(ant, FREQ_KHZ, 20, 60);
        for (int j = 0; j < ant.length; j++) {
            for (int i = 0; i < L; i++) {
                amp[j][i] = 30;
                // Background phases vary with line and antenna, so the weak lines match no single
                // plane wave and the strong lines stand out.
                ph[j][i] = (i * 47 + j * 91) % 360;
            }
            for (int s : strong) {
                amp[j][s] = 69;
                ph[j][s] = wave[j];
            }
        }
        // Rows of amp and ph are antennas and columns are spectrum lines; both must match
        // ant.length and L, or the constructor throws (see badSubcasesAreRefused).
        return new DFTSubcase(1000, FREQ_KHZ, 300, 12, 0, ant.length, L, amp, ph);
    }

    static SDOptions options(CastAwaySLOptions castAway) {
        // With -1 as the second argument, sources with large RMS errors are still returned;
        // inconsistentPhases... shows that 5 in this place drops them.
        return new SDOptions(6, -1, 0, 20, castAway);
    }

    @Test
    void skymapSourcesComeFromTheArrivalDirection() {
        SKYSubcase sky = subcase(ANT4, 80, 81).createSKY(new DirOfArrivalCalc(ANT4, 45), options(null), HEADER);
        assertEquals(4.0, sky.frequency_MHz, 1e-9);
        // 126 of the 128 lines sit at the 30 dB background, so 30 dB is the most probable
        // amplitude and 69 dB is the maximum.
        assertEquals(30.0, sky.mostProbableAmplitude_dB, 1e-9);
        assertEquals(69.0, sky.maxAmplitudeInSpectrum_dB, 1e-9);
        assertEquals(2, sky.numberOfSources);
        assertEquals(17, sky.sources[0].dopplerNumber);
        assertEquals(18, sky.sources[1].dopplerNumber);
        for (SKYSource s : sky.sources) {
            assertEquals(20, s.zenith_deg, 0.05);
            assertEquals(60, s.azimuth_deg, 0.05);
            // Source amplitude is given in linear units, converted from the 69 dB of the strong
            // lines.
            assertEquals(ExtMath.dbToLin(69), s.amplitude, 1e-6);
            // The strong-line phases fit the plane wave exactly, so the fit leaves an RMS error of
            // almost zero.
            assertTrue(s.rmsError_deg >= 0 && s.rmsError_deg < 0.01);
        }
    }

    @Test
    void loneLinesAndLinesCastAwayNearZeroDopplerGiveNoSource() {
        // line 30 stands alone; 60-61 lie within 10 lines of zero Doppler; 100-101 stay
        DFTSubcase sub = subcase(ANT4, 30, 60, 61, 100, 101);
        SKYSubcase sky = sub.createSKY(new DirOfArrivalCalc(ANT4, 45), options(new CastAwaySLOptions(10, false, false)), HEADER);
        assertEquals(2, sky.numberOfSources);
        assertEquals(37, sky.sources[0].dopplerNumber);
        assertEquals(38, sky.sources[1].dopplerNumber);
        // keeping only the 10 lines on either side of zero Doppler leaves 60-61 alone
        sky = sub.createSKY(new DirOfArrivalCalc(ANT4, 45), options(new CastAwaySLOptions(10, true, false)), HEADER);
        assertEquals(2, sky.numberOfSources);
        assertEquals(-4, sky.sources[0].dopplerNumber);
    }

    @Test
    void inconsistentPhasesFailTheRmsThresholdAndCollinearAntennasGiveNone() {
        DFTSubcase sub = subcase(ANT4, 80, 81);
        // The shift reaches createSKY only because getPhases hands out the stored array; 90
        // degrees on antenna 3 alone leaves no plane wave that fits all four antennas.
        sub.getPhases(3)[80] += 90;
        sub.getPhases(3)[81] += 90;
        SKYSubcase sky = sub.createSKY(new DirOfArrivalCalc(ANT4, 45), options(null), HEADER);
        assertEquals(2, sky.numberOfSources);
        assertTrue(sky.sources[0].rmsError_deg > 10);
        // Same spectrum, but the second SDOptions argument is now 5, and the sources whose RMS
        // error is above 10 degrees are dropped.
        sky = sub.createSKY(new DirOfArrivalCalc(ANT4, 45), new SDOptions(6, 5, 0, 20, null), HEADER);
        assertEquals(0, sky.numberOfSources);

        // Three antennas on a straight line along x give phases that cannot fix both zenith and
        // azimuth, so no source is produced.
        double[][] line = {{0, 0, 0}, {20, 0, 0}, {40, 0, 0}};
        sky = subcase(line, 80, 81).createSKY(new DirOfArrivalCalc(line, 45), options(null), HEADER);
        assertEquals(0, sky.numberOfSources);
    }

    @Test
    void directionIsFoundBeyondThePhaseAmbiguityOfLongBaselines() {
        double[][] ant7 = new double[7][];
        for (int i = 0; i < 7; i++)
            ant7[i] = new double[] {SystemSpecs.STANDARD_7ANTENNA_X[i], SystemSpecs.STANDARD_7ANTENNA_Y[i], 0};
        DirOfArrivalCalc calc = new DirOfArrivalCalc(ant7, 60);
        // calc receives only phases, so the frequency has to be set first. At 12000 kHz the
        // wavelength is about 25 m, and longer spacings make the phase wrap around.
        calc.setFreq_kHz(12000);
        // The result holds zenith first, then azimuth, both in degrees.
        double[] res = calc.calc(planeWave(ant7, 12000, 35, 210));
        assertEquals(35, res[0], 0.01);
        assertEquals(210, res[1], 0.01);
    }

    @Test
    void badSubcasesAreRefused() {
        final double[][] a = new double[4][100];
        // An array length of 100 is not a power of two, so the constructor refuses it with this
        // exact message.
        assertEquals("length of spectrum is not power of 2", assertThrows(IllegalArgumentException.class,
                () -> new DFTSubcase(0, 4000, 300, 0, 0, 4, 100, a, a)).getMessage());
        final double[][] b = new double[4][128];
        // The fifth argument is 2 here, where the other calls pass 0.
        assertThrows(IllegalArgumentException.class, () -> new DFTSubcase(0, 4000, 300, 0, 2, 4, 128, b, b));
        // Frequency 0 kHz is refused.
        assertThrows(IllegalArgumentException.class, () -> new DFTSubcase(0, 0, 300, 0, 0, 4, 128, b, b));
        // The phases have only 3 rows for 4 antennas.
        assertThrows(IllegalArgumentException.class, () -> new DFTSubcase(0, 4000, 300, 0, 0, 4, 128, b, new double[3][128]));
        // The phases have 64 columns where 128 lines are declared.
        assertThrows(IllegalArgumentException.class, () -> new DFTSubcase(0, 4000, 300, 0, 0, 4, 128, b, new double[4][64]));
    }

    @Test
    void cloneIsAnIndependentCopy() {
        DFTSubcase sub = subcase(ANT4, 80, 81);
        // clone returns Object, so the result is cast back.
        DFTSubcase copy = (DFTSubcase) sub.clone();
        assertNotNull(copy);
        // Setting the copy's amplitude to 0 leaves the original at 69, so the amplitude arrays are
        // copied and not shared.
        copy.getAmplitudes(0)[80] = 0;
        assertEquals(69, sub.getAmplitudes(0)[80]);
        assertEquals(sub.getFrequency_kHz(), copy.getFrequency_kHz());
    }
}

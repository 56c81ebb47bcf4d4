/*
 * Tests write ionograms built by FilesTestData into temporary RSF and SBF files with RsfFile and
 * SbfFile. A fresh SourcesList then scans each file, and the test compares what readRecord loads
 * against the pattern the source held. FilesTestData.init runs before each test. The last test
 * works only on the in-memory Ionogram and checks the code-leakage and most-probable-amplitude
 * cleaning.
 */
package CyvaVo;

import static org.junit.jupiter.api.Assertions.*;

import General.FileRW;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RSF and SBF records written from an in-memory ionogram are listed and read back. */
class IonogramFilesTest {
    /**
     * JUnit makes a new empty directory for each test, so files written in one test are never seen
     * by another.
     */
    @TempDir
    File dir;

    @BeforeEach
    void setUp() throws Exception {
        FilesTestData.init(dir);
    }

    /**
     * Builds the record every test starts from: a passport at 03:04:05 with two restricted
     * frequencies, then an ionogram filled to match that passport. restrictedFreqs is set before
     * fillIonogram is called.
     */
    private SourcesList source() throws Exception {
        SourcesList src = new SourcesList("T");
        FilesTestData.fillPassport(src.SC.DP, FilesTestData.time("2024.01.02 03:04:05"));
        src.SC.DP.restrictedFreqs = new double[] {2.0, 2.2};
        FilesTestData.fillIonogram(src.II, src.SC.DP);
        return src;
    }

    @Test
    void rsfRecordsAreListedAndReadBackWithTheSameEchoes() throws Exception {
        SourcesList src = source();
        String name = new File(dir, "a.rsf").getPath();
        FileRW out = new FileRW(name, "rw");
        // The first record holds 50 frequencies and must fill exactly four 4096-byte blocks. The
        // second is written into the same open file with 40 frequencies and a time five minutes
        // later; it must also end on a block boundary and be shorter.
        long len1 = RsfFile.writeFile(src.II, false, out, 50);
        src.SC.DP.ts = FilesTestData.time("2024.01.02 03:09:05");
        long len2 = RsfFile.writeFile(src.II, true, out, 40);
        out.close();
        assertEquals(4 * 4096, len1);
        assertEquals(0, len2 % 4096);
        assertTrue(len2 < len1);

        SourcesList sl = new SourcesList("T");
        sl.readFile(name, null, false);
        assertEquals(2, sl.totalRecords());
        assertEquals("RSF", sl.getIonogramFileType(1));
        // The second record starts where the first ends, so its offset equals the first record's
        // length.
        assertEquals(len1, sl.getIonogramOffset(1));
        assertEquals(len2, sl.getIonogramLength(1));
        assertEquals(len1, sl.getIonogramLength(0));
        assertEquals("2024.01.02 03:09:05", sl.getTimeString(1));
        assertEquals("TST01", sl.getUrsiCode());

        sl.readRecord(1, SourcesList.READ_ALL);
        assertTrue(sl.II.good);
        assertEquals(40, sl.SC.DP.total_freqs());
        assertEquals(101, sl.SC.DP.total_heights());
        assertEquals(4.9, sl.SC.DP.dim.eFreq, 1e-9);
        // Only the 40 frequencies of the second record are checked, with the echo at height 30 + f
        // % 5. For example, f = 7 gives height 32, amplitude 47, Doppler -3, direction 0 and PGH
        // adjustment 0, and height 33 must be empty.
        for (int f = 0; f < 40; f++) {
            int h = 30 + f % 5;
            assertEquals(40 + f, sl.II.getAmplitude_dB(0, f, h));
            assertEquals(f % 7 - 3, sl.II.getDoppler(0, f, h));
            assertEquals(f % 7, sl.II.getDirection(0, f, h));
            assertEquals(f % 5 - 2, sl.II.pghAdjustment[0][f][h]);
            assertEquals(0, sl.II.getAmplitude_dB(0, f, h + 1));
        }
        // The restricted frequencies set in source() are expected at frequency indices 10 and 12,
        // with the neighbouring indices 9 and 13 free.
        assertTrue(sl.II.isRestricted(10) && sl.II.isRestricted(12));
        assertFalse(sl.II.isRestricted(9) || sl.II.isRestricted(13));
        assertEquals("DPS-4D", sl.SC.DP.station.getSys().getModelName());
        assertTrue(sl.SC.DP.is_DPS());
        assertEquals("", sl.warningString);
    }

    @Test
    void sbfKeepsAmplitudesIn3dBStepsAndTheDoppler() throws Exception {
        SourcesList src = source();
        String name = new File(dir, "a.sbf").getPath();
        FileRW out = new FileRW(name, "rw");
        SbfFile.writeFile(src.II, false, out, 50);
        out.close();

        SourcesList sl = new SourcesList("T");
        sl.readFile(name, null, false);
        assertEquals("SBF", sl.getIonogramFileType(0));
        sl.readRecord(0, SourcesList.READ_IONOGRAM_ONLY);
        for (int f = 0; f < 50; f++) {
            int h = 30 + f % 5;
            // SBF keeps amplitudes only in 3 dB steps, rounded down by integer division: f = 7
            // gives 47 / 3 * 3 = 45. The Doppler must come back unchanged.
            assertEquals((40 + f) / 3 * 3, sl.II.getAmplitude_dB(0, f, h));
            assertEquals(f % 7 - 3, sl.II.getDoppler(0, f, h));
        }
    }

    @Test
    void rawCopyOfAnIonogramIsCutToWholeBlocksAndReadFromTheCopy() throws Exception {
        SourcesList src = source();
        String name = new File(dir, "a.rsf").getPath();
        FileRW out = new FileRW(name, "rw");
        RsfFile.writeFile(src.II, false, out, 50);
        // Appends 100 bytes after the record, and the list length is then widened by the same 100,
        // so the listed record covers more than its whole blocks.
        out.write(new byte[100]);
        out.close();
        SourcesList sl = new SourcesList("T");
        sl.readFile(name, null, false);
        sl.setIonogramLength(0, sl.getIonogramLength(0) + 100);
        sl.readRecord(0, SourcesList.READ_ALL);

        String copy = new File(dir, "copy.rsf").getPath();
        FileRW c = new FileRW(copy, "rw");
        // Ten leading bytes make the copy start at a non-zero offset.
        c.write(new byte[10]);
        sl.writeIonogram(c);
        c.close();
        // The copy holds the 10 leading bytes plus only the four whole blocks, without the extra
        // 100 bytes. The list now points at the copy, at offset 10.
        assertEquals(10 + 4 * 4096, new File(copy).length());
        assertEquals(new File(copy).getAbsolutePath(), sl.getIonogramFileName(0));
        assertEquals(10, sl.getIonogramOffset(0));
        // Reading again goes to the copy; frequency 17 has its echo at height 30 + 17 % 5 = 32.
        sl.readRecord(0, SourcesList.READ_ALL);
        assertEquals(40 + 17, sl.II.getAmplitude_dB(0, 17, 32));
    }

    @Test
    void codeLeakageAndNoiseBelowTheMostProbableAmplitudeAreCleared() throws Exception {
        SourcesList src = source();
        Ionogram ii = src.II;
        // col is the live column of frequency 0 at index 0 of amplitude, so the writes below
        // change the ionogram itself.
        int[] col = ii.amplitude[0][0];
        col[30] = 0;
        col[40] = 80;
        col[41] = 50;
        col[60] = 50;
        ii.setCodeLeakageThresholdLevel_dB(20);
        // With a 20 dB threshold, the 50 dB echo right after the 80 dB one is cleared. The same 50
        // dB at height 60 and the 80 dB echo stay.
        ii.removeCodeLeakage();
        assertEquals(0, col[41]);
        assertEquals(50, col[60]);
        assertEquals(80, col[40]);

        // Heights 0 to 19 at 10 make 10 the most probable amplitude. Height 20 at 15 is cleared
        // too, so with the 6 dB threshold the cut lies above the MPA itself (15 is under 10 + 6 =
        // 16). The 50 dB echo at height 60 stays.
        for (int h = 0; h < 20; h++) col[h] = 10;
        col[20] = 15;
        ii.setNoiseThreshold_dB(6);
        ii.fillOneFrequencyUsingMPA(0);
        assertEquals(10, ii.mpa[0]);
        assertEquals(0, col[5]);
        assertEquals(0, col[20]);
        assertEquals(50, col[60]);
    }
}

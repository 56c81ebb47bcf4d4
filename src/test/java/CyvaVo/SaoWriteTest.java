/*
 * Tests write scalings built in memory by FilesTestData as SAO (format 43) and SAO-XML (format
 * 50), read them back through SourcesList and compare them with assertSameScaling. Output files
 * are opened with createOutFile and filled by calling readRecord then addInOutFile for each
 * record. They are ended with finishOutFile and closeFiles, while writeTemporarySAORecord writes a
 * single record directly. Further tests cover byte-exact copies, a station known only by its URSI
 * code, hand-made resource files and paths whose directory does not exist.
 */
package CyvaVo;

import static org.junit.jupiter.api.Assertions.*;

import General.FileRW;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SAO (43) and SAO-XML (50) files written from a scaling in memory read back to the same values. */
class SaoWriteTest {
    @TempDir
    File dir;

    @BeforeEach
    void setUp() throws Exception {
        FilesTestData.init(dir);
    }

    /**
     * Compares each channel value within 1e-3 and its status flag, labelling failures with CH.NAME
     * of that channel. It then checks the quality and description letters and, for each layer
     * group, the trace pixels with the height, amplitude, Doppler and PGH at each of them. Finally
     * it checks the profile coefficients, the ARTIST flags, the scaler, the confidence score, and
     * the time, station, iFreq and eHeight of the passport. Only pixels listed by tracePixels are
     * compared.
     */
    static void assertSameScaling(Scalings a, Scalings b) {
        for (int i = 0; i < Scalings.NCH; i++) {
            assertEquals(a.get(i), b.get(i), 1e-3, CH.NAME[i]);
            assertEquals(a.status_flag[i], b.status_flag[i], CH.NAME[i]);
        }
        assertEquals(a.qual_letter, b.qual_letter);
        assertEquals(a.desc_letter, b.desc_letter);
        for (int l = 0; l < Scalings.LAYER_GROUP.length; l++) {
            assertArrayEquals(a.tracePixels(l), b.tracePixels(l));
            int[] p = a.tracePixels(l);
            for (int i = 0; i < p.length; i++) {
                assertEquals(a.heights(l)[p[i]], b.heights(l)[p[i]], 1e-3);
                assertEquals(a.amplitudes(l)[p[i]], b.amplitudes(l)[p[i]]);
                assertEquals(a.dopplers(l)[p[i]], b.dopplers(l)[p[i]]);
                assertEquals(a.pghs(l)[p[i]], b.pghs(l)[p[i]], 1e-3);
            }
        }
        assertEquals(a.th.coefs.length, b.th.coefs.length);
        for (int i = 0; i < a.th.coefs.length; i++) assertArrayEquals(a.th.coefs[i], b.th.coefs[i], 1e-9);
        assertArrayEquals(a.artistFlags, b.artistFlags);
        assertEquals(a.scalerName, b.scalerName);
        assertEquals(a.scalerManual, b.scalerManual);
        assertEquals(a.getConfidenceScore(), b.getConfidenceScore());
        // Comparing milliseconds makes a time with a fraction of a second, such as 03:04:05.250,
        // fail if the fraction is lost.
        assertEquals(a.DP.ts.getTimeInMillis(), b.DP.ts.getTimeInMillis());
        assertEquals(a.DP.station.getSID(), b.DP.station.getSID());
        assertEquals(a.DP.dim.iFreq, b.DP.dim.iFreq, 1e-9);
        assertEquals(a.DP.dim.eHeight, b.DP.dim.eHeight, 1e-9);
    }

    /**
     * Builds a scaling-only record: a passport at the given time and the scaling FilesTestData
     * fills, with no ionogram filled.
     */
    private SourcesList scaling(String time) throws Exception {
        SourcesList src = new SourcesList("T");
        FilesTestData.fillPassport(src.SC.DP, FilesTestData.time(time));
        FilesTestData.fillScaling(src.SC);
        return src;
    }

    @Test
    void saoAndSaoXmlAreReadBackToTheSameScaling() throws Exception {
        SourcesList src = scaling("2024.01.02 03:04:05.250");
        String sao = new File(dir, "a.sao").getPath();
        src.writeTemporarySAORecord(sao);
        assertEquals(250, src.SC.get(11), 1e-9);  // fillTraces ran before writing: h'F2

        SourcesList sl = new SourcesList("T");
        sl.readFile(sao, null, false);
        assertEquals(1, sl.totalRecords());
        assertEquals("SAO", sl.getScalingFileType(0));
        assertEquals(0, sl.getScalingOffset(0));
        // A single-record SAO file is listed at offset 0 with a record length equal to the whole
        // file.
        assertEquals(new File(sao).length(), sl.getScalingLength(0));
        // The station set by fillPassport is not flagged with a non-Digisonde preface, unlike the
        // XX123 station further down.
        assertFalse(sl.getScalingNonDigisondePreface(0));
        sl.readRecord(0, SourcesList.READ_ALL);
        assertSameScaling(src.SC, sl.SC);
        assertFalse(sl.SC.scaler.isHuman());
        assertEquals("ARTIST5", sl.SC.scaler.logName);
        assertNotNull(sl.SC.th.fullProfile);
        // The simple profile read back gives 90 at 0.5 and 290 at 5.2, the same 290 that channel
        // 31 is expected to hold.
        assertEquals(90, sl.SC.th.simpleProfile[sl.SC.DP.freq_to_pixels(0.5)], 1e-6);
        assertEquals(290, sl.SC.th.simpleProfile[sl.SC.DP.freq_to_pixels(5.2)], 1e-6);
        assertEquals(290, sl.SC.get(31), 1e-6);  // zmF2 from the profile (setPredictedValues)

        String xml = new File(dir, "a_sao.xml").getPath();
        // Rewriting as SAO-XML repoints record 0 to the new file and type, with its offset at the
        // first <SAORecord element. The text is read as ISO-8859-1, one byte per character, so
        // indexOf gives a byte offset.
        sl.writeSAORecord(xml, 50);
        assertEquals("SAOXML", sl.getScalingFileType(0));
        assertEquals(new File(xml).getAbsolutePath(), sl.getScalingFileName(0));
        String text = new String(Files.readAllBytes(new File(xml).toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("<?xml") && text.trim().endsWith("</SAORecordList>"));
        assertEquals(text.indexOf("<SAORecord "), sl.getScalingOffset(0));

        SourcesList sx = new SourcesList("T");
        sx.readFile(xml, null, false);
        assertEquals("SAOXML", sx.getScalingFileType(0));
        // A fresh scan of the XML file must find the record at the same offset and length that
        // writeSAORecord recorded.
        assertEquals(sl.getScalingOffset(0), sx.getScalingOffset(0));
        assertEquals(sl.getScalingLength(0), sx.getScalingLength(0));
        sx.readRecord(0, SourcesList.READ_ALL);
        assertSameScaling(src.SC, sx.SC);
    }

    @Test
    void recordsAddedToOneOutputFileFollowEachOther() throws Exception {
        String[] times = {"2024.01.02 03:04:05", "2024.01.02 03:19:05"};
        // fmt takes only the values 43 and 50, so the same checks run once for SAO and once for
        // SAO-XML.
        for (int fmt = 43; fmt <= 50; fmt += 7) {
            SourcesList in = new SourcesList("T");
            for (int i = 0; i < 2; i++) {
                SourcesList src = scaling(times[i]);
                // Channel 0 holds 5 and 6, marking which input record ends up where in the output.
                src.SC.set(0, 5 + i, 0);
                String name = new File(dir, "in" + i + ".sao").getPath();
                src.writeTemporarySAORecord(name);
                in.readFile(name, null, false);
            }
            String out = new File(dir, "out" + fmt).getPath();
            in.createOutFile(out, fmt);
            for (int i = 0; i < 2; i++) {
                in.readRecord(i, SourcesList.READ_ALL);
                in.addInOutFile(i);
            }
            in.finishOutFile();
            in.closeFiles();
            // After closeFiles the list points at the output file, where record 1 follows record 0
            // with no gap: offset(1) = offset(0) + length(0).
            assertEquals(in.getScalingOffset(0) + in.getScalingLength(0), in.getScalingOffset(1));

            SourcesList back = new SourcesList("T");
            back.readFile(out, null, false);
            assertEquals(2, back.totalRecords());
            for (int i = 0; i < 2; i++) {
                // A fresh scan of the output must find each record at the offset the writing list
                // recorded, with its time and value in the same order.
                assertEquals(in.getScalingOffset(i), back.getScalingOffset(i));
                back.readRecord(i, SourcesList.READ_CHARACTERISTICS_ONLY);
                assertEquals(5 + i, back.SC.get(0), 1e-9);
                assertEquals(times[i], back.getTimeString(i));
            }
        }
    }

    @Test
    void originalRecordIsCopiedByteForByte() throws Exception {
        SourcesList src = scaling("2024.01.02 03:04:05");
        String sao = new File(dir, "a.sao").getPath();
        src.writeTemporarySAORecord(sao);
        SourcesList sl = new SourcesList("T");
        sl.readFile(sao, null, false);
        sl.readRecord(0, SourcesList.READ_ALL);
        String copy = new File(dir, "copy.sao").getPath();
        FileRW out = new FileRW(copy, "rw");
        // The copy must match the source file byte for byte, and record 0 must then point at the
        // copy.
        sl.writeOriginalSAORecord(out);
        out.close();
        assertArrayEquals(Files.readAllBytes(new File(sao).toPath()), Files.readAllBytes(new File(copy).toPath()));
        assertEquals(new File(copy).getAbsolutePath(), sl.getScalingFileName(0));
    }

    @Test
    void nonDigisondeStationIsKeptByItsUrsiCode() throws Exception {
        SourcesList src = new SourcesList("T");
        src.SC.DP.ts = FilesTestData.time("2024.01.02 03:04:05");
        // Station index -1 with only an URSI code gives a record flagged with a non-Digisonde
        // preface, and reading it keeps XX123.
        src.SC.DP.setStation(-1, "XX123");
        src.SC.set(0, 4.4, 0);
        String sao = new File(dir, "x.sao").getPath();
        src.writeTemporarySAORecord(sao);
        SourcesList sl = new SourcesList("T");
        sl.readFile(sao, null, false);
        assertTrue(sl.getScalingNonDigisondePreface(0));
        sl.readRecord(0, SourcesList.READ_ALL);
        assertEquals("XX123", sl.SC.DP.station.getLoc().ursi);
        assertEquals(4.4, sl.SC.get(0), 1e-9);
    }

    @Test
    void rewritingAnOutputFileLeavesNothingOfItsOldContents() throws Exception {
        String out = new File(dir, "out.sao").getPath();
        // The same output path is written twice, first with both records and then with n = 1. A
        // later scan must find one record, so nothing of the first write's second record may
        // remain.
        for (int n = 2; n >= 1; n--) {
            SourcesList in = new SourcesList("T");
            for (int i = 0; i < 2; i++) {
                String name = new File(dir, "in" + i + ".sao").getPath();
                scaling(i == 0 ? "2024.01.02 03:04:05" : "2024.01.02 03:19:05").writeTemporarySAORecord(name);
                in.readFile(name, null, false);
            }
            in.createOutFile(out, 43);
            for (int i = 0; i < n; i++) {
                in.readRecord(i, SourcesList.READ_ALL);
                in.addInOutFile(i);
            }
            in.finishOutFile();
            in.closeFiles();
        }
        SourcesList back = new SourcesList("T");
        back.readFile(out, null, false);
        assertEquals(1, back.totalRecords());
    }

    @Test
    void handMadeSaoAndSaoXmlFilesAreRead() throws Exception {
        SourcesList sl = new SourcesList("T");
        // Two hand-made resource files, one SAO and one SAO-XML, become records 0 and 1.
        sl.readFile(new File(getClass().getResource("/CyvaVo/hand.sao").toURI()).getPath(), null, false);
        sl.readFile(new File(getClass().getResource("/CyvaVo/hand_sao.xml").toURI()).getPath(), null, false);
        assertEquals(2, sl.totalRecords());
        sl.readRecord(0, SourcesList.READ_ALL);
        assertEquals("2024.03.04 05:06:07", sl.getTimeString(0));
        assertEquals(6.1, sl.SC.get(0), 1e-9);
        assertEquals(2.95, sl.SC.get(2), 1e-9);
        // Channel 8 has no value in the hand-made record and reads as its no-value.
        assertEquals(Scalings.no_value(8), sl.SC.get(8), 1e-9);
        assertTrue(sl.SC.scaler.isHuman());
        assertEquals("Doe", sl.SC.scaler.lName);
        // Two F2 trace points are expected, and index 35 of oH and oD must hold 280 and -1.
        assertEquals(2, sl.SC.how_many(Scalings.G_F2));
        assertEquals(280, sl.SC.oH[35], 1e-9);
        assertEquals(-1, sl.SC.oD[35]);

        sl.readRecord(1, SourcesList.READ_ALL);
        assertEquals("SAOXML", sl.getScalingFileType(1));
        assertEquals(6.2, sl.SC.get(0), 1e-9);
        assertEquals('A', sl.SC.qual_letter.charAt(0));
        assertEquals(2, sl.SC.status_flag[10]);
        // esH is indexed by pixel, found through freq_to_pixels; getConfidenceScore must give -1
        // for this record.
        assertEquals(110, sl.SC.esH[sl.SC.DP.freq_to_pixels(2.5)], 1e-9);
        assertEquals(-1, sl.SC.getConfidenceScore());
    }

    @Test
    void scalingFileThatCanNotBeMadeIsReportedAsSuch() throws Exception {
        // The user directory is set to a subdirectory that is never created.
        General.CommonConst.setUserDir(new File(dir, "missing").getPath());
        SourcesList sl = new SourcesList("T");
        // With 0 as the second argument saveScalingIntoDIDB returns false without throwing, while
        // 5 throws FileNotFoundException.
        assertFalse(sl.saveScalingIntoDIDB(null, 0, 0));
        assertThrows(java.io.FileNotFoundException.class, () -> sl.saveScalingIntoDIDB(null, 5, 0));
        String missing = new File(dir, "missing/a.sao").getPath();
        // Both writers report the missing parent directory with FileNotFoundException.
        assertThrows(java.io.FileNotFoundException.class, () -> scaling("2024.01.02 03:04:05").writeTemporarySAORecord(missing));
        assertThrows(java.io.FileNotFoundException.class, () -> new SourcesList("T").writeSAORecord(missing, 43));
    }
}

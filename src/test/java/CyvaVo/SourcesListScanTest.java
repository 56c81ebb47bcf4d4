/*
 * Tests put records of each supported format into the temporary directory, fifteen minutes apart.
 * They check that readDir lists them in time order with the right file types, offsets and lengths,
 * and that readRecord loads each one. RSF, MMM and old-RSF files come from the codecs, while ING,
 * ART, ADP and DRG bytes are built here by hand. Further tests cover list modes, header-error
 * modes, files too short or too random to hold data, a trailing Ctrl-Z and damaged scaling
 * records.
 */
package CyvaVo;

import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.Data.ScData.Preface.Preface;

import General.FileRW;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Files of every format are scanned into the record list and their records load. */
class SourcesListScanTest {
    @TempDir
    File dir;

    @BeforeEach
    void setUp() throws Exception {
        FilesTestData.init(dir);
    }

    private static final String T0 = "2024.01.02 03:04:05";
    /**
     * One data line of the DRG file, written twice after its header line.
     */
    private static final String DRG_LINE = "3.500 250.0 45 120 0.5 3.500 250.0 45 120 0.5 3.500 250.0\n";

    /**
     * Builds a full record, ionogram and scaling, whose time is T0 plus the given minutes; for
     * example, memory(15) is at 03:19:05.
     */
    private SourcesList memory(int plusMinutes) throws Exception {
        SourcesList src = new SourcesList("T");
        General.TimeScale t = FilesTestData.time(T0);
        t.addMillis(plusMinutes * 60000L);
        FilesTestData.fillPassport(src.SC.DP, t);
        FilesTestData.fillIonogram(src.II, src.SC.DP);
        FilesTestData.fillScaling(src.SC);
        return src;
    }

    private void write(String name, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(bytes);
        out.close();
    }

    /**
     * Builds an ING file: the signature, then the preface text in angle brackets. Each of 3
     * frequencies follows with a two-byte {0, 4} lead and 4 heights of 5 bytes. Last comes one
     * byte per frequency, antenna and height for the 2 antennas.
     */
    private byte[] ing(SourcesList src) throws Exception {
        Preface p = IonogramCodec.preface(src.II, 3);
        // The preface made from the ionogram with 3 frequencies is set to 4 heights and 2
        // antennas, to match the bytes written below.
        p.setNumberOfHeights(4);
        p.setNumberOfAntennas(2);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(IngFile.SIGNATURE);
        b.write(("<" + p.toText() + ">").getBytes("ISO-8859-1"));
        for (int f = 0; f < 3; f++) {
            b.write(new byte[] {0, 4});
            for (int h = 0; h < 4; h++) {
                // amplitude, Doppler+8, zenith, azimuth/2, PGH: echo at height 2 from zenith 5 or 40 deg, azimuth 60 (NE)
                b.write(h == 2 ? new byte[] {(byte) (50 + f), 10, (byte) (f == 1 ? 40 : 5), 30, 1} : new byte[5]);
            }
        }
        // Each antenna byte is 10 * antenna + height, so antenna 1 at height 3 reads back as 13.
        for (int f = 0; f < 3; f++) for (int a = 0; a < 2; a++) for (int h = 0; h < 4; h++) b.write(10 * a + h);
        return b.toByteArray();
    }

    @Test
    void everyFormatIsListedByTimeAndItsRecordLoads() throws Exception {
        SourcesList s0 = memory(0);
        FileRW out = new FileRW(new File(dir, "a.rsf").getPath(), "rw");
        RsfFile.writeFile(s0.II, false, out, 50);
        out.close();
        s0.writeTemporarySAORecord(new File(dir, "a.sao").getPath());
        out = new FileRW(new File(dir, "b.mmm").getPath(), "rw");
        IonogramCodec.write(IonogramCodec.MMM, memory(15).II, false, out, 50);
        out.close();
        out = new FileRW(new File(dir, "c.rsf").getPath(), "rw");
        IonogramCodec.write(IonogramCodec.OLDRSF, memory(30).II, true, out, 50);
        out.close();
        write("d.ing", ing(memory(45)));
        // ART: one 4096-byte block whose first byte is 0x0f, followed by the SAO text of the
        // 60-minute scaling, with the rest zero.
        byte[] art = new byte[4096];
        art[0] = 0x0f;
        byte[] text = SaoFile.toText(memory(60).SC, 43).getBytes("ISO-8859-1");
        System.arraycopy(text, 0, art, 1, text.length);
        write("e.art", art);
        SourcesList s75 = memory(75);
        s75.SC.scalerName = "";
        text = SaoFile.toText(s75.SC, 43).getBytes("ISO-8859-1");
        // ADP: a 6-byte header with the total length in bytes 2 and 3, high byte first, and 0x88
        // in bytes 4 and 5. The SAO text of the 75-minute scaling follows, with an empty scaler
        // name.
        byte[] adp = new byte[text.length + 6];
        adp[2] = (byte) (adp.length >> 8);
        adp[3] = (byte) adp.length;
        adp[4] = adp[5] = (byte) 0x88;
        System.arraycopy(text, 0, adp, 6, text.length);
        write("f.adp", adp);
        // The DRG header carries 04:34:05, which is T0 + 90, so it becomes the seventh record.
        write("g.drg", ("DRG V1 9 TST01 2024.01.02 04:34:05.000 2\n" + DRG_LINE + DRG_LINE).getBytes("ISO-8859-1"));

        SourcesList sl = new SourcesList("T");
        sl.readDir(dir.getPath(), null, false);
        assertEquals(7, sl.totalRecords());
        // Only the first four records have an ionogram file; null marks the three without one.
        String[] types = {"RSF", "MMM", "OLDRSF", "ING", null, null, null};
        for (int i = 0; i < 7; i++) {
            // Record i must lie 15 * i minutes after record 0, which shows the seven files are
            // listed in time order.
            assertEquals(15 * i, (int) Math.round(sl.getTimeInMinutesForRecord(i) - sl.getTimeInMinutesForRecord(0)));
            if (types[i] != null) assertEquals(types[i], sl.getIonogramFileType(i));
        }
        assertEquals("SAO", sl.getScalingFileType(0));
        assertEquals("ART", sl.getScalingFileType(4));
        assertEquals("ADP", sl.getScalingFileType(5));
        assertEquals(new File(dir, "g.drg").getPath(), sl.getDrgFileName(6));
        // The old-RSF record is listed with the whole file's length, and the ADP record with the
        // length written in its header.
        assertEquals(new File(dir, "c.rsf").length(), sl.getIonogramLength(2));
        assertEquals(adp.length, sl.getScalingLength(5));

        sl.readRecord(0, SourcesList.READ_ALL);
        assertTrue(sl.II.good);
        assertEquals(5.2, sl.SC.get(0), 1e-9);
        sl.readRecord(1, SourcesList.READ_ALL);
        // MMM keeps amplitudes in 3 dB steps, like SBF: at frequency 8 and height 30 + 8 % 5 = 33
        // the amplitude is 48 / 3 * 3 = 48, and the direction is 8 % 7 = 1.
        assertEquals((40 + 8) / 3 * 3, sl.II.getAmplitude_dB(0, 8, 33));
        assertEquals(8 % 7, sl.II.getDirection(0, 8, 33));
        sl.readRecord(2, SourcesList.READ_ALL);
        assertEquals(40 + 49, sl.II.getAmplitude_dB(0, 49, 34));
        sl.readRecord(3, SourcesList.READ_ALL);
        // From the ING bytes, frequency 1 at height 2 has amplitude 50 + 1 and Doppler byte 10
        // minus 8 = 2. Zenith 5 at frequency 0 reads as direction 0, and zenith 40 at frequency 1
        // as direction 2.
        assertEquals(51, sl.II.getAmplitude_dB(0, 1, 2));
        assertEquals(2, sl.II.getDoppler(0, 1, 2));
        assertEquals(0, sl.II.getDirection(0, 0, 2));
        assertEquals(2, sl.II.getDirection(0, 1, 2));
        // The ING antenna bytes make this record UMS data with all antennas present.
        // getIonoMeasurement gives 13 for antenna 1, frequency 2, height 3, matching the byte
        // written above.
        assertTrue(sl.isUMSData() && sl.isAnyUMSinList() && sl.isAllAntennasAvailable());
        assertEquals(13, sl.getIonoMeasurement().getAmplitude_dB(1, 2, 3));
        sl.readRecord(4, SourcesList.READ_ALL);
        assertEquals(5.2, sl.SC.get(0), 1e-9);
        assertFalse(sl.SC.scaler.isHuman());
        sl.readRecord(5, SourcesList.READ_ALL);
        // The ADP record, with its empty scaler name, reads as scaled by a human logged as ADEP,
        // and it has no UMS data.
        assertTrue(sl.SC.scaler.isHuman());
        assertEquals("ADEP", sl.SC.scaler.logName);
        assertFalse(sl.isUMSData());
    }

    @Test
    void listModesFilterWhatIsPutInTheList() throws Exception {
        SourcesList s0 = memory(0);
        FileRW out = new FileRW(new File(dir, "a.rsf").getPath(), "rw");
        RsfFile.writeFile(s0.II, false, out, 50);
        // a.rsf gets two records, at T0 and T0 + 5 minutes, and a.sao matches only the first.
        RsfFile.writeFile(memory(5).II, false, out, 50);
        out.close();
        s0.writeTemporarySAORecord(new File(dir, "a.sao").getPath());
        write("g.drg", ("DRG V1 9 TST01 2024.01.02 04:34:05.000 2\n" + DRG_LINE + DRG_LINE).getBytes("ISO-8859-1"));

        SourcesList sl = new SourcesList("T");
        // With PUT_IN_LIST_SCALING_ONLY just one record is listed, and it has no ionogram.
        sl.setPutInListMode(SourcesList.PUT_IN_LIST_SCALING_ONLY);
        sl.readDir(dir.getPath(), null, false);
        assertEquals(1, sl.totalRecords());
        assertFalse(sl.isIonogram(0));

        sl = new SourcesList("T");
        sl.setPutInListMode(SourcesList.PUT_IN_LIST_IONOGRAM_ONLY);
        // With PUT_IN_LIST_IONOGRAM_ONLY and the three names passed explicitly, both RSF records
        // are listed and neither has a scaling.
        sl.readDir(dir.getPath(), new String[] {"a.rsf", "a.sao", "g.drg"}, null, false);
        assertEquals(2, sl.totalRecords());
        assertFalse(sl.isAnyScaling(0));

        sl = new SourcesList("T");
        // RECORDHEADERROR_READONLYFIRST keeps only the first record of the two-record RSF file.
        sl.setheadErrorTreatedMode(SourcesList.RECORDHEADERROR_READONLYFIRST);
        sl.readFile(new File(dir, "a.rsf").getPath(), null, false);
        assertEquals(1, sl.totalRecords());
        sl = new SourcesList("T");
        // Starting at byte 4 * 4096, the length of the first RSF record, the scan finds only the
        // second record, at 03:09:05.
        sl.readFile(new File(dir, "a.rsf").getPath(), null, false, 4 * 4096);
        assertEquals(1, sl.totalRecords());
        assertEquals("2024.01.02 03:09:05", sl.getTimeString(0));
    }

    @Test
    void shortRandomAndCtrlZFilesAreHandledAsTheCodeSays() throws Exception {
        // A file of 122 zero bytes: the default header-error mode reports "Bad " plus the file
        // name, while RECORDHEADERROR_STOPONLY reports "No data".
        write("short", new byte[122]);
        String shortName = new File(dir, "short").getPath();
        SourcesList sl = new SourcesList("T");
        BadDigisondeFileException ex = assertThrows(BadDigisondeFileException.class, () -> sl.readFile(shortName, null, false));
        assertEquals("Bad " + shortName, ex.getMessage());
        sl.setheadErrorTreatedMode(SourcesList.RECORDHEADERROR_STOPONLY);
        assertEquals("No data", assertThrows(BadDigisondeFileException.class, () -> sl.readFile(shortName, null, false)).getMessage());

        // 9000 random lower-case letters from a fixed seed, the same on every run, which hold no
        // record.
        byte[] noise = new byte[9000];
        Random r = new Random(1);
        for (int i = 0; i < noise.length; i++) noise[i] = (byte) ('a' + r.nextInt(26));
        write("noise", noise);
        assertEquals("No data", assertThrows(BadDigisondeFileException.class,
            () -> new SourcesList("T").readFile(new File(dir, "noise").getPath(), null, false)).getMessage());
        // Scanning the directory that now holds these bad files fails with an IOException whose
        // message starts with "error in file ".
        IOException dirError = assertThrows(IOException.class, () -> new SourcesList("T").readDir(dir.getPath(), null, false));
        assertTrue(dirError.getMessage().startsWith("error in file "));

        String sao = new File(dir, "z.sao").getPath();
        memory(0).writeTemporarySAORecord(sao);
        long len = new File(sao).length();
        FileRW f = new FileRW(sao, "rw");
        f.seek(len);
        // A Ctrl-Z byte (26) after the SAO record is not counted: the file still holds one record
        // of the old length.
        f.write(26);
        f.close();
        SourcesList z = new SourcesList("T");
        z.readFile(sao, null, false);
        assertEquals(1, z.totalRecords());
        assertEquals(len, z.getScalingLength(0));
    }

    @Test
    void badScalingRecordsAreDropped() throws Exception {
        SourcesList src = memory(0);
        String sao = new File(dir, "a.sao").getPath();
        src.writeTemporarySAORecord(sao);
        String text = new String(java.nio.file.Files.readAllBytes(new File(sao).toPath()), "ISO-8859-1");
        // bad.sao changes a digit in the first line's leading fields to a letter, cut.sao loses
        // its last 200 characters, and open_sao.xml lacks every </SAORecord> closing tag.
        write("bad.sao", text.replaceFirst("^  1  1 49", "  1  1 4x").getBytes("ISO-8859-1"));
        write("cut.sao", text.substring(0, text.length() - 200).getBytes("ISO-8859-1"));
        String xml = new File(dir, "a_sao.xml").getPath();
        new SaoXmlFile().saveOneRecord(src, src.createOutFile(xml, 50));
        src.finishOutFile();
        src.closeFiles();
        String x = new String(java.nio.file.Files.readAllBytes(new File(xml).toPath()), "ISO-8859-1");
        write("open_sao.xml", x.replace("</SAORecord>", "").getBytes("ISO-8859-1"));
        // long.adp claims 250 bytes in its header, but the file has only 200.
        byte[] adp = new byte[200];
        adp[3] = (byte) 250;
        adp[4] = adp[5] = (byte) 0x88;
        write("long.adp", adp);
        // Each damaged file, read with the last argument true, gives no record and ends in "No
        // data".
        for (String name : new String[] {"bad.sao", "cut.sao", "open_sao.xml", "long.adp"}) {
            SourcesList sl = new SourcesList("T");
            assertEquals("No data", assertThrows(BadDigisondeFileException.class,
                () -> sl.readFile(new File(dir, name).getPath(), null, true)).getMessage(), name);
        }
        // The undamaged XML that open_sao.xml was made from still gives one record.
        SourcesList ok = new SourcesList("T");
        ok.readFile(xml, null, false);
        assertEquals(1, ok.totalRecords());
    }
}

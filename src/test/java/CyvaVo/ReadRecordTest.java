/*
 * Tests build a directory of two RSF ionograms and two SAO scalings, fifteen minutes apart, which
 * readDir pairs by time into two records. They then drive readRecord in its read modes and follow
 * the edited-record path. An edit is made by writing a temporary SAO file, passing its name to
 * setScalingTempFileName and calling setEditedInfo(true); createOutFile, addInOutFile and
 * closeFiles then commit it. Channel 0 holds 5.2 in record 0 and 6.2 in record 1, which shows
 * which record was loaded.
 */
package CyvaVo;

import static org.junit.jupiter.api.Assertions.*;

import General.FileRW;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One record (ionogram + scaling of the same time) is loaded in each read mode; edited records and rereads. */
class ReadRecordTest {
    @TempDir
    File dir;
    /**
     * Filled anew by setUp for each test from the files in the temporary directory.
     */
    SourcesList sl;

    @BeforeEach
    void setUp() throws Exception {
        FilesTestData.init(dir);
        String[] times = {"2024.01.02 03:04:05", "2024.01.02 03:19:05"};
        for (int i = 0; i < 2; i++) {
            SourcesList src = new SourcesList("T");
            FilesTestData.fillPassport(src.SC.DP, FilesTestData.time(times[i]));
            FilesTestData.fillIonogram(src.II, src.SC.DP);
            FilesTestData.fillScaling(src.SC);
            // Channel 0 gets 5.2 for the first record and 6.2 for the second.
            src.SC.set(0, 5.2 + i, 0);
            FileRW out = new FileRW(new File(dir, "i" + i + ".rsf").getPath(), "rw");
            RsfFile.writeFile(src.II, false, out, 50);
            out.close();
            src.writeTemporarySAORecord(new File(dir, "s" + i + ".sao").getPath());
        }
        sl = new SourcesList("T");
        sl.readDir(dir.getPath(), null, false);
    }

    @Test
    void eachReadModeLoadsItsPartsOfTheRecord() throws Exception {
        assertEquals(2, sl.totalRecords());
        assertTrue(sl.isIonogram(0) && sl.isScaling(0));
        // READ_ALL loads both the ionogram and the scaling, and sets the source to the ionosonde
        // value.
        sl.readRecord(0, SourcesList.READ_ALL);
        assertTrue(sl.II.good);
        assertEquals(5.2, sl.SC.get(0), 1e-9);
        assertEquals(40, sl.II.getAmplitude_dB(0, 0, 30));
        assertEquals(SourcesList.SOURCE_IONOSONDE_VAL, sl.SC.DP.source);

        // READ_SCALING_ONLY leaves the ionogram unloaded, so II.good is false while the scaling of
        // record 1 is read.
        sl.readRecord(1, SourcesList.READ_SCALING_ONLY);
        assertFalse(sl.II.good);
        assertEquals(6.2, sl.SC.get(0), 1e-9);

        // READ_IONOGRAM_ONLY loads the ionogram and leaves channel 0 at its no-value, not the 6.2
        // from the file.
        sl.readRecord(1, SourcesList.READ_IONOGRAM_ONLY);
        assertTrue(sl.II.good);
        assertEquals(Scalings.no_value(0), sl.SC.get(0), 1e-9);

        // READ_CHARACTERISTICS_ONLY also skips the ionogram but still loads the scaled values.
        sl.readRecord(0, SourcesList.READ_CHARACTERISTICS_ONLY);
        assertFalse(sl.II.good);
        assertEquals(5.2, sl.SC.get(0), 1e-9);
        assertEquals("", sl.warningString);
    }

    @Test
    void editedRecordIsReadFromItsTemporaryFileUntilItIsGone() throws Exception {
        sl.readRecord(0, SourcesList.READ_ALL);
        sl.SC.set(0, 7.7, 0);
        String temp = new File(dir, "temp.sao").getPath();
        sl.writeTemporarySAORecord(temp);
        sl.setScalingTempFileName(temp);
        sl.setEditedInfo(true);
        // Moving to record 1 and back shows that record 0 is now read from the temporary file with
        // 7.7, not from its SAO file.
        sl.readRecord(1, SourcesList.READ_ALL);
        sl.readRecord(0, SourcesList.READ_ALL);
        assertEquals(7.7, sl.SC.get(0), 1e-9);

        String out = new File(dir, "out.sao").getPath();
        // Writing record 0 to an SAO output file (format 43) and closing must delete the temporary
        // file, clear the edit flag and point record 0 at the output file, which still gives 7.7.
        sl.createOutFile(out, 43);
        sl.addInOutFile(0);
        sl.closeFiles();
        assertFalse(new File(temp).exists());
        assertFalse(sl.isEdited(0));
        assertEquals(new File(out).getAbsolutePath(), sl.getScalingFileName(0));
        sl.readRecord(0, SourcesList.READ_ALL);
        assertEquals(7.7, sl.SC.get(0), 1e-9);

        sl.SC.set(0, 8.8, 0);
        sl.writeTemporarySAORecord(temp);
        sl.setScalingTempFileName(temp);
        sl.setEditedInfo(true);
        // The temporary file is deleted while the record is still marked edited. Reading then
        // drops the edit flag and falls back to the output file's 7.7, so the 8.8 is lost.
        new File(temp).delete();
        sl.readRecord(0, SourcesList.READ_ALL);
        assertFalse(sl.isEdited(0));
        assertEquals(7.7, sl.SC.get(0), 1e-9);
    }

    @Test
    void rereadScalingReadsTheGivenRecord() throws Exception {
        sl.readRecord(0, SourcesList.READ_ALL);
        // Record 0 was current; rereadScaling must load record 1's scaling (6.2) and make record 1
        // the current record.
        sl.rereadScaling(1, -1);
        assertEquals(6.2, sl.SC.get(0), 1e-9);
        assertEquals(1, sl.currentRecord);
    }

    @Test
    void writtenRecordIsTheOneGivenToAddInOutFile() throws Exception {
        sl.readRecord(0, SourcesList.READ_ALL);
        String out = new File(dir, "out.xml").getPath();
        sl.createOutFile(out, 50);
        // currentRecord is moved to 1, yet only record 0, the index passed to addInOutFile, must
        // move to the SAO-XML file, while record 1 stays SAO.
        sl.currentRecord = 1;
        sl.addInOutFile(0);
        sl.finishOutFile();
        sl.closeFiles();
        assertEquals("SAOXML", sl.getScalingFileType(0));
        assertEquals("SAO", sl.getScalingFileType(1));
    }

    @Test
    void timesThatDisagreeAreReportedInTheWarning() throws Exception {
        SourcesList other = new SourcesList("T");
        other.SC.DP.ts = FilesTestData.time("2024.01.02 03:04:00");
        // A list built by hand: its time is five seconds before the ionogram's, and it pairs
        // record 0's ionogram (one RSF record of four 4096-byte blocks) with record 1's scaling.
        other.addIonogram(sl.getIonogramFileName(0), 0, 4 * 4096, "RSF", -1, false);
        other.getList().addScaling(sl.getScalingFileName(1), 0, sl.getScalingLength(1), "SAO", -1, false);
        other.readRecord(0, SourcesList.READ_ALL);
        // Each disagreement adds one line to warningString, starting with a space and ending with
        // a newline: first list against ionogram, then ionogram against scaling.
        assertEquals(" Time in List is 2024.01.02 03:04:00 but in Ionogram 2024.01.02 03:04:05\n"
            + " Time in Ionogram is 2024.01.02 03:04:05 but in Scaling 2024.01.02 03:19:05\n", other.warningString);
    }
}

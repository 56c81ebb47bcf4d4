/*
 * Checks the record list of a SourcesList: records kept in time order, lookups by time, subsets,
 * removal and copying. add sets the passport time first, and the list files the new entry under
 * that time. An ionogram and a scaling in the same second merge into one record, so five adds give
 * four records.
 */
package CyvaVo;

import static org.junit.jupiter.api.Assertions.*;

import General.TimeScale;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Record list navigation: time order, closest and left index, subsets, removal. */
class IonoListTest {
    @TempDir
    File dir;
    SourcesList sl;

    private void add(String time, boolean scaling) {
        sl.SC.DP.ts = new TimeScale(time);
        // A scaling goes in through the list itself and an ionogram through the SourcesList.
        if (scaling) sl.getList().addScaling("s", 0, 10, "SAO", -1, false);
        else sl.addIonogram("i", 0, 4096, "RSF", -1, false);
    }

    @BeforeEach
    void setUp() throws Exception {
        FilesTestData.init(dir);
        sl = new SourcesList("T");
        sl.SC.DP.setStation(-1, "AB123");
        add("2024.01.02 03:15:00", false);
        add("2024.01.02 03:00:00", false);
        add("2024.01.02 03:30:00", false);
        // Falls in the same second as the 03:15:00 ionogram, so it joins that record.
        add("2024.01.02 03:15:00.400", true);
        add("2024.01.02 03:45:00", true);
    }

    @Test
    void recordsAreInTimeOrderAndShareTheSecond() {
        assertEquals(4, sl.totalRecords());
        assertEquals("2024.01.02 03:00:00", sl.getTimeString(0));
        assertTrue(sl.isIonogram(1) && sl.isScaling(1));
        // The "IS-" suffix marks a record that holds both an ionogram and a scaling.
        assertEquals("2024.01.02 03:15:00 IS-", sl.getTimeElement(1));
        assertFalse(sl.isIonogram(3));
        assertEquals("AB123", sl.getUrsiCode());
        assertEquals(15, sl.getTimeInMinutesForRecord(1) - sl.getTimeInMinutesForRecord(0), 1e-9);
    }

    @Test
    void closestAndLeftIndex() {
        // 03:20 is closer to 03:15 (index 1) than to 03:30, while 03:25 is closer to 03:30 (index
        // 2).
        assertEquals(1, sl.findClosestIndex(new TimeScale("2024.01.02 03:20:00")));
        assertEquals(2, sl.findClosestIndex(new TimeScale("2024.01.02 03:25:00")));
        assertEquals(1, sl.findLeftIndex(new TimeScale("2024.01.02 03:29:59")));
        // A time before the first record gives -1; a time after the last gives the last index, 3.
        assertEquals(-1, sl.findLeftIndex(new TimeScale("2024.01.02 02:59:59")));
        assertEquals(3, sl.findLeftIndex(new TimeScale("2024.01.03 00:00:00")));
    }

    @Test
    void subsetKeepsRecordsNearTheSelectedTimes() {
        sl.leaveSubset(new TimeScale("2024.01.02 03:00:00"), new TimeScale("2024.01.02 03:40:00"), 60, 1800, 300);
        // Only the 03:00 and 03:30 records remain.
        assertEquals(2, sl.totalRecords());
        assertEquals("2024.01.02 03:00:00", sl.getTimeString(0));
        assertEquals("2024.01.02 03:30:00", sl.getTimeString(1));
    }

    @Test
    void removingAndCopyingRecords() {
        sl.currentRecord = 1;
        sl.removeCurrentRecordFromList();
        // Removing index 1 (03:15) and then index 0 (03:00) leaves 03:30 at the front.
        sl.removeRecordFromList(0);
        assertEquals("2024.01.02 03:30:00", sl.getTimeString(0));
        SourcesList other = new SourcesList("U");
        // Copies 03:45 first and 03:30 second, yet 03:30 ends up at index 0 because the list keeps
        // time order.
        other.addElement(1, sl);
        other.addElement(0, sl);
        assertEquals(2, other.totalRecords());
        assertEquals("2024.01.02 03:30:00", other.getTimeString(0));
        sl.Close();
        assertEquals(0, sl.totalRecords());
    }
}

/*
 * Runs the DIDB jobs against a fresh Firebird database and checks the stored rows with direct SQL.
 * setUp builds the database, inserts a Scaler row for TESTER and reconnects as TESTER. That single
 * static session and its statement then serve every test. record writes an RSF and an SAO file
 * with the project's writers and reads them back as one record. The save methods store that
 * record, and count, param and measurement query what landed in the tables. Each test uses its own
 * measurement time at station TST01, so records saved by different tests do not collide in the
 * shared database.
 */
package CyvaVo;

import static org.junit.jupiter.api.Assertions.*;

import General.FileRW;
import General.TimeScale;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DIDB jobs on the local Firebird server, on a database built from the shipped schema and
 * on RSF/SAO files written by the project's own writers (station TST01 of the test UDD).
 */
class DIDBConnectTest {
    @TempDir
    static File dir;
    static DIDBTestDB testDB;
    static DIDBConnect db;
    static Statement st;
    static String tmp;

    @BeforeAll
    static void setUp() throws Exception {
        // Must run before any SourcesList is built, so that the station files of the share dir are
        // found.
        FilesTestData.init(dir);
        tmp = dir.getPath();
        testDB = new DIDBTestDB("src/main/resources/didb.sql");
        // The first session only serves to insert the TESTER Scaler row.
        db = new DIDBConnect(DIDBTestDB.TESTER, DIDBTestDB.TESTER_PASSWORD, DIDBConnect.ROLE_SCALER,
                DIDBConnect.JAYBIRD_DRIVER, testDB.url);
        st = db.createStatement();
        Scaler tester = new Scaler();
        tester.logName = "TESTER";
        tester.fName = "Test";
        tester.lName = "User";
        // TESTER's rank; editedScaling... relies on its parameters taking precedence over the
        // autoscaler's.
        tester.rank = 2.0;
        tester.setNature(Scaler.NATURE_HUMAN);
        DIDBConnect.insertScaler(st, tester);
        db.disconnect();
        // Reconnects after the Scaler row exists; sessionUnderRole... checks that this session's
        // scalerIdent matches that row.
        db = new DIDBConnect(DIDBTestDB.TESTER, DIDBTestDB.TESTER_PASSWORD, DIDBConnect.ROLE_SCALER,
                DIDBConnect.JAYBIRD_DRIVER, testDB.url);
        st = db.createStatement();
    }

    @AfterAll
    static void tearDown() throws Exception {
        // Closes the session before the database file is dropped.
        db.disconnect();
        testDB.drop();
    }

    /** RSF and SAO files of one record at "time", listed and read into a SourcesList */
    static SourcesList record(String time, String name) throws Exception {
        SourcesList src = new SourcesList("T");
        FilesTestData.fillPassport(src.SC.DP, FilesTestData.time(time));
        FilesTestData.fillIonogram(src.II, src.SC.DP);
        FilesTestData.fillScaling(src.SC);
        // Writes the ionogram built in memory to an RSF file; the SAO file is written separately
        // with the same record time.
        FileRW out = new FileRW(new File(dir, name + ".rsf").getPath(), "rw");
        RsfFile.writeFile(src.II, false, out, 50);
        out.close();
        src.writeTemporarySAORecord(new File(dir, name + ".sao").getPath());
        SourcesList sl = new SourcesList("T");
        sl.readFile(new File(dir, name + ".rsf").getPath(), null, false);
        sl.readFile(new File(dir, name + ".sao").getPath(), null, false);
        // The RSF and SAO files share a time, so reading both gives one record that holds an
        // ionogram and a scaling.
        assertEquals(1, sl.totalRecords());
        sl.readRecord(0, SourcesList.READ_ALL);
        return sl;
    }

    static byte[] slice(String file, long offset, long length) throws Exception {
        // The length is cast to int, which holds for the small test files read here.
        byte[] b = new byte[(int) length];
        RandomAccessFile f = new RandomAccessFile(file, "r");
        f.seek(offset);
        f.readFully(b);
        f.close();
        return b;
    }

    /**
     * Returns the first column of the first row, so it also serves for single values such as
     * AntennaID, PulseMult or Zipped. It assumes the query returns at least one row.
     */
    static int count(String sql) throws SQLException {
        ResultSet rs = st.executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    static float param(long measID, int cat) throws SQLException {
        ResultSet rs = st.executeQuery("SELECT Val FROM Param WHERE MeasurementID = " + measID + " AND ParamCatID = " + cat);
        // NaN means the measurement has no Param row for that category.
        return rs.next() ? rs.getFloat(1) : Float.NaN;
    }

    static long measurement(String time) throws SQLException {
        return DIDBConnect.getMeasurementID(st, Location.seekLocationIdent(st, "TST01"), FilesTestData.time(time));
    }

    static SourcesList listFromDIDB(String from, String to) throws Exception {
        SourcesList sl = new SourcesList("T");
        sl.setDIDBConnect(db);
        // Lists the measurements of TST01 through the MeasListInfo procedure. editedScaling...
        // passes the same time as both bounds and still gets its record.
        sl.readFromDIDB(sl.statement, "SELECT MeasID, TimeUT, StrTimeUT, SCount, IExists FROM MeasListInfo("
                + Location.seekLocationIdent(st, "TST01") + ",'" + from + "','" + to + "')", null, "TST01");
        return sl;
    }

    @Test
    void sessionUnderRoleFindsTheScalerAndRegistersTheApplication() throws Exception {
        assertEquals(DIDBConnect.seekScalerIdent(st, "TESTER"), db.scalerIdent);
        assertEquals("Test", db.getScalerFirstName());
        assertEquals("User", db.getScalerLastName());
        assertTrue(db.isScaler());
        assertFalse(db.isAdres());
        // Logs in with the lower-case name; USERREG stores it in that form (see the check below).
        DIDBConnect common = new DIDBConnect("tester", DIDBTestDB.TESTER_PASSWORD, DIDBConnect.ROLE_COMMON,
                DIDBConnect.JAYBIRD_DRIVER, testDB.url);
        // Under the COMMON role no Scaler row is looked up, so the ident is -1 and the name is
        // empty.
        assertEquals(-1, common.scalerIdent);
        assertEquals("", common.getScalerLastName());
        assertFalse(common.isScaler());
        common.appName = "DIDBTEST";
        common.appVersion = "1";
        common.sendApplicationInfo();
        common.appVersion = "2";
        // A second send with a new version updates the one USERREG row instead of adding another,
        // as the single row with version "2" shows.
        common.sendApplicationInfo();
        common.disconnect();
        db.commit();
        ResultSet rs = st.executeQuery("SELECT APP_VERSION, dbUserName FROM USERREG WHERE APP_NAME = 'DIDBTEST'");
        assertTrue(rs.next());
        assertEquals("2", rs.getString(1));
        assertEquals("tester", rs.getString(2));
        assertFalse(rs.next());
        // no role: not COMMON, so a scaler without a Scaler row
        DIDBConnect noRole = new DIDBConnect(DIDBTestDB.ADMIN, DIDBTestDB.ADMIN_PASSWORD, null, DIDBConnect.JAYBIRD_DRIVER, testDB.url);
        assertTrue(noRole.isScaler());
        assertFalse(noRole.isAdres());
        assertEquals(-1, noRole.scalerIdent);
        noRole.disconnect();
    }

    @Test
    void ionogramAndScalingFromFilesAreStoredZippedAndReadBackByteForByte() throws Exception {
        SourcesList sl = record("2024.01.02 03:04:05", "store");
        // The first save inserts, a repeat reports that the ionogram exists, and the call with
        // true replaces it.
        assertEquals(DIDBConnect.RESULT_INSERT, db.saveIonogram(st, sl, 0, tmp));
        assertEquals(DIDBConnect.RESULT_EXIST, db.saveIonogram(st, sl, 0, tmp));
        assertEquals(DIDBConnect.RESULT_UPDATE, db.saveIonogram(st, sl, 0, true, tmp));
        assertEquals(DIDBConnect.RESULT_INSERT, db.saveScaling(st, sl, 0, tmp));
        db.commit();

        long measID = measurement("2024.01.02 03:04:05");
        assertTrue(measID > 0);
        SystemSpecs sys = sl.SC.DP.station.getSys();
        // count is used here to fetch the AntennaID of the measurement's equipment.
        int ant = count("SELECT E.AntennaID FROM Measurement M JOIN Equipment E ON E.Ident = M.EquipmentID WHERE M.Ident = " + measID);
        assertEquals(sys.getAntQty(), count("SELECT COUNT(*) FROM AntCoord WHERE AntennaID = " + ant));
        // PulseMult holds the multiplier times 100, truncated to int; a multiplier of 1.5 would be
        // stored as 150.
        assertEquals((int) (100.0 * sys.getPulseMultiplier()), count("SELECT PulseMult FROM Equipment WHERE AntennaID = " + ant));
        // FFS 0.03 is the value fillPassport set.
        assertEquals(1, count("SELECT COUNT(*) FROM Measurement M JOIN Program P ON P.Ident = M.ProgramID WHERE P.FFS = 0.03 AND M.Ident = " + measID));
        assertEquals(1, count("SELECT Zipped FROM IonogramHeader WHERE MeasurementID = " + measID));
        // ParamCatID is the scaling index plus one: index 0 (5.2) becomes category 1 and index 8
        // (2.05) becomes category 9. Index 1 was never set, so category 2 has no row.
        assertEquals(5.2f, param(measID, 1), 1e-5);
        assertEquals(2.05f, param(measID, 9), 1e-5);
        assertTrue(Float.isNaN(param(measID, 2)));

        String iono = new File(dir, "iono.out").getPath();
        assertEquals("RSF", db.readIonogram(st, iono, measID));
        // The ionogram is stored zipped, yet the file read back equals byte for byte the RSF bytes
        // at the record's offset and length.
        assertArrayEquals(slice(sl.getIonogramFileName(0), sl.getIonogramOffset(0), sl.getIonogramLength(0)),
                Files.readAllBytes(new File(iono).toPath()));
        // An unknown measurement ID gives null and writes no file.
        assertNull(db.readIonogram(st, new File(dir, "none.out").getPath(), -7));
        String scal = new File(dir, "scal.out").getPath();
        assertEquals("SAO", db.readScalingFromDIDB(st,
                DIDBConnect.getQueryStringForGettingHeaderOfBestScalingForGivenMeasurement(measID), scal));
        assertArrayEquals(slice(sl.getScalingFileName(0), sl.getScalingOffset(0), sl.getScalingLength(0)),
                Files.readAllBytes(new File(scal).toPath()));
        // fillScaling set the scaler name ARTIST5, so the stored scaling is linked to that
        // scaler's row.
        assertEquals(DIDBConnect.seekScalerIdent(st, "ARTIST5"), db.getScalerIDFromLastReadedScaling());

        SourcesList fromDB = listFromDIDB("2024-01-02 00:00:00", "2024-01-02 23:59:59");
        assertEquals(1, fromDB.totalRecords());
        fromDB.readRecord(0, SourcesList.READ_ALL);
        assertTrue(fromDB.II.good);
        // fillIonogram put 40 + f at height index 30 + f % 5; for f = 17 that is 57 at height
        // index 32.
        assertEquals(40 + 17, fromDB.II.getAmplitude_dB(0, 17, 32));
        SaoWriteTest.assertSameScaling(sl.SC, fromDB.SC);
        assertEquals("", fromDB.warningString);
    }

    @Test
    void editedScalingIsSavedAndParamRowsFollowTheBestScaling() throws Exception {
        SourcesList sl = record("2024.01.03 03:04:05", "edit");
        db.saveIonogram(st, sl, 0, tmp);
        db.saveScaling(st, sl, 0, tmp);
        db.commit();
        long measID = measurement("2024.01.03 03:04:05");

        SourcesList fromDB = listFromDIDB("2024-01-03 03:04:05", "2024-01-03 03:04:05");
        fromDB.readRecord(0, SourcesList.READ_ALL);
        // Edits the scaling read from the database: index 0 becomes 6.1, index 1 becomes 4.4 and
        // index 8 is cleared.
        fromDB.SC.set(0, 6.1, 1);
        fromDB.SC.set(1, 4.4, 1);
        fromDB.SC.set(8, Scalings.no_value(8), 0);
        fromDB.SC.scalerManual = true;
        // Saved as a new manual scaling under the session's scaler, beside the autoscaler's
        // scaling.
        assertTrue(fromDB.saveScalingIntoDIDB(fromDB.statement, measID, 0));
        db.commit();

        assertEquals(db.scalerIdent, db.getScalerIDForBestScaling(st, measID));
        // Param now follows TESTER's scaling: categories 1 and 2 take the new values, and category
        // 9 loses its row because index 8 was cleared.
        assertEquals(6.1f, param(measID, 1), 1e-5);
        assertEquals(4.4f, param(measID, 2), 1e-5);
        assertTrue(Float.isNaN(param(measID, 9)));
        // Both scalings are kept: the ARTIST5 one and the manual one.
        assertEquals(2, count("SELECT COUNT(*) FROM ScalingHeader WHERE MeasurementID = " + measID));
        assertEquals(db.scalerIdent, count("SELECT ScalerID FROM Param WHERE ParamCatID = 1 AND MeasurementID = " + measID));

        // a lower-ranked scaler (the autoscaler) saving its parameters leaves Param alone
        assertFalse(db.saveParams(st, measID, sl.SC, DIDBConnect.seekScalerIdent(st, "ARTIST5")));
        assertEquals(6.1f, param(measID, 1), 1e-5);

        // Reads the record using the scaling of the given scaler. That scaling was stored as
        // SAOXML, and its scaler's name is attached.
        fromDB.readRecord(0, SourcesList.READ_ALL, db.scalerIdent, false);
        assertEquals(db.scalerIdent, fromDB.getCurrentScalerID());
        assertEquals("SAOXML", fromDB.getScalingFileType(0));
        assertEquals(6.1, fromDB.SC.get(0), 1e-6);
        assertEquals("Test", fromDB.SC.scaler.fName);
        // With the extra argument 1 only TESTER is listed; without it both scalers of the
        // measurement are returned.
        Scaler[] humans = DIDBConnect.getScalers(st, measID, 1);
        assertEquals(1, humans.length);
        assertEquals("TESTER", humans[0].logName);
        assertEquals(2, DIDBConnect.getScalers(st, measID).length);
    }

    @Test
    void timeRangeChecksAndAllScaledByHuman() throws Exception {
        SourcesList sl = record("2024.02.01 12:00:00", "range");
        db.saveIonogram(st, sl, 0, tmp);
        db.saveScaling(st, sl, 0, tmp);
        db.commit();
        int loc = Location.seekLocationIdent(st, "TST01");
        TimeScale t = FilesTestData.time("2024.02.01 12:00:00");
        TimeScale before = FilesTestData.time("2024.02.01 11:00:00");
        TimeScale after = FilesTestData.time("2024.02.01 13:00:00");
        assertTrue(DIDBConnect.isMeasurementsInTimeRange(st, loc, before, after));
        // The plain check excludes the end time, so a measurement exactly at t is missed; the
        // InclEnd variants include it.
        assertFalse(DIDBConnect.isMeasurementsInTimeRange(st, loc, before, t));
        assertTrue(DIDBConnect.isMeasurementsInTimeRangeInclEnd(st, loc, before, t));
        // A location ident with no measurements gives false.
        assertFalse(DIDBConnect.isMeasurementsInTimeRange(st, loc + 1000, before, after));
        assertFalse(DIDBConnect.isAnyMeasurementInTimeRange(st, before, t));
        assertTrue(DIDBConnect.isAnyMeasurementInTimeRangeInclEnd(st, before, t));

        // Only the autoscaler has scaled this measurement so far.
        assertFalse(DIDBConnect.allScaledByHuman(st, loc, before, after));
        // A range with no measurements at all also gives false.
        assertFalse(DIDBConnect.allScaledByHuman(st, loc, after, FilesTestData.time("2024.02.01 14:00:00")));
        sl.SC.scalerManual = true;
        // A manual scaling saved under the name TESTER makes TESTER the scaler of the best
        // scaling, so the range now counts as all scaled by a human.
        assertEquals(DIDBConnect.RESULT_INSERT, db.saveScaling(st, sl, 0, false, "TESTER", tmp));
        assertEquals(db.scalerIdent, db.getScalingHeader(st, measurement("2024.02.01 12:00:00")).scalerID);
        assertTrue(DIDBConnect.allScaledByHuman(st, loc, before, after));
    }

    @Test
    void parameterCategoriesAndConditions() throws Exception {
        DIDBSAOParamCats cats = new DIDBSAOParamCats(db);
        assertEquals(49, cats.getQty());
        int i = 0;
        for (Enumeration<SAOParamCat> e = cats.getEnum(); e.hasMoreElements(); i++) {
            SAOParamCat c = e.nextElement();
            // Categories come in ident order 1..49, and each name equals the matching CH.NAME
            // entry.
            assertEquals(i + 1, c.getIdent());
            assertEquals(CH.NAME[i], c.getName());
        }
        assertEquals(49, i);
        // Each comparison becomes an EXISTS subquery on Param for M.Ident. Names match
        // case-insensitively ("fof1" is category 2) and AND joins the terms.
        assertEquals("(EXISTS (SELECT * FROM Param WHERE MeasurementID = M.Ident AND ParamCatID = 1 AND Val > 5)"
                + " AND EXISTS (SELECT * FROM Param WHERE MeasurementID = M.Ident AND ParamCatID = 2 AND Val < 3))",
                DIDBSAOParamCats.convertToWhereStr("foF2 > 5 AND fof1 < 3"));

        SourcesList sl = record("2024.03.01 00:00:00", "cond");
        // The measurement is created by the scaling save alone, with no ionogram.
        db.saveScaling(st, sl, 0, tmp);
        sl.SC.set(0, 4.5, 1);
        sl.SC.DP.ts = FilesTestData.time("2024.03.01 00:15:00");
        // A second scaling at 00:15, stored from raw bytes with foF2 4.5.
        db.saveScaling(st, new byte[] {1, 2, 3}, "SAO", sl.SC, false, null, null, tmp);
        db.commit();
        long m = measurement("2024.03.01 00:00:00");
        // Only the 00:00 measurement has foF2 above 5, so exactly one row matches.
        ResultSet rs = st.executeQuery("SELECT M.Ident FROM Measurement M WHERE M.TimeUT >= '2024-03-01' AND M.TimeUT < '2024-03-02' AND "
                + DIDBSAOParamCats.convertToWhereStr("foF2 > 5"));
        assertTrue(rs.next());
        assertEquals(m, rs.getLong(1));
        assertFalse(rs.next());
    }

    @Test
    void valueOutOfTheCategoryRangeIsReportedWithItsLimits() throws Exception {
        SourcesList sl = record("2024.04.01 00:00:00", "check");
        sl.SC.set(0, 50, 1);
        SQLException e = assertThrows(SQLException.class, () -> db.saveScaling(st, sl, 0, tmp));
        // Rolls back whatever the failed save wrote before the exception.
        db.rollback();
        // The message names the parameter, its category, the bad value and the category limits,
        // 0.1 and 30 MHz for foF2.
        assertTrue(e.getMessage().startsWith("Insert param foF2 (#1), value=50.0, should be >= 0.100MHz and <= 30.000MHz"),
                e.getMessage());
    }

    @Test
    void qualityFromTheQualitiesListAndNullConfidence() throws Exception {
        SourcesList sl = record("2024.05.01 00:00:00", "quality");
        sl.SC.setConfidenceScore(-1);
        Properties q = new Properties();
        // Qualities are keyed by "URSI code,time string" and hold a Float; the save takes the
        // quality for this record from here.
        q.put("TST01," + sl.SC.DP.ts.getTimeString(), Float.valueOf(0.75f));
        db.saveScaling(st, sl, 0, false, null, q, tmp);
        db.commit();
        ScalingHeader h = db.getScalingHeader(st, measurement("2024.05.01 00:00:00"));
        assertEquals(0.75f, h.quality, 1e-6);
        // A confidence of -1 is read back as -1.
        assertEquals(-1, h.confidenceScore);
        assertEquals(1, h.zipped);
    }

    @Test
    void scalersAndLocationsAreListed() throws Exception {
        // A location with ident 0 whose name is 'No description' is read back with a null
        // description.
        st.executeUpdate("INSERT INTO Location (Ident, UrsiCode, Name, Lat, Lon) VALUES (0, 'AA000', 'No description', 1, 2)");
        // Moves the ident generator to 40000, so the next Scaler row gets a large ident that must
        // come back through scalerIdent.
        testDB.admin("SET GENERATOR G_IDENT TO 40000");
        Scaler big = new Scaler();
        big.logName = "BIGIDENT";
        big.fName = "Big";
        big.lName = "Ident";
        DIDBConnect.insertScaler(st, big);
        db.commit();
        // The server timestamp must lie within one minute of the local clock.
        assertTrue(Math.abs(DIDBConnect.getTimestamp(st).getTimeInMillis() - System.currentTimeMillis()) < 60000);
        LocationRec[] locs = DIDBConnect.getLocations(st);
        assertNotNull(locs);
        assertEquals("AA000", locs[0].ursiCode);
        assertNull(locs[0].description);
        Scaler[] all = DIDBConnect.getScalers(st, 0);
        for (int i = 1; i < all.length; i++) {
            // getScalers returns the scalers sorted by first name.
            assertTrue(all[i - 1].fName.compareTo(all[i].fName) <= 0);
        }
        // The scaler also needs a Firebird user with the DIDB roles before it can log in.
        testDB.user("BIGIDENT", "big");
        DIDBConnect bigDB = new DIDBConnect("BIGIDENT", "big", DIDBConnect.ROLE_ADRES, DIDBConnect.JAYBIRD_DRIVER, testDB.url);
        assertEquals(DIDBConnect.seekScalerIdent(st, "BIGIDENT"), bigDB.scalerIdent);
        assertTrue(bigDB.isAdres());
        bigDB.close();
    }

    @Test
    void stationLocationIsCreatedFromThePassportAndReadWithItsProperties() throws Exception {
        SourcesList sl = record("2024.06.01 00:00:00", "loc");
        db.saveIonogram(st, sl, 0, tmp);
        db.commit();
        int loc = Location.seekLocationIdent(st, "TST01");
        Location l = Location.read(st, loc);
        StationLocation sloc = sl.SC.DP.station.getLoc();
        assertEquals("TST01", l.ursiCode);
        assertEquals(sloc.name.trim(), l.name);
        assertEquals(sloc.lat, l.lat, 1e-4);
        assertEquals(sloc.lon, l.lon, 1e-4);
        assertEquals(-1, Location.seekLocationIdent(st, "ZZ999"));
        assertNull(Location.read(st, -5));

        // With no LocProperty row, read still returns an object, with null fields.
        assertNull(LocProperty.read(st, loc).putPath);
        st.executeUpdate("INSERT INTO LocProperty (LocationID, PutPath, OperatorName, OperatorEMail) VALUES ("
                + loc + ", '/put/dir', 'Op Erator', 'op@localhost')");
        st.executeUpdate("INSERT INTO LocCommand (LocationID, SysInstrID, Command) VALUES (" + loc + ", 2, '3')");
        LocProperty p = LocProperty.read(st, loc);
        assertEquals("/put/dir", p.putPath);
        assertEquals("op@localhost", p.operatorEMail);
        assertNull(p.putUserName);
        // Commands are looked up by SysInstrID: 2 has the inserted command and 1 has none.
        assertEquals("3", p.getCommand(st, 2));
        assertNull(p.getCommand(st, 1));
        // Undoes the uncommitted LocProperty and LocCommand rows so they don't stay in the shared
        // database.
        db.rollback();
    }
}

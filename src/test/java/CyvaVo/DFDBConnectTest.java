/*
 * Runs DFDBConnect against a live Firebird server on localhost:3050, in a database built once for
 * the class. The admin login creates it, loads the schema script from the test resources, adds the
 * DFEXPERT and DFREADER users with their roles and two Expert rows, and a station file is written
 * into the user directory. Tests share the expert connection db and the passport dp; stored()
 * saves one DFT, SKY and DVL entry for dp on first use and afterwards only returns its ident, so
 * tests need no fixed order. Entries point at slices of data.bin, which slice rereads for
 * byte-for-byte comparison.
 */
package CyvaVo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.firebirdsql.management.FBManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import General.CommonConst;
import General.DBConnect;
import General.LocalCoordSys;
import General.TimeScale;

/**
 * Drift database jobs on the Firebird server of .ci/firebird-setup.sh, in a database made here
 * from the shipped schema.
 */
class DFDBConnectTest {
    /**
     * The schema owner's login is used for setup, row counts and direct edits that bypass
     * DFDBConnect.
     */
    static final String ADMIN = "DIDBADM", ADMIN_PW = "didbadm";
    static final String DRIVER = "org.firebirdsql.jdbc.FBDriver";
    static File dir, data;
    static String url;
    static DBConnect admin;
    static DFDBConnect db;
    static DataPassport dp;
    /**
     * Saved before setup points both directories at the temporary folder, and restored in close.
     */
    static String userDir = CommonConst.getUserDir(), shareDir = CommonConst.getShareResourcesDir();

    @BeforeAll
    static void createDatabase() throws Exception {
        dir = Files.createTempDirectory("dfdb").toFile();
        // Writable and searchable by every user, not only the owner, because the server process
        // creates the database file in it.
        dir.setWritable(true, false);
        dir.setExecutable(true, false);
        // Both the station file UDD/077.UDD and the temp folder checked by the two-megabyte test
        // live under these directories.
        CommonConst.setUserDir(dir.getPath());
        CommonConst.setShareResourcesDir(dir.getPath());
        String path = new File(dir, "dfdb.fdb").getPath();
        manager().createDatabase(path, ADMIN, ADMIN_PW);
        url = "jdbc:firebirdsql://localhost:3050/" + path;
        admin = new DBConnect(ADMIN, ADMIN_PW, DRIVER, url);
        admin.runSQLScript(new File(DFDBConnectTest.class.getResource("/dfdb.sql").toURI()).getPath());
        // The role is granted so that the reconnect below, made with RDB$ADMIN, may create users
        // and grant roles.
        admin.createStatement().execute("GRANT RDB$ADMIN TO " + ADMIN);
        admin.commit();
        admin.close();
        admin = new DBConnect(ADMIN, ADMIN_PW, DRIVER, url, "RDB$ADMIN");
        Statement st = admin.createStatement();
        st.execute("CREATE OR ALTER USER DFEXPERT PASSWORD 'dfexpert'");
        st.execute("CREATE OR ALTER USER DFREADER PASSWORD 'dfreader'");
        st.execute("CREATE OR ALTER USER UCONNECT PASSWORD 'UCONNECT'");
        st.execute("GRANT EXPERT TO DFEXPERT");
        st.execute("GRANT COMMON TO DFREADER");
        // Ident 7 is linked to the DFEXPERT login with rank 5; the second row, ident 2, reuses the
        // name parameters but has no login and rank 0.
        PreparedStatement ps = admin.prepareStatement("INSERT INTO Expert (IDENT, FNAME, LNAME, LOGNAME, Rank) VALUES (?, ?, ?, ?, ?)");
        ps.setInt(1, 7);
        ps.setString(2, "Ann");
        ps.setString(3, "Lee");
        ps.setString(4, "DFEXPERT");
        ps.setInt(5, 5);
        ps.executeUpdate();
        ps.setInt(1, 2);
        ps.setString(4, null);
        ps.setInt(5, 0);
        ps.executeUpdate();
        admin.commit();

        new File(dir, "UDD").mkdir();
        FileWriter w = new FileWriter(new File(dir, "UDD/077.UDD"));
        // Station 77, code TST01, with four antenna positions; the file name carries the same
        // number that passport passes to setStation.
        w.write("SID 77\nURSI TST01\nNAME Test Station\nLAT 45.0\nLON 10.0\nCONTACT Ann Lee\nPERIOD 2000.01.01 00:00:00\nMODEL DPS-4D\n"
                + "LAYOUT 3\nXDECL 0\nPATTERN 0\nROTATION 0\nPULSEMULT 1.0\nFHD 0\n"
                + "ANT 0 0 0\nANT 30 17.32 0\nANT -30 17.32 0\nANT 0 -34.64 0\n");
        w.close();
        dp = passport("2024.01.02 03:04:05");

        data = new File(dir, "data.bin");
        byte[] bytes = new byte[20000];
        // Byte i is the low 8 bits of i*31 + i/256, for example i = 300 gives 9301, low byte 0x55,
        // so the content can be recomputed and slices at different offsets differ.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + i / 256);
        FileOutputStream out = new FileOutputStream(data);
        out.write(bytes);
        out.close();

        // The app name labels the USERREG rows that the role test counts.
        DFDBConnect.appName = "DFTEST";
        db = new DFDBConnect("DFEXPERT", "dfexpert", url, "EXPERT");
        db.setConnectContainter(db);
    }

    @AfterAll
    static void close() throws Exception {
        CommonConst.setUserDir(userDir);
        CommonConst.setShareResourcesDir(shareDir);
        // db or admin can be null if setup failed part-way.
        if (db != null) db.disconnect();
        if (admin != null) admin.close();
        manager().dropDatabase(new File(dir, "dfdb.fdb").getPath(), ADMIN, ADMIN_PW);
        // Emptying UDD first lets the next loop delete the directory itself along with the other
        // files.
        for (File f : new File(dir, "UDD").listFiles()) f.delete();
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    /**
     * A new manager for each call, started against the local server; used to create and drop the
     * database.
     */
    static FBManager manager() throws Exception {
        FBManager m = new FBManager();
        m.setServer("localhost");
        m.setPort(3050);
        m.start();
        return m;
    }

    /**
     * Time and station are set first, then the time-dependent parameters are computed.
     */
    static DataPassport passport(String time) throws Exception {
        DataPassport p = new DataPassport();
        p.ts = new TimeScale(time);
        p.setStation(77, "TST01");
        p.calcTimeDependentParams();
        return p;
    }

    /**
     * Ends admin's current transaction so the count runs in a new one.
     */
    static int count(String table) throws Exception {
        admin.commit();
        ResultSet rs = admin.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
        rs.next();
        return rs.getInt(1);
    }

    static byte[] slice(int offset, int length) throws Exception {
        // Bytes offset to offset + length - 1 of data.bin; slice(1000, 5000) is bytes 1000 to
        // 5999.
        return Arrays.copyOfRange(Files.readAllBytes(data.toPath()), offset, offset + length);
    }

    static DVLRecord velocity() {
        DVLRecord v = new DVLRecord(false);
        v.putVX(1.5);
        v.putVY(-2.25);
        v.putVZ(0.1);
        v.putVH(2.7);
        v.putAZ(123.4);
        v.putVX_err(-0.5);
        v.putVY_err(0.5);
        v.putVZ_err(0.1);
        v.putVH_err(0.2);
        v.putAZ_err(-5);
        v.putCoord(LocalCoordSys.GEO);
        v.setVersion(3);
        v.putLowHgt(200);
        v.putUpperHgt(300);
        v.putLowFreq(2.5);
        v.putUpperFreq(3.5);
        return v;
    }

    /** Stores one DFT, SKY and DVL entry for dp; returns the measurement ident */
    static synchronized long stored() throws Exception {
        // -1 means dp has no measurement yet; otherwise an earlier test already stored the
        // entries.
        long id = db.seekMeasurementIdent(dp);
        if (id != -1) return id;
        Statement st = db.createStatement();
        // The DFT entry covers 5000 bytes from offset 1000 of data.bin, the SKY entry 7000 bytes
        // from offset 300.
        assertEquals(DFDBConnect.RESULT_INSERT, db.saveEntry(st, new DFTRecord(dp.station, dp.ts, data.getPath(), 1000, 5000), dp));
        assertEquals(DFDBConnect.RESULT_INSERT, db.saveEntry(st, new SKYRecord(dp.ts, 2, 1, data.getPath(), 300, 7000), dp));
        assertEquals(DFDBConnect.RESULT_INSERT, db.saveEntry(st, velocity(), dp));
        db.commit();
        return db.seekMeasurementIdent(dp);
    }

    @Test
    void sessionsUnderCommonAndExpertRoles() throws Exception {
        // DFREADER under COMMON gives a common-role, non-expert session.
        DFDBConnect reader = new DFDBConnect("DFREADER", "dfreader", url, "COMMON");
        assertTrue(reader.isCommonRole());
        assertFalse(reader.isExpert());
        reader.disconnect();
        assertTrue(db.isExpert());
        assertFalse(db.isCommonRole());
        assertEquals("Ann", db.getExpertFirstName());
        assertEquals("Lee", db.getExpertLastName());
        assertEquals(7, db.expertIdent);
        // A connection made from db carries the same expert identity.
        DFDBConnect second = db.createConnect();
        assertEquals("Ann", second.getExpertFirstName());
        second.disconnect();
        admin.commit();
        // All sessions so far share one USERREG row for DFTEST, whose COUNT_ACT reads 1 at this
        // point.
        ResultSet rs = admin.createStatement().executeQuery("SELECT COUNT(*), MAX(COUNT_ACT) FROM USERREG WHERE APP_NAME = 'DFTEST'");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals(1, rs.getInt(2));
        // no role: not COMMON, so an expert without an Expert row
        DFDBConnect owner = new DFDBConnect(ADMIN, ADMIN_PW, url, null);
        assertFalse(owner.isCommonRole());
        assertTrue(owner.isExpert());
        // The owner has no Expert row, so the ident stays -1.
        assertEquals(-1, owner.expertIdent);
        owner.disconnect();
    }

    @Test
    void entriesAreStoredOnceWithTheirReferenceRows() throws Exception {
        long id = stored();
        assertTrue(id > 0);
        Statement st = db.createStatement();
        DFTRecord dft = new DFTRecord(dp.station, dp.ts, data.getPath(), 1000, 5000);
        // Saving the same entry again without the overwrite flag changes nothing; with the flag
        // the existing row is updated.
        assertEquals(DFDBConnect.RESULT_NONE, db.saveEntry(st, dft, dp));
        assertEquals(DFDBConnect.RESULT_UPDATE, db.saveEntry(st, dft, dp, true));
        assertEquals(DFDBConnect.RESULT_UPDATE, db.saveEntry(st, velocity(), dp, true));
        db.commit();
        int measurements = count("Measurement");
        // Fifteen minutes later gives a new Measurement row, but the station, equipment and
        // antenna rows are reused, so each of those tables keeps its count.
        DataPassport later = passport("2024.01.02 03:19:05");
        assertEquals(DFDBConnect.RESULT_INSERT, db.saveDFTEntry(st, dft, later, false));
        db.commit();
        assertEquals(measurements + 1, count("Measurement"));
        assertEquals(1, count("Location"));
        assertEquals(1, count("Equipment"));
        assertEquals(1, count("AntArray"));
        assertEquals(1, count("AntSet"));
        assertEquals(4, count("AntennaCoord"));
        assertEquals(1, count("AntConf4Ionogram"));
        ResultSet rs = admin.createStatement().executeQuery("SELECT IonosondeID, PulseMult FROM Equipment");
        assertTrue(rs.next());
        assertEquals(5, rs.getInt(1));
        assertEquals(100, rs.getInt(2));
        // Both measurements resolve to the same equipment.
        assertEquals(db.getEquipmentIdent(later), db.getEquipmentIdent(id));
    }

    @Test
    void recordsAreReadBackWithTheirExperts() throws Exception {
        long id = stored();
        DFTRecord dft = db.getDFTRecord(id);
        // Times are compared in minutes to within 1e-9.
        assertEquals(dp.ts.getTimeInMinutes(), dft.getTime().getTimeInMinutes(), 1e-9);
        assertEquals(id, dft.getLocation().measurementID);

        // saved without an expert: filed under the connection's own expert (7)
        assertEquals(7, db.getBestSKYRecord(id).getLocation().expertID);
        SKYRecord sky = db.getSKYRecord(id, 7);
        assertEquals(dp.ts.getTimeInMinutes(), sky.getTime().getTimeInMinutes(), 1e-9);
        assertEquals(7, sky.getLocation().expertID);
        assertNull(db.getSKYRecord(id, 1));
        assertEquals(7, db.getPreferredExpertSKYRecord(id, 1).getLocation().expertID);

        DVLRecord v = db.getDVLRecord(id, 7);
        // The DVL record read for expert 7 carries -1 as its expert, unlike the SKY record.
        assertEquals(-1, v.getLocation().expertID);
        assertEquals(id, v.getLocation().measurementID);
        assertEquals(dp.ts.getTimeInMinutes(), v.getTime().getTimeInMinutes(), 1e-9);
        // The negative errors -0.5 for VX and the others come back as absolute values, while the
        // azimuth error keeps its sign (-5).
        assertArrayEquals(new double[] {1.5, -2.25, 0.1, 2.7, 123.4, 0.5, 0.5, 0.1, 0.2, -5, 200, 300, 2.5, 3.5},
                new double[] {v.getVX(), v.getVY(), v.getVZ(), v.getVH(), v.getAZ(), v.getVX_err(), v.getVY_err(),
                        v.getVZ_err(), v.getVH_err(), v.getAZ_err(), v.getLowHgt(), v.getUpperHgt(), v.getLowFreq(),
                        v.getUpperFreq()}, 1e-12);
        assertEquals(LocalCoordSys.GEO, v.getCoord());
        assertEquals(3, v.getVersion());
        assertEquals(7, db.getBestDVLRecord(id).getLocation().expertID);
        assertEquals(7, db.getPreferredExpertDVLEntry(id, 1).getLocation().expertID);
        assertArrayEquals(new int[] {7}, db.getAllExpertIdentsForSKY((int) id));
        // saved by expert 2: a second entry of its own, read back as expert 2's
        assertFalse(db.isDVLEntryExists(id, 2));
        assertEquals(1, db.saveDVLEntry(id, velocity(), 2));
        db.commit();
        assertTrue(db.isDVLEntryExists(id, 2));
        assertNotNull(db.getDVLRecord(id, 2));
        // Each expert that saved a DVL entry is listed, here 2 then 7.
        assertArrayEquals(new int[] {2, 7}, db.getAllExpertIdentsForDVL((int) id));
        DFDBConnect reader = new DFDBConnect("DFREADER", "dfreader", url, "COMMON");
        reader.setConnectContainter(reader);
        // After expert 2 adds an entry, the best records remain expert 7's, also for a COMMON
        // session.
        assertEquals(7, reader.getBestDVLRecord(id).getLocation().expertID);
        assertEquals(7, reader.getBestSKYRecord(id).getLocation().expertID);
        reader.disconnect();
    }

    @Test
    void storedDataIsExtractedByteForByte() throws Exception {
        long id = stored();
        File out = new File(dir, "out.bin");
        assertTrue(db.getDFTRecord(id).getLocation().readData(out.getPath()));
        assertArrayEquals(slice(1000, 5000), Files.readAllBytes(out.toPath()));
        assertTrue(db.getBestSKYRecord(id).getLocation().readData(out.getPath()));
        assertArrayEquals(slice(300, 7000), Files.readAllBytes(out.toPath()));
        // Deleted first so the next read has to create the file itself.
        out.delete();
        assertTrue(db.readSkymapOfBestExpert(out.getPath(), id));
        assertArrayEquals(slice(300, 7000), Files.readAllBytes(out.toPath()));
        // No measurement has that ident, so reading fails.
        assertFalse(db.readDrift(out.getPath(), id + 1000));
    }

    @Test
    void slicesOverTwoMegabytesAreZippedThroughTheTempFolder() throws Exception {
        File big = new File(dir, "big.bin");
        byte[] bytes = new byte[2100000];
        // 2,100,000 bytes exceeds two megabytes; seed 5 makes the content repeatable.
        new java.util.Random(5).nextBytes(bytes);
        Files.write(big.toPath(), bytes);
        DataPassport p = passport("2024.01.04 00:00:00");
        assertEquals(DFDBConnect.RESULT_INSERT, db.saveEntry(db.createStatement(), new DFTRecord(p.station, p.ts, big.getPath(), 0, bytes.length), p));
        db.commit();
        File out = new File(dir, "big.out");
        assertTrue(db.readDrift(out.getPath(), db.seekMeasurementIdent(p)));
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
        // The temp folder exists afterwards and is left empty once the data has been extracted.
        assertEquals(0, new File(dir, "temp").list().length);
    }

    @Test
    void measurementsStationsAndServerTime() throws Exception {
        long id = stored();
        LocationRec[] locations = db.getLocations();
        assertEquals(1, locations.length);
        assertEquals("TST01", locations[0].ursiCode);
        double t = dp.ts.getTimeInMinutes();
        // TimeScale takes minutes here: one minute either side of dp's time finds the measurement,
        // and the range starting one minute after does not.
        assertTrue(db.isAnyMeasurementsInTimeRange(new TimeScale(t - 1), new TimeScale(t + 1)));
        assertFalse(db.isAnyMeasurementsInTimeRange(new TimeScale(t + 1), new TimeScale(t + 2)));
        assertTrue(db.isMeasurementsInTimeRange(locations[0].ident, new TimeScale(t), new TimeScale(t + 1)));
        // ident + 1 names no station with measurements, so the same range finds nothing.
        assertFalse(db.isMeasurementsInTimeRange(locations[0].ident + 1, new TimeScale(t), new TimeScale(t + 1)));
        Station station = db.getStation(locations[0].ident);
        assertEquals("TST01", station.getUrsi());
        assertEquals("Ann Lee", station.getContact().text);
        assertEquals("Test Station", db.getStationByMeasIdent((int) id).getName());
        // The server's clock agrees with the local one to within half a minute.
        assertEquals(new TimeScale().getTimeInMinutes(), db.getTimestamp().getTimeInMinutes(), 0.5);
    }

    @Test
    void failedDataWriteIsAnError() throws Exception {
        DataPassport p = passport("2024.01.03 00:00:00");
        DFTRecord dft = new DFTRecord(p.station, p.ts, data.getPath(), 0, 100);
        Statement st = db.createStatement();
        assertEquals(DFDBConnect.RESULT_INSERT, db.saveEntry(st, dft, p));
        db.commit();
        // The DriftData row is removed outside db, so the overwrite cannot write its data and
        // saveEntry reports RESULT_ERROR; the rollback keeps db's open transaction from reaching
        // later tests.
        PreparedStatement del = admin.prepareStatement("DELETE FROM DriftData WHERE MeasurementID = ?");
        del.setLong(1, db.seekMeasurementIdent(p));
        del.executeUpdate();
        admin.commit();
        assertEquals(DFDBConnect.RESULT_ERROR, db.saveEntry(st, dft, p, true));
        db.rollback();
    }
}

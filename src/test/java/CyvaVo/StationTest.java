/*
 * Checks station reading from UDD files that FilesTestData.init writes into a fresh temporary
 * directory before each test, including the cache of stations by SID, the SystemSpecs picked for a
 * date or for the station's set time, and the errors for missing or malformed files. Other tests
 * build stations directly to check geographic and magnetic positions and the local coordinate
 * system chosen from magnetic-latitude limits. The last two tests cover SystemSpecs model codes
 * and rotations, and the int stack's value on empty.
 */
package CyvaVo;

import static org.junit.jupiter.api.Assertions.*;

import General.LocalCoordSys;
import General.TimeScale;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stations from UDD files, their time-dependent systems and positions; system specs; the int stack. */
class StationTest {
    /**
     * JUnit injects a new directory for each test.
     */
    @TempDir
    File dir;

    @BeforeEach
    void setUp() throws Exception {
        FilesTestData.init(dir);
    }

    @Test
    void stationIsReadFromItsUddFileWithTheSystemOfEachPeriod() throws Exception {
        Station st = Station.getStationFromUDD(9);
        // A second lookup of SID 9 must return the very same object, so stations read from UDD
        // files are cached by SID.
        assertSame(st, Station.getStationFromUDD(9));
        assertEquals("TST01", st.getUrsi());
        assertEquals("Test Station", st.getName());
        assertEquals(45.0, st.getLatitude(), 1e-9);
        assertEquals("Example Lab, station operator", st.getContact().text);

        // getSys with an explicit time picks the period covering that time; the no-argument getSys
        // after setTime uses the time set on the station.
        SystemSpecs old = st.getSys(new TimeScale("2010.06.01 00:00:00"));
        assertEquals("DPS-4", old.getModelName());
        assertEquals(SystemSpecs.LAYOUT_STANDARD4, old.getLayout());
        assertEquals(1.0, old.getPulseMultiplier(), 1e-9);
        st.setTime(new TimeScale("2024.01.01 00:00:00"));
        SystemSpecs now = st.getSys();
        assertEquals(SystemSpecs.MODEL_DPS_4D, st.getModelCode(new TimeScale("2024.01.01 00:00:00")));
        assertEquals(2, now.getAntPattern());
        assertTrue(now.getFalseHeightsDoubling());
        assertEquals(4, st.getNumberOfAntennas(new TimeScale("2024.01.01 00:00:00")));
        // A 1990 date expects the plain DPS-4 code while 2024 expects DPS-4D, so getModelCode
        // changes with the date asked.
        assertEquals(SystemSpecs.MODEL_DPS_4, st.getModelCode(new TimeScale("1990.01.01 00:00:00")));

        // The assertions fit geographic (x, y) = (local y, minus local x): antenna 1 with local x
        // -30 gets geographic y 30, and its local y 17.32 becomes geographic x 17.32.
        double[][] geo = now.getAntGeographicCoords();   // x axis turned 90 deg clockwise
        assertEquals(17.32, geo[1][0], 1e-9);
        assertEquals(30.0, geo[1][1], 1e-9);
        assertEquals(-34.64, geo[3][0], 1e-9);
        assertEquals(0.0, geo[3][1], 1e-9);
        assertEquals(-30.0, now.getAntX()[1], 1e-9);
    }

    @Test
    void missingOrBadUddFilesAreReported() throws Exception {
        Station st = new Station(8, "NONE");
        // The constructor does not fail without a UDD file; getModelCode does, and its message
        // pads the SID to three digits, 8 giving 008.UDD.
        RuntimeException ex = assertThrows(RuntimeException.class, () -> st.getModelCode(new TimeScale()));
        assertEquals("Can not find/read UDD file: 008.UDD", ex.getMessage());
        assertThrows(BadUddException.class, () -> Station.getStationFromUDD(8));

        File udd = new File(dir, "UDD");
        udd.mkdir();
        java.io.FileWriter w = new java.io.FileWriter(new File(udd, "011.UDD"));
        // MODEL comes before any PERIOD line, which the reader rejects with BadUddException.
        w.write("SID 11\nURSI XY\nMODEL DPS-4\n");
        w.close();
        // Points the shared resources at dir, whose UDD subfolder now holds the file for SID 11.
        General.CommonConst.setShareResourcesDir(dir.getPath());
        assertTrue(assertThrows(BadUddException.class, () -> Station.getStationFromUDD(11)).getMessage().contains("before PERIOD"));
    }

    @Test
    void positionAndCoordinateSystemFollowTheMagneticLatitude() {
        // A station at latitude 0 and longitude 0 lies on the GEO x axis at one Earth radius,
        // Geopack.RE.
        double[] p = new Station(1, "A", 0.0, 0.0).getGEOPosition(new TimeScale());
        assertEquals(General.Geopack.RE, p[0], 1e-9);
        assertEquals(0, p[1], 1e-9);
        assertEquals(0, p[2], 1e-9);

        MagLatitudeOptions lim = new MagLatitudeOptions(30, 60);
        double lonOppositePole = General.Geopack.DIPOLE_POLE_LON + 180;
        // On the equator at the meridian opposite the dipole pole, the station is 90 degrees plus
        // the pole's colatitude away from the pole, so its magnetic latitude is -(90 - pole
        // latitude); a pole at 80 degrees would give -10.
        Station equator = new Station(1, "A", 0.0, lonOppositePole);
        assertEquals(-(90 - General.Geopack.DIPOLE_POLE_LAT), equator.getMagmapPosition(new TimeScale())[0], 1e-6);
        // With limits 30 and 60 the expected systems are COM near the magnetic equator, GEO at
        // middle magnetic latitudes and GM at high ones.
        assertEquals(LocalCoordSys.COM, equator.getCoordSystem(lim, new TimeScale()));
        assertEquals(LocalCoordSys.GEO, new Station(1, "B", 45.0, lonOppositePole).getCoordSystem(lim, new TimeScale()));
        assertEquals(LocalCoordSys.GM, new Station(1, "C", 75.0, 0.0).getCoordSystem(lim, new TimeScale()));
    }

    @Test
    void systemSpecsModelsAndRotations() {
        // A known model name maps to a fixed code; an unknown name keeps its text but gets code 0.
        assertEquals(5, SystemSpecs.getModelCode("DPS-4D"));
        SystemSpecs s = new SystemSpecs("XYZ");
        assertEquals(0, s.getModelCode());
        assertEquals("XYZ", s.getModelName());
        SystemSpecs m7 = new SystemSpecs(1, SystemSpecs.LAYOUT_MIRRORED7, 0, 60, 0, SystemSpecs.STANDARD_7ANTENNA_X,
            SystemSpecs.STANDARD_7ANTENNA_Y, SystemSpecs.STANDARD_7ANTENNA_Z, 2, 0);
        // For the mirrored 7-antenna layout the GEO rotation index is 6.
        assertEquals(6, m7.getRotata(LocalCoordSys.GEO));
        assertEquals(7, m7.getAntQty());
        assertFalse(m7.getDigitalTransceiverEnabled());
        // A spec made with this shorter constructor throws when asked for its x-axis declination.
        SystemSpecs generic = new SystemSpecs(5, SystemSpecs.STANDARD_4ANTENNA_X, SystemSpecs.STANDARD_4ANTENNA_Y,
            SystemSpecs.STANDARD_4ANTENNA_Z, 0, 0, -1);
        assertThrows(RuntimeException.class, () -> generic.getXAxisDeclination());
    }

    @Test
    void intStackPushesAndPops() {
        intStack s = new intStack();
        s.push(1);
        s.push(2);
        s.push(3);
        assertEquals(3, s.pop());
        assertEquals(2, s.peek());
        assertEquals(2, s.pop());
        assertEquals(1, s.pop());
        // Popping an empty stack returns -99 instead of throwing.
        assertEquals(-99, s.pop());
    }
}

/*
 * Builds one database from the shipped schema for the whole class and drops it after all tests.
 * The tests check connecting with a role given in the URL, table and index metadata lookups, role
 * parsing, and that a failed login leaves the driver's login timeout unchanged.
 */
package General;

import static org.junit.jupiter.api.Assertions.*;

import CyvaVo.DIDBTestDB;

import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DBConnect on the local Firebird server: the shipped DIDB schema run as a script, metadata, roles. */
public class DBConnectTest {
    private static DIDBTestDB testDB;

    @BeforeAll
    static void create() throws Exception {
        testDB = new DIDBTestDB("src/main/resources/didb.sql");
    }

    @AfterAll
    static void drop() throws Exception {
        testDB.drop();
    }

    @Test
    void scriptBuildsTablesAndIndexes() throws Exception {
        // The role goes in as the sql_role_name URL parameter.
        DBConnect db = new DBConnect(DIDBTestDB.TESTER, DIDBTestDB.TESTER_PASSWORD,
                DIDBTestDB.DRIVER, testDB.url + "?sql_role_name=EXPERT");
        assertTrue(db.isConnected());
        assertTrue(Arrays.asList(db.getTblNames()).contains("MEASUREMENT"));
        assertTrue(db.isTableExist("PARAM"));
        // Table names are kept in upper case and matched exactly.
        assertFalse(db.isTableExist("param"));
        assertNotNull(db.getUniIndName("SCALER", "LOGNAME"));
        assertNotNull(db.getIndName("SCALINGDATA", new String[] {"MeasurementID", "ScalerID"}));
        // SCALER has no unique index on FNAME, so null.
        assertNull(db.getUniIndName("SCALER", "FNAME"));
        db.close();
        assertFalse(db.isConnected());
    }

    @Test
    void roleIsTakenFromUrl() {
        // The role is found whether sql_role_name comes first or last among the parameters;
        // without it the result is null.
        assertEquals("EXPERT", DBConnect.getSQLRole("jdbc:firebirdsql://h//db?encoding=UTF8&sql_role_name=EXPERT"));
        assertEquals("ADRES", DBConnect.getSQLRole("jdbc:firebirdsql://h//db?sql_role_name=ADRES&encoding=UTF8"));
        assertNull(DBConnect.getSQLRole("jdbc:firebirdsql://h//db"));
    }

    @Test
    void failedLoginRestoresLoginTimeout() {
        int before = DriverManager.getLoginTimeout();
        // A wrong password gives null, not an exception.
        assertNull(DBConnect.getConnection(DIDBTestDB.DRIVER, testDB.url, "TESTER", "wrong"));
        assertEquals(before, DriverManager.getLoginTimeout());
    }
}

package CyvaVo;

import General.DBConnect;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.firebirdsql.management.FBManager;

/**
 * Test database on the local Firebird server (started by .ci/firebird-setup.sh): a fresh file
 * built from the shipped schema src/main/resources/didb.sql through DBConnect.runSQLScript,
 * with the test users TESTER (password tester) and UCONNECT, both holding the DIDB roles.
 */
public class DIDBTestDB {
    public static final String ADMIN = "DIDBADM";
    public static final String ADMIN_PASSWORD = "didbadm";
    public static final String TESTER = "TESTER";
    public static final String TESTER_PASSWORD = "tester";
    public static final String DRIVER = "org.firebirdsql.jdbc.FBDriver";

    public final String path;
    public final String url;

    public DIDBTestDB(String schema) throws Exception {
        path = "/tmp/didbtest-" + System.nanoTime() + ".fdb";
        url = "jdbc:firebirdsql://localhost:3050/" + path;
        FBManager manager = manager();
        try {
            manager.createDatabase(path, ADMIN, ADMIN_PASSWORD);
        } finally {
            manager.stop();
        }
        try {
            DBConnect db = new DBConnect(ADMIN, ADMIN_PASSWORD, DRIVER, url);
            db.runSQLScript(new File(schema).getPath());
            db.createStatement().execute("GRANT RDB$ADMIN TO " + ADMIN);
            db.commit();
            db.close();
            user(TESTER, TESTER_PASSWORD);
            user("UCONNECT", "UCONNECT");
        } catch (Exception e) {
            drop();
            throw e;
        }
    }

    /** Creates (or resets) the Firebird user and grants it the DIDB roles. */
    public void user(String name, String password) throws Exception {
        Properties p = new Properties();
        p.put("user", ADMIN);
        p.put("password", ADMIN_PASSWORD);
        p.put("roleName", "RDB$ADMIN");
        Connection c = DriverManager.getConnection(url, p);
        Statement st = c.createStatement();
        st.execute("CREATE OR ALTER USER " + name + " PASSWORD '" + password + "'");
        st.execute("GRANT EXPERT, COMMON, ADRES TO " + name);
        c.close();
    }

    /** Runs one statement as the database owner. */
    public void admin(String sql) throws Exception {
        DBConnect db = new DBConnect(ADMIN, ADMIN_PASSWORD, DRIVER, url);
        db.createStatement().execute(sql);
        db.commit();
        db.close();
    }

    public void drop() throws Exception {
        FBManager manager = manager();
        try {
            manager.dropDatabase(path, ADMIN, ADMIN_PASSWORD);
        } finally {
            manager.stop();
        }
    }

    private static FBManager manager() throws Exception {
        FBManager manager = new FBManager();
        manager.setServer("localhost");
        manager.setPort(3050);
        manager.start();
        return manager;
    }
}

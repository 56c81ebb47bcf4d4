package CyvaVo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Operating details of a station (DIDB table LocProperty): where mode-request files are put
 * and whom to e-mail, plus the station's command for each system instruction (table LocCommand).
 */
public class LocProperty {
    public int locationID = -1;
    public String putPath = null;
    public String putUserName = null;
    public String putPassword = null;
    public String operatorName = null;
    public String operatorEMail = null;

    /**
     * A station without a LocProperty row gets an object whose fields are all null (no put
     * directory, no operator).
     */
    public static LocProperty read(Statement statement, int locationID) throws SQLException {
        LocProperty p = new LocProperty();
        p.locationID = locationID;
        PreparedStatement ps = statement.getConnection().prepareStatement(
                "SELECT PutPath, PutUserName, PutPassword, OperatorName, OperatorEMail"
                + " FROM LocProperty WHERE LocationID = ?");
        try {
            ps.setInt(1, locationID);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                p.putPath = trim(rs.getString(1));
                p.putUserName = trim(rs.getString(2));
                p.putPassword = trim(rs.getString(3));
                p.operatorName = trim(rs.getString(4));
                p.operatorEMail = trim(rs.getString(5));
            }
        } finally {
            ps.close();
        }
        return p;
    }

    /**
     * The station's command (schedule number) for the system instruction, or null when the
     * station has none.
     */
    public String getCommand(Statement statement, int sysInstrID) throws SQLException {
        PreparedStatement ps = statement.getConnection().prepareStatement(
                "SELECT Command FROM LocCommand WHERE LocationID = ? AND SysInstrID = ?");
        try {
            ps.setInt(1, locationID);
            ps.setInt(2, sysInstrID);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? trim(rs.getString(1)) : null;
        } finally {
            ps.close();
        }
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}

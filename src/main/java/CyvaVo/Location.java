package CyvaVo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A station location of the DIDB table Location, found by its URSI code.
 */
public class Location {
    public int ident = -1;
    public String ursiCode = "";
    public String name = "";
    public double lat = 0;
    public double lon = 0;

    /**
     * Returns the Ident of the Location row with this URSI code, or -1 when there is none.
     */
    public static int seekLocationIdent(Statement statement, String ursi) throws SQLException {
        PreparedStatement ps = statement.getConnection().prepareStatement(
                "SELECT Ident FROM Location WHERE UrsiCode = ?");
        try {
            ps.setString(1, ursi);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getInt(1) : -1;
        } finally {
            ps.close();
        }
    }

    /**
     * Get-or-create, like the other get*Ident of DIDBConnect: the location of the passport's
     * station is looked up by URSI code and inserted from the station location when missing.
     */
    public static int getLocationIdent(Statement statement, DataPassport dp) throws SQLException {
        StationLocation loc = dp.station.getLoc();
        int ident = seekLocationIdent(statement, loc.ursi);
        if (ident == -1) {
            PreparedStatement ps = statement.getConnection().prepareStatement(
                    "INSERT INTO Location (Ident, UrsiCode, Name, Lat, Lon) VALUES (0, ?, ?, ?, ?)");
            try {
                ps.setString(1, loc.ursi);
                ps.setString(2, loc.name == null ? "" : loc.name);
                ps.setDouble(3, loc.lat);
                ps.setDouble(4, loc.lon);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            ident = seekLocationIdent(statement, loc.ursi);
        }
        return ident;
    }

    /**
     * Reads the Location row with this Ident; null when there is none.
     */
    public static Location read(Statement statement, int ident) throws SQLException {
        PreparedStatement ps = statement.getConnection().prepareStatement(
                "SELECT Ident, UrsiCode, Name, Lat, Lon FROM Location WHERE Ident = ?");
        try {
            ps.setInt(1, ident);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Location location = new Location();
            location.ident = rs.getInt(1);
            location.ursiCode = rs.getString(2).trim();
            location.name = rs.getString(3).trim();
            location.lat = rs.getDouble(4);
            location.lon = rs.getDouble(5);
            return location;
        } finally {
            ps.close();
        }
    }
}

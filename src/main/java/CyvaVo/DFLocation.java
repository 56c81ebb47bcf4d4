package CyvaVo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A station location of the DFDB table Location, which also keeps the station's SID (the name
 * of its UDD file).
 */
public class DFLocation extends Location {
    /**
     * Get-or-create, as Location.getLocationIdent; a new row also gets the station's SID.
     */
    public static int getLocationIdent(Statement statement, DataPassport dp) throws SQLException {
        int ident = seekLocationIdent(statement, dp.station.getLoc().ursi);
        if (ident == -1) {
            ident = Location.getLocationIdent(statement, dp);
            PreparedStatement ps = statement.getConnection().prepareStatement("UPDATE Location SET SID = ? WHERE Ident = ?");
            try {
                ps.setInt(1, dp.station.getSID());
                ps.setInt(2, ident);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
        return ident;
    }
}

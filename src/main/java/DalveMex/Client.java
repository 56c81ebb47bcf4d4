/*
 * Holds one row of table Client together with the texts of table SysInstr. FIELD_LIST fixes the
 * column order that fill reads by position, and both select and read build their queries on it.
 * read loads one client by Ident and then its instruction texts. setLastReqFileDate writes the
 * request file time to the row first and only then to the object.
 */
package DalveMex;

import General.Interbase;
import General.Record;
import General.TimeScale;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Hashtable;

/** Client of data reports: a row of table Client. */
public class Client extends Record {
    /**
     * The leading and trailing spaces are what separate this list from "SELECT" and "FROM" when
     * the strings are joined. The last column repeats LastReqFileDate as text for fill.
     */
    public static final String FIELD_LIST =
            " c.Ident, c.ShortName, c.FullName, c.ContactPerson, c.EMail," +
            " c.GetPath, c.GetUserName, c.GetPassword," +
            " c.PutPath, c.PutUserName, c.PutPassword," +
            " c.Campaign, c.SysInstrID, c.ReportFormat," +
            " c.LastReqFileDate, CAST(c.LastReqFileDate AS CHAR(24)) ";

    public int ident;
    public String shortName;
    public String fullName;
    public String contactPerson;
    public String eMail;
    /** client's directory of request files: local path or ftp://host/path */
    public String getPath;
    public String getUserName;
    public String getPassword;
    /** client's directory for reports [can be null] */
    public String putPath;
    public String putUserName;
    public String putPassword;
    public String campaign;
    public int sysInstrID;
    /** 1 - SAO, 2 - SAO-XML, 3 - text */
    public int reportFormat;
    /** time in the name of the last loaded request file [can be null] */
    public TimeScale lastReqFileDate = null;

    /** texts of table SysInstr by ident */
    private Hashtable<Integer, String> sysInstructions = new Hashtable<Integer, String>();

    public Client() {}

    /** @param whereStr [can be null] */
    @Override
    public ResultSet select(Statement statement, String whereStr) throws SQLException {
        // A null or blank filter adds no WHERE. For example, "Ident > 3" turns into " WHERE Ident
        // > 3", placed ahead of the ORDER BY.
        if(whereStr!=null) {
            whereStr = whereStr.trim();
            if(!whereStr.equals("")) whereStr = " WHERE "+whereStr;
        } else whereStr = "";
        return statement.executeQuery("SELECT"+FIELD_LIST+"FROM Client c" + whereStr + " ORDER BY c.Ident");
    }

    public static void fill(Client client, ResultSet rs) throws SQLException {
        // The column indices follow FIELD_LIST, so any change to the list must change this
        // sequence in the same order.
        int i=1;
        client.ident         = rs.getInt(i++);
        // trim keeps a null column as null instead of turning it into "".
        client.shortName     = trim(rs.getString(i++));
        client.fullName      = trim(rs.getString(i++));
        client.contactPerson = trim(rs.getString(i++));
        client.eMail         = trim(rs.getString(i++));
        client.getPath       = trim(rs.getString(i++));
        client.getUserName   = trim(rs.getString(i++));
        client.getPassword   = trim(rs.getString(i++));
        client.putPath       = trim(rs.getString(i++));
        client.putUserName   = trim(rs.getString(i++));
        client.putPassword   = trim(rs.getString(i++));
        client.campaign      = trim(rs.getString(i++));
        client.sysInstrID    = rs.getInt(i++);
        client.reportFormat  = rs.getInt(i++);
        // Columns 15 and 16, the timestamp and its CHAR(24) text, are both passed on. Java
        // evaluates the two i++ from left to right.
        client.lastReqFileDate = Interbase.getTimescale(rs, i++, i++);
        client.filled = true;
    }

    private static String trim(String s) {return s == null ? null : s.trim();}

    /** @return null if there is no such client */
    public static Client read(Statement statement, int ident) throws SQLException {
        Client client = new Client();
        PreparedStatement ps = statement.getConnection().prepareStatement(
            "SELECT"+FIELD_LIST+"FROM Client c WHERE c.Ident = ?");
        try {
            ps.setInt(1, ident);
            ResultSet rs = ps.executeQuery();
            // When no row matches, null is returned, and the finally block still closes the
            // prepared statement.
            if(!rs.next()) return null;
            fill(client, rs);
        } finally {
            ps.close();
        }
        // Runs after the prepared statement is closed and uses the caller's statement to load all
        // instruction texts.
        client.readSysInstructions(statement);
        return client;
    }

    void readSysInstructions(Statement statement) throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT Ident, Instruction FROM SysInstr");
        try {
            while(rs.next()) sysInstructions.put(Integer.valueOf(rs.getInt(1)), rs.getString(2).trim());
        } finally {
            rs.close();
        }
    }

    /** @return text of the instrument mode sysInstrID */
    public String getSysInstruction() {
        String text = sysInstructions.get(Integer.valueOf(sysInstrID));
        // With no stored text the fallback is built from the id. For example, sysInstrID 5 gives
        // "instrument mode 5".
        return text != null ? text : "instrument mode " + sysInstrID;
    }

    public void setLastReqFileDate(Statement statement, TimeScale date) throws SQLException {
        PreparedStatement ps = statement.getConnection().prepareStatement(
            "UPDATE Client SET LastReqFileDate = ? WHERE Ident = ?");
        try {
            // date is also the Calendar argument, so its time zone decides how the timestamp is
            // written.
            ps.setTimestamp(1, new Timestamp(date.getTimeInMilliSeconds()), date);
            ps.setInt(2, ident);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        // The field changes only if the update did not throw.
        lastReqFileDate = date;
    }
}

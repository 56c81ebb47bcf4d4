/*
 * Maps one row of the Request table, keyed by client, location, StartUT and EndUT, and holds the
 * SQL that reads, inserts, deletes and flags those rows. Every key-based statement builds its
 * WHERE text with buildWhere, and select prepends the FIELD_LIST columns, which fill then reads
 * back by position. The requested, acquired and validated flags are each set by an updateFlag
 * method, which also stamps the matching time column with the database's CURRENT_TIMESTAMP. A
 * separate iterator made of startDaySeparation, isNextDay and getNextDayFrom/To splits the StartUT
 * to EndUT span into calendar days; the two getters only hold a day after isNextDay has returned
 * true.
 */
package DalveMex;

import CyvaVo.DIDBConnect;

import General.Interbase;
import General.Record;
import General.TimeScale;
import General.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

/** Data report request  for client's station and time period in DIDSDB.
 */
public class Request extends Record {
    public static final int SYSINSTR_NORMAL = 1; // standard SysInstrs ident
    /**
     * Alternative value for sysInstrID, written through insert like SYSINSTR_NORMAL.
     */
    public static final int SYSINSTR_5_MIN  = 2;

    // TABLE Request (requests for client's data reports from DIDSDB) //
    public static final String FIELD_LIST =
            " r.ClientID, r.LocationID," +
            " r.TimestampLT, CAST(r.TimestampLT AS CHAR(24))," +
            " r.StartUT, CAST(r.StartUT AS CHAR(24))," +
            " r.EndUT, CAST(r.EndUT AS CHAR(24)), r.sysInstrID," +
            " r.requested," +
            " r.acquired," +
            " r.validated," +
            " r.reqTimeLT," +
            " CAST(r.reqTimeLT AS CHAR(24))," +
            " r.acqTimeLT," +
            " CAST(r.acqTimeLT AS CHAR(24))," +
            " r.valTimeLT," +
            " CAST(r.valTimeLT AS CHAR(24)) ";
    /**
     * clientID, locationID, startUT and endUT together form the key that buildWhere matches, so
     * reread and the instance updateFlag methods need all four set.
     */
    public int clientID;
    public int locationID;
    public TimeScale timestampLT = null;
    public TimeScale startUT = null;
    public TimeScale endUT = null;
    public int sysInstrID;
    /**
     * Stage flags: Requests selects Requested = 0 for the first stage and needs Requested = 1
     * before it looks at Acquired, and Acquired = 1 before it looks at Validated.
     */
    public int requested;
    public int acquired;
    public int validated;
    public TimeScale reqTimeLT = null;
    public TimeScale acqTimeLT = null;
    public TimeScale valTimeLT = null;

    /**
     * Day-iteration state: from/to hold the day last handed out, fromTmp/toTmp the next candidate,
     * and next says whether that candidate still starts before endUT.
     */
    private TimeScale from, to;
    private TimeScale fromTmp, toTmp;
    private boolean next;

// constructors ==================================================================================

    public Request() {}

// low level methods required by Records ========================================================

    /** @return read successfully */
    public boolean reread(Statement statement) throws SQLException {
        boolean result = false;
        ResultSet rs = null;
        try {
            // Reloads this object by its own key; startUT and endUT must be non-null, because
            // buildWhere calls toTimestamp on them.
            rs = select(statement, buildWhere(clientID, locationID, startUT, endUT));
            // Only the first matching row is used, and this object keeps its old values when no
            // row matches.
            if(rs.next()) {
                fill(this, rs);
                result = true;
            }
        } finally {
            if(rs!=null) rs.close();
        }
        return result;
    }

    /** @return read successfully */
    public boolean fill(Statement statement, int client, int location, TimeScale startTime, TimeScale endTime) throws SQLException {
        boolean result = false;
        ResultSet rs = null;
        try {
            rs = select(statement, buildWhere(client, location, startTime, endTime));
            if(rs.next()) {
                fill(this, rs);
                result = true;
            }
        } finally {
            if(rs!=null) rs.close();
        }
        return result;
    }

    public boolean exist(Statement statement, int client, int location, TimeScale startTime, TimeScale endTime) throws SQLException {
        return exist(statement, buildWhere(client, location, startTime, endTime));
    }

    public static void fill(Request request, ResultSet rs) throws SQLException {
        // The position i walks FIELD_LIST in order, so a column added there must be read here at
        // the same place.
        int i=1;
        request.clientID   = rs.getInt(i++);
        request.locationID = rs.getInt(i++);
        // Java evaluates arguments left to right, so each call reads columns i and i+1 (the raw
        // timestamp and its CHAR(24) cast) and moves i on by two.
        request.timestampLT= Interbase.getTimescale(rs, i++,i++);
        request.startUT    = Interbase.getTimescale(rs, i++,i++);
        request.endUT      = Interbase.getTimescale(rs, i++,i++);
        request.sysInstrID = rs.getInt(i++);
        request.requested  = rs.getInt(i++);
        request.acquired   = rs.getInt(i++);
        request.validated  = rs.getInt(i++);
        request.reqTimeLT  = Interbase.getTimescale(rs, i++,i++);
        request.acqTimeLT  = Interbase.getTimescale(rs, i++,i++);
        request.valTimeLT  = Interbase.getTimescale(rs, i++,i++);
        // Marks the object as loaded from the database for the Record base class.
        request.filled = true;
    }

    /** @param whereStr [can be null] */
    @Override
    public ResultSet select(Statement statement, String whereStr) throws SQLException {
        // A null, empty or blank filter gives no WHERE clause, so every Request row is returned.
        if(whereStr!=null) {
            whereStr = whereStr.trim();
            if(!whereStr.equals("")) whereStr = " WHERE "+whereStr;
        } else whereStr = "";
        return statement.executeQuery(
            "SELECT"+FIELD_LIST+
            "FROM Request r" + whereStr +
            " ORDER BY ClientID, StartUT"
        );
    }

    /**
     * Returns null rather than an empty Request when no row has this key.
     */
    public static Request read(Statement statement, int client, int location, TimeScale startTime, TimeScale endTime) throws SQLException {
        Request request = new Request();
        if(!request.fill(statement, client, location, startTime, endTime)) {
            request = null;
        }
        return request;
    }

//  ==============================================================================================
// TABLE Request:

    public static TimeScale getTimeOfLastLoadedRequest(Statement statement, Client client) {
        TimeScale last = null;
        ResultSet rs = null;
        try {
            rs = statement.executeQuery(
                "SELECT MAX(TimestampLT)," +
                " CAST( MAX(TimestampLT) AS CHAR(24) )" +
                " FROM REQUEST" +
                " WHERE ClientID = " + client.ident
            );
            // An aggregate query returns one row, so this branch runs even when the client has no
            // requests.
            if(rs.next()) {
                last = Interbase.getTimescale(rs,1,2);
            }
        } catch (SQLException ex) {
            // Errors are shown to the user and swallowed; the caller then gets null, the same as
            // when nothing was read.
            Util.showError(ex.toString());
        } finally {
            if(rs != null) try { rs.close(); } catch (SQLException ex) { Util.printThreadStackTrace(ex); }
        }
        return last;
    }

//  ==============================================================================================
/** insert new request (ClientID, LocationID, StartUT, EndUT, SysInstrID) */
    public static void insert(Statement statement, int client, int location, TimeScale startTime, TimeScale endTime, int sysInstrID) throws SQLException {
        statement.executeUpdate(
            "INSERT INTO Request" +
            " (ClientID, LocationID, StartUT, EndUT, SysInstrID)" +
            " VALUES " +
            "(" +
            client + "," +
            location + "," +
            "'" + startTime.toTimestamp() + "'" + "," +
            "'" + endTime.toTimestamp() + "'" + "," +
            sysInstrID + ")"
        );
    }

    /** @return qty of loaded records (0/1) */
    public static int insertUnique(Statement statement, int client, int location, TimeScale startTime, TimeScale endTime, int sysInstrID) throws SQLException {
        // Checks for the key first and inserts only when it is absent, so the result is 1 for a
        // new row and 0 when the key was already there.
        int qty = 0;
        Request request = new Request();
        if(!request.exist(statement, client, location, startTime, endTime)) {
            insert(statement, client, location, startTime, endTime, sysInstrID);
            qty = 1;
        }
        return qty;
    }

//  ==============================================================================================

/** out: number of deleted records */
    public static int delete(Statement statement, int client, int location, TimeScale startTime, TimeScale endTime) throws SQLException {
        // Returns the row count from executeUpdate, which is 0 when no row has this key.
        return statement.executeUpdate(
            "DELETE FROM Request WHERE " + buildWhere(client, location, startTime, endTime)
        );
    }

//  ==============================================================================================

    private static String buildWhere(int client, int location, TimeScale startTime, TimeScale endTime) throws SQLException {
        // The timestamps are quoted as SQL string literals and compared for equality, so a row
        // only matches when StartUT and EndUT are exactly equal.
        return "ClientID = " + client + " AND" +
                " LocationID = " + location + " AND" +
                " StartUT = " + "'" + startTime.toTimestamp() + "'" + " AND" +
                " EndUT = " + "'" + endTime.toTimestamp() + "'";
    }

//  ==============================================================================================

    public int updateFlagRequest(Statement statement, int intFlag) throws SQLException {
        // Updates the in-memory flag and time before the database row; the stored ReqTimeLT comes
        // from the database's CURRENT_TIMESTAMP, so it can differ from reqTimeLT here.
        requested = intFlag;
        reqTimeLT = new TimeScale();
        return updateFlagRequest(statement, intFlag, clientID, locationID, startUT, endUT);
    }

/** @return updated records qty */
    public static int updateFlagRequest(Statement statement, int intFlag, int client, int location, TimeScale startTime, TimeScale endTime) throws SQLException {
        return statement.executeUpdate(
            "UPDATE Request" +
            " SET" +
            " Requested = "  + intFlag + ","+
            " ReqTimeLT = CURRENT_TIMESTAMP"    +
            " WHERE " + buildWhere(client, location, startTime, endTime)
        );
    }

    /**
     * Same pattern as updateFlagRequest, for the Acquired flag and AcqTimeLT.
     */
    public int updateFlagAcquire(Statement statement, int intFlag) throws SQLException {
        acquired = intFlag;
        acqTimeLT = new TimeScale();
        return updateFlagAcquire(statement, intFlag, clientID, locationID, startUT, endUT);
    }

//  ==============================================================================================

    public static int updateFlagAcquire(Statement statement, int intFlag, int client, int location, TimeScale startTime, TimeScale endTime) throws SQLException {
        return statement.executeUpdate(
            "UPDATE Request" +
            " SET" +
            " Acquired = "  + intFlag + ","+
            " AcqTimeLT = CURRENT_TIMESTAMP"    +
            " WHERE " + buildWhere(client, location, startTime, endTime)
        );
    }

    /**
     * Same pattern as updateFlagRequest, for the Validated flag and ValTimeLT.
     */
    public int updateFlagValidate(Statement statement, int intFlag) throws SQLException {
        validated = intFlag;
        valTimeLT = new TimeScale();
        return updateFlagValidate(statement, intFlag, clientID, locationID, startUT, endUT);
    }

//  ==============================================================================================

    public static int updateFlagValidate(Statement statement, int intFlag, int client, int location, TimeScale startTime, TimeScale endTime) throws SQLException {
        return statement.executeUpdate(
            "UPDATE Request" +
            " SET" +
            " Validated = "  + intFlag + ","+
            " ValTimeLT = CURRENT_TIMESTAMP"    +
            " WHERE " + buildWhere(client, location, startTime, endTime)
        );
    }

//  ==============================================================================================
// others:

    public boolean anyMeasurementsExist(Statement statement) throws SQLException {
        return DIDBConnect.isMeasurementsInTimeRangeInclEnd(statement, locationID, startUT, endUT);
    }

    /**
     * Returns false at the first day with no measurements; a span where startUT is not before
     * endUT yields no days and so returns true.
     */
    public boolean measurementsForWholeDaysExist(Statement statement) throws SQLException {
        startDaySeparation();
        while(isNextDay()) {
            if(!DIDBConnect.isMeasurementsInTimeRange(statement, locationID, getNextDayFrom(), getNextDayTo())) return false;
        }
        return true;
    }

    public void startDaySeparation() {
        from = null; to = null;
        // The first window runs from the start to the end of startUT's day, not from startUT
        // itself, so a partial first day is checked as a whole day.
        next = startUT.before(endUT);
        if (next) {
            fromTmp = startUT.startOfDay();
            toTmp = startUT.endOfDay();
        } else fromTmp = toTmp = null;
    }

    public boolean isNextDay() {
        boolean result = next;
        if(!next) return next;
        // from and to are new copies, so moving fromTmp below cannot change the day already handed
        // to the caller.
        from = new TimeScale(fromTmp.getTimeInMilliSeconds());
        to = new TimeScale(toTmp.getTimeInMilliSeconds());
        // fromTmp now shares the toTmp object and add changes it in place, which is harmless only
        // because toTmp is replaced on the next line.
        fromTmp = toTmp;
        fromTmp.add(Calendar.MILLISECOND,1);
        toTmp = fromTmp.endOfDay();
        // Iteration goes on while the next day starts before endUT; for example, a span from day D
        // 10:00 to day D+2 06:00 yields days D, D+1 and D+2, and the last one is whole even though
        // the span ends at 06:00.
        next = fromTmp.before(endUT);
        return result;
    }

    public TimeScale getNextDayFrom() {return from;}
    public TimeScale getNextDayTo() {return to;}

    public boolean allScaledByHuman(Statement statement) throws SQLException {
        return DIDBConnect.allScaledByHuman(statement, locationID, startUT, endUT);
    }
}

package DalveMex;

import General.Records;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Requests extends Records<Request> {

// low level methods required by Records: ==========================================================

    @Override
    public void fill(Statement statement, String whereStr) throws SQLException {
        // This instance only issues the query. Each row gets its own Request below, because add
        // keeps the reference and a reused object would make every entry the same.
        Request request = new Request();
        ResultSet rs = null;
        try {
            rs = request.select(statement, whereStr);
            while(rs.next()) {
                request = new Request();
                Request.fill(request, rs);
                add(request);
            }
        } finally {
            if(rs!=null) rs.close();
        }
    }

// ===============================================================================================
// static high-level methods to create filled Requests:

/** requests for all clients and stations */
    public static Requests selectNeedRequested(Statement statement) throws SQLException {
        Requests requests = new Requests();
        // The flags step through requested, acquired and validated. Each selector takes the rows
        // at one stage, assuming the flags hold 0 or 1.
        requests.fill(statement,"r.Requested = 0");
        return requests;
    }

/** requests for all clients and stations */
    public static Requests selectNeedAcquired(Statement statement) throws SQLException {
        Requests requests = new Requests();
        requests.fill(statement,"r.Requested = 1 AND r.Acquired = 0");
        return requests;
    }

/** requests for all clients and stations */
    public static Requests selectNeedValidated(Statement statement) throws SQLException {
        Requests requests = new Requests();
        requests.fill(statement,"r.Requested = 1 AND r.Acquired = 1 AND r.Validated = 0");
        return requests;
    }

/** completed requests for all clients and stations */
    public static Requests selectDone(Statement statement) throws SQLException {
        Requests requests = new Requests();
        // Only Validated is tested here, whatever the earlier flags hold.
        requests.fill(statement, "r.Validated = 1");
        return requests;
    }

/** completed requests for all clients and stations with updated scaling */
    public static Requests selectForUpdatedScaling(Statement statement) throws SQLException {
        Requests requests = new Requests();
        // Picks validated requests whose ValTimeLT is older than the newest best-quality scaling
        // of any measurement in [StartUT, EndUT], ends included. The sh1 lookup takes the newest
        // header of the measurement at the top quality.
        requests.fill(statement,
            "r.Validated = 1 AND r.ValTimeLT < (" +
            "SELECT MAX(sh.SubmissionUT)" +
            " FROM ScalingHeader sh, Measurement m" +
            " WHERE" +
            " m.Ident=sh.MeasurementID AND" +
            " r.LocationID=m.LocationID AND" +
            " m.TimeUT >= r.StartUT AND" +
            " m.TimeUT <= r.EndUT AND" +
            " sh.SubmissionUT = (SELECT MAX(SubmissionUT) FROM ScalingHeader sh1 WHERE sh1.MeasurementID = m.Ident AND sh1.Quality = (SELECT MAX(Quality) FROM ScalingHeader sh2 WHERE sh2.MeasurementID = m.Ident))" +
            " )"
        );
        return requests;
    }
}

package DalveMex;

import General.DBConnect;
import General.TimeScale;
import General.Util;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Flag acquired: requests whose period is over and has measurements in the database.
 */
public class FlagAcquired {

	/**
	 * Each request is committed on its own; a failure rolls back only that request, which is
	 * tried again on the next run.
	 */
	void run(DalveMex_ControlPar cp) {
		Statement stmt = null;
		try {
			cp.db.commit();
			stmt = cp.db.createStatement();
			Requests requests = Requests.selectNeedAcquired(stmt);
			TimeScale currTime = new TimeScale();
			Request req = null;
			for(int i=0;i<requests.size();i++) {
				try {
					req = requests.get(i);
					if (req.endUT.before(currTime) && req.anyMeasurementsExist(stmt)) {
						req.updateFlagAcquire(stmt, 1);
						Util.showMsg("Data acquired. ClientID " + req.clientID + ", StationID " + req.locationID +
							", from " + req.startUT.toShortUT() + " to " + req.endUT.toShortUT());
					}
					cp.db.commit();
				} catch(SQLException e) {
					cp.db.rollback();
					Util.showError("Flag acquire error. Station ID " + req.locationID);
					Util.printThreadStackTrace(e);
				}
			}
		} catch(SQLException e) {
			Util.showError("Flag acquire error:");
			Util.printThreadStackTrace(e);
		} finally {
			DBConnect.close(stmt);
		}
	}
}

package DalveMex;

import General.DBConnect;
import General.Util;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Scans requests and looking for requests that have one or more of scaled record scaled manually.
 * Then creates a report by sending it to AH to be validated.
 */
public class RecreateReport {
  
  /**
   * Reports are batched by runs of equal client ID, so the query order decides how many e-mails a
   * client gets. Each request is committed only after its report is created.
   */
  void run(DalveMex_ControlPar cp) {
    Statement stmt = null;
    try {
      cp.db.commit();
      stmt = cp.db.createStatement();
            
      Requests requests = Requests.selectForUpdatedScaling(stmt);
      int currentClientId = -1;
      Request req = null;
      Vector <Report> vecReportAH = new Vector<Report>(100,100);
      for(int i=0;i<requests.size();i++) {
        try {        
          req = requests.get(i);
                    
          if (currentClientId!= req.clientID) {
            if (vecReportAH.size() > 0) {
              Report.email(cp, vecReportAH, true);
              vecReportAH.clear();
            }
            // next client ...
            currentClientId = req.clientID;            
          }
          
            Report rep = Report.createInstance(cp, req);
          
            if (rep.createReport()) {
              req.updateFlagValidate(stmt, 1);
              vecReportAH.add(rep);
              cp.db.commit();
            }
        } catch(SQLException e) {
          // This undoes only the current request. Earlier requests of the same client stay
          // committed with flag 1, so their pending reports are still e-mailed.
          cp.db.rollback();
          Util.showError("Recreate report error. Station ID " + req.locationID);
          Util.printThreadStackTrace(e);
        }
      }
      
      // send information about last client to send
      if (vecReportAH.size() > 0) {        
        Report.email(cp, vecReportAH, true);
      }
      
    } catch(SQLException e) {
      Util.showError("Recreate report error:");
      Util.printThreadStackTrace(e);
    } finally {
      DBConnect.close(stmt);
    }
  }
}

/*
 * Finds requests whose records have all been scaled by a human, builds a report for each and marks
 * it validated, and e-mails the reports in batches, one batch per run of consecutive requests with
 * the same client. Requests that are not yet fully scaled go into a text file in the output
 * directory instead. Each request is committed or rolled back on its own, so one failing request
 * does not undo the others. The statement, client and location are shared across the loop, and the
 * location is re-read only when the station ID changes.
 */
package DalveMex;

import CyvaVo.Location;

import General.C;
import General.DBConnect;
import General.Dir;
import General.Util;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Scans requests and looking for requests that have all scaled records scaled
 * by human. Then creates a report by sending it to AH to be validated.
 */

public class FlagValidated {

	private static final String NOT_VALIDATED_REQUEST = "NotValidatedRequests.TXT";
	
	private Location location;
	private Client client;
		
	void run(DalveMex_ControlPar cp) {
		Statement stmt = null;
		try {
			cp.db.commit();
			stmt = cp.db.createStatement();
						
			// Looking for requests and create reports
			Requests requests = Requests.selectNeedValidated(stmt);
			// Starting both IDs at -1 makes the first request always read its client and location,
			// since real IDs are expected to be non-negative.
			int currentLocId = -1, currentClientId = -1;
			String currentClientShortName = "";
			Request req = null;
			String listNotValidatedR = "";
			Vector <Report> vecReportAH = new Vector<Report>(100,100);
			for(int i=0;i<requests.size();i++) {
				try {				
					req = requests.get(i);
										
					// Grouping goes by consecutive client IDs. If the same client shows up again
					// after another client, it gets a second, separate e-mail.
					if (currentClientId!= req.clientID) {
						if (vecReportAH.size() > 0) {
							Report.email(cp, vecReportAH, false);
							
							vecReportAH.clear();
						}
						// next group 
						client = Client.read(stmt, req.clientID);
						
						// next client ...
						currentClientId = req.clientID;
						
						currentClientShortName = client.shortName;
					}
					
					if (currentLocId != req.locationID) {
						// next station ...
						location = Location.read(stmt, req.locationID);
						
						currentLocId = req.locationID;
					}

					// The request is flagged only when the report was actually created. A failed
					// report leaves the flag at 0, so the request is picked again next run.
					if (req.allScaledByHuman(stmt)) {					
						Report rep = Report.createInstance(cp, req);
					
						if (rep.createReport()) {
							req.updateFlagValidate(stmt, 1);
							vecReportAH.add(rep);
						}
					} else {					
						String strLocation = location.name + 
							" (URSI - " + location.ursiCode + ")";

						String strTime1Location = strLocation + 
							" from " + req.startUT.toShortUT() +
							" to " + req.endUT.toShortUT() + " not validated";
						
						String str1Location = strTime1Location + C.EOL;
						
						// The search ignores the client name prefix, so a station and interval
						// already listed under one client is not listed again under another.
						if (listNotValidatedR.indexOf(str1Location) < 0) {
							listNotValidatedR = listNotValidatedR
								+ currentClientShortName + ", " + str1Location;
						}
					}
										
					cp.db.commit();
				} catch(SQLException e) {
					cp.db.rollback();
					Util.showError("Flag validate. ClientID " + req.clientID + 
						", StationID " + req.locationID + 
						", from " + req.startUT.toShortUT() + " to " + req.endUT.toShortUT());
					Util.printThreadStackTrace(e);
				}
			}
			
			// send information about last client to send
			if (vecReportAH.size() > 0) {
				Report.email(cp, vecReportAH, false);
			}
			
			// create not validated file			
			if (listNotValidatedR.length() > 0) {
				// The file is rewritten on each run with a non-empty list, and deleted when the
				// list is empty, so it always reflects the latest scan.
				Dir targetDir = new Dir(cp.getOutputDir());
		
				if (!targetDir.putStrToLocalDir(listNotValidatedR, NOT_VALIDATED_REQUEST)) {
					Util.showError("Error of file creation: " + 
						NOT_VALIDATED_REQUEST + C.EOL +
						"Content: " + C.EOL + 
						listNotValidatedR);
				}
			} else {
				// delete old report file
				File notValidatedFile = new File(cp.getOutputDir(),NOT_VALIDATED_REQUEST);
				notValidatedFile.delete();
			}
			
		} catch(SQLException e) {
			Util.showError("Flag validate error:");
			Util.printThreadStackTrace(e);
		} finally {
			DBConnect.close(stmt);
		}
	}	
}
